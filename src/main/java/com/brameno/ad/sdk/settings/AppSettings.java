/*
 * Holds the SDK's process-wide state as static fields that other classes read and write directly:
 * session inputs, raw config text and URLs, parsed config values, tracking maps and the mediation
 * list. The getters return the live collections, so a change made through them reaches every
 * reader. prepareOverrides copies session parameters into an override map, and reset swaps the
 * collections derived from the config for new ones.
 */
package com.brameno.ad.sdk.settings;

import com.brameno.ad.sdk.config.MediationEntry;
import com.brameno.ad.sdk.config.TrackingConfig;
import com.brameno.ad.sdk.config.TrackingEvent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The SDK's shared state: the session's parameters, the loaded config and what was resolved
 * from it.
 */
public final class AppSettings {

    /* Session */
    public static HashMap<String, String> publisherParams = new HashMap<String, String>();
    /**
     * Source for sdkOverrides, or for any map passed to prepareOverrides other than appOverrides.
     */
    public static HashMap<String, String> adParams = new HashMap<String, String>();
    public static boolean fullscreen = true;
    public static String template = "";
    public static String adTagsUrl = "";
    public static String placement = "";

    /* Config text and addresses */
    public static String masterConfigJson = "";
    public static String appConfigJson = "";
    public static String masterConfigRequestUrl = "";
    public static String masterConfigUrl = "";
    public static String appConfigUrl = "";
    public static String vpaidTemplateUrl = "";
    public static String vastVpaidJs = "";
    public static String trackerPageUrl = "";

    /* Config values */
    public static HashMap<String, Object> configMap = new HashMap<String, Object>();
    public static HashMap<String, String> appOverrides = new HashMap<String, String>();
    public static HashMap<String, String> sdkOverrides = new HashMap<String, String>();
    public static double configFormatVersion = 0;
    /** Milliseconds until the config is fetched again. */
    public static double configRequestInterval = 0;
    /** Milliseconds an ad source has to answer. */
    public static double adRequestTimeout = 10000;
    public static int wrapperLevels = 3;
    public static HashMap<String, String> uiParams = new HashMap<String, String>();
    public static String animationMode = "";
    public static boolean useAnimation = false;

    /* Tracking and mediation */
    public static HashMap<String, ArrayList<TrackingEvent>> trackingEventMap = new HashMap<String, ArrayList<TrackingEvent>>();
    /**
     * The outer key is the VAST tracking key that the player looks up, such as "start" or "Error".
     */
    public static HashMap<String, HashMap<String, TrackingConfig>> vastHeaders = new HashMap<String, HashMap<String, TrackingConfig>>();
    public static String adType = "";
    public static ArrayList<MediationEntry> mediationEntries = new ArrayList<MediationEntry>();

    public static HashMap<String, Object> getConfigValues() {
        return configMap;
    }

    public static void setConfigValues(HashMap<String, Object> values) {
        configMap = values;
    }

    public static HashMap<String, String> getUiParams() {
        return uiParams;
    }

    public static HashMap<String, ArrayList<TrackingEvent>> getTrackingEvents() {
        return trackingEventMap;
    }

    public static ArrayList<MediationEntry> getMediationList() {
        return mediationEntries;
    }

    /**
     * Fills the app overrides from the publisher's parameters, or the SDK overrides from the
     * SDK's own parameters.
     */
    public static void prepareOverrides(HashMap<String, String> overrides) {
        // Clearing first means keys that are missing from the source map don't survive from an
        // earlier call.
        overrides.clear();
        // Chosen by reference, not by content: only the appOverrides object itself takes this
        // branch, while sdkOverrides or a copy of appOverrides gets adParams.
        if (overrides == appOverrides) {
            overrides.putAll(publisherParams);
            String requested = publisherParams.get("placement");
            // A missing "placement" parameter resets placement to "" rather than keeping the
            // previous value.
            placement = requested == null ? "" : requested;
        } else {
            overrides.putAll(adParams);
        }
    }

    /**
     * Forgets the loaded config and everything resolved from it.
     */
    public static void reset() {
        // New instances rather than clear(): a caller still holding a map from an earlier getter
        // keeps its old contents. Session parameters, config text and URLs, the override maps and
        // the numeric settings keep their values.
        configMap = new HashMap<String, Object>();
        trackingEventMap = new HashMap<String, ArrayList<TrackingEvent>>();
        vastHeaders = new HashMap<String, HashMap<String, TrackingConfig>>();
        mediationEntries = new ArrayList<MediationEntry>();
        uiParams = new HashMap<String, String>();
        adType = "";
        placement = "";
    }
}
