/*
 * Runnable that sends each request in a batch as a tracking call through AdRequester.trackEvent.
 * For each request it picks the headers whose host pattern matches the URL's host.
 */
package com.brameno.ad.sdk.remote;

import java.util.HashMap;
import java.util.Set;
import java.util.regex.Pattern;

import android.net.Uri;

import com.brameno.ad.sdk.config.TrackingConfig;
import com.brameno.ad.sdk.util.StringUtils;

public final class TrackingBatchTask implements Runnable {

    final AdRequester adRequester;
    final Iterable<AdRequester.RequestParams> requests;
    final RemoteListener listener;
    final HashMap<String, TrackingConfig> headerMap;

    public TrackingBatchTask(final AdRequester adRequester, final Iterable<AdRequester.RequestParams> requests,
        final HashMap<String, TrackingConfig> headerMap, final RemoteListener listener) {
        this.adRequester = adRequester;
        this.requests = requests;
        this.headerMap = headerMap;
        this.listener = listener;
    }

    /**
     * Each key is a regular expression matched against the whole host. For example, key
     * "cdn\\d+\\.test" matches host "cdn7.test" but not "a.cdn7.test". The first match in HashMap
     * iteration order wins, and that order is unspecified. With no match the empty map is
     * returned, and trackEvent then sends only the default User-Agent.
     */
    private static HashMap<String, String> findHeaders(final HashMap<String, TrackingConfig> headerMap, String url) {
        final Uri uri = Uri.parse(url);
        String host = uri.getHost();
        Set<String> keys = headerMap.keySet();
        HashMap<String, String> headers = new HashMap<String, String>();
        for (String key : keys) {
            boolean isMatch = Pattern.matches(key, host);
            StringUtils.log(TrackingBatchTask.class, "======Event tracking =================== "
                + host + " , " + key + " , " + isMatch);
            if (isMatch) {
                TrackingConfig config = headerMap.get(key);
                headers = config.headers;
                break;
            }
        }

        return headers;
    }

    @Override
    public void run() {
        for (final AdRequester.RequestParams params : requests) {

            // findHeaders runs twice per URL, once for the call and once for the log line; both
            // give the same map.
            adRequester.trackEvent(params.url, findHeaders(headerMap, params.url), listener);
            StringUtils.log(TrackingBatchTask.class, "======Event tracking headers =================== "
                + findHeaders(headerMap, params.url));
        }

    }

}
