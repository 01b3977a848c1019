/*
 * Receives completion and failure reports from NotifierThread about the finished thread.
 */
package com.teltelin.client.utils;

public interface ThreadCallbackListener {
    void threadCompleted(Thread t, boolean success);
    void threadTaskFailed(Thread t,Exception e);
}
