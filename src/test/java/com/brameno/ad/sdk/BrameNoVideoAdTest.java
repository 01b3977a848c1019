package com.brameno.ad.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brameno.ad.sdk.settings.AppSettings;
import com.brameno.ad.sdk.util.StringUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * The SDK as VideoRhythmAdActivity drives it, against the stand-in ad server; the player page's
 * sdk:// events are delivered to the player's web view client as the page would send them.
 */
@RunWith(RobolectricTestRunner.class)
public class BrameNoVideoAdTest {

    private StandInServer server;
    private Activity activity;
    private BrameNoVideoAd ad;
    /**
     * Names of the events, in the order they fired.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Only the most recent parameters for each event are kept.
     */
    private final HashMap<RhythmEvent, HashMap<String, String>> lastParams = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        server = new StandInServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The master config URL is stored before the ad is created, so config requests go to
        // StandInServer.
        StringUtils.putPreference(activity, "masterConfigUrl", server.ads.masterConfigUrl());
        ad = new BrameNoVideoAd(activity);
        for (RhythmEvent event : RhythmEvent.values()) {
            ad.addRhythmEventListener(event, (e, params) -> {
                events.add(e.name());
                lastParams.put(e, params);
            });
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Only appId changes between tests; "999" is the id for which the tests expect an AdError with
     * NO_AD.
     */
    private static HashMap<String, String> appParams(String appId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("appId", appId);
        params.put("placement", "preroll");
        params.put("fullscreen", "false");
        params.put("gender", "f");
        params.put("postalCode", "10001");
        params.put("birthday", "01021990");
        return params;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of idling the main looper and sleeping 20ms, about 10 seconds in all.
        // Idling lets callbacks posted from background threads run between checks.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The condition is checked once more after the loop, so a condition met on the final round
        // still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Depth-first search returning the first WebView found, or null when there is none, including
     * for a null view.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private WebView playerWebView() {
        return findWebView(ad.internalAd);
    }

    /** Loads an ad and answers the player page's load as the page does. */
    private void loadAd(HashMap<String, String> params) throws InterruptedException {
        ad.initAd(params);
        // internalAd is expected to be set once the configs and the ad have been fetched.
        await(() -> ad.internalAd != null);
        WebView player = playerWebView();
        assertEquals(AppSettings.vpaidTemplateUrl, shadowOf(player).getLastLoadedUrl());
        // The page's load report is simulated only after checking the player loaded the template.
        send("onAdLoaded");
    }

    private void send(String event) {
        WebView player = playerWebView();
        WebViewClient client = shadowOf(player).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(player, "sdk://" + event));
        // Lets any listener calls posted by the client run before the caller checks events.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initAdLoadsConfigsAndTheInlineAd() throws Exception {
        HashMap<String, String> params = appParams("36370");
        params.put("skipButtonVisible", "false");
        params.put("allowDeviceBackButtonPress", "false");
        loadAd(params);

        // Loading alone fires only AdLoaded.
        assertEquals(Arrays.asList("AdLoaded"), events);
        assertEquals(server.base + "/html/vpaid_template.html", AppSettings.vpaidTemplateUrl);
        // the app config's value beats the master's; the app's own override wins unless locked
        assertEquals("3000.0", AppSettings.getUiParams().get("skipButtonDelaySeconds"));
        assertEquals("false", AppSettings.getUiParams().get("skipButtonVisible"));
        assertEquals("true", AppSettings.getUiParams().get("allowDeviceBackButtonPress"));
        assertEquals("standin", AppSettings.getMediationList().get(0).name);
    }

    @Test
    public void wrappedAdPlaysThroughItsEventsAndPings() throws Exception {
        // The "?wrapper=1" config makes the test expect wrapper pings as well as the inline ones.
        StringUtils.putPreference(activity, "masterConfigUrl", server.ads.masterConfigUrl() + "?wrapper=1");
        loadAd(appParams("36370"));
        ad.startAd();
        shadowOf(Looper.getMainLooper()).idle();
        // startAd is expected to drive the player by loading a javascript: URL into its WebView.
        assertEquals("javascript:net.rnmd.vpaid.startAd();", shadowOf(playerWebView()).getLastLoadedUrl());

        for (String event : new String[]{"onAdStarted", "onAdImpression", "onAdVideoStart", "onAdVideoFirstQuartile",
                "onAdVideoMidpoint", "onAdVideoThirdQuartile", "onAdVideoComplete", "onAdStopped"}) {
            send(event);
        }

        assertEquals(Arrays.asList("AdLoaded", "AdStarted", "AdImpression", "AdVideoStart", "AdVideoFirstQuartile",
                "AdVideoMidpoint", "AdVideoThirdQuartile", "AdVideoComplete", "AdStopped"), events);
        // Each ping is awaited in turn, giving tracking requests still in flight time to reach the
        // server. The last one is the event ping carrying the appId.
        for (String ping : new String[]{"e=wrapper-impression", "e=impression", "e=wrapper-start", "e=start",
                "e=firstQuartile", "e=midpoint", "e=thirdQuartile", "e=complete", "en=AdImpression&appId=36370"}) {
            await(() -> server.ads.trackingHits.contains(ping));
        }
    }

    @Test
    public void noAdAnswerGivesAdErrorWithNoAd() throws Exception {
        ad.initAd(appParams("999"));
        await(() -> events.contains("AdError"));
        assertEquals("NO_AD", lastParams.get(RhythmEvent.AdError).get("errorCode"));
    }

    @Test
    public void failedConfigFetchFallsBackToTheCachedConfig() throws Exception {
        loadAd(appParams("36370"));
        // The config URL now points at a missing file, and an interval of 0 lets the next load try
        // to fetch it again.
        StringUtils.putPreference(activity, "masterConfigUrl", server.base + "/config/missing.json");
        StringUtils.putPreference(activity, "nextConfigRequestTimeIntervalSeconds", "0");
        events.clear();
        // Clearing internalAd makes loadAd wait for a new ad rather than passing on the old one.
        ad.internalAd = null;

        loadAd(appParams("36370"));

        // The ad still loads, and the template URL from the earlier config is still in use.
        assertEquals(Arrays.asList("AdLoaded"), events);
        assertEquals(server.base + "/html/vpaid_template.html", AppSettings.vpaidTemplateUrl);
    }

    @Test
    public void clickThroughOpensTheLandingPage() throws Exception {
        loadAd(appParams("36370"));
        send("onAdClickThru");

        // Robolectric records the intent instead of starting the activity.
        Intent landing = shadowOf(activity).getNextStartedActivity();
        // the app's manifest must register the activity, or a phone refuses to start it
        ResolveInfo target = activity.getPackageManager().resolveActivity(landing, 0);
        assertEquals(BrameNoVideoAdActivity.class.getName(), target.activityInfo.name);
        // activityType 2 opens the landing page, and the same value is used in the test below.
        assertEquals(2, landing.getIntExtra("activityType", -1));
        assertEquals(server.base + "/html/landing.html", landing.getStringExtra("url"));
        await(() -> server.ads.trackingHits.contains("e=click"));

        // Starting the recorded intent shows the landing page loaded in that screen's WebView.
        BrameNoVideoAdActivity page = Robolectric.buildActivity(BrameNoVideoAdActivity.class, landing).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = findWebView(page.getWindow().getDecorView());
        assertEquals(server.base + "/html/landing.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aScreenStartedWithoutItsAdOpensEmptyAndBackClosesIt() {
        // no type; the video ad without its handed-over ad; a landing page without its close handler
        for (Intent intent : new Intent[]{new Intent(), new Intent().putExtra("activityType", 1),
                new Intent().putExtra("activityType", 2).putExtra("url", server.base + "/html/landing.html")}) {
            intent.setClass(activity, BrameNoVideoAdActivity.class);
            // Each intent lacks something the screen is given in normal use; the screen must still
            // open and not crash.
            BrameNoVideoAdActivity page = Robolectric.buildActivity(BrameNoVideoAdActivity.class, intent).setup().get();
            page.onBackPressed();
            // Advancing the clock by a second lets delayed main-thread work run before checking
            // that the screen is closing.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(page.isFinishing());
        }
    }
}
