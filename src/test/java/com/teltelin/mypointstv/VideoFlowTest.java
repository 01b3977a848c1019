/*
 * Robolectric tests that start a video from the Music list through VideoAdsActivity and follow it
 * across the screens it opens: an ad screen when an ad component is enabled, then VideoActivity,
 * VideoPlayerActivity and VideoUserMessageActivity. setUp logs a member in on a StandInServer,
 * fakes a connected Wi-Fi network, grants permissions, sets every stream's length and stores the
 * Music feed's items, and tearDown stops the server. The helpers chain together: tap builds the
 * first screen, next takes each following start from the application's started-activity queue and
 * builds it, and show and play drive the player's surface and the main looper's clock. Tests then
 * check the member's account JSON on the server, the screens' text and which screens finish.
 */
package com.teltelin.mypointstv;

import static com.teltelin.client.StandInAccountTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.WebView;
import android.widget.TextView;

import com.admarvel.android.ads.AdMarvelActivity;
import com.brameno.ad.sdk.util.StringUtils;
import com.google.gson.JsonObject;
import com.teltelin.api.rss.RssVideoListReader;
import com.teltelin.client.StandInAccountTest;
import com.teltelin.client.dao.VideoRssItem;
import com.teltelin.client.db.DBHelper;
import com.teltelin.client.rest.RestWebInteractor;
import com.teltelin.client.utils.Utility;
import com.teltelin.client.utils.VolleySingleton;
import com.tremorvideo.sdk.android.videoad.TremorAdActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

/**
 * Watching a video from a channel's list, as the video list starts it, on the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoFlowTest {

    /**
     * Robolectric's application; intents, shadowed system services and string lookups in these
     * tests go through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Started in setUp and stopped in tearDown; aVideoRequestThatCannotReachTheServerSaysSo stops
     * it before tapping, and tearDown then calls stop() on it again.
     */
    private StandInServer server;
    /**
     * Music feed items in feed order; tap's index and the expected titles and stream URLs are
     * positions in this list.
     */
    private List<VideoRssItem> playlist;
    /**
     * Account JSON of StandInAccountTest.MEMBER, fetched once in setUp; tests read current_count,
     * videos_today, points and transactions from it after the flow.
     */
    private JsonObject member;

    /**
     * Order matters: the network and permissions are set before any screen is built, and the
     * started-activity queue is emptied last.
     */
    @Before
    public void setUp() throws Exception {
        server = StandInAccountTest.startLoggedIn(app);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network reports CONNECTED over TYPE_WIFI; the 0 is the subtype and true marks
        // it available.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // Link speed is in Mbps (WifiInfo.LINK_SPEED_UNITS); the shadowed WifiManager returns this
        // WifiInfo from getConnectionInfo().
        shadowOf(wifi).setLinkSpeed(54);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // allowed when the app first asked
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the host's media framework plays every stream for six seconds
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(6000, 0));

        member = server.app.account(StandInAccountTest.MEMBER);
        DBHelper db = new DBHelper(app);
        playlist = new RssVideoListReader(VolleySingleton.rewrite("https://www.rewards.example/rss/music.xml"), "Music").getItems(db);
        // Stored before any test taps, so the list is in DBHelper when VideoAdsActivity opens.
        db.addVideoPlaylist(playlist);
        // Empties the queue that next() reads, so only starts triggered by the test itself are
        // matched against the expected class.
        shadowOf(app).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        // System properties last for the whole JVM, so clearing this one keeps it from reaching
        // the next test.
        System.clearProperty("mypointstv.server");
        server.stop();
    }

    /** A tap on the index-th video of the Music list. */
    private ActivityController<VideoAdsActivity> tap(int index) {
        Intent intent = new Intent(app, VideoAdsActivity.class);
        intent.putExtra("index", index);
        intent.putExtra("from", "Music");
        intent.putExtra("channel", "Music");
        intent.putExtra("thumbUrl", playlist.get(index).getThumbUrl());
        // setup() takes the activity through create, start and resume to visible; "from" and
        // "channel" both name the Music list, and thumbUrl comes from the same playlist item as
        // the index.
        return Robolectric.buildActivity(VideoAdsActivity.class, intent).setup();
    }

    private VideoAdsActivity tapVideo(int index) {
        return tap(index).get();
    }

    /** Waits for the app to open a screen of that type and opens it. */
    private <T extends Activity> T next(Class<T> type) throws InterruptedException {
        // A one-slot array because the lambda can only capture effectively final locals; it keeps
        // a found intent across the wait's calls, so a call after a match returns true at once.
        Intent[] started = new Intent[1];
        await(() -> {
            // Intents with no component (implicit ones) are taken off the queue and skipped; an
            // empty queue returns false, so the wait goes on.
            while (started[0] == null || started[0].getComponent() == null) {
                started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (started[0] == null) {
                    return false;
                }
            }
            return true;
        });
        // Compares by class name, so a different screen started first fails here instead of being
        // skipped.
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        // The started intent is used as is, so its extras reach the built screen.
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /** The player shows its surface, and the stream plays for a second. */
    private static MediaPlayer show(VideoPlayerActivity player) throws Exception {
        // Robolectric's fake holder only records callbacks, so the player sees no surface unless
        // the test calls them; each callback gets created, then changed to 320x240 RGBA_8888.
        SurfaceView surface = player.findViewById(R.id.surface);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 320, 240);
        }
        // ShadowMediaPlayer runs on the main looper's clock, so one second of idle lets
        // preparation (0 ms delay from setUp's MediaInfo) finish and playback advance.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // mediaPlayer is private in VideoPlayerActivity, hence reflection; a rename there makes
        // getDeclaredField throw NoSuchFieldException.
        Field field = VideoPlayerActivity.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        MediaPlayer media = (MediaPlayer) field.get(player);
        assertTrue(media.isPlaying());
        return media;
    }

    /** ... and on to its end. */
    private static MediaPlayer play(VideoPlayerActivity player) throws Exception {
        MediaPlayer media = show(player);
        // Worked: 1 s in show plus 7 s here is 8 s, past the 6000 ms length set in setUp, so
        // playback completes and the player moves on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        return media;
    }

    /**
     * Follows one video after its ads screen: VideoActivity must start first, then the player; the
     * award_amount wait holds playback until the request's answer is stored, and the stream must
     * be the item at index.
     */
    private VideoUserMessageActivity watch(VideoAdsActivity ads, int index) throws Exception {
        next(VideoActivity.class);
        VideoPlayerActivity player = next(VideoPlayerActivity.class);
        // the video request's answer (apm-6) stores the meter's counts
        await(() -> Utility.getUser(app).getAward_amount() == 10);
        MediaPlayer media = play(player);
        // DataSource.toDataSource wraps the URL string the same way ShadowMediaPlayer records
        // setDataSource(String), so equal URLs compare equal.
        assertEquals(DataSource.toDataSource(playlist.get(index).getPlayer_url()), shadowOf(media).getDataSource());
        return next(VideoUserMessageActivity.class);
    }

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if no view
     * has that id.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Worked: one watched video makes current_count 1; with three videos per award (see the next
     * test) that leaves 3 - 1 = 2, the number in the meter title. The next-video line shows
     * playlist item 1.
     */
    @Test
    public void watchingAVideoReportsItOnceAndShowsTheMeter() throws Exception {
        VideoUserMessageActivity message = watch(tapVideo(0), 0);

        assertEquals(1, member.get("current_count").getAsInt());
        assertEquals(1, member.get("videos_today").getAsInt());
        assertEquals("You're 2 videos away from earning 10 Points.", text(message, R.id.i_m_center_meter_big_title_textview));
        assertEquals(playlist.get(1).getTitle(), text(message, R.id.i_m_next_video_title_textview));
    }

    /**
     * Three videos in all: index 0 from the tap, then 1 and 2 through the message screen's Next,
     * each starting a new VideoAdsActivity. The third fills the meter, so the screen switches to
     * the award text with 10 points and the account's third transaction is an earn.
     */
    @Test
    public void nextPlaysTheNextItemsUntilTheMeterPaysTheAward() throws Exception {
        VideoUserMessageActivity message = watch(tapVideo(0), 0);
        for (int index = 1; index <= 2; index++) {
            message.findViewById(R.id.i_m_next_textview).performClick();
            message = watch(next(VideoAdsActivity.class), index);
        }

        assertEquals(130, member.getAsJsonObject("points").get("available").getAsInt());
        assertEquals("earn", member.getAsJsonArray("transactions").get(2).getAsJsonObject().get("action").getAsString());
        assertEquals(app.getString(R.string.i_m_way_to_go), text(message, R.id.i_m_center_sb_big_title_textview));
        assertEquals(app.getString(R.string.i_m_you_earned_points, "10"), text(message, R.id.i_m_center_sb_big_subtitle_textview));
    }

    /**
     * Component flags are positional: [1] here leads to VideoRhythmAdActivity, [0, 1] to
     * TremorAdActivity and [0, 0, 1] to AdMarvelActivity in the tests below. The ad's master
     * config URL points at the server's ads part.
     */
    @Test
    public void rhythmComponentPlaysTheSdkAdFirst() throws Exception {
        Utility.setEnabledComponentStatus(app, Arrays.asList(1));
        StringUtils.putPreference(app, "masterConfigUrl", server.ads.masterConfigUrl());
        VideoAdsActivity ads = tapVideo(0);
        // peek leaves the intent queued for next() and keeps it for the receiveResult call below.
        Intent adIntent = shadowOf(app).peekNextStartedActivity();
        VideoRhythmAdActivity rhythm = next(VideoRhythmAdActivity.class);
        // Checked exceptions from the StartApp helpers are rethrown unchecked inside the wait.
        await(() -> {
            try {
                return StartApp.adPage(StartApp.rhythmAd(rhythm)) != null;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        for (String event : new String[]{"onAdLoaded", "onAdStarted", "onAdImpression", "onAdVideoStart",
                "onAdVideoFirstQuartile", "onAdVideoMidpoint", "onAdVideoThirdQuartile", "onAdVideoComplete", "onAdStopped"}) {
            WebView page = StartApp.adPage(StartApp.rhythmAd(rhythm));
            assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "sdk://" + event));
            shadowOf(Looper.getMainLooper()).idle();
        }

        // After the last event, the ad screen is finishing with a launch=video result, and the
        // impression must reach the server's tracking hits.
        assertTrue(rhythm.isFinishing());
        assertEquals("video", shadowOf(rhythm).getResultIntent().getStringExtra("launch"));
        await(() -> server.ads.trackingHits.contains("e=impression"));
        // Robolectric does not pass the result back on its own, so it is handed to
        // VideoAdsActivity with the request's intent; only then is VideoActivity expected.
        shadowOf(ads).receiveResult(adIntent, Activity.RESULT_OK, shadowOf(rhythm).getResultIntent());
        next(VideoActivity.class);
    }

    /**
     * Two early exits: a recreated ad screen finishes itself, and a RESULT_CANCELED with no data
     * still leads on to the video.
     */
    @Test
    public void leavingTheSdkAdEarlyPlaysTheVideo() throws Exception {
        Utility.setEnabledComponentStatus(app, Arrays.asList(1));
        StringUtils.putPreference(app, "masterConfigUrl", server.ads.masterConfigUrl());
        ActivityController<VideoAdsActivity> ads = tap(0);
        // getNextStartedActivity takes the ad intent off the queue, since the ad screen is built
        // by hand, so next() below sees only VideoActivity.
        Intent adIntent = shadowOf(app).getNextStartedActivity();

        // turned while the ad loads: the new screen cancels
        assertTrue(Robolectric.buildActivity(VideoRhythmAdActivity.class, adIntent).setup().recreate().get().isFinishing());

        // backed out of the ad
        ads.pause().stop();
        // The result arrives between stop and restart, and its null data must be handled.
        shadowOf(ads.get()).receiveResult(adIntent, Activity.RESULT_CANCELED, null);
        ads.restart().resume();
        next(VideoActivity.class);
    }

    /**
     * Worked: show idles 1 s and the test 2 s more, so about 3000 ms have played before pause; the
     * second show idles 1 s again, so a restart from 0 would read about 1000 and fail, while
     * resuming gives at least 3000.
     */
    @Test
    public void comingBackToThePlayerGoesOnWhereItStopped() throws Exception {
        tapVideo(0);
        next(VideoActivity.class);
        VideoPlayerActivity player = next(VideoPlayerActivity.class);
        show(player);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        InstrumentationRegistry.getInstrumentation().callActivityOnPause(player);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(player);
        assertTrue(show(player).getCurrentPosition() >= 3000);
    }

    /**
     * Stopping the server before the tap makes the video request fail; the dialog's
     * android.R.id.message view must show the fetch-failed string.
     */
    @Test
    public void aVideoRequestThatCannotReachTheServerSaysSo() throws Exception {
        server.stop();
        tapVideo(0);
        next(VideoActivity.class);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(app.getString(R.string.s_dialog_fetching_videoid_failed),
                ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
    }

    /**
     * TremorAdActivity posts its close 5000 ms after onCreate, so idling 6 s runs it and sets
     * RESULT_OK; that code is then forwarded by hand with no data.
     */
    @Test
    public void tremorComponentShowsItsAdThenTheVideo() throws Exception {
        Utility.setEnabledComponentStatus(app, Arrays.asList(0, 1));
        VideoAdsActivity ads = tapVideo(0);
        Intent adIntent = shadowOf(app).peekNextStartedActivity();
        TremorAdActivity tremor = next(TremorAdActivity.class);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(tremor.isFinishing());
        shadowOf(ads).receiveResult(adIntent, shadowOf(tremor).getResultCode(), null);
        next(VideoActivity.class);
    }

    /**
     * No result is forwarded here: AdMarvelActivity's finish() reports the close to the
     * interstitial's listener instead, and its 5000 ms close timer falls within the 6 s idled.
     */
    @Test
    public void adMarvelComponentShowsItsAdThenTheVideo() throws Exception {
        Utility.setEnabledComponentStatus(app, Arrays.asList(0, 0, 1));
        tapVideo(0);
        AdMarvelActivity adMarvel = next(AdMarvelActivity.class);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(adMarvel.isFinishing());
        next(VideoActivity.class);
    }

    /**
     * Logs out through RestWebInteractor on a blank host activity and waits for its answer, after
     * which the video request gets the not-logged error. The dialog's OK must open
     * WelcomeScreenPagerActivity with redirect_login and finish VideoActivity.
     */
    @Test
    public void notLoggedAnswerSendsTheUserToLogIn() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        StandInAccountTest.Answers answers = new StandInAccountTest.Answers();
        RestWebInteractor.logOut(host, answers);
        await(() -> !answers.results.isEmpty());

        tapVideo(0);
        VideoActivity video = next(VideoActivity.class);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.err_user_status_not_logged_sbtv),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles the main looper so any work posted by the click runs before next() checks the
        // queue.
        shadowOf(Looper.getMainLooper()).idle();

        WelcomeScreenPagerActivity welcome = next(WelcomeScreenPagerActivity.class);
        assertTrue(welcome.getIntent().getBooleanExtra("redirect_login", false));
        assertTrue(video.isFinishing());
    }
}
