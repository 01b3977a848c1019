/*
 * Splash screen that decides whether the app can start and which screen follows. onCreate checks
 * connectivity and asks the server for the user status. onUserStatusResponse stores the result in
 * userStatusValid and starts continueLocalWork, which copies the database on a CallbackThread and
 * then runs doUpgradeCheck. goStartApp with false leads to prepareMenu and onMenuPrepared, which
 * on Android 6.0 and later requests the runtime permissions first. Every successful route opens
 * HomeScreen when userStatusValid is true, or WelcomeScreenPagerActivity otherwise, and then
 * finishes; status errors lead to a login redirect, a quit message, or continuing with
 * userStatusValid false.
 */
package com.teltelin.mypointstv;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.teltelin.client.callbacks.IsMyPointsSwitchedCallback;
import com.teltelin.client.callbacks.NetworkErrorCallback;
import com.teltelin.client.callbacks.UserStatusCheckCallback;
import com.teltelin.client.db.DBHelper;
import com.teltelin.client.rest.MRestWebInteractor;
import com.teltelin.client.utils.CallbackThread;
import com.teltelin.client.utils.Connectivity;
import com.teltelin.client.utils.DialogUtils;
import com.teltelin.client.utils.Lg;
import com.teltelin.client.utils.UpgradeCheck;
import com.teltelin.client.utils.Utility;

import io.fabric.sdk.android.Fabric;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class  Splash extends AppCompatActivity
        implements HomeScreen.onMenuPrepareListener, UserStatusCheckCallback, NetworkErrorCallback,
        ActivityCompat.OnRequestPermissionsResultCallback, UpgradeFragment.OnFragmentInteractionListener,
        IsMyPointsSwitchedCallback {

    /**
     * Request code matched in onRequestPermissionsResult; results with any other code go to the
     * superclass.
     */
    private static final int REQUEST_PERMISSIONS = 3;

    private static final String TAG = "Splash";
    /**
     * Set only by the two status callbacks and read when choosing the next screen; it stays false
     * until a status arrives.
     */
    private boolean userStatusValid = false;
    /**
     * Written by runThis on the worker thread and read in the completion callbacks to choose
     * between doUpgradeCheck and the database error.
     */
    private boolean mDBCopied = false;
    private DBHelper mDBHelper;
    TextView loadingTxt;
    TextView msgTxt;
    String[] permParams;
    private View mLayout;

    /**
     * Non-null after the first doUpgradeCheck, which makes later calls do nothing.
     */
    private UpgradeCheck upgradeCheck;


    String locationPermission = Manifest.permission.ACCESS_FINE_LOCATION;
    String phonePermission = Manifest.permission.READ_PHONE_STATE;
    String writeStoragePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;


    /**
     * Records the last goStartApp status; true means the app is switched off and start-up stops
     * there.
     */
    private boolean appIsSwitchOff = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_splash);
        mLayout = findViewById(R.id.splash_layout);

        // Offline, the app shows the no-connection message and quits instead of checking the
        // status; online, this activity is both the context and the callback for
        // empUserStatusCheck.
        if (!Connectivity.isConnected(this))
            DialogUtils.showMessageAndQuit(this, DialogUtils.MESSAGE.NO_INTERNET_CONNECTION);
        else
            MRestWebInteractor.empUserStatusCheck(this, this, false);
        msgTxt = (TextView) findViewById(R.id.msg_txtvu);
        String loadingMsg = this.getResources().getString(R.string.splash_screen_permissions);
        msgTxt.setText(Html.fromHtml(loadingMsg));
        loadingTxt = (TextView) findViewById(R.id.loading_txtvu);
        // The permissions message is shown first; loadingTxt swaps it for the loading text just
        // before the screen finishes.
        msgTxt.setVisibility(View.VISIBLE);
        loadingTxt.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Only the first call creates UpgradeCheck and starts doIsMyPointsSwitch. Both database
     * callbacks can reach here, but the null check limits the switch check to one run per
     * activity.
     */
    private void doUpgradeCheck() {
        if(upgradeCheck == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            upgradeCheck = UpgradeCheck.getInstance();
            upgradeCheck.doIsMyPointsSwitch(getApplicationContext(), fragmentManager, this);
        }
    }

    /**
     * Collects only the permissions not yet granted and asks for them together. For example, with
     * location granted and the other two missing, the request is READ_PHONE_STATE and
     * WRITE_EXTERNAL_STORAGE. When all three are already granted, it moves straight to the next
     * screen.
     */
    public void requestThePermission() {

        int isThereLocPerm = ContextCompat.checkSelfPermission(this, locationPermission);
        int isTherePhonePerm = ContextCompat.checkSelfPermission(this, phonePermission);
        int isThereStoragePerm = ContextCompat.checkSelfPermission(this, writeStoragePermission);
        List<String> listOfPermissions = new ArrayList<>();
        if (isThereLocPerm != PackageManager.PERMISSION_GRANTED) {
            listOfPermissions.add(locationPermission);
        }
        if (isTherePhonePerm != PackageManager.PERMISSION_GRANTED) {
            listOfPermissions.add(phonePermission);
        }
        if (isThereStoragePerm != PackageManager.PERMISSION_GRANTED) {
            listOfPermissions.add(writeStoragePermission);
        }

        if (!listOfPermissions.isEmpty()) {
            //permission is not granted
            permParams = listOfPermissions.toArray(new String[listOfPermissions.size()]);
            ActivityCompat.requestPermissions(Splash.this, permParams, REQUEST_PERMISSIONS);
        } else {
            if (userStatusValid) {
                startActivity(new Intent(this, HomeScreen.class));
                loadingTxt();
                finish();
            } else {
                startActivity(new Intent(this, WelcomeScreenPagerActivity.class));
                loadingTxt();
                finish();
            }
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Each result is checked against its own permission name: location passes whether granted
        // or denied, while phone or storage passes only when granted. Requesting location and
        // phone with results denied and granted passes; granted and denied fails. A single result
        // passes when granted or when it is location, and an empty result array fails.
        if (requestCode == REQUEST_PERMISSIONS) {
            // Location may be denied; phone and storage must be granted.
            if ((grantResults.length == 1 && (grantResults[0] == PackageManager.PERMISSION_GRANTED || (permissions[0].contains("LOCATION")))) || (grantResults.length == 2 && ((grantResults[0] == PackageManager.PERMISSION_GRANTED && (permissions[0].contains("PHONE") || permissions[0].contains("STORAGE")) || (permissions[0].contains("LOCATION"))) && (grantResults[1] == PackageManager.PERMISSION_GRANTED && (permissions[1].contains("PHONE") || permissions[1].contains("STORAGE")) || (permissions[1].contains("LOCATION")))) || (grantResults.length == 3) && (grantResults[0] == PackageManager.PERMISSION_GRANTED && (permissions[0].contains("PHONE") || permissions[0].contains("STORAGE")) || (permissions[0].contains("LOCATION"))) && (grantResults[1] == PackageManager.PERMISSION_GRANTED && (permissions[1].contains("PHONE") || permissions[1].contains("STORAGE")) || (permissions[1].contains("LOCATION"))) && (grantResults[2] == PackageManager.PERMISSION_GRANTED && (permissions[2].contains("PHONE") || permissions[2].contains("STORAGE")) || (permissions[2].contains("LOCATION"))))) {
                Snackbar.make(mLayout, R.string.perm_granted,
                        Snackbar.LENGTH_SHORT)
                        .show();
                if (userStatusValid) {
                    startActivity(new Intent(this, HomeScreen.class));
                    loadingTxt();
                    finish();
                } else {
                    startActivity(new Intent(this, WelcomeScreenPagerActivity.class));
                    loadingTxt();
                    finish();
                }
            } else {
                Snackbar.make(mLayout, R.string.perm_not_granted,
                        Snackbar.LENGTH_SHORT)
                        .show();
                // If the system offers a rationale for none of the three permissions, the user is
                // sent to Settings and the splash finishes. Otherwise the missing permissions are
                // requested again, so the prompt repeats until the check above passes or no
                // rationale is offered.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(Splash.this, locationPermission) && !ActivityCompat.shouldShowRequestPermissionRationale(Splash.this, phonePermission) && !ActivityCompat.shouldShowRequestPermissionRationale(Splash.this, writeStoragePermission)) {
                    Toast.makeText(getBaseContext(), R.string.to_continue, Toast.LENGTH_LONG).show();
                    startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
                    loadingTxt();
                    finish();
                } else {
                    requestThePermission();
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * Called just before each finish so the loading text replaces the permissions message.
     */
    private void loadingTxt() {
        msgTxt.setVisibility(View.GONE);
        loadingTxt.setVisibility(View.VISIBLE);
    }

    /****
     * Copies the local database on a background thread, then runs the upgrade check.
     */
    private void continueLocalWork() {

        // When the DB_EXIST preference is set, the existing database is deleted before copying, so
        // the copy starts from a fresh file. A failed copy leaves mDBCopied false and ends in the
        // DB error dialog, which quits. onTaskFailed still moves on to doUpgradeCheck if the copy
        // had already succeeded.
        CallbackThread mInitThread = new CallbackThread() {
            @Override
            public void runThis() {
                Lg.e(TAG, "DB Task Requested");
                mDBHelper = new DBHelper(Splash.this);
                if (Utility.getSharedPrefBooleanData(Splash.this, "DB_EXIST")) {
                    mDBHelper.deleteDatabase();
                    Lg.e(TAG, "DB Deleted");
                }
                if (!Utility.copyDataBase(Splash.this)) {
                    mDBCopied = false;
                } else {
                    mDBCopied = true;
                    Utility.setDatabaseStatus(Splash.this);
                }
            }

            @Override
            public void onTaskFailed() {
                Lg.e(TAG, "DB Task failed");
                if (mDBCopied) {
                    doUpgradeCheck();
                } else {
                    showMessage(DialogUtils.MESSAGE.DB_ERROR, true);
                }
            }

            @Override
            public void onTaskComplete() {
                Lg.i(TAG, "DB Task Done");
                if (mDBCopied) {
                    doUpgradeCheck();

                } else {
                    showMessage(DialogUtils.MESSAGE.DB_ERROR, true);
                }
            }
        };
        mInitThread.start();
    }


    /**
     * Posts to the UI thread so the database callbacks can call it from whatever thread they run
     * on; quitApp chooses a dialog that also quits the app.
     */
    private void showMessage(final DialogUtils.MESSAGE msgType, final boolean quitApp) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (quitApp) {
                    DialogUtils.showMessageAndQuit(Splash.this, msgType);
                } else {
                    DialogUtils.showMessage(Splash.this, msgType);
                }
            }
        });

    }

    /**
     * Logs a failure and always reports onMenuPrepared(false); the flag changes only the log line,
     * so start-up continues either way.
     */
    private void prepareMenu() {
        Lg.i(TAG, "Prepare Menu Called");
        Lg.i(TAG, "Menu Prepare failed");
        onMenuPrepared(false);
    }

    /***
     * Requests permissions or opens the next screen, depending on the user status.
     */
    @Override
    public void onMenuPrepared(final boolean isFinished) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinished)
                    Lg.i(TAG, "Menu Prepare Complete");
                else
                    Lg.i(TAG, "Menu Prepare failed");
                // Both status branches request permissions on Android 6.0 and later, where runtime
                // permissions apply. Below that, permissions are granted at install, so the next
                // screen opens directly: HomeScreen for a valid status, WelcomeScreenPagerActivity
                // otherwise.
                if (userStatusValid) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestThePermission();
                    } else {
                        startActivity(new Intent(Splash.this, HomeScreen.class));
                        loadingTxt();
                        finish();
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestThePermission();
                    } else {
                        startActivity(new Intent(Splash.this, WelcomeScreenPagerActivity.class));
                        loadingTxt();
                        finish();
                    }
                }

            }
        });

    }

    @Override
    public void onMenuPreparedComplete(boolean responseCode) {

    }

    @Override
    public void updateUserData(String result) {

    }

    @Override
    public void onUserStatusResponse(boolean validity, String userData) {
        // The status only decides the later screen choice; the database work starts either way,
        // and the daily video limit status is refreshed too.
        userStatusValid = validity;
        continueLocalWork();
        Utility.dailyVideoLimitStatus(getBaseContext());
    }

    @Override
    public void onUserStatusError(String error) {
        // A failed check always counts as an invalid status. optBoolean defaults to true, so a
        // missing logged_in field does not redirect by itself. optInt defaults to 0, so a missing
        // status falls through to the network branch.
        userStatusValid = false;
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(error);
            if (!jsonObj.optBoolean("logged_in", true)) {
                DialogUtils.showDialogAndRedirect(this, this.getString(R.string.err_user_status_not_logged_sbtv));
            } else {
                int status = jsonObj.optInt("status");
                if (status == 400) {
                    // Matching is case-insensitive on the message text. A 400 that matches neither
                    // phrase still gets the not-logged-in redirect while the screen is open.
                    if (jsonObj.optString("message").toLowerCase().contains("not logged") && !isFinishing()) {
                        DialogUtils.showDialogAndRedirect(this, this.getString(R.string.err_user_status_not_logged_sbtv));
                    } else if (jsonObj.optString("message").toLowerCase().contains("not authorized") && !isFinishing()) {
                        DialogUtils.showDialogAndRedirect(this, this.getString(R.string.err_user_status_not_authorized_sbtv));
                    } else if (!isFinishing()) {
                        DialogUtils.showDialogAndRedirect(this, this.getString(R.string.err_user_status_not_logged_sbtv));
                    }
                } else {
                    // This tests the raw error text, not a JSON field. Any text containing "host"
                    // or "socket" quits with a server-unreachable message; other errors continue
                    // with the local work and end on the welcome screen path.
                    if ((error.contains("host") || error.contains("socket")))
                        showMessage(DialogUtils.MESSAGE.SERVER_UNREACHABLE, true);
                    else
                        continueLocalWork();
                }
            }

        } catch (JSONException e) {
            // Error text that is not JSON is treated as an unreachable server, and the app quits.
            e.printStackTrace();
            showMessage(DialogUtils.MESSAGE.SERVER_UNREACHABLE, true);
        }
    }

    @Override
    public void onLogOut(boolean success) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public void onNetworkLost(boolean clearPendingRequests) {
        // Only a loss that clears pending requests quits the app, and only while the activity is
        // not finishing; other losses are ignored.
        if (!isFinishing()) {
            if (clearPendingRequests) {
                WeakReference<Context> myWRef = new WeakReference<Context>(this);
                Context context = myWRef.get();
                DialogUtils.showMessageAndQuit(context, DialogUtils.MESSAGE.NO_INTERNET_CONNECTION);
            }
        }
    }

    @Override
    public void onCookieSyncComplete(boolean status) {

    }

    @Override
    public void onRequestRedirectToLogin() {

    }

    @Override
    public boolean onSwitchFinish(boolean status) {
        return false;
    }

    @Override
    public boolean onSwitchError(VolleyError error) {
        return false;
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void goStartApp(boolean status) {
        // true hides the action bar and stops start-up here; false continues to prepareMenu and
        // the permission and navigation step.
        this.appIsSwitchOff = status;
        if (status) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                if (actionBar.isShowing()) {
                    actionBar.hide();
                }
            }
        } else {
            prepareMenu();
        }
    }
}
