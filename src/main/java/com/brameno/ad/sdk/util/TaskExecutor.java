package com.brameno.ad.sdk.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's network work off the main thread. A few threads, since a task may queue another
 * and wait for it.
 */
public final class TaskExecutor {

    public static final ExecutorService instance = Executors.newFixedThreadPool(4);
}
