/*
 * Walks the app through its screens under Robolectric, keeping the list stack as its back stack,
 * with the screen on top as the last entry. launch pushes the launcher activity. follow then
 * settles the loopers, builds each in-app activity the top screen started, drops finished screens
 * and passes their results back, and captures the top screen whenever it changes. act turns one
 * step into a click, touch, text or key on the top screen or its showing dialog, and start
 * alternates act and follow for each step. runAdPage stands in for the ad page's script, using
 * stepsTaken to hold back the second half of the ad by one step.
 */
package com.teltelin.mypointstv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.graphics.PixelFormat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.webkit.WebView;
import android.widget.TextView;

import com.brameno.ad.sdk.BrameNoVideoAd;
import com.brameno.ad.sdk.util.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

/**
 * Starts the app the way Android does, under Robolectric, on the stand-in servers: the launcher
 * activity, then each screen the app opens (results go back to the screen that asked), granting
 * the permissions it asks for. Prints each screen's texts and saves it as a PNG under
 * target/screens. With -Dsteps="…" it then acts as a user, one step at a time (see the README).
 * Not a test: surefire's default run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * PNGs are written here; start empties the folder first, so it holds only the current run's
     * screens.
     */
    private final File screens = new File("target/screens");
    /**
     * The screens still open, oldest first; top() is the last entry, and closeFinished never
     * removes the only one left.
     */
    private final List<Activity> stack = new ArrayList<>();
    /**
     * For each screen opened with a request code, this holds the screen that asked, the request
     * code and the intent, used to deliver the result once that screen finishes.
     */
    private final Map<Activity, Object[]> startedForResult = new HashMap<>();
    /**
     * Numbers the saved PNGs in order; it grows only when a PNG is actually written.
     */
    private int shot = 0;
    /**
     * The screen captured last; follow captures again only when the top screen differs from it.
     */
    private Activity lastShown;
    /**
     * SurfaceViews whose callbacks have already been fired, so each one gets surfaceCreated only
     * once.
     */
    private final Set<View> surfacesShown = new HashSet<>();
    /**
     * These sets and the map below record how far each ad page has got in runAdPage: loaded,
     * started (with the step number it started at), and played to its end.
     */
    private final Set<WebView> adPagesLoaded = new HashSet<>();
    private final Map<WebView, Integer> adStartedAtStep = new HashMap<>();
    private final Set<WebView> adPagesPlayed = new HashSet<>();
    /**
     * Counts the steps acted on so far; it is 0 during the first follow.
     */
    private int stepsTaken = 0;

    @Test
    public void start() throws Exception {
        // -Dlog=true sends Robolectric's log to standard output.
        if (Boolean.getBoolean("log")) {
            ShadowLog.stream = System.out;
        }
        StandInServer server = new StandInServer();
        // -Dcomponents overrides the server's enabledComponents; when the property is absent, the
        // server keeps its own value.
        server.app.enabledComponents = Integer.getInteger("components", server.app.enabledComponents);
        // The app is pointed at this server through the mypointstv.server property, and the ad
        // SDK's masterConfigUrl preference is pointed at the server's ad side.
        System.setProperty("mypointstv.server", server.base);
        StringUtils.putPreference(RuntimeEnvironment.getApplication(), "masterConfigUrl", server.ads.masterConfigUrl());
        screens.mkdirs();
        // Old PNGs are deleted so that numbering from 01 does not mix with files from an earlier
        // run.
        for (File old : screens.listFiles()) {
            old.delete();
        }
        // The device is on Wi-Fi.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setLinkSpeed(54);
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // The device's media framework is Robolectric's: every stream plays for six seconds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(6000, 0));
        try {
            launch();
            follow("start");
            String steps = System.getProperty("steps", "");
            // With no steps property the loop runs nothing; otherwise each trimmed step is acted
            // on and then followed, e.g. "click:btn_ok; back" gives click:btn_ok, then back.
            for (String step : steps.isEmpty() ? new String[0] : steps.split(";")) {
                // The count rises before act, so that step's follow already sees stepsTaken
                // including it, which runAdPage uses to tell steps apart.
                stepsTaken++;
                act(step.trim());
                follow(step.trim());
            }
        } finally {
            // The property is cleared and the server stopped even when a step throws.
            System.clearProperty("mypointstv.server");
            server.stop();
        }
    }

    /**
     * stack is never empty while follow and act run: launch adds the first screen and relaunch
     * refills the stack at once.
     */
    private Activity top() {
        return stack.get(stack.size() - 1);
    }

    /** Opens the manifest's launcher activity, as a tap on the app's icon does. */
    private void launch() throws Exception {
        Intent main = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launch intent names its component, whose class is loaded and then taken through
        // create, start and resume by setup().
        Class<? extends Activity> type = Class.forName(main.getComponent().getClassName()).asSubclass(Activity.class);
        stack.add(Robolectric.buildActivity(type, main).setup().get());
    }

    /** Lets the app run until it settles, following the screens it opens and closes, then captures the top one. */
    private void follow(String step) throws Exception {
        // At most ten rounds run. Each round lets the app run, then looks for changes, and the
        // loop ends at the first round in which nothing was opened, closed or reported by the ad
        // page.
        for (int round = 0; round < 10; round++) {
            settle();
            // Captures only a new top screen, so a screen that stays on top across rounds is saved
            // once.
            if (top() != lastShown) {
                capture(top());
            }
            // Answering permission prompts and firing surface callbacks on every round reaches
            // screens and SurfaceViews that appear in later rounds.
            grantRequestedPermissions(top());
            showSurfaces(top().getWindow().getDecorView());
            boolean changed = closeFinished();
            ShadowActivity.IntentForResult started;
            // Once a child is pushed, top() is that child, so further iterations drain the child's
            // started activities, not the caller's.
            while ((started = shadowOf(top()).getNextStartedActivityForResult()) != null) {
                ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(started.intent, 0);
                // Intents that resolve to nothing or to another package are printed and skipped,
                // since no screen of the app opens for them.
                if (target == null || !target.activityInfo.packageName.equals(RuntimeEnvironment.getApplication().getPackageName())) {
                    System.out.println("-- opens outside the app: " + started.intent);
                    continue;
                }
                Activity caller = top();
                Class<? extends Activity> type = Class.forName(target.activityInfo.name).asSubclass(Activity.class);
                Activity child = Robolectric.buildActivity(type, started.intent).setup().get();
                stack.add(child);
                // A negative request code marks a plain start, which has no caller waiting for a
                // result.
                if (started.requestCode >= 0) {
                    startedForResult.put(child, new Object[]{caller, started.requestCode, started.intent});
                }
                changed = true;
            }
            // While the ad activity is on top, each round may move its page on by one stage, and a
            // reported event counts as a change so the loop runs again.
            if (top() instanceof VideoRhythmAdActivity) {
                changed |= runAdPage(rhythmAd(top()));
            }
            if (!changed) {
                break;
            }
        }
        // The top screen is captured again after every step, so each step ends with a saved
        // screen; for the start step this is skipped when the top was already captured.
        if (!step.equals("start") || top() != lastShown) {
            System.out.println("## after " + step);
            capture(top());
        }
    }

    /** Drops the screens that finished, handing their results to the screens that asked for them. */
    private boolean closeFinished() {
        boolean changed = false;
        // Iterates over a copy because screens are removed from stack inside the loop.
        for (Activity activity : new ArrayList<>(stack)) {
            // The last screen left is kept even when it is finishing, so top() always has one to
            // return.
            if (activity.isFinishing() && stack.size() > 1) {
                stack.remove(activity);
                Object[] caller = startedForResult.remove(activity);
                if (caller != null) {
                    // The result goes back with the intent the caller started, plus the finished
                    // screen's result code and data.
                    shadowOf((Activity) caller[0]).receiveResult((Intent) caller[2],
                            shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                }
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Performs one step: type:ID=TEXT, click:ID, page:ID=N, item:ID=N (picks a list's N-th item),
     * tap:ID=N or hold:ID=N (touches the N-th row shown, holding it), search:TEXT,
     * drawer (swipes the side menu open), tapad (taps the ad while it plays), dialog:ok|cancel,
     * back, relaunch (closes the open screens and opens the app again), wait.
     */
    private void act(String step) throws Exception {
        // For "type:name=Hi", parts is {type, name=Hi}, arg is name=Hi and idAndValue is {name,
        // Hi}; a step with no colon, such as back, gets an empty arg.
        String[] parts = step.split(":", 2);
        String arg = parts.length > 1 ? parts[1] : "";
        String[] idAndValue = arg.split("=", 2);
        // The id name is resolved in the top screen's package; a name that does not exist gives 0.
        int id = top().getResources().getIdentifier(idAndValue[0], "id", top().getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A view in a dialog that is showing wins over one with the same id in the top screen; the
        // screen is searched only when the dialog has no such view and the id name is not empty.
        View view = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView().findViewById(id) : null;
        view = view != null || idAndValue[0].isEmpty() ? view : top().findViewById(id);
        switch (parts[0]) {
            case "type":
                ((TextView) view).setText(idAndValue[1]);
                break;
            case "click":
                view.performClick();
                break;
            case "page":
                ((ViewPager) view).setCurrentItem(Integer.parseInt(idAndValue[1]));
                break;
            case "item":
                ((AdapterView<?>) view).performItemClick(null, Integer.parseInt(idAndValue[1]), 0);
                break;
            case "tap":
            case "hold":
                // N counts the child views on screen, so after scrolling, 0 is the first row
                // shown, not the first item.
                View row = ((ViewGroup) view).getChildAt(Integer.parseInt(idAndValue[1]));
                int[] at = new int[2];
                row.getLocationInWindow(at);
                // The touch lands on the row's centre, in window coordinates.
                float x = at[0] + row.getWidth() / 2f;
                float y = at[1] + row.getHeight() / 2f;
                long now = SystemClock.uptimeMillis();
                top().getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                // Held for 700 ms, the touch lasts longer than the platform's long-press timeout,
                // so hold ends as a long press, while tap, at 50 ms, ends as a click.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(parts[0].equals("hold") ? 700 : 50));
                // The up event keeps the down event's down time, so the two form one gesture.
                top().getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
                break;
            // "ok" presses the positive button; any other argument presses the negative one.
            case "dialog":
                ((AlertDialog) dialog).getButton(
                        arg.equals("ok") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
                break;
            case "search":
                // The search item sits on the appcompat action bar's toolbar; it is expanded
                // before the query is set and submitted.
                MenuItem search = ((Toolbar) top().findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu().findItem(R.id.action_search);
                search.expandActionView();
                ((SearchView) search.getActionView()).setQuery(arg, true);
                break;
            case "drawer":
                ((DrawerLayout) top().findViewById(R.id.home_drawer)).openDrawer(GravityCompat.START);
                break;
            case "tapad":
                // Reports a click-through from the ad's page, as a tap on the playing ad would.
                reportAdEvent(adPage(rhythmAd(top())), "onAdClickThru");
                break;
            case "back":
                top().onBackPressed();
                break;
            case "relaunch":
                // All open screens are finished and forgotten, and pending results dropped, before
                // the launcher screen is opened afresh.
                for (Activity open : stack) {
                    open.finish();
                }
                stack.clear();
                startedForResult.clear();
                launch();
                break;
            case "wait":
                break;
            default:
                throw new IllegalArgumentException("unknown step " + step);
        }
    }

    /** Lets the main looper and the app's background work run for a while, the clock running as it would. */
    private static void settle() throws InterruptedException {
        // 40 rounds of 50 ms move the main looper's clock on by two seconds, while the real sleep
        // of about two seconds in all lets background threads work as the clock moves.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** The display gives each new SurfaceView its surface. */
    private void showSurfaces(View view) {
        // Set.add returns false for a SurfaceView seen before, so its callbacks fire only the
        // first time it is found.
        if (view instanceof SurfaceView && surfacesShown.add(view)) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
            // The callbacks are copied so that one which adds or removes callbacks does not
            // disturb the loop; each gets surfaceCreated, then surfaceChanged with the view's
            // current size.
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
                callback.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                showSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** The SDK's ad that a VideoRhythmAdActivity shows. */
    static BrameNoVideoAd rhythmAd(Activity activity) throws Exception {
        // Reads the private rhythmVideoAd field by reflection, which needs setAccessible first.
        Field ad = VideoRhythmAdActivity.class.getDeclaredField("rhythmVideoAd");
        ad.setAccessible(true);
        return (BrameNoVideoAd) ad.get(activity);
    }

    /** The ad's player page, once the ad has been received. */
    static WebView adPage(BrameNoVideoAd ad) {
        if (ad == null || ad.internalAd == null) {
            return null;
        }
        View view = ad.internalAd;
        // Descends through the last child of each group until a WebView is reached, so the walk
        // depends on the player page being the last child at every level.
        while (!(view instanceof WebView)) {
            view = ((ViewGroup) view).getChildAt(((ViewGroup) view).getChildCount() - 1);
        }
        return (WebView) view;
    }

    /**
     * Robolectric's web views run no script, so this plays the part of the stand-in's player page
     * (stubs/data/ad/vpaid_template.html): once the page is loaded it reports the ad loaded; once
     * the SDK starts the ad, the events up to its midpoint, and after the next step the rest of an
     * ad played to its end, so that a step can tap the ad while it plays.
     */
    private boolean runAdPage(BrameNoVideoAd ad) {
        WebView page = adPage(ad);
        // Each call sends at most one stage. The first time the page is seen, it sends onAdLoaded.
        // Once internalAd.ended is true, it sends the start-to-midpoint events and records the
        // current step. On a call in a later step, it sends the final three events, once per page.
        // For example, an ad started in the start follow (step 0) completes in step 1's follow,
        // after that step's act, so a tapad at step 1 taps it mid-play.
        String[] events = page == null ? new String[0]
                : adPagesLoaded.add(page) ? new String[]{"onAdLoaded"}
                : ad.internalAd.ended && adStartedAtStep.putIfAbsent(page, stepsTaken) == null ? new String[]{"onAdStarted",
                "onAdImpression", "onAdVideoStart", "onAdVideoFirstQuartile", "onAdVideoMidpoint"}
                : ad.internalAd.ended && adStartedAtStep.get(page) < stepsTaken && adPagesPlayed.add(page) ? new String[]{
                "onAdVideoThirdQuartile", "onAdVideoComplete", "onAdStopped"} : new String[0];
        for (String event : events) {
            reportAdEvent(page, event);
        }
        // Returning true keeps follow looping, so the loaded and started stages can both come
        // within one follow.
        return events.length > 0;
    }

    private static void reportAdEvent(WebView page, String event) {
        System.out.println("-- ad page reports sdk://" + event);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "sdk://" + event);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Answers the app's permission prompt as a user who allows everything. */
    private static void grantRequestedPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Only the first requested permission is checked, so a request already granted is not
        // answered again in later rounds, even though it stays the last request.
        if (request != null && RuntimeEnvironment.getApplication().checkSelfPermission(request.requestedPermissions[0])
                != PackageManager.PERMISSION_GRANTED) {
            System.out.println("-- permission prompt answered Allow: " + Arrays.toString(request.requestedPermissions));
            // Every requested permission is granted and reported back as granted, in request
            // order.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
    }

    private void capture(Activity activity) throws Exception {
        // lastShown is set before saving, so follow does not capture the same screen again.
        lastShown = activity;
        String name = activity.getClass().getSimpleName();
        save(activity.getWindow().getDecorView(), name);
        // A latest dialog that is still showing is saved too, under the screen's name with -dialog
        // added.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            save(dialog.getWindow().getDecorView(), name + "-dialog");
        }
    }

    private void save(View view, String name) throws Exception {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        System.out.println("== " + name + ": " + texts);
        // Texts are printed even for a view with no size; only the PNG is skipped, since a bitmap
        // cannot be created with a zero width or height.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Files are numbered by shot; for example, the third image saved, if it is of HomeScreen,
        // is 03-HomeScreen.png.
        File file = new File(screens, String.format("%02d-%s.png", ++shot, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   saved " + file);
    }

    private static void collectTexts(View view, List<String> texts) {
        // Invisible and gone views are skipped along with all their children, so hidden texts stay
        // out of the list.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Texts are collected depth first, in child order; a web view adds the URL it loaded last.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadedUrl() != null) {
            texts.add("web page " + shadowOf((WebView) view).getLastLoadedUrl());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
