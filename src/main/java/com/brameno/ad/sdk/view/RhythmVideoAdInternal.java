package com.brameno.ad.sdk.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.brameno.ad.sdk.BrameNoVideoAd;
import com.brameno.ad.sdk.BrameNoVideoAdActivity;
import com.brameno.ad.sdk.GlobalLayoutListener;
import com.brameno.ad.sdk.RhythmEvent;
import com.brameno.ad.sdk.config.TrackingConfig;
import com.brameno.ad.sdk.media.AdResponse;
import com.brameno.ad.sdk.media.VideoSession;
import com.brameno.ad.sdk.remote.AdRequester;
import com.brameno.ad.sdk.remote.TrackingBatchTask;
import com.brameno.ad.sdk.settings.AppSettings;
import com.brameno.ad.sdk.util.ErrorCode;
import com.brameno.ad.sdk.util.IpcKeyUtil;
import com.brameno.ad.sdk.util.StringUtils;
import com.brameno.ad.sdk.util.TaskExecutor;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The ad player: a web view running the VPAID player page on the ad's VAST responses. The page
 * reports each ad event by navigating to sdk://onAdX?params; the event goes to the ad's
 * listeners and trackers, and the matching VAST tracking URLs are fired.
 */
public final class RhythmVideoAdInternal extends FrameLayout {

    /**
     * Changed only by handleEvent, reportError and closeAd; STOPPED is set both on a reported stop
     * or error and when the ad is closed from this side.
     */
    public enum PlayerState {
        STATE_LOADING, STATE_LOADED, STATE_PLAYING, STATE_PAUSED, STATE_STOPPED
    }

    /**
     * Set by onAdVideoComplete and never cleared here.
     */
    public boolean ended = false;
    public PlayerState playerState = PlayerState.STATE_LOADING;

    private final BrameNoVideoAd ad;
    private final AdResponse adResponse;
    private final AdRequester trackingRequester;
    private final FullscreenWebView webView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Makes initAd run only once, even if the template page finishes loading again.
     */
    private boolean playerInitialised = false;
    private boolean skippable = false;

    /**
     * Armed by addAndRenderAd and cancelled by onAdLoaded, onAdStopped, onAdError or closeAd; if
     * it fires first, the ad fails the same way as with an error reported by the page.
     */
    private final Runnable loadTimeout = new Runnable() {
        @Override
        public void run() {
            reportError(ErrorCode.AD_REQUEST_TIMEOUT_ERROR.toString());
        }
    };

    /** The landing page reports here whether it is shown: hidden pauses the ad, shown resumes it. */
    private final VisibilityListener landingPageListener = new VisibilityListener() {
        @Override
        public void onVisibilityChanged(boolean isVisible) {
            if (isVisible) {
                resumePlayback();
            } else {
                ad.pausePlayback();
            }
        }
    };

    public RhythmVideoAdInternal(Context context, AdResponse adResponse, BrameNoVideoAd ad) {
        super(context);
        this.ad = ad;
        this.adResponse = adResponse;
        this.trackingRequester = new AdRequester(context);
        webView = new FullscreenWebView(context);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Lets the player start the video without a tap.
        settings.setMediaPlaybackRequiresUserGesture(false);
        webView.setWebViewClient(new PlayerWebViewClient());
        addView(webView.rootLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ad.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutListener(ad));
    }

    /**
     * Loads the player page for the ad, or reports NO_AD when the ad server had none.
     */
    public void addAndRenderAd() {
        // No page is loaded, but the error still goes through handleEvent, so listeners and VAST
        // Error trackers see NO_AD.
        if (adResponse.noAd) {
            reportError(ErrorCode.NO_AD.toString());
            return;
        }
        // The delay is the two uiParams values added together, each parsed as a number and
        // truncated to long, with a missing or empty one counting as 0: "2000" and "3000.7" give
        // 5000, which postDelayed takes as milliseconds.
        mainHandler.postDelayed(loadTimeout, uiMillis("vpaidTimeoutSeconds") + uiMillis("adLoadedTimeoutSeconds"));
        webView.loadUrl(AppSettings.vpaidTemplateUrl);
    }

    /**
     * WebView calls have to run on the UI thread; the script goes in as a javascript: URL, so no
     * result comes back.
     */
    public void evaluateJs(final String script) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:" + script);
            }
        });
    }

    public void resumePlayback() {
        // Only a paused player is resumed; in any other state the call does nothing.
        if (playerState == PlayerState.STATE_PAUSED) {
            evaluateJs("net.rnmd.vpaid.resumeAd();");
        }
    }

    public void skipAd(String reason) {
        evaluateJs("net.rnmd.vpaid.skipAd();");
    }

    /**
     * Stops the ad; a full-screen ad also closes its screen.
     */
    public void closeAd() {
        // Cancelling the timeout first stops a late timeout from reporting an error for an ad that
        // is already closed.
        mainHandler.removeCallbacks(loadTimeout);
        evaluateJs("net.rnmd.vpaid.stopAd();");
        playerState = PlayerState.STATE_STOPPED;
        // Only a full-screen ad with a close listener closes its screen; an embedded ad just
        // stops.
        if (AppSettings.fullscreen && ad.closeListener != null) {
            ad.closeListener.closeActivity();
        }
    }

    /**
     * Answers with AdSkippableStateReturn, its "skippable" parameter "true" or "false".
     */
    public void getAdSkippableState() {
        HashMap<String, String> params = new HashMap<String, String>();
        // False until the page sends onAdSkippableStateChange.
        params.put("skippable", String.valueOf(skippable));
        ad.dispatchEvent(RhythmEvent.AdSkippableStateReturn, params);
    }

    /**
     * Handles an sdk:// event URL as if the player page had sent it.
     */
    public void sendEvent(final String sdkUrl) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                handleEvent(sdkUrl);
            }
        });
    }

    public void onSizeChanged() {
        evaluateJs("net.rnmd.vpaid.resizeAd(" + getWidth() + "," + getHeight() + ");");
    }

    private void runOnMain(Runnable runnable) {
        // On the UI thread the work runs inline, keeping its order relative to the caller;
        // otherwise it is queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    private long uiMillis(String key) {
        String value = AppSettings.getUiParams().get(key);
        // A value that isn't a number throws NumberFormatException.
        return StringUtils.isEmpty(value) ? 0 : (long) Double.parseDouble(value);
    }

    private void reportError(String errorCode) {
        playerState = PlayerState.STATE_STOPPED;
        handleEvent("sdk://onAdError?errorCode=" + errorCode);
    }

    private void handleEvent(String url) {
        UrlUtils.AdEvent event = UrlUtils.resolveEvent(url);
        // URLs that name no known event are dropped with no tracking and no dispatch.
        if (event == null) {
            return;
        }
        HashMap<String, String> params = UrlUtils.parseQueryParams(url);
        // State changes and side effects come first, then VAST tracking, then the listeners, so
        // the listeners see the updated playerState.
        switch (event) {
            case onAdLoaded:
                mainHandler.removeCallbacks(loadTimeout);
                playerState = PlayerState.STATE_LOADED;
                break;
            case onAdStarted:
            case onAdPlaying:
                // A start or play after a pause also fires the VAST "resume" trackers, before the
                // state moves to playing.
                if (playerState == PlayerState.STATE_PAUSED) {
                    trackVast("resume");
                }
                playerState = PlayerState.STATE_PLAYING;
                break;
            case onAdPaused:
                playerState = PlayerState.STATE_PAUSED;
                break;
            case onAdVideoComplete:
                ended = true;
                break;
            case onAdStopped:
            case onAdError:
                mainHandler.removeCallbacks(loadTimeout);
                playerState = PlayerState.STATE_STOPPED;
                break;
            case onAdSkippableStateChange:
                // Anything but "true" in any letter case, including a missing parameter, makes the
                // ad unskippable.
                skippable = Boolean.parseBoolean(params.get("skippable"));
                break;
            case onAdClickThru:
                openClickThrough(params.get("url"));
                break;
            case clickSkip:
                skipAd("");
                break;
            case onDeviceBackButtonPressed:
                // The back button closes the ad only when the config's flag is "true".
                if (Boolean.parseBoolean(AppSettings.getUiParams().get("allowDeviceBackButtonPress"))) {
                    closeAd();
                }
                break;
            case onAdExtVibrate:
                Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null) {
                    // Vibrates for 500 ms when no duration is given; a duration that isn't a
                    // number throws NumberFormatException.
                    vibrator.vibrate(StringUtils.isEmpty(params.get("duration")) ? 500 : Long.parseLong(params.get("duration")));
                }
                break;
            case onAdExtTapToSMS:
                Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + nullToEmpty(params.get("number"))));
                sms.putExtra("sms_body", nullToEmpty(params.get("message")));
                // The view's context need not be an activity, and starting an activity from a
                // context that isn't one requires a new task.
                sms.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(sms);
                break;
            case onAdExtFireTrackingUrl:
                // The URL from the page is fired as it is, with no configured headers.
                trackingRequester.trackEvent(params.get("url"), null, ad);
                break;
            default:
                break;
        }
        trackVast(vastKey(event));
        RhythmEvent rhythmEvent = rhythmEvent(event);
        if (rhythmEvent != null) {
            ad.dispatchEvent(rhythmEvent, params);
            ad.sendVpaidEvent(rhythmEvent.name(), url);
        }
    }

    private static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    /** The RhythmEvent of the same name, e.g. onAdStarted gives AdStarted; null when none. */
    private static RhythmEvent rhythmEvent(UrlUtils.AdEvent event) {
        // Names without the "on" prefix, such as clickSkip, are matched unchanged.
        String name = event.name().startsWith("on") ? event.name().substring(2) : event.name();
        for (RhythmEvent candidate : RhythmEvent.values()) {
            if (candidate.name().equals(name)) {
                return candidate;
            }
        }
        return null;
    }

    /** The VAST tracking key of the event, or null when VAST has none for it. */
    private String vastKey(UrlUtils.AdEvent event) {
        switch (event) {
            case onAdImpression:
                return "Impression";
            case onAdVideoStart:
                return "start";
            case onAdVideoFirstQuartile:
                return "firstQuartile";
            case onAdVideoMidpoint:
                return "midpoint";
            case onAdVideoThirdQuartile:
                return "thirdQuartile";
            case onAdVideoComplete:
                return "complete";
            case onAdPaused:
                return "pause";
            case onAdSkipped:
                return "skip";
            case onAdUserClose:
                return "close";
            case onAdClickThru:
                return "ClickTracking";
            case onAdError:
                return "Error";
            default:
                return null;
        }
    }

    private void trackVast(String key) {
        // Nothing is fired for events with no VAST key, or when the response has no sessions;
        // otherwise only the first session's URLs are used.
        if (key == null || adResponse.sessions.isEmpty()) {
            return;
        }
        VideoSession session = (VideoSession) adResponse.sessions.get(0);
        HashMap<String, TrackingConfig> headers = AppSettings.vastHeaders.get(key);
        // Runs on the shared pool so the network requests stay off the UI thread; keys with no
        // configured headers get an empty header map.
        TaskExecutor.instance.execute(new TrackingBatchTask(trackingRequester, session.getUrlsFor(key),
                headers == null ? new HashMap<String, TrackingConfig>() : headers, ad));
    }

    /**
     * Opens the landing page: the URL the player gave, else the VAST click-through.
     */
    private void openClickThrough(String url) {
        if (StringUtils.isEmpty(url) && !adResponse.sessions.isEmpty()) {
            VideoSession session = (VideoSession) adResponse.sessions.get(0);
            HashMap<String, List<AdRequester.RequestParams>> clicks = session.clickUrls.get(VideoSession.clickThroughKey);
            // Levels are tried in the map's iteration order, taking the first URL of the first
            // non-empty level; the loop stops once a URL is found.
            for (Iterator<List<AdRequester.RequestParams>> it = clicks.values().iterator(); it.hasNext() && StringUtils.isEmpty(url); ) {
                List<AdRequester.RequestParams> level = it.next();
                if (!level.isEmpty()) {
                    url = level.get(0).url;
                }
            }
        }
        // With no URL from either source nothing opens, though tracking and listeners still run in
        // handleEvent.
        if (StringUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(getContext(), BrameNoVideoAdActivity.class);
        intent.putExtra("activityType", 2);
        intent.putExtra("url", url);
        // The key lets the landing-page activity find landingPageListener and pause or resume the
        // ad as the page is hidden or shown.
        intent.putExtra("ipckey", IpcKeyUtil.store(landingPageListener));
        getContext().startActivity(intent);
    }

    private final class PlayerWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url != null && url.startsWith("sdk://")) {
                handleEvent(url);
                return true;
            }
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Only the template page triggers initialisation, not the pages it navigates to.
            if (!playerInitialised && url != null && url.equals(AppSettings.vpaidTemplateUrl)) {
                playerInitialised = true;
                String uiParams = new JSONObject(AppSettings.getUiParams()).toString();
                // The VAST JSON is passed as a quoted string and the UI parameters as an object
                // literal, e.g. initAd("{...}",{"allowDeviceBackButtonPress":"true"}).
                evaluateJs("net.rnmd.vpaid.initAd(" + JSONObject.quote(adResponse.xmlJson) + "," + uiParams + ");");
            }
        }
    }
}
