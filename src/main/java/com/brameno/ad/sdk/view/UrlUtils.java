package com.brameno.ad.sdk.view;

import android.net.Uri;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;

import com.brameno.ad.sdk.util.StringUtils;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * Utility class for URLs.
 */
public final class UrlUtils {
    /**
     * Returns the query params that can be used as the part of URI after '?'.
     *
     * @param params HashMap that has the name (key) value (value) pairs of parameters.
     * @return Query string.
     */
    public static String buildQueryString(HashMap<String, String> params) {
        // For {a=1, b=2} the result is "?a=1&b=2", in HashMap iteration order, and an empty map
        // gives "". Keys and values are appended as they are, without percent-encoding, and a null
        // value appears as "null".
        StringBuilder sb = new StringBuilder();
        // count is the number of pairs written so far, so '?' goes only before the first pair.
        int count = 0;

        // Generate query string from params.
        for (String key : params.keySet()) {
            if (count == 0) {
                // first param appended correctly with '?'.
                sb.append("?");
            }
            count++;

            String value = params.get(key);
            // append key=value& to the string.
            sb.append(key);
            sb.append("=");
            sb.append(value);
            // Comparing with size puts '&' between pairs but not after the last one.
            if (count != params.size()) {
                // not the last element.
                sb.append("&");
            }
        }

        return sb.toString();
    }

    /**
     * Returns the decoded Query params from the URl as hash map
     *
     * @param trackerUrl tracking url.
     * @return HashMap with decoded Query params.
     */
    public static HashMap<String, String> parseQueryParams(String trackerUrl) {
        final HashMap<String, String> queryParams = new HashMap<String, String>();
        // When StringUtils.isEmpty reports the URL empty, an empty map is returned without
        // parsing.
        if (!StringUtils.isEmpty(trackerUrl)) {
            try {
                List<NameValuePair> params = URLEncodedUtils.parse(new URI(trackerUrl), "UTF-8");
                for (NameValuePair pair : params) {
                    queryParams.put(pair.getName(), pair.getValue());
                }

            } catch (URISyntaxException e) {
                // A URL that java.net.URI rejects yields an empty map.
                return new HashMap<String, String>();

            }
        }
        return queryParams;
    }

    public static String getQueryParameter(final String url, final String key) {
        // Android's Uri returns the first decoded value for the key, or null when the key is
        // absent.
        return Uri.parse(url).getQueryParameter(key);
    }

    /**
     * Returns the event from the Video tracking URL.
     *
     * @param videoTrackingUrl tracking URL.
     * @return AdEvent, returns null if cannot be found.
     */
    public static AdEvent resolveEvent(final String videoTrackingUrl) {
        AdEvent event = null;
        // Pull event type from the host part of the URL.
        Uri url = Uri.parse(videoTrackingUrl);
        String host = url.getHost();
        String scheme = url.getScheme();
        // Both parts are required: a bare "onAdLoaded" parses with a null scheme, so the method
        // returns null.
        if (scheme == null || host == null) {
            return event;
        } else if (host.equals("onAdLog")) {
            event = AdEvent.onAdLog;
        } else if (host.equals("onAdLoaded")) {
            event = AdEvent.onAdLoaded;
        } else if (host.equals("onAdPaused")) {
            event = AdEvent.onAdPaused;
        } else if (host.equals("onAdPlaying")) {
            event = AdEvent.onAdPlaying;
        } else if (host.equals("onAdError")) {
            event = AdEvent.onAdError;
        } else if (host.equals("onAdUserAcceptInvitation")) {
            event = AdEvent.onAdUserAcceptInvitation;
        } else if (host.equals("onAdUserClose")) {
            event = AdEvent.onAdUserClose;
        } else if (host.equals("onAdSkippableStateChange")) {
            event = AdEvent.onAdSkippableStateChange;
        } else if (host.equals("onAdExpandedChange")) {
            event = AdEvent.onAdExpandedChange;
        } else if (host.equals("onAdSizeChange")) {
            event = AdEvent.onAdSizeChange;
        } else if (host.equals("onAdDurationChange")) {
            event = AdEvent.onAdDurationChange;
        } else if (host.equals("onAdRemainingTimeChange")) {
            event = AdEvent.onAdRemainingTimeChange;
        } else if (host.equals("onAdClickThru")) {
            event = AdEvent.onAdClickThru;
        } else if (host.equals("onAdVideoStart")) {
            event = AdEvent.onAdVideoStart;
        } else if (host.equals("onAdVideoFirstQuartile")) {
            event = AdEvent.onAdVideoFirstQuartile;
        } else if (host.equals("onAdVideoMidpoint")) {
            event = AdEvent.onAdVideoMidpoint;
        } else if (host.equals("onAdVideoThirdQuartile")) {
            event = AdEvent.onAdVideoThirdQuartile;
        } else if (host.equals("onAdVideoComplete")) {
            event = AdEvent.onAdVideoComplete;
        } else if (host.equals("onAdStarted")) {
            event = AdEvent.onAdStarted;
        } else if (host.equals("onAdStopped")) {
            event = AdEvent.onAdStopped;
        } else if (host.equals("onAdSkipped")) {
            event = AdEvent.onAdSkipped;
        } else if (host.equals("onAdImpression")) {
            event = AdEvent.onAdImpression;
        } else if (host.equals("onAdExtVibrate")) {
            event = AdEvent.onAdExtVibrate;
        } else if (host.equals("clickSkip")) {
            event = AdEvent.clickSkip;
        } else if (host.equals("createTimer")) {
            event = AdEvent.createTimer;
        } else if (host.equals("onDeviceBackButtonPressed")) {
            event = AdEvent.onDeviceBackButtonPressed;
        } else if (host.equals("onAdExtCountDownTimerVisible")) {
            event = AdEvent.onAdExtCountDownTimerVisible;
        } else if (host.equals("onAdExtMapURLRequest")) {
            event = AdEvent.onAdExtMapURLRequest;
        } else if (host.equals("onAdExtUnMapURLRequest")) {
            event = AdEvent.onAdExtUnMapURLRequest;
        } else if (host.equals("onAdExtTapToSMS")) {
            event = AdEvent.onAdExtTapToSMS;
        } else if (host.equals("onAdExtFireTrackingUrl")) {
            event = AdEvent.onAdExtFireTrackingUrl;
        }
        return event;
    }

    /**
     * All the Video events from the ad parsing and processing.
     * Modify above method when new item is added.
     */
    public static enum AdEvent {
        /**
         * Each constant carries a numeric code and whether it counts as interactive; only
         * onAdClickThru is marked interactive.
         */
        onAdLoaded(100, false),
        onAdLog(101, false),
        onAdPaused(102, false),
        onAdPlaying(103, false),
        onAdError(104, false),
        onAdUserAcceptInvitation(105, false),
        onAdUserClose(106, false),
        onAdSkippableStateChange(107, false),
        onAdExpandedChange(108, false),
        onAdSizeChange(109, false),
        onAdDurationChange(110, false),
        onAdRemainingTimeChange(111, false),
        onAdClickThru(10, true),
        onAdVideoStart(113, false),
        onAdVideoFirstQuartile(114, false),
        onAdVideoMidpoint(115, false),
        onAdVideoThirdQuartile(116, false),
        onAdVideoComplete(117, false),
        onAdStarted(118, false),
        onAdStopped(119, false),
        onAdSkipped(120, false),
        onAdImpression(121, false),
        onAdExtVibrate(122, false),
        clickSkip(123, false),
        createTimer(124, false),
        onAdExtCountDownTimerVisible(125, false),
        onAdExtMapURLRequest(126, false),
        onAdExtUnMapURLRequest(127, false),
        onDeviceBackButtonPressed(128, false),
        onAdExtTapToSMS(129, false),
        onAdExtFireTrackingUrl(129, false);

        /**
         * code and interactive are set once in the constructor and have no accessor in this class.
         */
        private final int code;
        private final boolean interactive;

        /**
         * Whether the event is enabled.
         */
        private final boolean enabled;

        /**
         * values() already returns a fresh array, so callers may change the returned array without
         * affecting the enum.
         */
        public static AdEvent[] copyValues() {
            return values().clone();
        }

        private AdEvent(int code, boolean interactive) {
            this.code = code;
            this.interactive = interactive;
            // enabled is final and set false here, so it is false for every constant.
            this.enabled = false;
        }
    }
}
