package com.brameno.ad.sdk.util;

import java.util.HashMap;

/**
 * Hands objects to an activity in the same process: store gives a key that the intent carries,
 * getObjects gives them back (the entry stays, so a recreated activity finds it again).
 */
public final class IpcKeyUtil {

    private static final HashMap<String, Object[]> objects = new HashMap<String, Object[]>();
    private static int nextKey = 0;

    public static synchronized String store(Object... values) {
        String key = "ipc" + (nextKey++);
        objects.put(key, values);
        return key;
    }

    public static synchronized Object[] getObjects(String key) {
        return objects.get(key);
    }
}
