/*
 * Drives the first screens (Splash, WelcomeScreenPagerActivity and LoginActivity) through
 * Robolectric, against a StandInServer that is set up and torn down around each test as in
 * StandInAccountTest. nextScreen is the shared check: it polls with await, grants any permission
 * the activity last asked for, and returns the class name of the first started activity that names
 * a component.
 */
package com.teltelin.mypointstv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltelin.client.rest.MRestWebInteractor;
import com.teltelin.client.utils.AppCache;
import com.teltelin.client.utils.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import standin.StandInServer;

import static com.teltelin.client.StandInAccountTest.await;

/**
 * Splash, sign-up and login as the app runs them, on the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer();
        System.setProperty("mypointstv.server", server.base);
        AppCache.clearCache();
    }

    @After
    public void tearDown() {
        System.clearProperty("mypointstv.server");
        server.stop();
    }

    /** Waits for the activity to open its next screen, allowing the permissions it asks for. */
    private static String nextScreen(Activity activity) throws InterruptedException {
        // A one-element array, because the lambda cannot assign a local; once it is filled, later
        // polls return true without reading the queue again.
        Intent[] next = new Intent[1];
        await(() -> {
            if (next[0] != null) {
                return true;
            }
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            // Only the first requested permission is checked, and once it is granted the block is
            // skipped, so the grant and the result callback happen at most once per request.
            if (request != null && RuntimeEnvironment.getApplication().checkSelfPermission(request.requestedPermissions[0])
                    != PackageManager.PERMISSION_GRANTED) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
                // The result array is filled with PERMISSION_GRANTED for every requested
                // permission, as if the user accepted them all.
                int[] granted = new int[request.requestedPermissions.length];
                Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            }
            Intent started = shadowOf(activity).getNextStartedActivity();
            // Intents without a component, such as implicit ones, are skipped, so only an explicit
            // activity start counts as the next screen.
            while (started != null && started.getComponent() == null) {
                started = shadowOf(activity).getNextStartedActivity();
            }
            next[0] = started;
            return started != null;
        });
        return next[0].getComponent().getClassName();
    }

    @Test
    public void splashTakesANewUserToTheWelcomePager() throws Exception {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertEquals(WelcomeScreenPagerActivity.class.getName(), nextScreen(splash));
        // Splash is expected to have set the DB_EXIST preference by the time it moves on.
        assertTrue(Utility.getSharedPrefBooleanData(splash, "DB_EXIST"));
    }

    @Test
    public void signingUpOnTheLastWelcomePageReachesHome() throws Exception {
        // Page 3 is selected before the fields are filled in, and the sign-up click must lead to
        // HomeScreen with the typed address saved on the user.
        WelcomeScreenPagerActivity welcome = Robolectric.buildActivity(WelcomeScreenPagerActivity.class).setup().get();
        ((ViewPager) welcome.findViewById(R.id.welcome_screen_viewPager)).setCurrentItem(3);
        ((EditText) welcome.findViewById(R.id.register_screen_editTextEmail)).setText("fresh@member.example");
        ((EditText) welcome.findViewById(R.id.register_screen_editTextPassword)).setText("secret12");
        ((EditText) welcome.findViewById(R.id.register_screen_editTextConfirmPassword)).setText("secret12");
        welcome.findViewById(R.id.register_screen_ButtunSignUp).performClick();

        assertEquals(HomeScreen.class.getName(), nextScreen(welcome));
        assertEquals("fresh@member.example", Utility.getUser(welcome).getEmail_address());
    }

    @Test
    public void loggingInFromTheLoginScreenReachesHome() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_screen_editTextEmail)).setText("member@rewards.example");
        ((EditText) login.findViewById(R.id.login_screen_editTextPassword)).setText("secret1");
        login.findViewById(R.id.login_screen_ButonLogin).performClick();

        assertEquals(HomeScreen.class.getName(), nextScreen(login));
        // Besides opening HomeScreen, the login screen must set RESULT_OK and store the account's
        // balance of 120.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(120, Utility.getUser(login).getSwagbucks());
    }

    @Test
    public void aSwitchedAccountGetsTheUpgradeNotice() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A login with this second account comes first, and the Splash built below is expected to
        // answer it with the fragment tagged upgrading, whose view is a TextView showing
        // upgrade_message.
        MRestWebInteractor.link(host, "switched@rewards.example", "secret1", new ImageView(host), false);
        await(() -> Utility.getUser(host) != null);

        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        await(() -> splash.getSupportFragmentManager().findFragmentByTag("upgrading") != null);

        Fragment notice = splash.getSupportFragmentManager().findFragmentByTag("upgrading");
        assertEquals(splash.getString(R.string.upgrade_message), ((TextView) notice.getView()).getText().toString());
    }
}
