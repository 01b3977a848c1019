/*
 * Drives the home screen's Rewards and Activity screens against a logged-in StandInServer and
 * checks what they show against the member's account JSON held by that server. setUp gives each
 * test a fresh server and a set-up HomeScreen. The private helpers open a menu row, wait until
 * that screen's list has an adapter, and return either the list or the statement's root. The tests
 * then assert on rows, dialogs and the server-side balance. One test builds the rewards adapter
 * directly from hand-made rewards instead of the server's offers.
 */
package com.teltelin.mypointstv;

import static com.teltelin.client.StandInAccountTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.teltelin.client.StandInAccountTest;
import com.teltelin.client.adapters.RewardsListAdapter;
import com.teltelin.client.dao.RewardRssItem;
import com.teltelin.client.dao.RssItem;
import com.teltelin.client.dao.User;
import com.teltelin.client.utils.Utility;
import com.teltelin.enums.EmpErrors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/**
 * Rewards, redemption and the points statement, opened from the home screen's side menu.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private ActivityController<HomeScreen> controller;
    private HomeScreen home;
    /**
     * The member's account as the server keeps it; reading points from it shows what the server
     * recorded, not what a screen displays.
     */
    private JsonObject member;

    @Before
    public void setUp() throws Exception {
        // The server is started and logged in before the activity is built, so the HomeScreen is
        // created with that session already in place.
        server = StandInAccountTest.startLoggedIn(app);
        member = server.app.account(StandInAccountTest.MEMBER);
        controller = Robolectric.buildActivity(HomeScreen.class).setup();
        home = controller.get();
    }

    @After
    public void tearDown() {
        // Destroys the activity before the server stops, then clears the mypointstv.server
        // property (StartApp sets it to a server's base address) so the next test starts without
        // it.
        controller.destroy();
        System.clearProperty("mypointstv.server");
        server.stop();
    }

    /** Opens the side menu row of that title. */
    static void openMenu(HomeScreen home, String title) {
        ListView menu = home.findViewById(R.id.home_side_menu);
        // Titles must match exactly; the first matching row is clicked by position, with a null
        // view and the position also passed as the id.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((RssItem) menu.getAdapter().getItem(i)).getTitle().equals(title)) {
                menu.performItemClick(null, i, i);
                // Idling the main looper runs what the click posted, so the new screen is in place
                // when the caller looks for its views.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // A title missing from the menu fails the test here rather than leaving the caller waiting
        // on views that never appear.
        throw new AssertionError("no menu row " + title);
    }

    private ListView rewardsList() throws InterruptedException {
        openMenu(home, "Rewards");
        ListView list = home.findViewById(R.id.rewards_list);
        // Waits until the list has an adapter before laying it out; the 320 by 2000 pixel layout
        // gives the list room for its rows.
        await(() -> list.getAdapter() != null);
        list.measure(0, 0);
        list.layout(0, 0, 320, 2000);
        return list;
    }

    private void tapReward(ListView list, int position) {
        // Builds the row for that position and passes it as the clicked view, so the listener gets
        // a real row instead of null.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private View statement() throws InterruptedException {
        openMenu(home, "Activity");
        View busy = home.findViewById(R.id.home_busy_indicator);
        // The statement counts as loaded only when the busy indicator is gone and ledger_list
        // exists with an adapter; ledger_list is looked up on each check because it may not exist
        // yet when the menu row is clicked.
        await(() -> busy.getVisibility() == View.GONE && home.findViewById(R.id.ledger_list) != null
                && ((ListView) home.findViewById(R.id.ledger_list)).getAdapter() != null);
        // Returns the fragment container so callers look up the statement's views inside it.
        return home.findViewById(R.id.home_fragment_container);
    }

    @Test
    public void offersAreListedFromTheStandIn() throws Exception {
        ListView list = rewardsList();

        // The server lists four offers; row 0 shows the first offer's title, and its price as the
        // "more" text.
        assertEquals(4, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Coffee Shop $5 Gift Card", text(row, R.id.redeem_list_row_title));
        assertEquals("50 Points", text(row, R.id.redeem_list_row_more));
    }

    @Test
    public void redeemingAnOfferTheBalanceCoversLowersItAndAddsARedeemRow() throws Exception {
        ListView list = rewardsList();
        tapReward(list, 0);
        // The confirmation is a plain Dialog, so ShadowDialog finds it; its question is shown in a
        // view with the id redeem_list_row_title.
        await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Redeem 50 Points for a Coffee Shop $5 Gift Card?", text(dialog.getWindow().getDecorView(), R.id.redeem_list_row_title));

        dialog.findViewById(R.id.btn_ok).performClick();
        await(() -> "Success!".equals(text(dialog.getWindow().getDecorView(), R.id.redeem_confirm_title)));
        // The balance falls from 120 to 70: the 50 points of offer 0 are taken from the member's
        // account on the server.
        assertEquals(70, member.getAsJsonObject("points").get("available").getAsInt());
        // Closes the success dialog before opening the statement, which then shows the same 70 and
        // ends with the redemption row.
        dialog.findViewById(R.id.btn_neutral).performClick();

        View ledger = statement();
        assertEquals("70", text(ledger, R.id.tv_show_avail_points));
        ListView history = ledger.findViewById(R.id.ledger_list);
        View redeemRow = history.getAdapter().getView(history.getAdapter().getCount() - 1, null, history);
        assertEquals("Redeemed Coffee Shop $5 Gift Card", text(redeemRow, R.id.ledger_list_row_description));
    }

    @Test
    public void redeemingAnOfferTheBalanceDoesNotCoverShowsTheMessage() throws Exception {
        ListView list = rewardsList();
        tapReward(list, 2);

        // An offer the balance does not cover brings up an AlertDialog with the description
        // EmpErrors gives for 505, not the confirmation dialog.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(EmpErrors.getEmpEnum(505).getDescription(), text(dialog.getWindow().getDecorView(), android.R.id.message));
        // Nothing changed on the server: the balance stays at 120 and the account still holds two
        // transactions.
        assertEquals(120, member.getAsJsonObject("points").get("available").getAsInt());
        assertEquals(2, member.getAsJsonArray("transactions").size());
    }

    @Test
    public void statementShowsTotalsAndSwitchesBetweenHistoryAndPending() throws Exception {
        View ledger = statement();
        // The asserted figures agree: 400 lifetime less 265 redeemed leaves 135, which is the 120
        // available plus the 15 pending.
        assertEquals("15", text(ledger, R.id.tv_show_pend_points));
        assertEquals("120", text(ledger, R.id.tv_show_avail_points));
        assertEquals("400", text(ledger, R.id.tv_show_lifetime_points));
        assertEquals("265", text(ledger, R.id.tv_show_redeemed_points));
        ListView history = ledger.findViewById(R.id.ledger_list);
        ListView pending = ledger.findViewById(R.id.pending_list);
        assertEquals(View.VISIBLE, history.getVisibility());
        assertEquals("Welcome bonus", text(history.getAdapter().getView(0, null, history), R.id.ledger_list_row_description));

        // show_activity shows the pending list and hides the history; show_history switches back.
        ledger.findViewById(R.id.show_activity).performClick();
        assertEquals(View.VISIBLE, pending.getVisibility());
        assertEquals(View.GONE, history.getVisibility());
        assertEquals("Video award", text(pending.getAdapter().getView(0, null, pending), R.id.ledger_list_row_description));

        ledger.findViewById(R.id.show_history).performClick();
        assertEquals(View.VISIBLE, history.getVisibility());
    }

    @Test
    public void anExpiredSessionOnARewardTapShowsTheDialogWithoutACrash() throws Exception {
        ListView list = rewardsList();
        // The user is changed and saved after the list has loaded, so only the reward tap meets
        // the change.
        User user = Utility.getUser(app);
        user.setMHashPass("");
        Utility.saveUser(app, user);

        tapReward(list, 0);
        shadowOf(Looper.getMainLooper()).idle();

        // The assertions need the session-expired dialog to be showing after the looper idles;
        // reaching them also means the tap did not throw.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.s_dialog_session_expired_message), text(dialog.getWindow().getDecorView(), android.R.id.message));
        assertTrue(dialog.isShowing());
    }

    @Test
    public void rewardRowsWithoutColoursDrawAndAFreeRewardDropsTheRecycledRowsColours() {
        List<RewardRssItem> rewards = new ArrayList<>();
        // Each pair is a price and an alt-text; only the first reward carries colours, and the
        // third costs 0 points.
        for (String[] priceAndColours : new String[][]{{"50", "TC=#ffffff,BC=#6d4c41"}, {"10", ""}, {"0", ""}}) {
            RewardRssItem reward = new RewardRssItem();
            reward.setReward_sb_price(priceAndColours[0]);
            reward.setReward_alttext(priceAndColours[1]);
            rewards.add(reward);
        }
        RewardsListAdapter adapter = new RewardsListAdapter(home, rewards);
        ListView parent = new ListView(home);
        // Row 0 gets a background drawn from its colours.
        View row = adapter.getView(0, null, parent);
        assertNotNull(row.findViewById(R.id.redeem_image_background).getBackground());

        // Row 1, built fresh, has no colours to apply. Row 2 then reuses row 0's view, and the
        // assertion needs the free reward to clear the background that row 0 left behind.
        adapter.getView(1, null, parent);
        adapter.getView(2, row, parent);
        assertNull(row.findViewById(R.id.redeem_image_background).getBackground());

        // The redemption dialog has to open for a reward without colours, with null for its last
        // three arguments.
        RedemptionDialog.showDialog(home, rewards.get(1), null, null, null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aRefusedOrFailedLoadEndsTheBusyState() throws Exception {
        View busy = home.findViewById(R.id.home_busy_indicator);
        User user = Utility.getUser(app);
        // The changed user is saved before the Rewards row is clicked, so this first load has to
        // end with an alert and the busy indicator gone.
        user.setArr("ended");
        Utility.saveUser(app, user);
        openMenu(home, "Rewards");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && busy.getVisibility() == View.GONE);

        // With the server stopped, both screens fail to load; each still has to show an alert and
        // hide the busy indicator.
        server.stop();
        for (String screen : new String[]{"Rewards", "Activity"}) {
            // Resetting drops the earlier alert, so only a dialog that this screen opens can
            // satisfy the wait below.
            ShadowAlertDialog.reset();
            openMenu(home, screen);
            await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && busy.getVisibility() == View.GONE);
        }
    }
}
