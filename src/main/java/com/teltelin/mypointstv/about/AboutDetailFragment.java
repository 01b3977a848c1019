package com.teltelin.mypointstv.about;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.teltelin.client.utils.Utility;
import com.teltelin.mypointstv.HomeScreen;
import com.teltelin.mypointstv.R;

/**
 * The Class AboutDetailFragment, fragment to load about us content
 */
public class AboutDetailFragment extends Fragment{

    /** Constant which key */
    public static final String WHICH = "which";

    /** The type value for the terms page */
    public int TERMS = 1;

    /** The type value for the privacy policy page */
    public int PRIVACY = 2;

    /** The asset url of the terms page */
    private String TERMS_URL;

    /** The asset url of the privacy policy page */

    private String PRIVACY_POLICY_URL;

    /** The web view to show the html content */
    private WebView mWebView;

    /** The progress dialog. */
    private ProgressBar mProgressDialog;

    /**
     * Instantiates a new about us screen.
     */
    public AboutDetailFragment() {
    }

    /**
     * New instance.
     * 
     * @param calledFromSideMenu
     *            the called from side menu
     * @param type
     *            the page to show
     * @return the about us fragment
     */
    public static AboutDetailFragment newInstance(boolean calledFromSideMenu, final int type) {
        // Only the page type goes into the arguments, which onCreateView reads back and which
        // survive the fragment being recreated.
        final AboutDetailFragment aboutFrag = new AboutDetailFragment();
        final Bundle bundle = new Bundle();
        bundle.putInt(WHICH, type);
        aboutFrag.setArguments(bundle);
        return aboutFrag;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_about_detail, null);
        mWebView = (WebView) rootView.findViewById(R.id.terms_n_conditions_WebView);
        this.mProgressDialog = (ProgressBar) rootView.findViewById(R.id.progressBar1);
        Utility.setupWebView(mWebView);
        this.setupWebViewClient();
        final int type = getArguments().getInt(WHICH);

        // The host activity must be HomeScreen; it receives the page title and this layout id as
        // the fragment id.
        String title = "";
        TERMS_URL = "file:///android_asset/terms.html";
        PRIVACY_POLICY_URL = "file:///android_asset/privacy.html";
        // Type 1 loads the terms asset and type 2 the privacy asset; any other value leaves the
        // web view blank and the title empty.
        if (type == 1) {
            title = getString(R.string.label_termsofuse);
            this.mWebView.loadUrl(TERMS_URL);
        } else if (type == 2) {
            title = getString(R.string.label_privacypolicy);
            this.mWebView.loadUrl(PRIVACY_POLICY_URL);
        }
        ((HomeScreen) getActivity()).updateActionBar(title, false);
        ((HomeScreen) getActivity()).onFragmentLoadComplete(getFragmentId());
        return rootView;
    }

    /**
     * Sets up the web view client, handles url loading and page progress.
     */
    private final void setupWebViewClient() {

        // The state field links the callbacks: a tapped link marks the page redirected, and the
        // spinner hides only after a fresh load has both started and finished.
        this.mWebView.setWebViewClient(new WebViewClient() {

            private final int PAGE_STARTED = 1;
            private final int PAGE_REDIRECTED = 2;
            private int webViewPreviousState;

            /**
             * On page started.
             * 
             * @param view
             *            the view
             * @param url
             *            the url
             * @param facIcon
             *            the favicon
             */
            @Override
            public void onPageStarted(WebView view, String url, Bitmap facIcon) {
                super.onPageStarted(view, url, facIcon);
                webViewPreviousState = PAGE_STARTED;
                mProgressDialog.setVisibility(View.VISIBLE);
            }

            /**
             * On page finished, make the webview visible with content once it
             * gets 100% loaded.
             * 
             * @param view
             *            the view
             * @param url
             *            the url
             */
            @Override
            public void onPageFinished(WebView view, String url) {
                // After a tapped link the state stays PAGE_REDIRECTED until onPageStarted of the
                // replacement load resets it, so a finish from the abandoned page does not reveal
                // the hidden view.
                if (webViewPreviousState == PAGE_STARTED) {
                    view.setVisibility(View.VISIBLE);
                    mProgressDialog.setVisibility(View.GONE);
                }

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
                Log.e("urlNewString", urlNewString);
                webViewPreviousState = PAGE_REDIRECTED;
                // Matching is by substring anywhere in the URL and "terms" is tested first, so a
                // URL holding both words opens the terms page.
                if (urlNewString.contains("terms")) {
                    // Kept invisible until onPageFinished of the new page, so the old content does
                    // not show while it loads.
                    view.setVisibility(View.INVISIBLE);
                    view.reload();
                    view.loadUrl(TERMS_URL);
                    final String titleTerm = getString(R.string.label_termsofuse);
                    ((HomeScreen) getActivity()).updateActionBar(titleTerm, true);
                } else if (urlNewString.contains("privacy")) {
                    view.setVisibility(View.INVISIBLE);
                    view.reload();
                    view.loadUrl(PRIVACY_POLICY_URL);
                    final String titlePrivate = getString(R.string.label_privacypolicy);
                    ((HomeScreen) getActivity()).updateActionBar(titlePrivate, true);
                } else if(urlNewString.startsWith("mailto:")) {
                    MailTo mt = MailTo.parse(urlNewString);
                    // With no app able to take the chooser intent, startActivity throws and a
                    // toast is shown instead.
                    try {
                        Intent i = Utility.createEmailChooserIntent(
                                getActivity(),
                                mt.getTo(),
                                mt.getSubject(),
                                mt.getBody(),
                                mt.getCc());
                        startActivity(i);
                    }catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        Utility.showToastMessage(getActivity().getApplicationContext(), getString(R.string.OPERATION_NOT_SUPPORTED), Toast.LENGTH_SHORT);
                    }
                } else {
                    // Any other link also opens inside this web view, not in an external browser.
                    view.setVisibility(View.INVISIBLE);
                    view.reload();
                    view.loadUrl(urlNewString);
                }
                // Returning true stops the WebView from loading the tapped URL on its own, since
                // every branch above has already dealt with it.
                return true;
            }

        });

    }

    /**
     * The layout id doubles as the id reported to HomeScreen.onFragmentLoadComplete.
     */
    public static int getFragmentId() {
        return R.layout.fragment_about_detail;
    }
}
