package com.brameno.ad.sdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import com.brameno.ad.sdk.config.TrackingEvent;
import com.brameno.ad.sdk.parser.ConfigResolver;
import com.brameno.ad.sdk.remote.AdRequester;
import com.brameno.ad.sdk.remote.RemoteListener;
import com.brameno.ad.sdk.settings.AppSettings;
import com.brameno.ad.sdk.util.StringUtils;

/**
 * Event tracker class that has the methods needed to track different events initiated from
 * the webview on java script side.
 */
public final class EventTracker {
    /**
     * Instance variable to track a WebView.
     */
    public WebView webView = null;
    /**
     * callback notification listener.
     */
    public RemoteListener remote = null;
    /**
     * Application Context
     */
    public Context context = null;
    /**
     * HashMap containing all the tracking settings.
     */
    public HashMap<String, ArrayList<TrackingEvent>> settingsMap = null;
    /**
     * Trackers started once the tracker page has loaded.
     */
    public ArrayList<String> trackers = new ArrayList<String>();
    /**
     * Tracking parameters.
     */
    public HashMap<String, String> trackingParams;

    /**
     * Constructs an EventTracker with the application Context.
     *
     * @param mContext application Context.
     * @param listener notification delegate.
     */
    public EventTracker(final Context mContext,
                        final RemoteListener listener) {
        this.context = mContext;
        settingsMap = AppSettings.getTrackingEvents();
        this.remote = listener;
    }

    /**
     * Determines whether the event should be tracked now and stores the next allowed tracking time.
     *
     * @param event                  Tracking event.
     * @param currentmilliseconds    timestamp
     * @param frequencyInSeconds     tracking time interval.
     * @return returns true if for provided parameters tracking should be performed.
     */
    public final boolean shouldTrack(final String event,
                                     final long currentmilliseconds, final String frequencyInSeconds) {
        // The "trackingTimeInterval" preference holds a JSON object that maps each event to
        // "always", "never", or the next allowed time in milliseconds. An event that is not stored
        // yet, or an empty preference, means track now.
        boolean addTracker = false;
        String trackingIntervalObject = "never";
        String trackingTimeIntervalString = StringUtils
                .getPreference(context, "trackingTimeInterval");
        JSONObject trackingJsonObject = new JSONObject();

        // frequencyInSeconds must not be null. Unless it is "always" or "never" (any case), it
        // must parse as a number, or Double.parseDouble throws, and that is not caught here.
        if (!frequencyInSeconds.equalsIgnoreCase("never")
                && !frequencyInSeconds.equalsIgnoreCase("always")) {
            // Stores the next allowed time, e.g. now 1000000 ms with "30" gives "1030000.0". A
            // frequency of "never" is stored as "never", so later calls for that event return
            // false.
            Double trackingTimeIntervalDouble = currentmilliseconds
                    + Double.parseDouble(frequencyInSeconds) * 1000;
            trackingIntervalObject = String.valueOf(trackingTimeIntervalDouble);
        } else if (frequencyInSeconds.equalsIgnoreCase("always")) {
            trackingIntervalObject = "always";
        }

        try {
            if (!StringUtils.isEmpty(trackingTimeIntervalString)) {
                trackingJsonObject = StringUtils
                        .parseJsonObject(trackingTimeIntervalString);
                if (trackingJsonObject.has(event)) {
                    String trackingTimeObject = trackingJsonObject
                            .getString(event);
                    if (trackingTimeObject.equalsIgnoreCase("always")) {
                        addTracker = true;
                    } else if (trackingTimeObject.equalsIgnoreCase("never")) {
                        addTracker = false;
                    } else {
                        Double trackingTimeIntervalDouble = Double
                                .parseDouble(trackingTimeObject);
                        if (currentmilliseconds >= trackingTimeIntervalDouble) {
                            addTracker = true;
                        } else if ((trackingTimeIntervalDouble == 0)) {
                            addTracker = true;
                        } else {
                            addTracker = false;
                        }
                    }
                } else {
                    addTracker = true;
                }
            } else {
                addTracker = true;
            }
            // The entry is rewritten only when tracking goes ahead, so a blocked event keeps its
            // earlier deadline.
            if (addTracker) {
                trackingJsonObject.put(event, trackingIntervalObject);
                StringUtils.putPreference(context, "trackingTimeInterval",
                        trackingJsonObject.toString());
            }
        } catch (JSONException e) {
            // On a JSON error the preference may stay unwritten, and the method returns whatever
            // decision was reached so far.
            e.printStackTrace();
        }

        return addTracker;
    }

    /**
     * Fires the configured trackers of the event that are due: a "link" tracker as a request, an
     * "iframe" tracker through the tracker page.
     */
    public final void setupLinkTracking(final String event, final HashMap<String, String> params) {
        ArrayList<TrackingEvent> events = settingsMap == null ? null : settingsMap.get(event);
        if (events == null) {
            return;
        }
        for (TrackingEvent te : events) {
            if (!shouldTrack(te.name, System.currentTimeMillis(), te.timeInterval)) {
                continue;
            }
            String url = new ConfigResolver().resolve(te.url, params);
            if ("iframe".equalsIgnoreCase(te.type)) {
                if (webView == null) {
                    webView = new WebView(context);
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.setWebViewClient(new TrackerWebViewClient());
                }
                trackers.add(url);
                webView.loadUrl(AppSettings.trackerPageUrl);
            } else {
                new AdRequester(context).trackEvent(url, te.headers, remote);
            }
        }
    }

    /**
     * WebView client for tracking.
     */
    public final class TrackerWebViewClient extends WebViewClient {
        /**
         * Implementing shouldOverrideUrlLoading method.
         */
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view,
                                                final String url) {
            // Returning false lets the WebView load every URL itself.
            return false;
        }

        /**
         * Implementing onPageStarted method.
         */
        @Override
        public void onPageStarted(final WebView view, final String url,
                                  final Bitmap favicon) {

        }

        /**
         * Implementing onPageFinished method.
         */
        @Override
        public void onPageFinished(final WebView view, final String url) {
            super.onPageFinished(view, url);
            // After loading tracking page, start the tracking
            if (url.equals(AppSettings.trackerPageUrl)) {
                // Runs only when the finished URL equals AppSettings.trackerPageUrl exactly, and
                // again each time that page finishes. Each tag is placed between single quotes as
                // it is, and the call goes to the webView field, not to the view argument.
                Iterator<String> iterator = trackers.iterator();
                while (iterator.hasNext()) {
                    String tag = iterator.next();
                    String methodString = "net.rnmd.startEventTracker('" + tag
                            + "')";
                    webView.loadUrl(String.format("javascript:%s", methodString));
                }
            }
        }


    }

}
