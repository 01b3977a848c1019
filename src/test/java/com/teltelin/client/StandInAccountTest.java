/*
 * Exercises the app's account calls (sign-up, login, status check, logout, statement, offers and
 * redemption) through MRestWebInteractor and RestWebInteractor, against a StandInServer started
 * fresh for each test. setUp writes the server's base address into the mypointstv.server system
 * property before any call, and tearDown removes it and stops the server. Answers turns every
 * callback into a string in arrival order, and await polls while running the main looper.
 * startLoggedIn and await are public and static so the screen tests can reuse them.
 */
package com.teltelin.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.teltelin.api.rss.RssVideoListReader;
import com.teltelin.client.callbacks.OnMyPointsListener;
import com.teltelin.client.callbacks.UserStatusCheckCallback;
import com.teltelin.client.dao.User;
import com.teltelin.client.dao.VideoRssItem;
import com.teltelin.client.rest.MRestWebInteractor;
import com.teltelin.client.rest.RestWebInteractor;
import com.teltelin.client.utils.AppCache;
import com.teltelin.client.utils.Utility;
import com.teltelin.client.utils.VolleySingleton;
import com.teltelin.enums.EmpErrors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * The account and points calls as the app makes them, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class StandInAccountTest {

    /**
     * The login pair the server accepts for its seeded account; the refusal test varies only the
     * password.
     */
    public static final String MEMBER = "member@rewards.example";
    public static final String PASSWORD = "secret1";

    private StandInServer server;
    private Activity activity;

    /** Records what the app's listeners and callbacks are given. */
    public static class Answers implements OnMyPointsListener, UserStatusCheckCallback {
        /**
         * Filled in callback order; tests wait for its size to reach the number of answers they
         * expect, and the callbacks that add nothing never shift that count.
         */
        public final List<String> results = new ArrayList<>();

        @Override
        public void onActionFinish(String result) {
            results.add(result);
        }

        @Override
        public void onActionError(VolleyError error) {
            results.add("error " + error);
        }

        @Override
        public void onUserStatusResponse(boolean isLoggedIn, String response) {
            results.add("status " + isLoggedIn);
        }

        @Override
        public void onUserStatusError(String error) {
            results.add("status error " + error);
        }

        @Override
        public void updateUserData(String column) {
        }

        @Override
        public void onCookieSyncComplete(boolean isDone) {
        }

        @Override
        public void onRequestRedirectToLogin() {
        }

        @Override
        public void onLogOut(boolean isDone) {
            results.add("logout " + isDone);
        }

        /**
         * Reads the newest entry and throws on an empty list, so it is only called after await has
         * seen at least one answer.
         */
        public String last() {
            return results.get(results.size() - 1);
        }
    }

    @Before
    public void setUp() throws Exception {
        // The server has to exist first, because its base address is what the property carries;
        // AppCache is also cleared at every start.
        server = new StandInServer();
        System.setProperty("mypointstv.server", server.base);
        AppCache.clearCache();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        System.clearProperty("mypointstv.server");
        server.stop();
    }

    /**
     * Polls up to 400 times with a 25 ms sleep, which gives a condition roughly 10 seconds plus
     * idle time. Each pass idles the main looper so callbacks posted there can run. The final
     * check repeats the condition, so a timeout fails with the message timed out.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Starts the stand-in, points the app at it, copies the local database and logs the seeded
     * member in, as the screens behind the login expect.
     */
    public static StandInServer startLoggedIn(Context app) throws Exception {
        // Same setup as setUp, but the caller owns the result and must clear the property and stop
        // the returned server.
        StandInServer server = new StandInServer();
        System.setProperty("mypointstv.server", server.base);
        AppCache.clearCache();
        // Unlike the database tests, the result of the copy is not checked here.
        Utility.copyDataBase(app);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MRestWebInteractor.link(host, MEMBER, PASSWORD, new ImageView(host), false);
        // A saved user is the sign that the login answer has arrived and been stored.
        await(() -> Utility.getUser(app) != null);
        return server;
    }

    private void logIn(String email, String password) throws InterruptedException {
        MRestWebInteractor.link(activity, email, password, new ImageView(activity), false);
        await(() -> Utility.getUser(activity) != null);
    }

    /**
     * Waits for any alert dialog and returns its message text.
     */
    private String awaitDialog() throws InterruptedException {
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void signUpLinksTheNewAccountAndASecondSignUpIsRefused() throws Exception {
        MRestWebInteractor.signUp(activity, "new@member.example", "secret12", new ImageView(activity));
        await(() -> Utility.getUser(activity) != null);

        User user = Utility.getUser(activity);
        assertEquals("new@member.example", user.getEmail_address());
        // The stored user's pmid must equal the one the server recorded for the new account, which
        // ties the local record to the server's.
        assertEquals(server.app.account("new@member.example").get("pmid").getAsString(), user.getPmid());
        assertFalse(user.getArr().isEmpty());
        assertTrue(Utility.getSharedPrefBooleanData(activity, activity.getString(com.teltelin.mypointstv.R.string.PREF_KEY_LOGIN_STATUS)));

        // signing up finished that screen and opened the home screen; the next try is a new one
        assertTrue(activity.isFinishing());
        // A fresh activity is needed because the first one is finishing; the repeated sign-up for
        // the same address must show the text of EmpErrors code 3.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MRestWebInteractor.signUp(activity, "new@member.example", "secret12", new ImageView(activity));
        assertEquals(EmpErrors.getEmpEnum(3).getDescription(), awaitDialog());
    }

    @Test
    public void signUpWithTheServerDownStopsTheWheelAndSaysSo() throws Exception {
        // Stopping the server first makes the request fail; the wheel is attached as the content
        // view before the call, and the test waits for it to turn GONE after the no-network
        // dialog.
        server.stop();
        ImageView wheel = new ImageView(activity);
        activity.setContentView(wheel);
        MRestWebInteractor.signUp(activity, "new@member.example", "secret12", wheel);
        assertEquals(activity.getString(com.teltelin.mypointstv.R.string.s_dialog_no_network), awaitDialog());
        await(() -> wheel.getVisibility() == View.GONE);
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        MRestWebInteractor.link(activity, MEMBER, "wrong", new ImageView(activity), false);
        assertEquals(EmpErrors.getEmpEnum(301).getDescription(), awaitDialog());
        assertNull(Utility.getUser(activity));
    }

    @Test
    public void userStatusHoldsForALiveSessionUntilLogout() throws Exception {
        logIn(MEMBER, PASSWORD);
        Answers answers = new Answers();

        // Three calls give three answers in order: status true with a balance of 120, then logout
        // true, then status false once the session has ended on the server.
        MRestWebInteractor.empUserStatusCheck(activity, answers, false);
        await(() -> answers.results.size() == 1);
        assertEquals("status true", answers.last());
        assertEquals(120, Utility.getUser(activity).getSwagbucks());

        RestWebInteractor.logOut(activity, answers);
        await(() -> answers.results.size() == 2);
        assertEquals("logout true", answers.last());

        MRestWebInteractor.empUserStatusCheck(activity, answers, false);
        await(() -> answers.results.size() == 3);
        assertEquals("status false", answers.last());
    }

    @Test
    public void statementListsBalancesAndTransactions() throws Exception {
        logIn(MEMBER, PASSWORD);
        Answers answers = new Answers();

        MRestWebInteractor.getAccountStatement(activity, answers);
        await(() -> !answers.results.isEmpty());

        // The listener receives the raw JSON text, which holds the seeded account's 120 available
        // and 265 redeemed points.
        JSONObject statement = new JSONObject(answers.last());
        assertEquals(120, statement.getJSONObject("points").getInt("available"));
        assertEquals(265, statement.getJSONObject("points").getInt("redeemed"));
        JSONArray transactions = statement.getJSONArray("transactions");
        assertEquals("Welcome bonus", transactions.getJSONObject(0).getString("description"));
        assertEquals("2026-12-20", transactions.getJSONObject(1).getString("pendtill"));
    }

    @Test
    public void offersAreListed() throws Exception {
        logIn(MEMBER, PASSWORD);
        Answers answers = new Answers();

        MRestWebInteractor.getRedemptionOffers(activity, answers);
        await(() -> !answers.results.isEmpty());

        JSONObject offers = new JSONObject(answers.last());
        // Four offers and one next entry are expected, and the first offer's cell id is the one
        // the redemption test uses.
        assertEquals(4, offers.getJSONArray("offers").length());
        assertEquals("cell-coffee-5", offers.getJSONArray("offers").getJSONObject(0).getString("cell"));
        assertEquals(1, offers.getJSONArray("next").length());
    }

    @Test
    public void redeemDeductsTheOfferOnlyWhenTheBalanceCoversIt() throws Exception {
        logIn(MEMBER, PASSWORD);
        Answers answers = new Answers();
        JsonObject account = server.app.account(MEMBER);

        MRestWebInteractor.mobileRedemption("cell-coffee-5", activity, answers);
        await(() -> answers.results.size() == 1);
        assertEquals("200", new JSONObject(answers.last()).getString("status"));
        // The balance falls from 120 to 70, so this offer costs 50, and a redeem entry is appended
        // at index 2 after the two seeded transactions.
        assertEquals(70, account.getAsJsonObject("points").get("available").getAsInt());
        assertEquals("redeem", account.getAsJsonArray("transactions").get(2).getAsJsonObject().get("action").getAsString());

        MRestWebInteractor.mobileRedemption("cell-movies-25", activity, answers);
        await(() -> answers.results.size() == 2);
        // The second offer is refused with errorCode 505, and the balance stays at 70 with still
        // three transactions, so a refused redemption changes nothing on the server.
        assertEquals(505, new JSONObject(answers.last()).getInt("errorCode"));
        assertEquals(70, account.getAsJsonObject("points").get("available").getAsInt());
        assertEquals(3, account.getAsJsonArray("transactions").size());
    }

    @Test
    public void channelFeedIsReadFromTheStandIn() throws Exception {
        // rewrite maps the feed address onto the server, so the item URLs come back under
        // server.base; no DBHelper is passed.
        List<VideoRssItem> items = new RssVideoListReader(
                VolleySingleton.rewrite("https://www.rewards.example/rss/music.xml"), "Music").getItems(null);

        assertEquals(3, items.size());
        assertEquals("Music clip 1", items.get(0).getTitle());
        assertEquals(server.base + "/media/music-1.mp4", items.get(0).getPlayer_url());
        assertEquals(server.base + "/img/thumb.png", items.get(0).getThumbUrl());
        assertNotNull(items.get(2).getDescription());
    }
}
