/*
 * Logs the user out. The constructor shows the optional progress bar and sends the logout request
 * at once, with this object as its callback, so constructing it is the whole call. Only onLogOut
 * acts; the other callback methods are empty. On success, a CallbackThread clears favourites from
 * the local database, and whichever way that thread ends, the cache, web cookies and stored user
 * are cleared on the handler's thread before the app returns to the welcome screen. On failure, an
 * error message is shown instead.
 */
package com.teltelin.mypointstv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ProgressBar;

import com.teltelin.client.callbacks.UserStatusCheckCallback;
import com.teltelin.client.db.DBHelper;
import com.teltelin.client.rest.RestWebInteractor;
import com.teltelin.client.utils.AppCache;
import com.teltelin.client.utils.CallbackThread;
import com.teltelin.client.utils.DialogUtils;
import com.teltelin.client.utils.Lg;
import com.teltelin.client.utils.Utility;

public class LogoutTask implements UserStatusCheckCallback {

    protected static final String TAG = "LogoutTask";
    private Context mContext;
    private ProgressBar mProgressBar;
    /**
     * Bound to the looper of the thread that constructs the task, so the reset steps posted from
     * the clearing thread run there.
     */
    private Handler handler = new Handler();
    private DBHelper mDBHelper;

    public LogoutTask(Context context, final ProgressBar progress_bar) {

        mContext = context;
        mProgressBar = progress_bar;
        // Created before the request is sent, so it already exists when onLogOut starts the
        // clearing thread.
        mDBHelper =  new DBHelper(getActivity());

        if (progress_bar != null)
        progress_bar.setVisibility(View.VISIBLE);

        RestWebInteractor.logOut(context, this);

    }

    @Override
    public void updateUserData(String response) {

    }

    @Override
    public void onUserStatusResponse(boolean is_valid, String res) {

    }

    @Override
    public void onUserStatusError(String req) {

    }

    @Override
    public void onRequestRedirectToLogin () {

    }

    @Override
    public void onLogOut(boolean result) {

        if (getActivity() == null)
        {
            return;
        }

        if (mProgressBar != null)
        mProgressBar.setVisibility(View.GONE);

        if (result) {

            // Favourites are cleared off the calling thread. onTaskFailed and onTaskComplete then
            // post the same reset, so a failed clear still logs the user out.
            CallbackThread clearThread = new CallbackThread() {
                @Override
                public void runThis() {

                    if (mDBHelper != null) {
                        mDBHelper.clearFavItems();

                    }
                }

                @Override
                public void onTaskFailed() {

                    Lg.e(TAG, "Logout Clear thread failed");

                    if (getActivity() == null) {
                        return;
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            AppCache.clearCache();
                            // CookieSyncManager is created before CookieManager is used, as the
                            // legacy webkit cookie API requires on older platforms.
                            CookieSyncManager.createInstance(getActivity());
                            CookieManager.getInstance().removeAllCookie();
                            Utility.clearUser(getActivity());
                            resetApp();

                        }
                    });
                }

                @Override
                public void onTaskComplete() {

                    Lg.i(TAG, "Logout Clear thread complete");

                    if (getActivity() == null) {
                        return;
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            AppCache.clearCache();

                            CookieSyncManager.createInstance(getActivity());
                            CookieManager.getInstance().removeAllCookie();

                            Utility.clearUser(getActivity());
                            resetApp();

                        }
                    });
                }
            };

            clearThread.start();
        }
        else {
            DialogUtils.showMessage(getActivity(), DialogUtils.MESSAGE.ERROR);

        }

    }

    private Context getActivity () {
        return mContext;
    }

    @Override
    public void onCookieSyncComplete(boolean success) {

    }


    private void resetApp() {

        // Starts the welcome screen with redirect_login set to true. SINGLE_TOP delivers the
        // intent to an existing instance at the top of the stack instead of creating another.
        Intent in_logout = new Intent(mContext, WelcomeScreenPagerActivity.class);
        in_logout.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        in_logout.putExtra("redirect_login", true);
        mContext.startActivity(in_logout);

        // Only an Activity context can be finished. HomeScreen is finished too if it reports an
        // instance, and any exception there is only logged.
        if (mContext instanceof Activity){
            ((Activity)mContext).finish();
        }
        try {
            HomeScreen home_instance = HomeScreen.getInstance();
            if (home_instance != null) {
                home_instance.finish();

            }

        }catch (Exception e) {
            Lg.i("Utility:", "finishing home instance failed");
        }


    }
}
