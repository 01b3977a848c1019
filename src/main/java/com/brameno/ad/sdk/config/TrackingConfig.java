package com.brameno.ad.sdk.config;

import java.util.HashMap;

/**
 * Headers sent with VAST tracking requests to hosts matching the host pattern.
 */
public final class TrackingConfig {
    public String host;
    public HashMap<String, String> headers;
}
