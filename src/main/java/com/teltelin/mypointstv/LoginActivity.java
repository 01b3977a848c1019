/*
 * Login screen that collects an email and password, checks them on the device and hands them to
 * MRestWebInteractor.link along with the progress wheel view. A login can start from the Login
 * button or from the keyboard's Go action on the password field. Both paths run validateFields and
 * a connectivity check before logIn, but only the button path starts the wheel. validateFields and
 * showProgressWheel share the wheel view, and a failed check stops the wheel and shows a single
 * dialog. Sign Up and Back both close the screen with RESULT_CANCELED and no exit animation.
 */
package com.teltelin.mypointstv;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltelin.client.rest.MRestWebInteractor;
import com.teltelin.client.utils.AppUtils;
import com.teltelin.client.utils.Connectivity;
import com.teltelin.client.utils.DialogUtils;
import com.teltelin.client.utils.Utility;

import java.lang.ref.WeakReference;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText mEditUsername, mEditPassword;

    private Resources mRes;

    /**
     * Weak reference to this activity, used as the context for the validation dialogs.
     */
    private WeakReference<Activity> mWeakContext;

    private ImageView mImgProgressWheel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.login_screen);

        mRes = getResources();

        mWeakContext = new WeakReference<Activity>(this);

        final Button btnLogin = (Button) findViewById(R.id.login_screen_ButonLogin);
        btnLogin.setOnClickListener(this);

        final Button btnSignUp = (Button) findViewById(R.id.llogin_screen_ButonSignUp);
        btnSignUp.setOnClickListener(this);

        mEditUsername = (EditText) findViewById(R.id.login_screen_editTextEmail);

        mEditPassword = (EditText) findViewById(R.id.login_screen_editTextPassword);
        // Wheel view that is shown while a login runs and is also handed to
        // MRestWebInteractor.link by logIn.
        mImgProgressWheel = (ImageView) findViewById(R.id.turnImage);

        mEditPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Go action starts a login. On this path the fields are validated before
                // connectivity is checked, so an offline user with bad input sees the field dialog
                // first.
                if(actionId == EditorInfo.IME_ACTION_GO) {

                    if (validateFields()) {
                        if (!Connectivity.isConnected(LoginActivity.this)) {
                            DialogUtils.showMessage(LoginActivity.this, DialogUtils.MESSAGE.NO_INTERNET_CONNECTION);
                        }
                        else {
                            logIn();
                        }
                    }
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });

        TextView textViewDisclaimer = (TextView) findViewById(R.id.register_screen_textViewTermsMessage);
        // The disclaimer is HTML: fromHtml renders its markup, and LinkMovementMethod makes its
        // links tappable, tinted light orange.
        String disclaimer = AppUtils.getDisclaimer(getApplicationContext());
        textViewDisclaimer.setText(Html.fromHtml(disclaimer));

        textViewDisclaimer.setLinkTextColor(getResources().getColor(R.color.c_orange_light));
        textViewDisclaimer.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_screen_ButonLogin:
                // On the button path connectivity is checked first, and the wheel starts only
                // after every field passes.
                if (!Connectivity.isConnected(this)) {
                    DialogUtils.showMessage(this, DialogUtils.MESSAGE.NO_INTERNET_CONNECTION);
                }
                else {
                    if (validateFields()) {
                        showProgressWheel(true);
                        logIn();
                    }
                }
                break;

            case R.id.llogin_screen_ButonSignUp:
                // Sign Up closes this screen as cancelled and with no exit animation, the same as
                // Back.
                setResult(RESULT_CANCELED);
                finish();
                overridePendingTransition(0, 0);
                break;        
        }
    }


    private void logIn() {
        // Both values are trimmed before they are sent, while validateFields checks the untrimmed
        // text. The wheel view is passed along with the credentials.
        MRestWebInteractor.link(this,
                mEditUsername.getText().toString().trim(),
                mEditPassword.getText().toString().trim(),
                mImgProgressWheel,
                true);
    }

    /**
     * Checks if all fields are valid
     *
     * @return : boolean Valid or not
     */
    private boolean validateFields() {
        // Checks run in a fixed order: empty email, then malformed email, then empty password.
        // Only the first failure is reported, with the wheel stopped and one dialog shown. For
        // example, an email "abc" with an empty password produces only the invalid-email dialog.
        boolean ret = true;

        final String emailInput = mEditUsername.getText().toString();

        // validate email address if not filled in
        if (Utility.isTextFieldEmpty(mEditUsername)) {
            showProgressWheel(false);
            DialogUtils.showSimpleDialog(mWeakContext.get(),
                    mRes.getString(R.string.s_dialog_prompt_email_empty));
            ret = false;
        } else if (!Utility.isEmailValid(emailInput)) {
            showProgressWheel(false);

            DialogUtils.showSimpleDialog(mWeakContext.get(),
                    mRes.getString(R.string.s_dialog_prompt_invalid_email));
            ret = false;
        }

        // validate password if not filled in
        else if (Utility.isTextFieldEmpty(mEditPassword)) {
            showProgressWheel(false);

            DialogUtils.showSimpleDialog(mWeakContext.get(),
                    mRes.getString(R.string.s_dialog_prompt_passwd_empty));
            ret = false;
        }

        return ret;
    }


    @Override
    public void onBackPressed() {
        // While not already finishing, Back finishes as cancelled with no animation. The default
        // handling runs only once finishing is under way.
        if (!isFinishing()) {
            setResult(RESULT_CANCELED);
            finish();
            overridePendingTransition(0, 0);
        }
        else {
            super.onBackPressed();
        }
    }

    /**
     * Shows or hides the progress wheel
     * @param show : boolean to trigger if progress wheel is to be shown
     */
    private void showProgressWheel(boolean show) {
        // The isShown checks mean a second show does not restart the rotation and hiding an
        // already hidden wheel does nothing. The null check covers a layout that has no wheel
        // view.
        if (mImgProgressWheel != null) {
            if (show) {
                if (!mImgProgressWheel.isShown()) {
                    mImgProgressWheel.setVisibility(View.VISIBLE);
                    final Animation rotate = AnimationUtils.loadAnimation(this, R.anim.rotate_indefinitely);
                    mImgProgressWheel.startAnimation(rotate);
                }
            }
            else {
                if (mImgProgressWheel.isShown()) {
                    mImgProgressWheel.clearAnimation();
                    mImgProgressWheel.setVisibility(View.GONE);
                }
            }
        }
    }
}
