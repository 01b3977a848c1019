/*
 * Checks HomeScreen's side menu, channel lists, favourites, search, profile, invitations, about
 * page, offer page and logout against a StandInServer, and every test starts already logged in
 * through StandInAccountTest.startLoggedIn. Menu entries are opened with RewardsTest.openMenu.
 * openChannel then lays the RecyclerView out by hand so that rows exist to be read and touched,
 * and touch holds a press for a chosen time to tell a tap from a long press. Started activities
 * are read from the application's shadow, whose queue setUp clears after login.
 */
package com.teltelin.mypointstv;

import static com.teltelin.client.StandInAccountTest.await;
import static com.teltelin.mypointstv.RewardsTest.openMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltelin.client.StandInAccountTest;
import com.teltelin.client.dao.VideoRssItem;
import com.teltelin.client.db.DBHelper;
import com.teltelin.client.rest.MRestWebInteractor;
import com.teltelin.client.rest.RestWebInteractor;
import com.teltelin.client.utils.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/**
 * What the home screen offers, on the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private ActivityController<HomeScreen> controller;
    private HomeScreen home;

    @Before
    public void setUp() throws Exception {
        // startLoggedIn also sets the server property, which tearDown clears.
        server = StandInAccountTest.startLoggedIn(app);
        // Drops whatever the login started, so later getNextStartedActivity calls see only what
        // the test itself causes.
        shadowOf(app).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        // Null if the test failed before HomeScreen was built.
        if (controller != null) {
            controller.destroy();
        }
        System.clearProperty("mypointstv.server");
        server.stop();
    }

    private void openHome() throws InterruptedException {
        controller = Robolectric.buildActivity(HomeScreen.class).setup();
        home = controller.get();
        // Waits until the video list has an adapter before the test works with the screen.
        await(() -> videoList().getAdapter() != null);
    }

    private RecyclerView videoList() {
        return home.findViewById(R.id.video_list);
    }

    private RecyclerView openChannel(String title) throws InterruptedException {
        openMenu(home, title);
        await(() -> home.findViewById(R.id.home_busy_indicator).getVisibility() == View.GONE && videoList().getAdapter() != null);
        // Without a measure and layout pass the RecyclerView creates no row views, and
        // findViewByPosition would return null; 320 by 2000 pixels, both EXACTLY, gives the short
        // feeds used here room to lay out.
        videoList().measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        videoList().layout(0, 0, 320, 2000);
        return videoList();
    }

    /** Touches the row, holding it for that long. */
    private static void touch(RecyclerView list, int position, long holdMillis) {
        // Aims at the centre of the row; the row must already be laid out, or findViewByPosition
        // returns null.
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the main looper by holdMillis between DOWN and UP decides the gesture. The
        // tests use 50 ms for a tap, and 700 ms, past Android's default 500 ms long-press timeout,
        // for a long press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
        list.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private View menuRow(String title) {
        // Builds each row afresh from the adapter rather than reading the children on screen, and
        // matches on the alternate title view, skipping rows that lack it; a title that is not
        // found fails the test.
        ListView menu = home.findViewById(R.id.home_side_menu);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            View row = menu.getAdapter().getView(i, null, menu);
            TextView titleView = row.findViewById(R.id.row_side_menu_alt_title);
            if (titleView != null && titleView.getText().toString().equals(title)) {
                return row;
            }
        }
        throw new AssertionError("no menu row " + title);
    }

    @Test
    public void sideMenuListsTheMemberTheFavouritesAndTheChannels() throws Exception {
        openHome();
        // The member's points arrive after the menu is first drawn, so the count is awaited; the
        // favourites count carries a space on each side.
        await(() -> text(menuRow("Morgan"), R.id.row_side_menu_alt_count).equals("120 PTS"));
        assertEquals(" 0 ", text(menuRow("Favourites"), R.id.row_side_menu_alt_count));
        ListView menu = home.findViewById(R.id.home_side_menu);
        // Adapter position 10 is expected to hold the Music channel row, which uses the plain
        // title view.
        View channel = menu.getAdapter().getView(10, null, menu);
        assertEquals("Music", text(channel, R.id.row_side_menu_title));
    }

    @Test
    public void aChannelShowsItsFeedAndATapStartsTheVideo() throws Exception {
        openHome();
        RecyclerView list = openChannel("Music");
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Music clip 2", text(list.getLayoutManager().findViewByPosition(1), R.id.row_video_title_textview));

        // A 50 ms press on the second row counts as a tap. It starts VideoAdsActivity with that
        // row's index 1, the channel name, and the thumbnail URL served by the server.
        touch(list, 1, 50);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoAdsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("index", -1));
        assertEquals("Music", started.getStringExtra("from"));
        assertEquals("Music", started.getStringExtra("channel"));
        assertEquals(server.base + "/img/thumb.png", started.getStringExtra("thumbUrl"));
    }

    @Test
    public void anEmptyFeedShowsItsMessage() throws Exception {
        openHome();
        openChannel("Trending");
        assertEquals(0, videoList().getAdapter().getItemCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.video_list_empty).getVisibility());
    }

    @Test
    public void videosAreMarkedAndUnmarkedAsFavourites() throws Exception {
        openHome();
        RecyclerView list = openChannel("Music");
        // Long presses on the first and third rows mark both, so the heart shows on row 0 and the
        // menu count reads 2.
        touch(list, 0, 700);
        touch(list, 2, 700);
        assertEquals(View.VISIBLE, list.getLayoutManager().findViewByPosition(0).findViewById(R.id.row_video_red_heart_imageview).getVisibility());
        assertEquals(" 2 ", text(menuRow("Favourites"), R.id.row_side_menu_alt_count));

        RecyclerView favourites = openChannel("Favourites");
        assertEquals(2, favourites.getAdapter().getItemCount());
        // Long-pressing the first favourite removes it from the list and the database, which
        // leaves the video from the third row, Music clip 3, at position 0.
        touch(favourites, 0, 700);

        assertEquals(1, favourites.getAdapter().getItemCount());
        assertEquals("Music clip 3", text(favourites.getLayoutManager().findViewByPosition(0), R.id.row_video_title_textview));
        assertEquals(1, new DBHelper(app).getFavoriteItemCount());
    }

    @Test
    public void searchFiltersTheShownVideosAndKeepsEarlierSearches() throws Exception {
        openHome();
        openChannel("Music");
        Toolbar bar = home.findViewById(android.support.v7.appcompat.R.id.action_bar);
        MenuItem item = bar.getMenu().findItem(R.id.action_search);
        item.expandActionView();
        SearchView search = (SearchView) item.getActionView();

        // Submitting with true and then idling the looper lets the filter apply; the one match is
        // left showing and is stored among the saved searches.
        search.setQuery("clip 3", true);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, videoList().getAdapter().getItemCount());
        List<String> earlier = new ArrayList<>();
        for (VideoRssItem video : new DBHelper(app).getSearchItems()) {
            earlier.add(video.getTitle());
        }
        assertTrue(earlier.contains("Music clip 3"));
    }

    @Test
    public void profileShowsTheMembersNameAndPoints() throws Exception {
        openHome();
        openMenu(home, "Morgan");
        // The points text is empty until the profile's data arrives, so it is awaited before both
        // texts are compared.
        await(() -> !text(home.getWindow().getDecorView(), R.id.fragment_user_profile_swagbucks_text).isEmpty());
        assertEquals("Morgan Lee", text(home.getWindow().getDecorView(), R.id.fragment_user_profile_username_text));
        assertEquals("120 Points", text(home.getWindow().getDecorView(), R.id.fragment_user_profile_swagbucks_text));
    }

    @Test
    public void invitationsCarryTheReferralLink() throws Exception {
        openHome();
        openMenu(home, "About");
        openMenu(home, "Invite Friends");
        // the screen sets no title of its own: the bar reads the row's
        assertEquals("Invite Friends", home.getSupportActionBar().getTitle().toString());
        // Both shares must carry the member's referral parameter, rb= followed by the member id.
        String link = "rb=" + Utility.getUser(app).getMember_id();

        home.findViewById(R.id.invite_friends_email_lyt).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        // The email click starts a chooser, so the email intent and its text are read from the
        // chooser's EXTRA_INTENT.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains(link));

        home.findViewById(R.id.invite_friends_text_lyt).performClick();
        Intent sms = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertTrue(sms.getStringExtra("sms_body").contains(link));
    }

    @Test
    public void aboutOpensTheTerms() throws Exception {
        openHome();
        openMenu(home, "About");
        home.findViewById(R.id.row_termsofuse).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        WebView page = home.findViewById(R.id.terms_n_conditions_WebView);
        assertEquals("file:///android_asset/terms.html", shadowOf(page).getLastLoadedUrl());
        assertEquals("Terms of Use", home.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void theOfferPageLoadsTheOfferSiteAfterAPauseAndOpensStoreLinksOutside() throws Exception {
        openHome();
        List<Runnable> background = new ArrayList<>();
        // Queuing AsyncTask work instead of running it lets the test pause and resume the screen
        // while the page's load task is still pending, and then run the queued tasks by hand.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        openMenu(home, "Offers");
        // paused before the page's load task ran
        controller.pause().resume();
        background.forEach(Runnable::run);
        WebView page = home.findViewById(R.id.deals_webview);
        await(() -> (server.base + "/").equals(shadowOf(page).getLastLoadedUrl()));

        shadowOf(app).clearNextStartedActivities();
        // A market: link and a store web link must each be handed to a new activity with the link
        // as its data, while the WebView stays on the server page.
        for (String link : new String[]{"market://details?id=app", "https://play.google.com/store/apps/details?id=app"}) {
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link);
            assertEquals(link, shadowOf(app).getNextStartedActivity().getDataString());
        }
        assertEquals(server.base + "/", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void logoutEndsTheSessionAndOpensLogin() throws Exception {
        openHome();
        // The session token is read before logout clears the local user, so it can be used again
        // afterwards.
        String token = Utility.getUser(app).getArr();
        openMenu(home, "Log Out");

        Intent[] next = new Intent[1];
        // Once an intent appears it is kept across polls, and the wait ends when that intent names
        // a component.
        await(() -> (next[0] = next[0] != null ? next[0] : shadowOf(app).getNextStartedActivity()) != null
                && next[0].getComponent() != null);
        assertEquals(WelcomeScreenPagerActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(next[0].getBooleanExtra("redirect_login", false));
        assertNull(Utility.getUser(app));
        assertTrue(home.isFinishing());
        StandInAccountTest.Answers answers = new StandInAccountTest.Answers();
        com.teltelin.client.dao.User ended = new com.teltelin.client.dao.User();
        ended.setArr(token);
        ended.setPmid(server.app.account(StandInAccountTest.MEMBER).get("pmid").getAsString());
        // Saving a user with the old token and pmid, then asking the server again, shows that
        // logout ended the session on the server and not only on the device.
        Utility.saveUser(app, ended);
        MRestWebInteractor.empUserStatusCheck(app, answers, false);
        await(() -> !answers.results.isEmpty());
        assertEquals("status false", answers.last());
    }

    @Test
    public void aFailedStatusCheckSendsTheUserToLogIn() throws Exception {
        StandInAccountTest.Answers answers = new StandInAccountTest.Answers();
        // Logging out on the server before HomeScreen is built makes the screen's own status check
        // fail, which is expected to raise the session-expired alert.
        RestWebInteractor.logOut(Robolectric.buildActivity(Activity.class).setup().get(), answers);
        await(() -> !answers.results.isEmpty());

        controller = Robolectric.buildActivity(HomeScreen.class).setup();
        home = controller.get();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.s_dialog_session_expired_message), text(dialog.getWindow().getDecorView(), android.R.id.message));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(app).getNextStartedActivity();
        // Intents without a component are skipped until the start of the welcome pager is found.
        while (next != null && next.getComponent() == null) {
            next = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(WelcomeScreenPagerActivity.class.getName(), next.getComponent().getClassName());
    }
}
