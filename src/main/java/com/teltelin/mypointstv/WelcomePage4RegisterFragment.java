/*
 * Runs the sign-up page of the welcome flow. It inflates register_screen and wires the sign-up
 * button and the confirm field's keyboard Done action to validateFields, which runs ordered checks
 * and stops at the first failure with one dialog. Only when every check passes does doSignUp pass
 * the trimmed email and password, with the progress image, to MRestWebInteractor.signUp. The login
 * button opens LoginActivity for a result, and an OK result finishes the host activity. A static
 * instance, set by newInstance, lets the hosting activity reach the fragment to hide the keyboard,
 * and focus listeners show or hide the hint rows under the email and password fields.
 */
package com.teltelin.mypointstv;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.AlignmentSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.teltelin.client.rest.MRestWebInteractor;
import com.teltelin.client.utils.AppUtils;
import com.teltelin.client.utils.Connectivity;
import com.teltelin.client.utils.DialogUtils;
import com.teltelin.client.utils.Lg;
import com.teltelin.client.utils.Utility;

import java.lang.ref.WeakReference;

/**
 * Welcome Page 4 - Signup fragment implementation.
 */
public class WelcomePage4RegisterFragment extends Fragment implements View.OnClickListener {

    /**
     * Log tag, used when a result arrives in onActivityResult.
     */
    private static final String TAG = "WelcomePagerRegisterFragment";
    private static final String KEY_CONTENT = "WelcomePageFragment:Content";
    /**
     * Request code for the LoginActivity launch from the login button; WelcomeScreenPagerActivity
     * uses the same value, 222, as a literal when it starts LoginActivity itself.
     */
    public static final int LOGGED_IN_INTENT_CODE = 222;
    private ScrollView mScrollView;
    /**
     * Holds the fragment most recently built by newInstance; nothing in this class clears it, so
     * callers check isAdded() before using it.
     */
    private static WelcomePage4RegisterFragment instance = null;

    /**
     * Field to enter the e-mail address.
     */
    private EditText mEditEmail;
    /**
     * Text view to enter the password.
     */
    private EditText mEditPass;
    /**
     * Text view to enter the confirm password.
     */
    private EditText mEditConfirmPass;
    /**
     * Image view shown as progress indicator while signing up.
     */
    private ImageView mImgProgressWheel;
    /**
     * Set in onCreateView and read by validateFields to load dialog strings, so validation needs
     * the view to have been created first.
     */
    private Resources mRes;
    /**
     * rEmailHint and rPassHint hold the hint texts loaded in focusListeners; lHint holds the
     * single-newline first line of each hint row.
     */
    public String rEmailHint;
    public String rPassHint;
    public String lHint;
    /**
     * Weak reference to the host activity; validateFields passes get() to its dialogs, which
     * yields null once the activity has been collected.
     */
    private WeakReference<Activity> mWeakContext;

    /**
     * Use this instead of the constructor so getInstance() can find the fragment from the pager
     * activity.
     */
    public static WelcomePage4RegisterFragment newInstance() {
        WelcomePage4RegisterFragment lFragment = new WelcomePage4RegisterFragment();
        instance = lFragment;
        return lFragment;
    }

    public static WelcomePage4RegisterFragment getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT)) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with a null parent, so layout parameters from the container are not applied;
        // the returned view is attached by the fragment framework.
        View rootView = inflater.inflate(R.layout.register_screen, null);
        mRes = getResources();
        // mRes and mWeakContext must be set before initViews, because the listeners installed
        // there can reach validateFields.
        mWeakContext = new WeakReference<Activity>(getActivity());
        initViews(rootView);
        return rootView;
    }

    /**
     * Uses the decor view's window token, so the keyboard closes whichever field has focus; it
     * needs an attached activity because getActivity() is dereferenced directly.
     */
    public void hideSoftKeypad() {
        InputMethodManager lInputMethodManager = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        lInputMethodManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
    }

    private void initViews(View pView) {

        Button lLoginScreenButton = (Button) pView.findViewById(R.id.register_screen_ButtunLogin);
        lLoginScreenButton.setOnClickListener(this);

        Button lSignUp = (Button) pView.findViewById(R.id.register_screen_ButtunSignUp);
        lSignUp.setOnClickListener(this);

        mEditEmail = (EditText) pView.findViewById(R.id.register_screen_editTextEmail);
        mEditPass = (EditText) pView.findViewById(R.id.register_screen_editTextPassword);
        mEditConfirmPass = (EditText) pView.findViewById(R.id.register_screen_editTextConfirmPassword);

        mImgProgressWheel = (ImageView) pView.findViewById(R.id.turnImage);
        // Must run after mEditEmail and mEditPass are assigned, since focusListeners installs
        // focus listeners on both.
        focusListeners(pView);
        mScrollView = (ScrollView) pView.findViewById(R.id.parent_scrollview);

        // Lets the keyboard's Done key on the last field run the same validate-then-submit path as
        // the sign-up button.
        mEditConfirmPass.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (validateFields()) {
                        if (!(Connectivity.isConnected(getActivity()))) {
                            DialogUtils.showMessage(getActivity(), DialogUtils.MESSAGE.NO_INTERNET_CONNECTION);
                        } else {
                            doSignUp();
                        }
                    }
                }
                // Returning false leaves the action unconsumed, so the editor's default Done
                // handling still runs after the sign-up attempt.
                return handled;
            }
        });

        TextView textViewDisclaimer = (TextView) pView.findViewById(R.id.register_screen_textViewTermsMessage);
        // The disclaimer is HTML; the link movement method makes its links clickable, and they are
        // drawn in the light orange colour.
        String disclaimer = AppUtils.getDisclaimer(getActivity());
        textViewDisclaimer.setText(Html.fromHtml(disclaimer));
        textViewDisclaimer.setLinkTextColor(getResources().getColor(R.color.c_orange_light));
        textViewDisclaimer.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onResume() {
        // Returns the form to the top each time the fragment resumes, for example after coming
        // back from LoginActivity.
        if (mScrollView != null) {
            mScrollView.scrollTo(0, 0);
        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.register_screen_ButtunSignUp:
                if (validateFields()) {
                    doSignUp();
                }
                break;

            case R.id.register_screen_ButtunLogin:
                // The fragment starts LoginActivity itself, so the result is delivered to this
                // fragment's onActivityResult; the host check and isAdded() keep getActivity()
                // non-null here.
                if (getActivity() instanceof WelcomeScreenPagerActivity && isAdded()) {
                    final Intent in_loginscreen = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(in_loginscreen, LOGGED_IN_INTENT_CODE);
                    // Passing 0 and 0 switches to the login screen with no transition animation.
                    getActivity().overridePendingTransition(0, 0);
                }
                break;

            default:
                break;

        }
    }

    /**
     * Checks in a fixed order and reports only the first failure. For example, a valid email, a
     * password that passes isPasswordPattern and an empty confirm field reach the sixth branch,
     * show the unconfirmed-password prompt and return false.
     */
    private boolean validateFields() {
        boolean lFlag = true;
        if (!(Connectivity.isConnected(getActivity()))) {
            DialogUtils.showMessage(getActivity(), DialogUtils.MESSAGE.NO_INTERNET_CONNECTION);
            lFlag = false;
        } else if (Utility.isTextFieldEmpty(mEditEmail)) {
            DialogUtils.showSimpleDialog(mWeakContext.get(), mRes.getString(R.string.s_dialog_prompt_email_empty));
            lFlag = false;
        } else if (!Utility.isEmailValid(mEditEmail.getText().toString())) {
            DialogUtils.showSimpleDialog(mWeakContext.get(), mRes.getString(R.string.s_dialog_prompt_invalid_signup_email));
            lFlag = false;
        } else if (Utility.isTextFieldEmpty(mEditPass)) {
            DialogUtils.showSimpleDialog(mWeakContext.get(), mRes.getString(R.string.s_dialog_prompt_passwd_empty));
            lFlag = false;
        } else if (!(Utility.isPasswordPattern((mEditPass.getText().toString())))) {
            DialogUtils.showSimpleDialog(mWeakContext.get(), mRes.getString(R.string.s_dialog_prompt_password_lessthan_6));
            lFlag = false;
        } else if (Utility.isTextFieldEmpty(mEditConfirmPass)) {
            DialogUtils.showSimpleDialog(mWeakContext.get(), mRes.getString(R.string.s_dialog_prompt_passwd_unconfirmed));
            lFlag = false;
        } else if (!Utility.isMatch(mEditPass, mEditConfirmPass)) {
            DialogUtils.showSimpleDialog(mWeakContext.get(), mRes.getString(R.string.s_dialog_prompt_passwd_match));
            lFlag = false;
        }
        return lFlag;
    }

    private void doSignUp() {
        // Both values are trimmed before sending, while validateFields checked the untrimmed text;
        // the progress image is handed over for the request to drive.
        MRestWebInteractor.signUp(getActivity(), mEditEmail.getText().toString().trim(), mEditPass.getText().toString().trim(), mImgProgressWheel);
    }


    @Override
    public void onActivityResult(int pRequestCode, int pResultCode, Intent pIntentData) {
        Lg.i(TAG, "inside on activity result");
        super.onActivityResult(pRequestCode, pResultCode, pIntentData);
        // Finishes the host only for the login request code with RESULT_OK, and only while the
        // fragment is attached and the activity is not already finishing.
        if (pRequestCode == LOGGED_IN_INTENT_CODE && pResultCode == Activity.RESULT_OK && getActivity() != null && !getActivity().isFinishing())
            getActivity().finish();
    }


    /**
     * Builds two hint rows, each a normally aligned blank first line followed by the hint text
     * aligned to the opposite edge, and ties each row's visibility to its field's focus.
     */
    private void focusListeners(View pView) {
        // A single newline gives the rows an empty first line, with the real hint on the second.
        lHint = "\n";
        SpannableString lHintLeft = new SpannableString(lHint);

        lHintLeft.setSpan(
                new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 0, lHint.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        final TextView emailHintFormat = (TextView) pView.findViewById(R.id.emailHintFormat);
        rEmailHint = getString(R.string.s_register_screen_emailHintFormat);
        final TextView passwordHintFormat = (TextView) pView.findViewById(R.id.passwordHintFormat);
        rPassHint = getString(R.string.s_register_screen_passwordHintFormat);

        passwordHintFormat.setText(lHintLeft);
        SpannableString lPassHintRight = new SpannableString(rPassHint);
        lPassHintRight.setSpan(
                new AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE), 0,
                rPassHint.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        passwordHintFormat.append(lPassHintRight);


        mEditPass.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Hides the row while the field is focused; on focus loss it comes back only if
                // the field is still empty, and the field's own hint is reset at the same time.
                if (hasFocus) {
                    passwordHintFormat.setVisibility(View.GONE);
                } else {
                    if (mEditPass.getText().toString().length() <= 0) {
                        passwordHintFormat.setVisibility(View.VISIBLE);
                        mEditPass.setHint(getString(R.string.s_register_screen_PasswdHint));
                    }
                }
            }
        });


        emailHintFormat.setText(lHintLeft);
        SpannableString lEmailHintRight = new SpannableString(rEmailHint);
        lEmailHintRight.setSpan(
                new AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE), 0,
                rEmailHint.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        emailHintFormat.append(lEmailHintRight);

        mEditEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    emailHintFormat.setVisibility(View.GONE);
                } else {
                    if (mEditEmail.getText().toString().length() <= 0) {
                        emailHintFormat.setVisibility(View.VISIBLE);
                        mEditEmail.setHint(getString(R.string.s_register_screen_emailHint));
                    }
                }
            }
        });

    }


}
