/*
 * Hosts the welcome pager. It hides the action bar and connects the adapter to a circle page
 * indicator whose listener hides the indicator on page index 3 and, on any other page, shows it
 * and closes the keyboard through the register fragment's static instance. An intent extra
 * redirect_login jumps to index 3 and opens LoginActivity for result 222, and an OK result for
 * that code finishes this activity. Each resume checks Google Play services.
 */
package com.teltelin.mypointstv;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.teltelin.client.utils.Lg;
import com.teltelin.mypointstv.pager.CirclePageIndicator;
import com.teltelin.mypointstv.pager.WelComePagerAdapter;

public class WelcomeScreenPagerActivity extends AppCompatActivity {
    private static final String TAG = "WelcomeScreen";

    private WelComePagerAdapter mAdapter;
    private ViewPager mPager;
    private CirclePageIndicator mIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();

        setContentView(R.layout.activity_welcome);
        Lg.i(TAG, "Loaded");

        mAdapter = new WelComePagerAdapter(getSupportFragmentManager());
        mPager = (ViewPager) findViewById(R.id.welcome_screen_viewPager);
        mPager.setAdapter(mAdapter);

        mIndicator = (CirclePageIndicator) findViewById(R.id.welcome_viewPagerIndicator);
        mIndicator.setViewPager(mPager);

        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int pos) {

                // Index 3 hides the indicator. Any other page shows it and hides the keyboard, but
                // only if the register fragment exists and is still added, since hideSoftKeypad
                // needs an attached activity.
                switch (pos) {

                    case 3:
                        mIndicator.setVisibility(View.GONE);
                        break;

                    default:
                        mIndicator.setVisibility(View.VISIBLE);
                        if (WelcomePage4RegisterFragment.getInstance() != null && WelcomePage4RegisterFragment.getInstance().isAdded())
                            WelcomePage4RegisterFragment.getInstance().hideSoftKeypad();
                }

            }

            @Override
            public void onPageScrolled(int pPosition, float pPositionOffset, int pPositionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int pState) {
            }
        });

        // Any exception while jumping to index 3 or starting LoginActivity is logged, and onCreate
        // goes on without the redirect.
        try {
            boolean redirect_login = getIntent().getBooleanExtra("redirect_login", false);
            if (redirect_login) {
                mPager.setCurrentItem(3);
                final Intent in_loginscreen = new Intent(this, LoginActivity.class);
                // Uses the same value as WelcomePage4RegisterFragment.LOGGED_IN_INTENT_CODE.
                startActivityForResult(in_loginscreen, 222);
                overridePendingTransition(0, 0);
            }

        } catch (Exception e) {
            Lg.e(TAG, "Switching to register tab and starting login activity failed due to - " + e.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int pRequestCode, int pResultCode, Intent pIntentData) {
        Lg.i(TAG, "inside on activity result");
        super.onActivityResult(pRequestCode, pResultCode, pIntentData);
        // Only an OK result for request 222 closes the welcome screen; any other result leaves the
        // user on the pager.
        if (pRequestCode == 222 && pResultCode == Activity.RESULT_OK)
            finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        final int lStatus;
        // Runs on every resume, so the dialog can appear again each time.
        lStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
        if (lStatus != ConnectionResult.SUCCESS) {
            // Only the missing, update-required and disabled statuses show the error dialog, with
            // request code 1; other non-success statuses are ignored.
            if (lStatus == ConnectionResult.SERVICE_MISSING || lStatus == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED || lStatus == ConnectionResult.SERVICE_DISABLED) {
                Dialog lDialog = GooglePlayServicesUtil.getErrorDialog(lStatus, this, 1);
                lDialog.show();
            }
        }
    }
}
