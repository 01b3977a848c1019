package com.brameno.ad.sdk.config;

import java.util.HashMap;

/**
 * One ad source of the config's adMediation list: its name, request URL and request headers.
 */
public final class MediationEntry {
    public String name;
    public String url;
    public HashMap<String, String> headers;

    @Override
    public String toString() {
        return name + " " + url + " " + headers;
    }
}
