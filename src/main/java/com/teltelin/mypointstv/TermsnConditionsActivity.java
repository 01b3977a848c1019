package com.teltelin.mypointstv;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.teltelin.client.utils.Lg;
import com.teltelin.client.utils.Utility;

public class TermsnConditionsActivity extends Activity {

    public static final String SCHEME = "swagbucktvterms://";

    private ProgressBar mProgressDialog;
    private WebView mWebView;
    private String url;
    /**
     * Both paths are static but are assigned in onCreate, so they hold asset URLs only after the
     * first onCreate.
     */
    private static String PRIVACY_POLICY = "";
    private static String TERMS = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_terms_n_conditions);
        TERMS = "file:///android_asset/terms.html";
        PRIVACY_POLICY = "file:///android_asset/privacy.html";

        Button closeButton = (Button) findViewById(R.id.terms_n_conditions_ButtonClose);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mProgressDialog = (ProgressBar) findViewById(R.id.progressBar1);

        mWebView = (WebView) findViewById(R.id.terms_n_conditions_WebView);

        // First creation expects the intent to carry data. On recreation the data is read only
        // when present; otherwise url stays null and nothing is loaded.
        if (savedInstanceState == null) {
            url = getIntent().getDataString().replace(SCHEME, "http://");
        } else {
            if (getIntent() != null && getIntent().getDataString() != null) {
                url = getIntent().getDataString().replace(SCHEME, "http://");
            }
        }

        Utility.setupWebView(mWebView);

        mWebView.setWebViewClient(new WebViewClient() {
            // Set to PAGE_REDIRECTED by link handling and to PAGE_STARTED by onPageStarted;
            // onPageFinished makes the view visible only in the PAGE_STARTED state.
            private int webViewPreviousState;
            private final int PAGE_STARTED = 0x1;
            private final int PAGE_REDIRECTED = 0x2;

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
                Lg.v("urlNewString", urlNewString);

                webViewPreviousState = PAGE_REDIRECTED;

                // Matches "u/terms" anywhere in the link. The view is hidden and reloaded before
                // the asset loads, and it is shown again once that load starts and finishes.
                if (urlNewString.contains("u/terms")) {
                    view.setVisibility(View.INVISIBLE);
                    view.reload();

                    view.loadUrl(TERMS);

                } else if (urlNewString.contains("u/privacy")) {
                    view.setVisibility(View.INVISIBLE);
                    view.reload();

                    view.loadUrl(PRIVACY_POLICY);

                } else if (urlNewString.startsWith(MailTo.MAILTO_SCHEME)) {
                    // The mailto link's to, subject, body and cc fields feed the chooser intent;
                    // if no activity can handle it, a toast is shown.
                    MailTo mt = MailTo.parse(urlNewString);
                    Intent i;
                    try {
                        i = Utility.createEmailChooserIntent(TermsnConditionsActivity.this, mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();

                        // show toast
                        Utility.showToastMessage(getApplicationContext(), getString(R.string.s_dialog_operation_not_supported), Toast.LENGTH_SHORT);
                    }
                } else {
                    Lg.v("urlNewString", "urlNewString is external " + urlNewString);
                    // Any other link, such as an http page, is handed to an external viewer; if
                    // none exists, a toast is shown.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlNewString));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Utility.showToastMessage(getApplicationContext(), getString(R.string.s_dialog_operation_not_supported), Toast.LENGTH_SHORT);
                    }
                }
                // Returning true means the WebView never follows a link by itself; every link goes
                // through the branches above.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                webViewPreviousState = PAGE_STARTED;
                mProgressDialog.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mProgressDialog.setVisibility(View.GONE);
                // A page that finishes right after an intercepted link, without a new
                // onPageStarted, leaves the view hidden.
                if (webViewPreviousState == PAGE_STARTED) {
                    view.setVisibility(View.VISIBLE);
                }
            }
        });

        // These checks need the full host and path, which are looser than the "u/terms" and
        // "u/privacy" link checks; any other URL leaves the WebView empty.
        if (url != null && url.contains("rewards.example/emp/u/terms")) {
            mWebView.loadUrl(TERMS);
        } else if (url != null && url.contains("rewards.example/emp/u/privacy")) {
            mWebView.loadUrl(PRIVACY_POLICY);
        }
    }
}
