/*
 * Lazily created singleton that asks RestWebInteractor.isMypSwitched whether the switch has
 * happened, records the answer in shared preferences and shows an upgrade screen when it has.
 * doIsMyPointsSwitch must run before showUpgradeFragment, because it stores the context, fragment
 * manager and message that the fragment transaction reads.
 */
package com.teltelin.client.utils;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.android.volley.VolleyError;
import com.teltelin.client.callbacks.IsMyPointsSwitchedCallback;
import com.teltelin.client.rest.RestWebInteractor;
import com.teltelin.mypointstv.R;
import com.teltelin.mypointstv.UpgradeFragment;

public class UpgradeCheck {

    private static UpgradeCheck upgradeInstance;
    private String message;
    private FragmentManager mFragmentManager;
    private Context mContext;


    public static UpgradeCheck getInstance() {
        if (upgradeInstance == null) {
            upgradeInstance = new UpgradeCheck();
        }
        return upgradeInstance;
    }

    private UpgradeCheck() {
    }

    public void doIsMyPointsSwitch(Context mContext, FragmentManager fm, final IsMyPointsSwitchedCallback callback) {
        this.mContext = mContext;
        message = mContext.getString(R.string.upgrade_message);
        mFragmentManager = fm;
        // Wraps the caller's callback. On finish it saves the flag under "APP_UPGRADE_SHOWN",
        // forwards it through goStartApp, and shows the fragment only when the flag is true.
        // Errors return false without reaching the caller's callback.
        IsMyPointsSwitchedCallback myPointsSwitchedCallback = new IsMyPointsSwitchedCallback() {
            @Override
            public boolean onSwitchFinish(boolean mMyPointsSwitched) {
                Utility.setSharedPrefBooleanData(UpgradeCheck.this.mContext, "APP_UPGRADE_SHOWN", mMyPointsSwitched);
                callback.goStartApp(mMyPointsSwitched);
                if(mMyPointsSwitched) {
                    showUpgradeFragment();
                }
                return mMyPointsSwitched;
            }

            @Override
            public boolean onSwitchError(VolleyError ve) {
                return false;
            }

			@Override
			public void goStartApp(boolean onSwitchShownMessage) {
			}
        };
        RestWebInteractor.isMypSwitched(mContext, myPointsSwitchedCallback);
    }

    public void showUpgradeFragment() {
        UpgradeFragment upgradeFragment = UpgradeFragment.newInstance(message);
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(
                R.anim.simple_fadein,
                R.anim.slide_in_from_bottom);
        fragmentTransaction.replace(R.id.splash_layout, upgradeFragment, "upgrading");
        // Allowing state loss lets the replace go through even after the activity has saved its
        // state, but the change can then be lost on restore. Whatever is in splash_layout is
        // replaced, tagged "upgrading".
        fragmentTransaction.commitAllowingStateLoss();
    }
}
