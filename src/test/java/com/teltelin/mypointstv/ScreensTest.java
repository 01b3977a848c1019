/*
 * Builds each screen that runs without a server and drives it as a user would: the splash screen
 * with no network, the welcome pager and its sign-up page, the login form, the terms link and its
 * page, and the home screen's first state. Results are read back from the latest AlertDialog,
 * toast or started intent. dialogMessage idles the main looper first, so a dialog posted by a
 * click is already showing when it is read.
 */
package com.teltelin.mypointstv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.teltelin.client.dao.RssItem;
import com.teltelin.client.utils.Utility;
import com.teltelin.mypointstv.pager.CirclePageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The screens that need no server, as the app opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private static String dialogMessage() {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Only the latest dialog is read, so each click in a test is checked before the next click
        // can replace its dialog.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void splashWithoutConnectionQuitsWithItsMessage() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the device reports no connection, and the splash screen
        // shows its message for that as it starts.
        shadowOf(cm).setActiveNetworkInfo(null);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();

        assertEquals(app.getString(R.string.s_dialog_no_network), dialogMessage());
        // Pressing the dialog's positive button then has to finish the splash screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void welcomePagerShowsItsPagesAndTheIndicatorFollows() {
        WelcomeScreenPagerActivity welcome = Robolectric.buildActivity(WelcomeScreenPagerActivity.class).setup().get();
        ViewPager pager = welcome.findViewById(R.id.welcome_screen_viewPager);
        CirclePageIndicator indicator = welcome.findViewById(R.id.welcome_viewPagerIndicator);

        // The pager has four pages; the first page's title is checked without moving the pager.
        assertEquals(4, pager.getAdapter().getCount());
        TextView title = welcome.findViewById(R.id.welcome_screen1_textViewMessageTitle);
        assertEquals("Watch videos", title.getText().toString());

        pager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        // On the last page, index 3, the indicator still tracks the page but is hidden, and the
        // sign-up button is shown; moving back to page 1 brings the indicator back.
        assertEquals(3, indicator.getCurrentPage());
        assertEquals(View.GONE, indicator.getVisibility());
        assertTrue(welcome.findViewById(R.id.register_screen_ButtunSignUp).isShown());

        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, indicator.getCurrentPage());
        assertEquals(View.VISIBLE, indicator.getVisibility());
    }

    @Test
    public void signUpRefusesEmptyAndMalformedFields() {
        WelcomeScreenPagerActivity welcome = Robolectric.buildActivity(WelcomeScreenPagerActivity.class).setup().get();
        ((ViewPager) welcome.findViewById(R.id.welcome_screen_viewPager)).setCurrentItem(3);
        // The sign-up form is on page 3, so the pager is moved there and the looper idled before
        // the button is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Button signUp = welcome.findViewById(R.id.register_screen_ButtunSignUp);

        // Each click fails one check after the previous one has been fixed: an empty email, then a
        // malformed email, then a 5-character password, then a confirmation that differs from a
        // 6-character password.
        signUp.performClick();
        assertEquals(app.getString(R.string.s_dialog_prompt_email_empty), dialogMessage());

        ((EditText) welcome.findViewById(R.id.register_screen_editTextEmail)).setText("not-an-email");
        signUp.performClick();
        assertEquals(app.getString(R.string.s_dialog_prompt_invalid_signup_email), dialogMessage());

        ((EditText) welcome.findViewById(R.id.register_screen_editTextEmail)).setText("new@member.example");
        ((EditText) welcome.findViewById(R.id.register_screen_editTextPassword)).setText("12345");
        signUp.performClick();
        assertEquals(app.getString(R.string.s_dialog_prompt_password_lessthan_6), dialogMessage());

        ((EditText) welcome.findViewById(R.id.register_screen_editTextPassword)).setText("123456");
        ((EditText) welcome.findViewById(R.id.register_screen_editTextConfirmPassword)).setText("1234567");
        signUp.performClick();
        assertEquals(app.getString(R.string.s_dialog_prompt_passwd_match), dialogMessage());
    }

    @Test
    public void loginRefusesEmptyAndMalformedFields() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Button logIn = login.findViewById(R.id.login_screen_ButonLogin);

        // The checks run in field order: an empty email first, then a malformed one, then a
        // well-formed email with no password.
        logIn.performClick();
        assertEquals(app.getString(R.string.s_dialog_prompt_email_empty), dialogMessage());

        ((EditText) login.findViewById(R.id.login_screen_editTextEmail)).setText("member@");
        logIn.performClick();
        assertEquals(app.getString(R.string.s_dialog_prompt_invalid_email), dialogMessage());

        ((EditText) login.findViewById(R.id.login_screen_editTextEmail)).setText("member@rewards.example");
        logIn.performClick();
        assertEquals(app.getString(R.string.s_dialog_prompt_passwd_empty), dialogMessage());
    }

    @Test
    public void disclaimerLinkOpensTheTermsPage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView disclaimer = login.findViewById(R.id.register_screen_textViewTermsMessage);
        // The first clickable span in the disclaimer text is taken as the terms link.
        ClickableSpan terms = ((Spanned) disclaimer.getText()).getSpans(0, disclaimer.length(), ClickableSpan.class)[0];

        terms.onClick(disclaimer);
        // Resolving the started intent through the package manager checks which activity it
        // actually reaches.
        Intent view = shadowOf(login).getNextStartedActivity();
        assertEquals(TermsnConditionsActivity.class.getName(),
                app.getPackageManager().resolveActivity(view, 0).activityInfo.name);

        // The terms page is then built from that same intent and loads its page from the app's
        // assets.
        TermsnConditionsActivity page = Robolectric.buildActivity(TermsnConditionsActivity.class, view).setup().get();
        WebView web = page.findViewById(R.id.terms_n_conditions_WebView);
        assertEquals("file:///android_asset/terms.html", shadowOf(web).getLastLoadedUrl());

        // a link that no app on the phone opens
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // checkActivities(true) makes Robolectric throw when no activity resolves an intent, so
        // the unknown scheme cannot pass silently; the web view client has to answer with the
        // not-supported toast.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "nosuchapp:page");
        assertEquals(app.getString(R.string.s_dialog_operation_not_supported), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeScreenOpensWithItsSideMenuAndTheFirstChannel() {
        // The database is copied before the home screen is created, so it is in place while the
        // activity sets up.
        Utility.copyDataBase(app);
        ActivityController<HomeScreen> controller = Robolectric.buildActivity(HomeScreen.class).setup();
        HomeScreen home = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = home.findViewById(R.id.home_side_menu);

        // Row 3 of the side menu is Featured Videos, the channel that opens first: its title is on
        // the action bar and its fragment is a VideoListFragment.
        assertEquals("Featured Videos", ((RssItem) menu.getAdapter().getItem(3)).getTitle());
        assertEquals("Featured Videos", home.getSupportActionBar().getTitle().toString());
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.home_fragment_container) instanceof VideoListFragment);
        // The controller is destroyed here because this class has no tearDown to do it.
        controller.destroy();
    }
}
