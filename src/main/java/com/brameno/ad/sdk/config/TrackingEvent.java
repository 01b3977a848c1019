package com.brameno.ad.sdk.config;

import java.util.HashMap;

/**
 * A configured tracker: fired for its event, as a link request or through the iframe tracker page,
 * at most once every timeInterval seconds ("always" and "never" also allowed).
 */
public final class TrackingEvent {
    public String name;
    public String url;
    public String type;
    public String level;
    public String timeInterval;
    public String event;
    public HashMap<String, String> headers;
}
