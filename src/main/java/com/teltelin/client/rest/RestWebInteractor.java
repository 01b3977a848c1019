/*
 * Sends the app's account and video calls as Volley form POSTs and turns the replies into stored
 * user data, dialogs or callback calls. Each public method builds a StringRequest whose anonymous
 * subclass supplies the form fields in getParams, adds it to the VolleySingleton queue and returns
 * at once, so the result only arrives later in the success or error listener. Replies are read
 * with RestParser, Gson or JSONObject, and user data is written through Utility and AppCache; the
 * two video calls read the user back from AppCache when they build their fields. signUp chains
 * into logIn on success, loggedIn re-arms the upgrade flag that checkUserStatus reads, and both
 * video calls repeat themselves once on a connection error.
 */
package com.teltelin.client.rest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.teltelin.client.callbacks.IsMyPointsSwitchedCallback;
import com.teltelin.client.callbacks.UserStatusCheckCallback;
import com.teltelin.client.callbacks.VideoStatusCallback;
import com.teltelin.client.dao.Response;
import com.teltelin.client.dao.User;
import com.teltelin.client.models.response.LinkMResponse;
import com.teltelin.client.utils.AppCache;
import com.teltelin.client.utils.AppConstants;
import com.teltelin.client.utils.DialogUtils;
import com.teltelin.client.utils.Lg;
import com.teltelin.client.utils.Utility;
import com.teltelin.client.utils.VolleySingleton;
import com.teltelin.mypointstv.HomeScreen;
import com.teltelin.mypointstv.R;
import com.teltelin.mypointstv.Splash;
import com.teltelin.mypointstv.VideoActivity;

import io.fabric.sdk.android.Fabric;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no instance state: every method is static, so callers never create an object and each call
 * is independent apart from the shared queue, AppCache and shared preferences.
 */
public class RestWebInteractor {

    /**
     * The TAG_ constants are passed as the first argument of the diagnostic calls in logIn, signUp
     * and checkUserStatus.
     */
    private static final String TAG_LOGIN = "Login_API";
    private static final String TAG_SIGNUP = "SignUp_API";
    private static final String TAG_USER_STATUS = "UserStatus_API";
    private static final String LOGIN = "Login Request";
    private static final String REGISTER = "Register Request";
    private static final String USER_STATUS = "User Status Request";
    private static final String VIDEO_REQUEST = "Video Request Request";
    private static final String VIDEO_STATUS = "Video Status Request";
    private static final String LOGOUT = "Logout Request";

    /**
     * Authenticates the user
     *
     * @param ctx
     * @param username
     * @param pass
     */
    public static void logIn(final Context ctx, final String username, final String pass,
                             final boolean launchHome) {
        // signUp posts to this same endpoint; the two calls differ only in the form fields their
        // getParams methods send.
        String url = "https://www.rewards.example/emp/u/mobile.do";

        // Volley calls getParams and getHeaders when it sends the request, not here, so the fields
        // are read from the captured final arguments at send time.
        StringRequest stringRequest =
                new StringRequest(Request.Method.POST, url, new Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Lg.e(TAG_LOGIN, "Login Response - " + response);
                        Lg.v("AH", "AH V login " + response);
                        // The cast means ctx must be an Activity for this path, since loggedIn may
                        // finish it and start HomeScreen from it.
                        loggedIn((Activity) ctx, response, launchHome);

                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Lg.e(TAG_LOGIN, "Login Fail response - " + error.toString());
                        // A transport failure such as a timeout or no connection never reaches
                        // loggedIn; only this generic error dialog is shown.
                        DialogUtils.showMessage(ctx, DialogUtils.MESSAGE.ERROR);
                    }
                }) {

                    @Override
                    protected Map<String, String> getParams() {
                        // appid is the fixed string 25 in every request of this class, while the
                        // remaining fields here are specific to the login call.
                        Map<String, String> params = new HashMap<String, String>();

                        params.put("emailAddress", username);
                        params.put("pswd", pass);
                        params.put("persist", "on");
                        params.put("appversion", Utility.getAppVersion(ctx));
                        params.put("appid","25");
                        params.put("showmeter","1");
                        return params;
                    }

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> headers = super.getHeaders();

                        // Volley's base getHeaders returns Collections.emptyMap(), which cannot be
                        // modified; it is swapped for a new HashMap so headers could be added,
                        // though none are, so the request carries no extra headers.
                        if (headers == null || headers.equals(Collections.emptyMap())) {
                            headers = new HashMap<String, String>();
                        }
                        return headers;
                    }
                };
        // Enqueuing is the last step, so the method returns before any response; callers must not
        // assume the user is saved when logIn returns.
        VolleySingleton.getInstance(ctx).addToRequestQueue(stringRequest);
    }

    /**
     * Gives code outside this class the same handling of a login response that logIn's listener
     * applies, including the dialogs and the optional move to HomeScreen.
     */
    public static void mLoggedIn(Activity act, String response, boolean b) {
        loggedIn(act, response, b);
    }

    /**
     * Parses the body with parseLogin and branches three ways: a status of 200 saves the user and
     * may open HomeScreen, any other status shows the server's message, and an unparsable body
     * shows the generic error dialog.
     */
    private static void loggedIn(final Activity act, String response, boolean launchHome) {
        User u = RestParser.getParser().parseLogin(response);

        if (u != null) {
            Lg.e(TAG_LOGIN, " User = " + u.toString());
            if (u.getStatus() == 200) {

                // The user is written both through Utility and into AppCache; the video calls
                // later take the user from AppCache to fill their id and arr fields.
                Utility.saveUser(act, u);

                AppCache.setCurrentUser(u);

                // Login status is set true, and the upgrade-message flag is set true again on
                // every login, so checkUserStatus may show its upgrade dialog once more after each
                // sign-in.
                Utility.setSharedPrefBooleanData(act, act.getString(R.string.PREF_KEY_LOGIN_STATUS), true);
                Utility.setSharedPrefBooleanData(act,
                        act.getString(R.string.PREF_KEY_SHOULD_SHOW_UPGRADE_MESSAGE), true);

                // With launchHome false the user is still saved and flagged as logged in, but the
                // current screen stays open.
                if (launchHome) {

                    // setResult reports success to whatever started this activity for a result;
                    // finishing before startActivity still works because act stays usable until it
                    // is destroyed.
                    act.setResult(Activity.RESULT_OK);
                    act.finish();
                    Intent in = new Intent(act, HomeScreen.class);
                    // CLEAR_TOP with NEW_TASK starts HomeScreen as the top of its task, removing
                    // any screens above an existing HomeScreen.
                    in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    act.startActivity(in);

                }
            } else {
                // A message containing the word Deactivated is replaced by the app's
                // too-many-login-attempts text; any other message is shown exactly as the server
                // sent it.
                if (u.getMessage().contains("Deactivated")) {
                    DialogUtils.showSimpleDialog(act, act.getString(R.string.s_dialog_too_many_login_attempts));
                } else {
                    DialogUtils.showSimpleDialog(act, u.getMessage());
                }
            }
        } else if (act != null && !act.isFinishing()) {
            // The generic dialog is shown only while the activity is still present and not
            // finishing, since a dialog needs a live window.
            DialogUtils.showMessage(act, DialogUtils.MESSAGE.ERROR);
        }
    }


    /**
     * Sign Up the users
     *
     * @param ctx
     * @param email
     * @param pass
     */
    public static void signUp(final Context ctx, final String email, final String pass) {
        // Same endpoint as logIn; the cmp and cxid fields in getParams mark this as a
        // registration.
        String url = "https://www.rewards.example/emp/u/mobile.do";

        StringRequest stringRequest =
                new StringRequest(Request.Method.POST, url, new Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Lg.e(TAG_SIGNUP + "### Response ###", response);
                        Lg.v("AH", "AH signup V " + response);

                        // Sign-up responses are read with the same parseLogin used for login, so
                        // the status and message fields are interpreted the same way.
                        User u = RestParser.getParser().parseLogin(response);

                        if (u != null) {
                            if (u.getStatus() == 200) {
                                // On success the same credentials are sent straight to logIn with
                                // launchHome true, so a new account ends up on HomeScreen; ctx
                                // must be an Activity here because logIn casts it.
                                logIn(ctx, email, pass, true);
                            } else if (u.getMessage().contains("Validation errors")) {

                                // The raw body is searched for error keys in a fixed order and
                                // only the first match is shown; a body naming both
                                // Password_Length and EmailAddress_ValidEmail shows only the
                                // password-length message.
                                if(response.contains("Password_Length")){
                                    DialogUtils.showSimpleDialog(ctx, ctx.getString(R.string.s_dialog_prompt_password_lessthan_6));
                                }else if(response.contains("Password_NonBlacklisted")){
                                    DialogUtils.showSimpleDialog(ctx, ctx.getString(R.string.s_dialog_prompt_password_blackleisted));
                                }else if(response.contains("EmailAddress_NotExists")){
                                    DialogUtils.showSimpleDialog(ctx, ctx.getString(R.string.s_dialog_prompt_email_already_exists));
                                }else if(response.contains("EmailAddress_ValidEmail")){
                                    DialogUtils.showSimpleDialog(ctx, ctx.getString(R.string.s_dialog_prompt_invalid_email));
                                }else {
                                    // Validation errors with none of the four known keys fall back
                                    // to a general registration-failed message.
                                    DialogUtils.showSimpleDialog(ctx, ctx.getString(R.string.s_dialog_prompt_registration_unsuccessful));
                                }


                            } else {
                                // Failures other than validation errors show the server's message
                                // as it stands.
                                DialogUtils.showSimpleDialog(ctx, u.getMessage());
                            }
                        } else {
                            // An unparsable body gives the generic error string rather than the
                            // raw response.
                            DialogUtils.showSimpleDialog(ctx, ctx.getString(R.string.s_dialog_error_message));
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Lg.e(TAG_SIGNUP + " Failure response", error.toString());
                        // As in logIn, a network failure here shows an error dialog.
                        DialogUtils.showMessage(ctx, DialogUtils.MESSAGE.ERROR);
                    }
                }) {

                    @Override
                    protected Map<String, String> getParams() {
                        // Unlike the login fields, there is no persist or showmeter here; cmp
                        // comes from AppConstants and cxid is the fixed string Android.v1.
                        Map<String, String> params = new HashMap<String, String>();

                        params.put("emailAddress", email);
                        params.put("pswd", pass);
                        params.put("cmp", AppConstants.CMP);
                        params.put("appversion", Utility.getAppVersion(ctx));
                        params.put("appid","25");
                        params.put("cxid","Android.v1");

                        return params;
                    }
                };
        VolleySingleton.getInstance(ctx).addToRequestQueue(stringRequest);
    }

    /**
     * Checks the user status and refreshes the stored counts
     *
     * @param ctx
     * @param ucallback
     */
    public static void checkUserStatus(final Context ctx,
                                       final UserStatusCheckCallback ucallback, final boolean checkLoginStatusOnly) {
        // Outcomes by reply: status 200 with logged_in true saves the counts and reports true;
        // status 200 without it reports false; status 400 depends on the screen and the upgrade
        // flag; any other status calls back nothing.
        String url = "https://app.earnings.example/?cmd=apm-16";
        StringRequest stringRequest =
                new StringRequest(Request.Method.POST, url, new Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Lg.i(TAG_USER_STATUS, "Success V - " + response);
                        Lg.i("AH", "AH check user status V " + response);

                        try {
                            JSONObject jsonObj = new JSONObject(response);


                            // optInt yields 0 when status is missing or not a number, so a reply
                            // such as {"status":500} or {} matches neither branch and no callback
                            // runs, only the cache clearing below.
                            if (jsonObj.optInt("status") == 200) {

                                // A missing logged_in key is treated the same as false, so the
                                // caller is told the user is logged out.
                                if (!jsonObj.has("logged_in") || !jsonObj.optBoolean("logged_in")) {
                                    ucallback.onUserStatusResponse(false, response);

                                } else {
                                    // if status 200 update the User object
                                    User user = RestParser.getParser().parseUserStatusResponse(response);
                                    // When parseUserStatusResponse returns null nothing is saved,
                                    // but the caller is still told the user is logged in.
                                    if (user != null) {
                                        Lg.i(TAG_USER_STATUS, "Balance and Video Count updated");
                                        // These four writes store the balance, video counts, daily
                                        // limit, bonus and award amount that the rest of the app
                                        // reads back through Utility.
                                        Utility.updateSBAndVideoCount(ctx, user);
                                        Utility.saveUserDailyVideoLimit(ctx, user);
                                        Utility.saveUserBonus(ctx, user);
                                        Utility.saveUserAwardAmount(ctx, user);


                                    }
                                    ucallback.onUserStatusResponse(true, response);
                                }


                            } else if (jsonObj.optInt("status") == 400) {

                                // On the Splash screen a 400 is always reported as false, whatever
                                // the upgrade field says, so no dialog appears during start-up.
                                if (ctx instanceof Splash) {
                                    ucallback.onUserStatusResponse(false, response);
                                }
                                else {
                                    // With upgrade true the user counts as logged in; with upgrade
                                    // false or missing the caller is told false.
                                    if(jsonObj.optBoolean("upgrade")){
                                        // With a null ctx nothing is called back at all, so a
                                        // caller waiting for the callback gets no answer.
                                        if (ctx != null) {
                                            boolean shouldShowUpgradeDialog = Utility.getSharedPrefBooleanData(ctx, ctx.getString(R.string.PREF_KEY_SHOULD_SHOW_UPGRADE_MESSAGE));
                                            // If the flag is false the result goes straight back
                                            // as true; if it is true the dialog appears only when
                                            // ctx is a live Activity and the callback is
                                            // HomeScreen, and the callback waits for the OK tap.
                                            if (shouldShowUpgradeDialog) {
                                                if (ctx instanceof Activity && ucallback instanceof HomeScreen) {

                                                    if (!((Activity) ctx).isFinishing()) {
                                                        new AlertDialog.Builder(ctx)
                                                                .setTitle(R.string.s_dialog_title_message)
                                                                .setMessage(ctx.getString(R.string.s_dialog_app_upgrade_message))
                                                                .setIcon(R.drawable.logo_nav)
                                                                .setCancelable(false)
                                                                .setPositiveButton(ctx.getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {

                                                                    // Tapping OK clears the flag, so the dialog appears
                                                                    // once per login until loggedIn sets it true again,
                                                                    // and only then tells HomeScreen the user is logged
                                                                    // in.
                                                                    public void onClick(DialogInterface dialog, int whichButton) {

                                                                        dialog.dismiss();
                                                                        Utility.setSharedPrefBooleanData(ctx, ctx.getString(R.string.PREF_KEY_SHOULD_SHOW_UPGRADE_MESSAGE), false);

                                                                        ucallback.onUserStatusResponse(true, response);
                                                                    }
                                                                })
                                                                .create().show();

                                                    }
                                                }
                                            }else {
                                                ucallback.onUserStatusResponse(true, response);

                                            }
                                        }

                                    }else {

                                        ucallback.onUserStatusResponse(false, response);
                                    }
                                }
                            }


                            // Runs after every reply that parses as JSON, whatever its status;
                            // when parsing throws, control jumps to the catch block and this line
                            // is skipped.
                            AppCache.clearCache();

                        } catch (JSONException e) {
                            Lg.e(TAG_USER_STATUS, "RestWebInteractor->CheckuserStatus->onResponse() failed" + e.getMessage());
                            e.printStackTrace();
                            // A body that is not JSON goes to onUserStatusError instead of
                            // onUserStatusResponse, so callers must handle both methods.
                            ucallback.onUserStatusError(e.toString());
                        }
                    }

                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Lg.e(TAG_USER_STATUS, "failure -" + error);
                        // Transport failures also use onUserStatusError, with Volley's error text
                        // as the message.
                        ucallback.onUserStatusError(error.toString());
                    }
                }) {

                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        // checkLoginStatusOnly true sends showmeter 0; false sends 1, the same
                        // value logIn sends.
                        if (checkLoginStatusOnly) {
                            params.put("showmeter", "0");
                        } else {
                            params.put("showmeter", "1");
                        }
                        params.put("appversion", Utility.getAppVersion(ctx));
                        params.put("appid", "25");
                        return params;
                    }
                };
        VolleySingleton.getInstance(ctx).addToRequestQueue(stringRequest);
    }

    /**
     * IsMyPointsSwitched checks to see if a user switched accounts.
     *
     * @param ctx     - context of the activity in which this method is called
     * @param switchCallback - contains the callback function
     */
    public static void isMypSwitched(final Context ctx, final IsMyPointsSwitchedCallback switchCallback) {
        // The callback gets the switched field as a boolean, false when the key is missing; a body
        // that is not JSON or a transport failure calls back nothing at all.
        String url = "https://app.earnings.example/?cmd=apm-54";
        StringRequest stringRequest =
                new StringRequest(Request.Method.POST, url, new Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            switchCallback.onSwitchFinish(jsonObj.optBoolean("switched"));
                        } catch (JSONException e) {
                            Lg.e("isMypSwitched", "AH switch invalid JSON " + e);
                        }

                    }

                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Lg.e("isMypSwitched", "AH switch error response " + error);
                    }
                }) {

                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("appid", Integer.toString(25));
                        params.put("appversion", Utility.getAppVersion(ctx));
                        return params;
                    }
                };
        VolleySingleton.getInstance(ctx).addToRequestQueue(stringRequest);
    }

    /**
     * Asks which ad components are enabled and stores the answer for the video screens.
     */
    public static void getEnabledComponents(final Context ctx) {
        // The stored component status is replaced only when the parsed status is 200; any other
        // status or a failed request leaves the earlier stored value as it was.
        String url = "https://app.earnings.example/?cmd=components";
        StringRequest stringRequest =
                new StringRequest(Request.Method.POST, url, new Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The parsed Response carries both the status and the data object handed
                        // to Utility.setEnabledComponentStatus.
                        Response components = RestParser.getParser().parseEnabledComponentsAPIResponse(response);
                        if (components.getStatus() == 200) {
                            Utility.setEnabledComponentStatus(ctx, components.getDataObj());
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Lg.e("getEnabledComponents", "Enabled components request failed - " + error);
                    }
                }) {

                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("appid", Integer.toString(25));
                        params.put("appversion", Utility.getAppVersion(ctx));
                        return params;
                    }
                };
        VolleySingleton.getInstance(ctx).addToRequestQueue(stringRequest);
    }

    /**
     * This is used to log out the user
     *
     * @param ctx
     * @param ulcallback
     */
    public static void logOut(final Context ctx, final UserStatusCheckCallback ulcallback) {
        // The parsed success flag is passed to onLogOut; a transport failure reports false, so the
        // callback reports the result of the server call.
        String url = "https://app.earnings.example/?cmd=apm-2";

        StringRequest stringRequest =
                new StringRequest(Request.Method.POST, url, new Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Lg.i("###LogOut response", response);
                        Lg.v("AH", "AH logout V " + response);
                        // Response parsing
                        boolean success = RestParser.getParser().parseLogoutResponse(response);
                        if (success) {
                            // The callback runs only while the screen is still open, and the cast
                            // means ctx must be an Activity; a finished screen gets no onLogOut
                            // call.
                            if (ctx != null && !((Activity) ctx).isFinishing()) {
                                ulcallback.onLogOut(true);
                            }
                        } else {
                            if (ctx != null && !((Activity) ctx).isFinishing()) {
                                ulcallback.onLogOut(false);
                            }
                        }
                    }

                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Lg.e("LogOut Failure Response", error.toString());
                        if (ctx != null && !((Activity) ctx).isFinishing()) {
                            ulcallback.onLogOut(false);
                        }
                    }
                }) {

                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("appid", Integer.toString(25));
                        params.put("appversion", Utility.getAppVersion(ctx));

                        return params;
                    }
                };
        VolleySingleton.getInstance(ctx).addToRequestQueue(stringRequest);
    }


    /**
     * Checks the Video status after Video watched is completed.
     */
    public static void doVideoStatusCheck(final Context ctx, final VideoActivity.VideoStatusRequest inputReqData,
                                          final boolean isManualRetryAttempt) {

        // The form fields come from inputReqData plus the user's id and arr from AppCache, and the
        // outcome goes to onVideoStatusCheck on ctx, which must implement VideoStatusCallback.
        String url = "https://app.earnings.example/?cmd=apm-7";

        StringRequest stringRequest =
                new StringRequest(Request.Method.POST, url, new Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Lg.v("AH", "AH video status V " + response);
                        // An empty or null body calls back nothing, so the screen is left waiting
                        // with no result.
                        if (response != null && !response.equals("")) {
                            Lg.e("Rest Web Interactor", "Video Staus Check Response - " + response);
                            ((VideoStatusCallback) ctx).onVideoStatusCheck(RestParser.getParser().parseVideoStatusResponse(response), response);
                        }
                    }

                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A null error or one whose text is empty is dropped without any callback.
                        if (error != null && !error.toString().equals("")) {
                            Lg.e("Rest Web Interactor", "Video Status Check failed - " + error);

                            // A NoConnectionError triggers one fresh request with
                            // isManualRetryAttempt true; if that one also fails to connect, or any
                            // other error occurs, the callback gets null plus the error text.
                            if (error instanceof NoConnectionError) {
                                Lg.i("Rest Web Interactor", "Video Status Check - Connection Error Found - Manually Trying again once");
                                if (!isManualRetryAttempt) {
                                    doVideoStatusCheck(ctx, inputReqData, true);
                                } else {
                                    ((VideoStatusCallback) ctx).onVideoStatusCheck(null, error.toString());
                                }
                            } else {
                                ((VideoStatusCallback) ctx).onVideoStatusCheck(null, error.toString());
                            }
                        }
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        // The user is read when the request is sent, so a logged-in user must
                        // already be in AppCache.
                        User user = AppCache.getUser(ctx);

                        Map<String, String> params = new HashMap<String, String>();
                        params.put("appid", String.valueOf(25));
                        // appversion here comes from the request data rather than
                        // Utility.getAppVersion, so it matches the other values in inputReqData.
                        params.put("appversion", inputReqData.appVersion);
                        params.put("count", String.valueOf(inputReqData.count));
                        params.put("reqtime", String.valueOf(inputReqData.request_time));

                        params.put("sig", inputReqData.signature);
                        params.put("videoid", String.valueOf(inputReqData.videoid));
                        params.put("mypointsid", String.valueOf(user.getMmid()));
                        params.put("arr", user.getArr());

                        Lg.i("Video Status params", "APP ID - " + String.valueOf(25) + "\n" +
                                "APP VERSION - " + inputReqData.appVersion + "\n" +
                                "Count - " + String.valueOf(inputReqData.count) + "\n" +
                                "REQ TIME - " + String.valueOf(inputReqData.request_time) + "\n" +
                                "SIGNATURE - " + inputReqData.signature + "\n" +
                                "VIDEO-ID" + String.valueOf(inputReqData.videoid));
                        return params;
                    }
                };
        // Volley's DefaultRetryPolicy multiplies the timeout by 1 plus the backoff after each
        // failure: 30 s, then 90 s, 270 s and 810 s, up to four attempts, before the error
        // listener runs.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 2f));
        VolleySingleton.getInstance(ctx).addToRequestQueue(stringRequest);
    }


    /**
     * Requests the next video and updates the stored user counts
     */
    public static void doVideoRequest(final Context ctx, final long current_time, final int admarvelStatus, final int tremor_status, final int rhapsodyStatus, final boolean isManualRetryAttempt) {

        // Copies the reply's counts into the cached user, saves them, passes the parsed reply to
        // onVideoRequestResponseReceived on ctx, and then resets VideoActivity's fill-rate values.
        String url = "https://app.earnings.example/?cmd=apm-6";

        StringRequest stringRequest =
                new StringRequest(Request.Method.POST, url, new Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Lg.v("AH", "AH video request V " + response);
                        if (response != null && !response.equals("")) {

                            Lg.e("Rest Web Interactor", "Video Request response - " + response);
                            if (ctx != null) {

                                // A body Gson cannot parse leaves linkMResponse null; the user
                                // fields are then not updated, but the save and the callback below
                                // still run.
                                Gson gson = new Gson();
                                LinkMResponse linkMResponse = null;
                                try {
                                    linkMResponse = gson.fromJson(response, LinkMResponse.class);
                                } catch (JsonParseException jpe) {
                                    Lg.e("Rest Web Interactor", "Video Request invalid JSON response - " + response);
                                    Fabric.getLogger().e("Video Request Invalid JSON", jpe.toString());
                                }

                                User user = AppCache.getUser(ctx);
                                if (linkMResponse != null) {
                                    // These setters copy the reply fields onto the same user
                                    // object AppCache returned, so later reads in this session see
                                    // the new values.
                                    user.setBonus(linkMResponse.bonus);
                                    user.setTo_win(linkMResponse.to_win);
                                    user.setCurrent_count(linkMResponse.current_count);
                                    user.setWas_in_bonus(linkMResponse.was_in_bonus);

                                    //- Update Video Count and max video limit
                                    user.setDailyVideoLimit(linkMResponse.daily_video_limit);
                                    // Field names differ between the reply and the user:
                                    // bonus_today goes to sb_today and awards_amount to
                                    // award_amount.
                                    user.setSb_today(linkMResponse.bonus_today);

                                    user.setAward_amount(linkMResponse.awards_amount);
                                }

                                if (user != null) {
                                    // The same four save calls as in checkUserStatus, so both
                                    // replies write the counts to the same stored values.
                                    Utility.updateSBAndVideoCount(ctx, user);
                                    Utility.saveUserDailyVideoLimit(ctx, user);
                                    Utility.saveUserBonus(ctx, user);
                                    Utility.saveUserAwardAmount(ctx, user);
                                }

                                ((VideoStatusCallback) ctx).onVideoRequestResponseReceived(RestParser.getParser().parseVideoRequestResponse(response), response);

                            }
                        }
                        // Runs after every delivered response, even an empty body or a null ctx,
                        // but never on the error path.
                        VideoActivity.getInstance().resetFillRateParams();
                    }

                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if (error != null && !error.toString().equals("")) {
                            Lg.e("Rest Web Interactor", "Video Request failure response - " + error);

                            if (ctx != null) {
                                // Same single retry as doVideoStatusCheck: the first
                                // NoConnectionError repeats the call with all arguments and
                                // isManualRetryAttempt true; a second one, or any other error,
                                // reports null with the error text.
                                if (error instanceof NoConnectionError) {
                                    Lg.i("Rest Web Interactor", "Video Status Check - Connection Error Found - Manually Trying again once");
                                    if (!isManualRetryAttempt) {
                                        doVideoRequest(ctx, current_time, admarvelStatus, tremor_status, rhapsodyStatus, true);
                                    } else {
                                        ((VideoStatusCallback) ctx).onVideoRequestResponseReceived(null, error.toString());
                                    }
                                } else {
                                    ((VideoStatusCallback) ctx).onVideoRequestResponseReceived(null, error.toString());
                                }
                            }
                        }
                    }
                }) {

                    @Override
                    protected Map<String, String> getParams() {

                        // The user's id and arr are read from AppCache at send time, so a
                        // logged-in user must already be cached.
                        User user = AppCache.getUser(ctx);
                        int mmid = user.getMmid();
                        String arr = user.getArr();

                        Map<String, String> params = new HashMap<String, String>();
                        params.put("starttime", String.valueOf(current_time));
                        params.put("appid", String.valueOf(25));

                        params.put("appversion", Utility.getAppVersion(ctx));
                        // The three ad status ints are sent as decimal strings; rhapsodyStatus
                        // goes out under the key rhythme.
                        params.put("admarvel", String.valueOf(admarvelStatus));
                        params.put("tremor", String.valueOf(tremor_status));
                        params.put("rhythme", String.valueOf(rhapsodyStatus));
                        params.put("mypointsid", String.valueOf(mmid));
                        params.put("arr", arr);

                        Lg.i("Video Request Params", "Video Request time - " + String.valueOf(current_time) +
                                "APP ID - " + String.valueOf(25));

                        return params;
                    }

                };

        VolleySingleton.getInstance(ctx).addToRequestQueue(stringRequest);
    }

}
