/*
 * Sends the app's account calls to a rewards web service as form-encoded Volley POST requests,
 * then turns the replies into cached user state or callbacks. Most public methods fill an
 * EmpRequest, flatten it through JSON into a string map, and pass the map with a listener to
 * doFormRequest. That method picks the URL by action and builds the request; the caller then
 * queues it on the shared VolleySingleton. Every reply first goes through doFormRequest's
 * listener, which marks any non-redeem reply carrying an error as status 400, and then reaches the
 * method's own listener. Sign-up chains into link, and redemption runs a mobile login before its
 * redeem request is queued.
 */
package com.teltelin.client.rest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.teltelin.client.callbacks.OnMyPointsListener;
import com.teltelin.client.callbacks.UserStatusCheckCallback;
import com.teltelin.client.dao.User;
import com.teltelin.client.models.UserModel;
import com.teltelin.client.models.request.EmpRequest;
import com.teltelin.client.models.response.LinkMResponse;
import com.teltelin.client.models.response.MResponse;
import com.teltelin.client.models.response.RedeemedModel;
import com.teltelin.client.utils.AppCache;
import com.teltelin.client.utils.AppConstants;
import com.teltelin.client.utils.ErrorManager;
import com.teltelin.client.utils.Utility;
import com.teltelin.client.utils.VolleySingleton;
import com.teltelin.mypointstv.HomeScreen;
import com.teltelin.mypointstv.R;
import com.teltelin.mypointstv.Splash;

import java.lang.reflect.Type;
import java.util.Map;

public class MRestWebInteractor {
    /**
     * One Gson instance is shared by all static methods and response callbacks; Gson instances are
     * thread-safe, so this sharing needs no locking.
     */
    private final static Gson gson = new Gson();

    /**
     * Every construction throws, so the class is used only through its static methods.
     */
    public MRestWebInteractor() {
        throw new AssertionError("Instantiating error.");
    }

    /**
     * Parses a flat JSON object into a String-to-String map; this is how each EmpRequest,
     * serialised by asString, becomes the form fields of a request.
     */
    private static Map<String, String> jsonToHashMap(String json) {
        Type typeMap = new TypeToken<Map<String, String>>() {
        }.getType();
        Map<String, String> params = gson.fromJson(json, typeMap);
        return params;
    }

    /**
     * The base URL is the same for every action; only the query string differs. For example,
     * action "Lookup" (matched ignoring case) with arr "abc" yields the base URL plus "?arr=abc",
     * while action "link" or "signup" yields the bare base URL.
     */
    private static String apiUrl(String action, String arr) {
        String url = String.format("%s%s", "https://www.rewards-api.example/emp", "/u/mobile.do");

        // these actions carry the session token in the query string
        if (action.equalsIgnoreCase("redemption")
                || action.equalsIgnoreCase("lookup")
                || action.equalsIgnoreCase("redeem")
                || action.equalsIgnoreCase("mobilelogin")
                || action.equalsIgnoreCase("account")
                || action.equalsIgnoreCase("userstatus")) {
            // arr is appended exactly as given, and the same value is also sent in the form body
            // through getParams.
            url = url + "?arr=" + arr;
        }
        return url;
    }

    /**
     * Builds, but does not queue, a request whose URL, body and reply handling all come from
     * actionParams; actionParams must contain an "action" entry, since apiUrl and onResponse call
     * methods on that value.
     */
    private static StringRequest doFormRequest(boolean isPost,
                                               final Map<String, String> actionParams,
                                               final OnMyPointsListener listener, final Context context) {
        // Every caller in this class passes true.
        int method = !isPost ? Request.Method.GET : Request.Method.POST;
        final String actionUrl = apiUrl(actionParams.get("action"), actionParams.get("arr"));

        StringRequest empRequest = new StringRequest(method, actionUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // A redeem reply reaches the listener unchanged; the RedeemedModel parse does not
                // alter what is passed on.
                if (actionParams.get("action").equalsIgnoreCase("redeem")) {
                    RedeemedModel model = gson.fromJson(response, RedeemedModel.class);
                } else {
                    MResponse mResponse = gson.fromJson(response, MResponse.class);
                    // Any other reply that carries an error is rewritten with status 400 and
                    // re-serialised. Downstream listeners such as link's and signUp's can
                    // therefore test status == 400 even when the server sent a different status
                    // with the error.
                    if (mResponse.error != null) {
                        mResponse.status = 400;
                        response = mResponse.asJsonString();
                    }
                }
                // The listener receives the raw reply, or the rewritten one, on the Volley
                // response thread.
                listener.onActionFinish(response);
            }

        },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure shows an alert and is passed on to the listener.
                        ErrorManager.getInstance(context, null).showVolleyAlert(error);
                        listener.onActionError(error);
                    }
                }) {
            // Volley form-encodes this map as the POST body, so every field of the EmpRequest that
            // the JSON round trip kept is sent.
            @Override
            protected Map<String, String> getParams() {
                return actionParams;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        return empRequest;
    }

    /**
     * Links an existing account. On success the logged-in user is handed to
     * RestWebInteractor.mLoggedIn, and launchHome is passed through unchanged. context must be an
     * Activity, because the success path casts it.
     */
    public static void link(final Context context, final String email, final String password, final ImageView mImgProgressWheel, final boolean launchHome) {
        final EmpRequest linkRequest = new EmpRequest();
        linkRequest.email = email;
        linkRequest.password = password;
        linkRequest.action = "link";
        linkRequest.cmp = AppConstants.CMP;
        linkRequest.appversion = Utility.getAppVersion(context);
        linkRequest.appid = "25";
        linkRequest.cxid = "Android.v1";

        // Each outcome hides the progress wheel. link itself never shows it; signUp leaves it
        // visible when it chains here, so this listener is what hides it.
        OnMyPointsListener listener = new OnMyPointsListener() {

            public void onActionFinish(String response) {
                showProgressWheel(mImgProgressWheel, false, context);
                MResponse mResponse = gson.fromJson(response, MResponse.class);
                // Covers both cases: a reply whose error is set, and a reply whose status is 400
                // with no error. Both go to the same "link" error handling.
                if (mResponse.error != null) {
                    ErrorManager.getInstance(context, mResponse).handleEmpErrors("link");
                } else if (mResponse.status == 400) {
                    ErrorManager.getInstance(context, mResponse).handleEmpErrors("link");
                } else {
                    // The reply is parsed a second time as LinkMResponse; userLinkConvert combines
                    // it with the request so the saved user keeps the email and password typed in.
                    LinkMResponse linkResponse = gson.fromJson(response, LinkMResponse.class);
                    UserModel userModel = UserModel.userLinkConvert(linkRequest, linkResponse);
                    String userModelString = userModel.asJsonString();
                    RestWebInteractor.mLoggedIn((Activity) context, userModelString, launchHome);
                }
            }

            @Override
            public void onActionError(VolleyError error) {
                showProgressWheel(mImgProgressWheel, false, context);
            }
        };
        Map<String, String> linkParams = jsonToHashMap(linkRequest.asString());
        StringRequest thisRequest = doFormRequest(true, linkParams, listener, context);
        if (thisRequest != null)
            VolleySingleton.getInstance(context).addToRequestQueue(thisRequest);
    }

    /**
     * Creates an account and, if the reply parses into a User, links it at once with the same
     * credentials and launchHome true. The wheel shown here stays visible until link's listener
     * hides it.
     */
    public static void signUp(final Context context, final String email, final String password, final ImageView mImgProgressWheel) {
        final EmpRequest signUpRequest = new EmpRequest();
        signUpRequest.email = email;
        signUpRequest.password = password;
        signUpRequest.action = "signup";
        signUpRequest.cv = "1.0.0";
        signUpRequest.cmp = AppConstants.CMP;
        signUpRequest.appversion = Utility.getAppVersion(context);
        signUpRequest.appid = "25";
        signUpRequest.cxid = "Android.v1";

        showProgressWheel(mImgProgressWheel, true, context);

        OnMyPointsListener listener = new OnMyPointsListener() {

            public void onActionFinish(String response) {
                MResponse mResponse = gson.fromJson(response, MResponse.class);
                // Only status 400 counts as failure here; doFormRequest has already turned replies
                // carrying an error into 400.
                if (mResponse.status == 400) {
                    showProgressWheel(mImgProgressWheel, false, context);
                    ErrorManager.getInstance(context, mResponse).handleEmpErrors("signup");
                } else {
                    LinkMResponse signUpResponse = gson.fromJson(response, LinkMResponse.class);
                    UserModel userModel = UserModel.userLinkConvert(signUpRequest, signUpResponse);
                    String userModelString = userModel.asJsonString();
                    User u = RestParser.getParser().parseLogin(userModelString);
                    // A null parse ends the flow silently apart from hiding the wheel: no error
                    // message is shown and no link call is made.
                    if (u == null) {
                        showProgressWheel(mImgProgressWheel, false, context);
                    } else {
                        link(context, email, password, mImgProgressWheel, true);
                    }
                }
            }

            @Override
            public void onActionError(VolleyError error) {
                showProgressWheel(mImgProgressWheel, false, context);
            }
        };
        Map<String, String> signUpParams = jsonToHashMap(signUpRequest.asString());
        StringRequest thisRequest = doFormRequest(true, signUpParams, listener, context);
        if (thisRequest != null)
            VolleySingleton.getInstance(context).addToRequestQueue(thisRequest);
    }

    /**
     * Requires a cached user, since arr and pmid are read from it with no null check. The caller's
     * listener receives the reply after doFormRequest's 400 rewrite.
     */
    public static void getRedemptionOffers(final Context context, final OnMyPointsListener onMyPointsListener) {
        User user = AppCache.getUser(context);
        final EmpRequest redemptionRequest = new EmpRequest();
        redemptionRequest.action = "redemption";
        redemptionRequest.cv = "1.0.0";
        redemptionRequest.cmp = AppConstants.CMP;
        redemptionRequest.appversion = Utility.getAppVersion(context);
        redemptionRequest.appid = "25";
        redemptionRequest.cxid = "Android.v1";
        redemptionRequest.arr = user.getArr();
        redemptionRequest.pmid = user.getPmid();

        Map<String, String> redemptionParams = jsonToHashMap(redemptionRequest.asString());
        StringRequest thisRequest = doFormRequest(true, redemptionParams, onMyPointsListener, context);
        if (thisRequest != null)
            VolleySingleton.getInstance(context).addToRequestQueue(thisRequest);
    }

    /**
     * Sends a smaller request than the other calls: only action, cv, arr and pmid are set, with no
     * cmp, appversion, appid or cxid.
     */
    public static void getAccountStatement(final Context context, final OnMyPointsListener onMyPointsListener) {
        User user = AppCache.getUser(context);
        final EmpRequest statementRequest = new EmpRequest();
        statementRequest.action = "account";
        statementRequest.cv = "1.0.0";
        statementRequest.arr = user.getArr();
        statementRequest.pmid = user.getPmid();

        Map<String, String> statementParams = jsonToHashMap(statementRequest.asString());
        StringRequest thisRequest = doFormRequest(true, statementParams, onMyPointsListener, context);
        if (thisRequest != null)
            VolleySingleton.getInstance(context).addToRequestQueue(thisRequest);
    }

    /**
     * Only mobileLookupParams, which hold action, pmid and arr, are sent. lookupRequest is never
     * sent; it only supplies email and app fields when the reply is converted into a UserModel.
     */
    public static void mobileLookup(final User user, final Context context, final OnMyPointsListener checkListener) {
        final EmpRequest mobileLookup = new EmpRequest();
        mobileLookup.action = "lookup";
        mobileLookup.pmid = user.getPmid();
        mobileLookup.arr = user.getArr();

        final Map<String, String> mobileLookupParams = jsonToHashMap(mobileLookup.asString());
        final EmpRequest lookupRequest = new EmpRequest();
        lookupRequest.email = user.getEmail_address();
        lookupRequest.action = "lookup";
        lookupRequest.cv = "1.0.0";
        lookupRequest.cmp = AppConstants.CMP;
        lookupRequest.appversion = Utility.getAppVersion(context);
        lookupRequest.appid = "25";
        lookupRequest.cxid = "Android.v1";

        OnMyPointsListener mlListener = new OnMyPointsListener() {
            public void onActionFinish(String response) {
                LinkMResponse lookupResponse = gson.fromJson(response, LinkMResponse.class);
                UserModel userModel = UserModel.userLinkConvert(lookupRequest, lookupResponse);

                // The looked-up user is saved, then read back from AppCache. checkListener
                // therefore receives the cached User serialised by Gson, not the server's raw
                // reply.
                User upUser = RestParser.getParser().parseLogin(userModel.asJsonString());
                Utility.saveUser(context, upUser);

                User mUser = AppCache.getUser(context);
                String upUserStr = gson.toJson(mUser);
                checkListener.onActionFinish(upUserStr);
            }

            // A network failure never reaches checkListener; only the alert from doFormRequest's
            // error listener is shown.
            @Override
            public void onActionError(VolleyError error) {
            }
        };
        StringRequest thisRequest = doFormRequest(true, mobileLookupParams, mlListener, context);
        if (thisRequest != null)
            VolleySingleton.getInstance(context).addToRequestQueue(thisRequest);
    }

    /**
     * Sends the stored hashed password with pmid, arr and email. Its only caller is
     * mobileRedemption, which passes a listener that queues the redeem request.
     */
    private static void mobileLogin(final User user, final Context context, final OnMyPointsListener checkListener) {
        final EmpRequest mobilelogin = new EmpRequest();
        mobilelogin.action = "mobilelogin";
        mobilelogin.pmid = user.getPmid();
        mobilelogin.arr = user.getArr();
        mobilelogin.password = user.getMHashPass();
        mobilelogin.email = user.getEmail_address();

        Map<String, String> mobileLoginParams = jsonToHashMap(mobilelogin.asString());
        StringRequest thisRequest = doFormRequest(true, mobileLoginParams, checkListener, context);
        if (thisRequest != null)
            VolleySingleton.getInstance(context).addToRequestQueue(thisRequest);
    }

    public static void mobileRedemption(final String cellid, final Context context,
                                        final OnMyPointsListener doRedeemListener) {
        final User user = AppCache.getUser(context);
        // With no cached user, the listener is told through onActionFinish with the plain string
        // "error", not through onActionError, and no request is sent.
        if (user == null) {
            doRedeemListener.onActionFinish("error");
            return;
        }
        final EmpRequest mobileRedemption = new EmpRequest();
        mobileRedemption.action = "redeem";
        mobileRedemption.pmid = user.getPmid();
        mobileRedemption.arr = user.getArr();
        mobileRedemption.password = user.getMHashPass();
        mobileRedemption.email = user.getEmail_address();
        mobileRedemption.cellid = cellid;

        Map<String, String> mobileRedeemParams = jsonToHashMap(mobileRedemption.asString());
        // The redeem request is built now, with its reply going straight to doRedeemListener, but
        // it is held back until the login listener below queues it.
        final StringRequest redeemRequest = MRestWebInteractor.doFormRequest(true, mobileRedeemParams, doRedeemListener, context);
        // the redeem request is queued only after the mobile login has answered
        OnMyPointsListener mobileLoginListener = new OnMyPointsListener() {
            @Override
            public void onActionFinish(String response) {
                // The login reply's content is ignored: any answer queues the redeem. If the login
                // fails on the network, the redeem is not sent and its listener is told.
                VolleySingleton.getInstance(context).addToRequestQueue(redeemRequest);
            }

            @Override
            public void onActionError(VolleyError error) {
                doRedeemListener.onActionError(error);
            }
        };
        mobileLogin(user, context, mobileLoginListener);
    }

    /**
     * Asks the server for the current user's status and reports a boolean to callback. With no
     * cached user, or an empty pmid, empty arr and pmid are sent. Only replies whose final status
     * is 400 or 200 reach the callback.
     */
    public static void empUserStatusCheck(final Context context, final UserStatusCheckCallback callback, final boolean checkLoginStatusOnly) {
        User user = AppCache.getUser(context);
        String mArr = "";
        String mPmid = "";
        if (user != null && user.getPmid().length() > 0) {
            mArr = user.getArr();
            mPmid = user.getPmid();
        }
        final EmpRequest checkUser = new EmpRequest();
        checkUser.action = "userstatus";
        checkUser.arr = mArr;
        checkUser.pmid = mPmid;
        checkUser.cv = "1.0.0";

        OnMyPointsListener statusListener = new OnMyPointsListener() {
            public void onActionFinish(String response) {
                MResponse mResponse = gson.fromJson(response, MResponse.class);

                // A reply with no error is treated as 200 whatever status it carried. Otherwise
                // the status left by the server or by doFormRequest decides the branch, and a
                // status other than 400 or 200 gets no callback.
                if (mResponse.error == null) {
                    mResponse.status = 200;
                }

                if (mResponse.status == 400) {
                    // On the splash screen an error reply is always reported as false. An upgrade
                    // notice reports true, because the user stays usable.
                    if (context instanceof Splash) {
                        callback.onUserStatusResponse(false, response);
                    } else if (mResponse.upgrade) {
                        // When the preference is false, no dialog is shown and the caller gets
                        // true at once.
                        if (context != null && Utility.getSharedPrefBooleanData(context, context.getString(R.string.PREF_KEY_SHOULD_SHOW_UPGRADE_MESSAGE))) {
                            // The upgrade dialog appears only when the preference is still true,
                            // context is an Activity and callback is a HomeScreen. Pressing OK
                            // clears the preference, so the dialog is shown once, and only then
                            // reports true.
                            if (context instanceof Activity && callback instanceof HomeScreen) {
                                new AlertDialog.Builder(context)
                                        .setTitle(R.string.s_dialog_title_message)
                                        .setMessage(context.getString(R.string.s_dialog_app_upgrade_message))
                                        .setIcon(R.drawable.logo_nav)
                                        .setCancelable(false)
                                        .setPositiveButton(
                                                context.getResources().getString(android.R.string.ok),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        dialog.dismiss();
                                                        Utility.setSharedPrefBooleanData(context, context.getString(R.string.PREF_KEY_SHOULD_SHOW_UPGRADE_MESSAGE), false);
                                                        callback.onUserStatusResponse(true, response);
                                                    }
                                                }).create().show();
                            } else {
                                callback.onUserStatusResponse(true, response);
                            }
                        } else {
                            callback.onUserStatusResponse(true, response);
                        }
                    } else {
                        callback.onUserStatusResponse(false, response);
                    }
                }

                if (mResponse.status == 200) {
                    LinkMResponse linkMResponse = gson.fromJson(response, LinkMResponse.class);
                    // user is the cached user read when the call started, so a 200 reply counts as
                    // logged in only if that user had a non-empty pmid at that time.
                    if (user != null && user.getPmid().length() > 0) {
                        linkMResponse.logged_in = true;
                        if (linkMResponse.points != null) {
                            linkMResponse.availablePointBalance = linkMResponse.points.available;
                        }
                        // A positive local count replaces the server's count, win, bonus and
                        // video-limit values, so progress kept on the device survives the refresh.
                        if (user.getCurrent_count() > 0) {
                            linkMResponse.current_count = user.getCurrent_count();
                            linkMResponse.to_win = user.getTo_win();
                            linkMResponse.bonus = user.getBonus();
                            linkMResponse.daily_video_limit = user.getDailyVideoLimit();
                        }
                        // An empty EmpRequest is passed because this reply carries no credentials
                        // to merge.
                        UserModel userModel = UserModel.userLinkConvert(new EmpRequest(), linkMResponse);

                        User linkedUser = RestParser.getParser().parseUserStatusResponse(userModel.asJsonString());
                        // A null parse skips the saves but still reports true to the callback.
                        if (linkedUser != null) {
                            Utility.updateSBAndVideoCount(context, linkedUser);
                            Utility.saveUserDailyVideoLimit(context, linkedUser);
                            Utility.saveUserBonus(context, linkedUser);
                            Utility.saveUserAwardAmount(context, linkedUser);
                        }
                        callback.onUserStatusResponse(true, response);
                    } else {
                        callback.onUserStatusResponse(false, response);
                    }
                }
                // Runs after every reply that reaches this listener, whichever branch ran, and
                // after the callback has been invoked.
                AppCache.clearCache();
            }

            // Network failures are not passed to callback, so a caller waiting on this check gets
            // no answer in that case.
            @Override
            public void onActionError(VolleyError error) {
            }
        };

        Map<String, String> checkUserParams = jsonToHashMap(checkUser.asString());
        StringRequest thisRequest = doFormRequest(true, checkUserParams, statusListener, context);
        if (thisRequest != null)
            VolleySingleton.getInstance(context).addToRequestQueue(thisRequest);
    }

    /**
     * Accepts a null ImageView. The isShown checks keep a second "show" from restarting the
     * rotation, and stop a "hide" on an already hidden wheel from doing anything.
     */
    private static void showProgressWheel(final ImageView mImgProgressWheel, boolean show, final Context context) {
        if (mImgProgressWheel != null) {
            if (show) {
                // isShown is false when any ancestor is hidden or the view is detached. In that
                // case the wheel is made visible and the rotation starts again even if it was
                // already set visible.
                if (!mImgProgressWheel.isShown()) {
                    mImgProgressWheel.setVisibility(View.VISIBLE);
                    mImgProgressWheel.startAnimation(AnimationUtils.loadAnimation(context, R.anim.rotate_indefinitely));
                }
            } else {
                if (mImgProgressWheel.isShown()) {
                    mImgProgressWheel.clearAnimation();
                    mImgProgressWheel.setVisibility(View.GONE);
                }
            }
        }
    }
}
