/*
 * Hosts a video ad inside a FrameLayout and drives it from loading its configuration, through a
 * waterfall of ad requests, to playback. initAd writes the publisher parameters into the static
 * AppSettings, then either applies a cached config from preferences or downloads one. ConfigLoader
 * calls back onConfigLoaded or onConfigError, and a loaded config starts requestMediation. Each
 * request arms a Timer whose MediationTimeoutTask either tries the next mediation entry or ends
 * with an AdError event. onAdResponse cancels that timer and builds a RhythmVideoAdInternal on the
 * UI thread, which startAd, pauseAd, resumeAd, skipAd and stopAd then control.
 */
package com.brameno.ad.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.brameno.ad.sdk.config.ConfigCallback;
import com.brameno.ad.sdk.media.AdResponse;
import com.brameno.ad.sdk.remote.AdRequester;
import com.brameno.ad.sdk.remote.ConfigLoader;
import com.brameno.ad.sdk.remote.LocationTracker;
import com.brameno.ad.sdk.remote.RemoteListener;
import com.brameno.ad.sdk.settings.AppSettings;
import com.brameno.ad.sdk.util.ErrorCode;
import com.brameno.ad.sdk.util.IpcKeyUtil;
import com.brameno.ad.sdk.util.StringUtils;
import com.brameno.ad.sdk.view.ActivityCloseListener;
import com.brameno.ad.sdk.view.EventTracker;
import com.brameno.ad.sdk.view.RhythmVideoAdInternal;
import com.brameno.ad.sdk.view.UrlUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This class represents the BrameNo Video Ad engine. Use this class to request an ad, listen for ad events and then start and
 * render the video.
 */
public class BrameNoVideoAd extends FrameLayout implements ConfigCallback, RemoteListener {

    /**
     * Request statuses.
     */
    final static class RequestState {
        /**
         * IDLE marks that the request waterfall has ended; onAdResponse drops late responses in
         * this state, and dispatchEvent cancels any timeout still armed.
         */
        public static final int IDLE = 1;
        /**
         * Set by initAd for the whole time configs load and mediation entries are tried.
         */
        public static final int REQUESTING = 2;

        protected RequestState() {
        };
    }

    /**
     * Created in onAdResponse and null until an ad response arrives, which is why every control
     * method checks it first.
     */
    public RhythmVideoAdInternal internalAd;
    private final String adTagsUrlKey = "adTagsUrl";
    private Context appContext = null;
    private AdRequester adRequest = null;
    private HashMap<String, String> requestParams = null;
    /**
     * Index of the next mediation entry to try; requestMediation increments it after each request,
     * and MediationTimeoutTask compares it with the size of the mediation list.
     */
    private int mediationIndex = 0;
    private WebView webView = null;
    private Timer timeoutTimer;
    private MediationTimeoutTask timeoutTask;
    /**
     * Maps each RhythmEvent name to its single listener; the map also serves as the lock for
     * adding listeners and for dispatch.
     */
    private HashMap<String, RhythmEventListener> eventListeners;
    /**
     * Guard read by MediationTimeoutTask: a response or stopAd clears it, so a timer that has
     * already fired then does nothing.
     */
    private boolean timeoutPending;
    /**
     * Copied from AppSettings.adRequestTimeout in onConfigLoaded and passed to Timer.schedule,
     * which takes it as milliseconds.
     */
    private int requestTimeout;
    /**
     * True while the config is being downloaded rather than restored; onConfigLoaded persists the
     * config only when this is set.
     */
    private boolean configRequested = false;
    private boolean fullscreen = true;
    /**
     * Chooses in fetchConfig between applying AppSettings.masterConfigJson directly and fetching
     * AppSettings.masterConfigRequestUrl.
     */
    private boolean useMasterConfig = true;
    /**
     * Ensures the built-in config in onConfigError is tried at most once per initAd call.
     */
    private boolean fallbackApplied = false;
    private int requestState;
    /**
     * Holds the last non-network error from onError, which is reported when the waterfall runs
     * out; scheduleTimeout clears it, so only the latest attempt's error survives.
     */
    private String lastError = "";
    /**
     * Set by stopAd and cleared by initAd; while it is set, requestMediation sends nothing and
     * onAdResponse ignores responses.
     */
    public boolean requestCancelled = false;
    private String mediationName = "";
    public ActivityCloseListener closeListener;

    public BrameNoVideoAd(Context context) {
        super(context);
        appContext = context;
        eventListeners = new HashMap<String, RhythmEventListener>();
        // A WebView is built only to read the device's default user agent into shared static
        // StringUtils state.
        webView = new WebView(context);
        StringUtils.userAgent = webView.getSettings().getUserAgentString();
        /*
         * Store the screen size.
         */
        DisplayMetrics d = context.getResources().getDisplayMetrics();
        // Screen size is stored in pixels as strings in static StringUtils fields, so each new
        // instance overwrites the same values.
        StringUtils.screenWidth = String.valueOf(d.widthPixels);
        StringUtils.screenHeight = String.valueOf(d.heightPixels);

    }

	
	/*
     * Ad preparation methods.
	 */

    /**
     * Use this method to initialize the BrameNo ad with the parameters provided below. The ad doesn't start playing on its own.
     *
     * @param params HashMap of ad parameters (pairs of 'paramName':'paramValue').
     */
    public void initAd(HashMap<String, String> params) {
        // Clears the cancel flag left by an earlier stopAd so this request can proceed.
        requestCancelled = false;
        adRequest = new AdRequester(appContext);
        if (adRequest != null) {
            adRequest.locationTracker = new LocationTracker(appContext);
        }
        requestParams = params;
        // AppSettings holds static state shared by all instances; it is reset here before this
        // request's values are written into it.
        AppSettings.reset();
        mediationIndex = 0;
        mediationName = "";
        // Boolean.parseBoolean gives true only for "true" in any case, so "yes" gives false;
        // without the key, the field keeps its value from an earlier call, which starts as true.
        if (requestParams.containsKey("fullscreen")) {
            fullscreen = Boolean.parseBoolean(requestParams.get("fullscreen"));
        }
        AppSettings.fullscreen = fullscreen;

        // Set before configs load so that MediationTimeoutTask and onAdResponse treat the request
        // as live.
        requestState = RequestState.REQUESTING;
        AppSettings.publisherParams = requestParams;

        adRequest.prepareAdParameters();

        AppSettings.adParams = adRequest.adParams;

        if (requestParams.containsKey("template")) {
            AppSettings.template = requestParams.get("template");
        } else {
            AppSettings.template = "";
        }

        // Cleared first so that an adTagsUrl from an earlier call is not carried over.
        AppSettings.adTagsUrl = "";
        if (requestParams.containsKey(adTagsUrlKey)) {
            AppSettings.adTagsUrl = requestParams.get(adTagsUrlKey);
        }
        // A test config URL that differs from the stored master URL, ignoring case, replaces that
        // URL and zeroes the stored deadline, which forces the download branch below.
        if (requestParams.containsKey("testAppConfigUrl")) {
            String testurl = requestParams.get("testAppConfigUrl");
            if (!testurl.equalsIgnoreCase(getStringPref("masterConfigUrl"))) {
                putPref("nextConfigRequestTimeIntervalSeconds", "0");
                putPref("masterConfigUrl", testurl);
            }
        }
        /*
         * Download configs.
         */
        configRequested = false;
        useMasterConfig = true;
        fallbackApplied = false;
        Calendar calendar = Calendar.getInstance();


        // The config is downloaded when the stored deadline is 0 or has passed, or when no master
        // JSON or master URL is cached; otherwise the cached JSON is applied. The deadline is in
        // epoch milliseconds, written by onConfigLoaded: for example, a stored 1000 with the clock
        // at 1500 means a download.
        if ((getNumberPref("nextConfigRequestTimeIntervalSeconds") == 0)
                || (getNumberPref("nextConfigRequestTimeIntervalSeconds") <= calendar.getTimeInMillis())
                || StringUtils.isEmpty(getStringPref("masterConfigJsonString"))
                || StringUtils.isEmpty(getStringPref("masterConfigUrl"))) {
			/*
	         * Request the config from the stored master config URL or the default one.
			 */
            String masterConfigUrl = getStringPref("masterConfigUrl").trim();
            // A stored URL that is empty or only whitespace falls back to the built-in default.
            AppSettings.masterConfigRequestUrl = StringUtils.isEmpty(masterConfigUrl)
                    ? "https://mobilesdk.sdkconfig.example/config/master.json" : masterConfigUrl;
            configRequested = true;
            // With useMasterConfig false, fetchConfig downloads from the URL instead of applying
            // cached JSON.
            useMasterConfig = false;
        } else {
            restoreConfigFromPrefs();
        }
        fetchConfig();
    }

    /**
     * Loads both cached config strings into AppSettings; fetchConfig then applies only
     * masterConfigJson.
     */
    private void restoreConfigFromPrefs() {
        AppSettings.masterConfigJson = getStringPref("masterConfigJsonString");
        AppSettings.appConfigJson = getStringPref("appConfigJsonString");
    }

    /**
     * Both paths end in a ConfigLoader callback to onConfigLoaded or onConfigError on this
     * instance.
     */
    private void fetchConfig() {
        String config = AppSettings.masterConfigJson;
        ConfigLoader loader = new ConfigLoader(this);
        if (useMasterConfig) {
            loader.applyConfig(config);
        } else {
            String url = AppSettings.masterConfigRequestUrl;
            loader.fetch(url);
        }
    }

    
	/*
     * Various preference-related methods.
	 */

    private void putPref(String key, String value) {
        StringUtils.putPreference(appContext, key, value);
    }

    /**
     * Reads the string directly from the private SdkLitePref preferences and parses it; a missing
     * or empty value gives 0.0, and a non-numeric one throws NumberFormatException.
     */
    private double getNumberPref(String key) {
        double doubleVal = 0.0;
        SharedPreferences prefs = appContext.getSharedPreferences("SdkLitePref", Context.MODE_PRIVATE);
        String val = prefs.getString(key, "");
        if (!StringUtils.isEmpty(val)) {
            doubleVal = Double.parseDouble(val);
        }
        return doubleVal;
    }

    private String getStringPref(String key) {
        return StringUtils.getPreference(appContext, key);
    }

	
	/*
     * Event framework.
	 */

    /**
     * Adds listener that will be alerted when a specified ad event occurs. Use the RhythmEvent enum to access the list of valid ad events.
     */
    public void addRhythmEventListener(RhythmEvent event, RhythmEventListener listener) {
        // Only one listener is kept per event name: adding a second replaces the first, and a null
        // listener is ignored.
        if (listener != null) {
            synchronized (eventListeners) {
                String key = event.name();
                if (hasListener(event)) {
                    removeRhythmEventListener(event);
                }
                eventListeners.put(key, listener);
            }
        }
    }

    /**
     * Removes the specified event listener.
     */
    private void removeRhythmEventListener(RhythmEvent event) {
        synchronized (eventListeners) {
            String key = event.name();
            if (eventListeners.containsKey(key)) {
                RhythmEventListener l = eventListeners.get(key);
                eventListeners.remove(l);
            }
            eventListeners.remove(key);
        }
    }

    private boolean hasListener(RhythmEvent event) {
        String key = event.name();
        synchronized (eventListeners) {
            return eventListeners.containsKey(key);
        }
    }

    /**
     * The listener runs on the calling thread while the eventListeners lock is held.
     */
    public final void dispatchEvent(RhythmEvent event, HashMap<String, String> data) {
        String key = event.name();
        synchronized (eventListeners) {
            // Once the waterfall has ended, any timeout still armed is cancelled so that it cannot
            // raise a second error.
            if (requestState == RequestState.IDLE) {
                cancelTimeout();
            }
            if (eventListeners.containsKey(key)) {
                eventListeners.get(key).onEvent(event, data);
            }
            // Any AdError, whatever its source, also ends location tracking.
            if (event == RhythmEvent.AdError) {
                stopLoading();
            }
        }
    }

    @Override
    public final void onError(ErrorCode error) {
        // Network errors are reported at once; other codes are kept in lastError and reported only
        // if MediationTimeoutTask finds no further mediation entry.
        if (error == ErrorCode.NETWORK_ERROR) {
            sendErrorEvent(error.toString());
        } else {
            this.lastError = error.toString();
        }

        // NO_AD still counts as a response for tracking.
        if (error == ErrorCode.NO_AD) {
            sendEvent("response");
        }
    }

    /**
     * True when the loaded config has no appId key, or when its value prints as an empty string.
     */
    private static boolean isAppIdMissing() {
        return (!AppSettings.getConfigValues().containsKey("appId"))
                || (StringUtils.isEmpty(AppSettings.getConfigValues().get("appId").toString()));
    }

    /**
     * A cancelled java.util.Timer or TimerTask cannot be scheduled again, so cancelTimeout nulls
     * both and fresh ones are created here; with a timeout of 0 the task runs at once.
     */
    private void scheduleTimeout(int timeout) {
        timeoutPending = true;
        lastError = "";
        cancelTimeout();
        if (timeoutTimer == null) {
            timeoutTimer = new Timer();
        }
        if (timeoutTask == null) {
            timeoutTask = new MediationTimeoutTask();
        }
        timeoutTimer.schedule(timeoutTask, timeout);
    }

    /**
     * Sends one request of the waterfall. Without a network, the error goes out at once. Without
     * an appId, a zero timeout makes MediationTimeoutTask report INVALID_APPID_ERROR. Otherwise
     * the timeout is armed before the request, so an entry that never answers is skipped when the
     * timer expires.
     */
    private void requestMediation(int index) {
        if (!requestCancelled) {
            if (!StringUtils.isNetworkAvailable(appContext)) {
                onError(ErrorCode.NETWORK_ERROR);
            } else {
                if (isAppIdMissing()) {
                    scheduleTimeout(0);
                } else {
                    scheduleTimeout(requestTimeout);
                    // The request tracking event is sent only for the first entry, not for each
                    // fallback.
                    if (mediationIndex == 0) {
                        sendEvent("request");
                    }

                    mediationName = "";
                    if (AppSettings.getMediationList().size() > 0) {
                        // Name of the entry being tried; sendVpaidEvent attaches it to tracking
                        // events.
                        mediationName = AppSettings.getMediationList().get(mediationIndex).name;
                    }
                    adRequest.requestAd(index, this);
                    // Incremented after the request. With two entries, the first call sends index
                    // 0 and leaves 1; the first timeout sends index 1 and leaves 2; the next
                    // timeout finds 2 not below 2 and ends with an error.
                    this.mediationIndex++;
                }
            }
        }
    }

    @Override
    public final void onConfigLoaded() {
        // The launch event is sent only when no launch flag is stored yet, and the flag is stored
        // with it.
        if (StringUtils.isEmpty(getStringPref("launch"))) {
            putPref("launch", "launch");
            sendEvent("launch");
        }
        // Only a freshly downloaded config is persisted: the old keys are cleared, then the new
        // JSON, URLs and next deadline are written. trackingTimeInterval is cleared and not
        // rewritten here.
        if (configRequested) {
            putPref("trackingTimeInterval", "");
            putPref("masterConfigJsonString", "");
            putPref("appConfigJsonString", "");
            putPref("masterConfigUrl", "");
            putPref("appConfigUrl", "");
            configRequested = false;
            putPref("masterConfigJsonString", AppSettings.masterConfigJson);
            putPref("appConfigJsonString", AppSettings.appConfigJson);
            Calendar calendar = Calendar.getInstance();
            long calst = calendar.getTimeInMillis();
            // The deadline is the current epoch milliseconds plus
            // AppSettings.configRequestInterval; initAd compares it with the clock to decide
            // whether to download again.
            putPref("nextConfigRequestTimeIntervalSeconds", String.valueOf(AppSettings.configRequestInterval + calst));
            putPref("masterConfigUrl", AppSettings.masterConfigRequestUrl);
            putPref("appConfigUrl", AppSettings.appConfigUrl);
        }
        // Mediation starts only after a config has loaded, since both the timeout and the
        // mediation list come from it.
        requestTimeout = (int)AppSettings.adRequestTimeout;
        requestMediation(mediationIndex);
    }

    @Override
    public final void onConfigError(ErrorCode error) {
        // When a download fails, the cached master JSON is tried first, then the built-in config
        // once. A failure of a restored or built-in config becomes an AdError.
        if (configRequested && fallbackApplied == false) {
            configRequested = false;
            if (!StringUtils.isEmpty(getStringPref("masterConfigJsonString"))) {
                useMasterConfig = true;
                restoreConfigFromPrefs();
                fetchConfig();
            } else if (!fallbackApplied) {
                fallbackApplied = true;
                useMasterConfig = true;
                // Set again so that a successful load of the built-in config is persisted like a
                // download, together with its URLs and a new deadline.
                configRequested = true;
				/*
				 * Load fallback config and request again.
				 */
                AppSettings.masterConfigJson = "{  \"configFormatVersion\": \"1.0\",  \"variables\": {    \"myWidth\": [      \"&w=[screenWidth]\",      \"&w=[adWidth]\"    ],    \"myHeight\": [      \"&h=[screenHeight]\",      \"&h=[adHeight]\"    ],    \"myUser\": [      \"[idfa]\",      \"[googleAdId]\",      \"[androidId]\"    ],    \"myId\": [      \"idfa=[idfa]\",      \"googleadid=[googleAdId]\",      \"androidid=[androidId]\"    ],    \"myLat\": [      \"&lat=[lat]\"    ],    \"myLon\": [      \"&lon=[lon]\"    ],    \"myTargeting\": [      \"&t=[targeting]\"    ],    \"myBirthday\":[      \"&dob=[birthday]\"      ],    \"myGender\":[      \"&g=[gender]\"      ],    \"myPostalCode\":[      \"&z=[postalCode]\"      ],    \"myAreaCode\":[        \"&ac=[areaCode]\"      ]  },  \"baseUrl\" :\"http://mobilesdk.sdkconfig.example\",  \"masterConfigUrl\": \"[baseUrl]/config/master.json\",  \"appConfigUrl\": \"[baseUrl]/config/[appId]/app.json\",  \"nextConfigRequestTimeIntervalSeconds\": \"60\",  \"vpaidTemplateUrl\": \"[baseUrl]/html/vpaid_template.html\",  \"vastVpaidJs\": \"[baseUrl]/html/js/vast_vpaid.js\",  \"fireLoadEventJs\" : \"[baseUrl]/html/js/fire_load_event.js\",  \"trackingUrl\" : \"[baseUrl]/html/tracking.html\",  \"vastOverlayUrl\" : \"[baseUrl]/html/vast_overlay.html\",  \"vpaidTimeoutSeconds\": \"4.5\",  \"adLoadedTimeoutSeconds\": \"10\",  \"startAdTimeoutSeconds\": \"10\",  \"adRequestTimeoutSeconds\": \"4\",  \"adResumeTimeoutSeconds\":\"600\",  \"heartbeatTimeoutSeconds\" : \"3\",  \"adPlayingTimeoutSeconds\" : \"2\",  \"wrapperLevels\": \"2\",  \"skipButtonVisible\": \"true\",  \"skipButtonPosition\": {    \"left\": \"5px\",    \"top\": \"5px\"  },  \"skipButtonSize\": {    \"width\": \"40px\",    \"height\": \"40px\"  },  \"skipButtonDelaySeconds\": \"5\",  \"skipButtonUrl\": \"[baseUrl]/html/skip.html\",  \"countDownTimerVisible\": \"true\",  \"countDownTimerPosition\": {    \"right\": \"5px\",    \"top\": \"5px\"  },  \"countDownTimerSize\": {    \"width\": \"40px\",    \"height\": \"40px\"  },  \"countDownTimerUrl\": \"[baseUrl]/html/timer.html\",  \"allowMOATTracking\": \"true\",  \"allowDeviceBackButtonPress\": \"true\",  \"mapUrlRequests\" : {    \"RhythmAdSDK\" : [\"/js/RhythmAdSDK.js\", \"[baseUrl]/html/js/intercept_rnmd_sdk.js\"],    \"rnmdAd\" : [\"/js/rnmd_ad.js\", \"[baseUrl]/html/js/intercept_rnmd_sdk.js\"],    \"rnmdSdk\" : [\"/js/rnmd_sdk.js\", \"[baseUrl]/html/js/intercept_rnmd_sdk.js\"],    \"rhythmOverlay\" : [\"/js/rhythm_overlay.js\", \"[baseUrl]/html/js/intercept_rhythm_overlay.js\"],    \"mraid\" : [\"mraid.js\", \"[baseUrl]/html/js/mraid.js\"]  },  \"adMediationTypes\":     {      \"instream\": {        \"placement\" : [          \"preroll\",          \"midroll\",          \"postroll\"        ] ,        \"animationDisplay\" :\"appear\"      }    ,      \"interstitial\":{        \"placement\" : [          \"applaunch\",          \"screenchange\",          \"inpage\"        ],         \"animationDisplay\" :\"fromBottom\"      }    }  ,  \"adMediation\": {    \"instream\": [      {        \"name\": \"Rhythm Instream\",        \"url\": \"http://ads.geo.adnetwork.example/getAds?appId=[appId]&cl=3&mt=video&pl=[placement][myTargeting]&delivery=vast&v=3[myWidth][myHeight]&mediaFormat=video/javascript[myLat][myLon][myBirthday][myGender][myPostalCode][myAreaCode]\",        \"valueMapping\": {          \"trackOptOut\": {            \"false\": \"no\",            \"true\": \"yes\"          }        },        \"headers\": {          \"User-Agent\": \"[userAgent]\",          \"X-rnmd-trackoptout\": \"[trackOptOut]\",          \"user\": \"[myUser]\",          \"X-rnmd-networktype\": \"[networkType]\",          \"X-rnmd-ua\": \"RhythmSDK-[appId]-[sdkVersion]\"        }      }    ],    \"interstitial\": [      {        \"name\": \"Rhythm Interstitial\",        \"url\": \"http://ads.geo.adnetwork.example/getAds?appId=[appId]&cl=3&mt=video&pl=[placement][myTargeting]&delivery=vast&v=3&w=320&h=400&mediaFormat=video/javascript[myLat][myLon][myBirthday][myGender][myPostalCode][myAreaCode]\",        \"valueMapping\": {          \"trackOptOut\": {            \"false\": \"no\",            \"true\": \"yes\"          }        },        \"headers\": {          \"User-Agent\": \"[userAgent]\",          \"X-rnmd-trackoptout\": \"[trackOptOut]\",          \"user\": \"[myUser]\",          \"X-rnmd-networktype\": \"[networkType]\",          \"X-rnmd-ua\": \"RhythmSDK-[appId]-[sdkVersion]\"        }      }    ]  },  \"vastTrackingHeaders\": {    \"Impression\": [      {        \"host\": \".*.adnetwork.example\",        \"headers\": {          \"User-Agent\": \"[userAgent]\",          \"X-rnmd-trackoptout\": \"[trackOptOut]\",          \"user\": \"[myUser]\",          \"X-rnmd-networktype\": \"[networkType]\",          \"X-rnmd-ua\": \"RhythmSDK-[appId]-[sdkVersion]\"        }      }    ],    \"ClickTracking\": [      {        \"host\": \".*.adnetwork.example\",        \"headers\": {          \"User-Agent\": \"[userAgent]\",          \"X-rnmd-trackoptout\": \"[trackOptOut]\",          \"user\": \"[myUser]\",          \"X-rnmd-networktype\": \"[networkType]\",          \"X-rnmd-ua\": \"RhythmSDK-[appId]-[sdkVersion]\"        }      }    ]  },   \"masterTracking\": [    {      \"name\": \"Bluekai\",      \"url\": \"[baseUrl]/html/bluekai.html?[myId]&trackoptout=[trackOptOut]&appid=[appId]&lat=[lat]&lon=[lon]&cb=[timestamp]\",      \"timeIntervalSec\": \"60\",      \"event\": [\"request\"],      \"type\":\"iframe\",      \"headers\": {        \"User-Agent\": \"[userAgent]\"      }    },    {      \"name\": \"VpaidEvent\",      \"url\": \"[baseUrl]?en=[eventName]&mn=[mediationName]&appId=[appId]&[vpaidEventParameters]\",      \"timeIntervalSec\": \"always\",      \"event\": [\"AdExtVibrate\",\"AdExtMapURLRequest\",\"AdExtUnMapURLRequest\",\"AdExtCountDownTimerVisible\",\"AdImpression\",\"AdLoaded\",\"AdPaused\",\"AdPlaying\",\"AdError\", \"AdClickThru\",\"DeviceBackButtonPressed\",\"AdSkippableStateChange\",\"AdSkippableStateReturn\",\"AdSkipped\",\"AdStarted\",\"AdStopped\",\"AdVideoComplete\",\"AdVideoFirstQuartile\",\"AdVideoMidpoint\",\"AdVideoStart\",\"AdVideoThirdQuartile\"],      \"type\":\"link\",      \"headers\": {        \"User-Agent\": \"[userAgent]\"      }    }  ],  \"appTracking\": [  ],  \"deviceModelMapping\": {      \"iPhone3,1\":\"iPhone 4\",      \"iPhone3,2\":\"iPhone 4(Rev A)\",      \"iPhone3,3\":\"iPhone 4(CDMA)\",      \"iPhone4,1\":\"iPhone 4S\",      \"iPhone5,1\":\"iPhone 5(GSM)\",      \"iPhone5,2\":\"iPhone 5(GSM+CDMA)\",      \"iPhone5,3\":\"iPhone 5c(GSM)\",      \"iPhone5,4\":\"iPhone 5c(GSM+CDMA)\",      \"iPhone6,1\":\"iPhone 5s(GSM)\",      \"iPhone6,2\":\"iPhone 5s(GSM+CDMA)\",      \"iPhone7,1\":\"iPhone 6+ (GSM+CDMA)\",      \"iPhone7,2\":\"iPhone 6 (GSM+CDMA)\",      \"iPad2,1\":\"iPad 2(WiFi)\",      \"iPad2,2\":\"iPad 2(GSM)\",      \"iPad2,3\":\"iPad 2(CDMA)\",      \"iPad2,4\":\"iPad 2(WiFi Rev A)\",      \"iPad2,5\":\"iPad Mini 1G (WiFi)\",      \"iPad2,6\":\"iPad Mini 1G (GSM)\",      \"iPad2,7\":\"iPad Mini 1G (GSM+CDMA)\",      \"iPad3,1\":\"iPad 3(WiFi)\",      \"iPad3,2\":\"iPad 3(GSM+CDMA)\",      \"iPad3,3\":\"iPad 3(GSM)\",      \"iPad3,4\":\"iPad 4(WiFi)\",      \"iPad3,5\":\"iPad 4(GSM)\",      \"iPad3,6\":\"iPad 4(GSM+CDMA)\",      \"iPad4,1\":\"iPad Air(WiFi)\",      \"iPad4,2\":\"iPad Air(GSM)\",      \"iPad4,3\":\"iPad Air(GSM+CDMA)\",      \"iPad4,4\":\"iPad Mini 2G (WiFi)\",      \"iPad4,5\":\"iPad Mini 2G (GSM)\",      \"iPad4,6\":\"iPad Mini 2G (GSM+CDMA)\",      \"iPod4,1\":\"iPod 4th Gen\",            \"iPod5,1\":\"iPod 5th Gen\",      \"i386\":\"Simulator\",      \"x86_64\":\"Simulator\"  },  \"lockedKeys\": {    \"appId\" :\"no\",    \"sdkVersion\": \"yes\",    \"lat\": \"no\",    \"lon\": \"no\",    \"userAgent\": \"yes\",    \"idfa\": \"yes\",    \"googleAdId\": \"yes\",    \"androidId\": \"yes\",    \"trackOptOut\": \"yes\",    \"networkType\" : \"yes\",    \"masterTracking\": \"yes\",    \"appTracking\" : \"yes\",    \"screenWidth\" : \"no\",    \"adWidth\" :\"no\",    \"screenHeight\" :\"no\",    \"adHeight\" :\"no\",    \"targeting\" :\"no\",    \"masterConfigUrl\" : \"yes\",    \"appConfigUrl\" :\"yes\",    \"nextConfigRequestTimeIntervalSeconds\" :\"yes\",    \"vpaidTemplateUrl\" :\"yes\",    \"vastVpaidJs\" :\"yes\",    \"trackingUrl\":\"yes\",    \"startAdTimeoutSeconds\": \"yes\",    \"heartbeatTimeoutSeconds\" : \"yes\",    \"wrapperLevels\": \"yes\",    \"adMediationTypes\": \"yes\",    \"skipButtonVisible\" :\"no\",    \"skipButtonPosition\": \"no\",    \"skipButtonSize\": \"no\",    \"skipButtonDelaySeconds\": \"yes\",    \"skipButtonUrl\": \"yes\",    \"countDownTimerVisible\": \"no\",    \"countDownTimerPosition\": \"no\",    \"countDownTimerSize\": \"no\",    \"countDownTimerUrl\": \"yes\",    \"adMediation\": \"yes\",    \"vastTrackingHeaders\": \"yes\",    \"allowMOATTracking\": \"yes\",    \"allowDeviceBackButtonPress\": \"no\",    \"mapUrlRequests\":\"yes\",    \"bundleId\" : \"yes\",    \"adPlayingTimeoutSeconds\" :\"yes\",    \"birthday\" : \"no\",    \"gender\" :\"no\",    \"postalCode\" :\"no\",    \"areaCode\" : \"no\",    \"idType\" : \"yes\",    \"carrierName\" :\"yes\",    \"vpaidTimeoutSeconds\": \"yes\",    \"adLoadedTimeoutSeconds\": \"yes\",    \"adRequestTimeoutSeconds\": \"yes\",    \"adResumeTimeoutSeconds\":\"yes\",    \"placement\" : \"no\",    \"cacheBuster\":\"yes\",    \"platform\" :\"yes\",    \"osVersion\" :\"yes\",    \"baseUrl\" : \"yes\",    \"deviceModel\" :\"yes\",    \"deviceModelMapping\":\"yes\",    \"fireLoadEventJs\":\"yes\",    \"mediationName\":\"yes\",    \"eventName\":\"yes\",    \"vpaidEventParameters\":\"yes\",    \"lockedKeys\" : \"yes\"  },  \"defaultValues\": {     }}";
                // The app config is emptied, since only the built-in master config is available.
                AppSettings.appConfigJson = "";
                fetchConfig();
                // Returning skips the error event; the outcome arrives through the next
                // ConfigLoader callback.
                return;
            } else {
                sendErrorEvent(error.toString());
            }
        } else {
            sendErrorEvent(error.toString());
        }

    }

    @Override
    public final void onAdResponse(AdResponse adResponse) {

        // Responses that arrive after the waterfall has ended, or after stopAd, are dropped.
        if (requestState != RequestState.IDLE) {
            if (!requestCancelled) {
                sendEvent("response");
                timeoutPending = false;
                cancelTimeout();

                // getContext must return an Activity, or this cast throws ClassCastException; the
                // internal ad is built and added as a child view on the UI thread.
                Activity activity = (Activity)getContext();
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        internalAd = new RhythmVideoAdInternal(appContext, adResponse, BrameNoVideoAd.this);
                        // Replaces any earlier ad view, so the layout holds only the new internal
                        // ad.
                        removeAllViews();
                        addView(internalAd);
                        internalAd.addAndRenderAd();
                    }
                });
            }
        }
    }

    private void sendErrorEvent(String error) {
        HashMap<String, String> trackingParams = new HashMap<String, String>();
        trackingParams.put("errorCode", error);
        String url = "sdk://customEvent" + UrlUtils.buildQueryString(trackingParams);
        sendVpaidEvent(RhythmEvent.AdError.toString(), url);
        dispatchEvent(RhythmEvent.AdError, trackingParams);
    }

    public final void sendVpaidEvent(String eventName, String eventUrl) {
        HashMap<String, String> trackingParams = new HashMap<String, String>();
        trackingParams.put("eventName", eventName);

        String parsUrl = Uri.parse(eventUrl).getEncodedQuery();
        if (StringUtils.isEmpty(parsUrl)) {
            parsUrl = "";
        }
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append("event");
        urlBuilder.append("=");
        urlBuilder.append(eventName);
        if (!StringUtils.isEmpty(parsUrl)) {
            urlBuilder.append("&");
            urlBuilder.append(parsUrl);
        }
        trackingParams.put("vpaidEventParameters", urlBuilder.toString());
        trackingParams.put("mediationName", mediationName);
        sendTrackingEvent(eventName, trackingParams);
    }

    /**
     * Runs on the Timer thread and moves its work to the UI thread; timeoutPending is checked
     * before posting and cleared in the posted runnable, so one expiry acts only once.
     */
    private class MediationTimeoutTask extends TimerTask {
        public void run() {
            if (timeoutPending) {
                Activity activity = (Activity)getContext();
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        timeoutPending = false;
                        // The next entry is tried while entries remain and an appId exists.
                        // Otherwise the waterfall ends, and the error is chosen in this order:
                        // missing appId, empty placement, stored lastError, then request timeout.
                        if ((AppSettings.getMediationList().size() > mediationIndex) && (!isAppIdMissing())) {
                            requestMediation(mediationIndex);
                        } else {
                            requestState = RequestState.IDLE;
                            if (isAppIdMissing()) {
                                sendErrorEvent(ErrorCode.INVALID_APPID_ERROR.toString());
                            } else if (StringUtils.isEmpty(AppSettings.placement)) {
                                sendErrorEvent(ErrorCode.INVALID_PLACEMENT_ERROR.toString());
                            } else {
                                if (!StringUtils.isEmpty(lastError)) {
                                    sendErrorEvent(lastError);
                                } else {
                                    sendErrorEvent(ErrorCode.AD_REQUEST_TIMEOUT_ERROR.toString());
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Nulling both is required so that scheduleTimeout builds a new Timer and task; the method
     * does nothing when nothing is armed.
     */
    private void cancelTimeout() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }
    }

    /**
     * Does nothing until onAdResponse has built the internal ad; otherwise it starts the ad by
     * evaluating JavaScript in it.
     */
    public final void playAd() {
        if (internalAd != null) {
            internalAd.ended = true;
            internalAd.evaluateJs("net.rnmd.vpaid.startAd();");
        }
    }

    /**
     * Only an ad in the PLAYING state is paused; the paused, stopped and any other states are left
     * alone.
     */
    public final void pausePlayback() {
        if (internalAd != null) {
            RhythmVideoAdInternal.PlayerState currentStatus = internalAd.playerState;
            if (currentStatus != RhythmVideoAdInternal.PlayerState.STATE_PAUSED && currentStatus != RhythmVideoAdInternal.PlayerState.STATE_STOPPED) {
                if (currentStatus == RhythmVideoAdInternal.PlayerState.STATE_PLAYING) {
                    internalAd.evaluateJs("net.rnmd.vpaid.pauseAd();");
                }
            }
        }
    }

    public final void resumePlayback() {
        if (internalAd != null) {
            internalAd.resumePlayback();
        }
    }

    public final void sendEvent(String eventName) {
        HashMap<String, String> trackingParams = new HashMap<String, String>();
        sendTrackingEvent(eventName, trackingParams);
    }

    /**
     * Tracking is skipped entirely when no network is available; otherwise a new EventTracker is
     * created on the UI thread for each event.
     */
    private void sendTrackingEvent(String eventName, HashMap<String, String> params) {
        if (StringUtils.isNetworkAvailable(appContext)) {
            Activity activity = (Activity)getContext();
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    EventTracker tracker = new EventTracker(appContext, BrameNoVideoAd.this);
                    tracker.setupLinkTracking(eventName, params);
                }
            });
        }
    }

    /**
     * Returns 6.0.1.
     */
    public static String getSDKVersion() {
        return "6.0.1";
    }

    /**
     * Stops the location tracker attached in initAd; does nothing before initAd has run.
     */
    public final void stopLoading() {
        if (adRequest != null && adRequest.locationTracker != null) {
            adRequest.locationTracker.stop();
        }
    }

	/*
	 * Methods for controlling the ad lifecycle.
	 */

    public void startAd() {
        // Fullscreen ads open BrameNoVideoAdActivity and pass this instance through a key from
        // IpcKeyUtil.store instead of through the Intent itself; inline ads play in this view.
        if (fullscreen) {
            Intent intent = new Intent(appContext, BrameNoVideoAdActivity.class);
            intent.putExtra("activityType", 1);
            intent.putExtra("ipckey", IpcKeyUtil.store(this));
            appContext.startActivity(intent);
        } else {
            playAd();
        }
    }

    public void pauseAd() {
        if (internalAd != null) {
            pausePlayback();
        }
    }

    public void resumeAd() {
        if (internalAd != null) {
            resumePlayback();
        }
    }

    public void skipAd() {
        if (internalAd != null) {
            internalAd.skipAd("");
        }
    }

    public void stopAd() {
        // Cancels the waterfall: no further requests are sent, the pending timeout is disarmed and
        // later responses are ignored; only then is the shown ad closed.
        requestCancelled = true;
        timeoutPending = false;
        cancelTimeout();
        if (internalAd != null) {
            internalAd.closeAd();
        }
    }

    public void getAdSkippableState() {
        if (internalAd != null) {
            internalAd.getAdSkippableState();
        }
    }

}
