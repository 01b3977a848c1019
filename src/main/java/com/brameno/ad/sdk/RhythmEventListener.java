package com.brameno.ad.sdk;

import java.util.HashMap;

/**
 * Receives one ad event with its parameters (never null).
 */
public interface RhythmEventListener {
    void onEvent(RhythmEvent event, HashMap<String, String> params);
}
