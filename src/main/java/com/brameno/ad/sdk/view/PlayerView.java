/*
 * A full-size in-app browser view: a FullscreenWebView above a bottom toolbar holding back and
 * forward arrows, a loading spinner and a Close button. The constructor hands all setup to
 * runOnUi, so webView and the buttons exist only after that runnable has run, and never if the
 * context is not an Activity. LoadingWebViewClient shows the spinner while a page loads and, when
 * it finishes, enables the arrows from the web view's history. The click listeners act on webView,
 * and destroyWebView tears down the whole hierarchy.
 */
package com.brameno.ad.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * Player view responsible for all View controls.
 */
public final class PlayerView extends FrameLayout {
    /**
     * Public so the click listeners and LandingPageLoader can drive it; it is null before the UI
     * setup runs and after destroyWebView.
     */
    public FullscreenWebView webView = null;
    /**
     * Back and forward are ArrowButtons that start disabled and are enabled again by
     * LoadingWebViewClient after each finished load.
     */
    protected Button backButton;
    protected Button forwardButton;
    /**
     * Indeterminate spinner that is INVISIBLE when idle, so it keeps its space in the toolbar
     * layout.
     */
    protected ProgressBar loadingBar;
    /**
     * Context instance.
     */
    private Context context = null;
    /**
     * RelativeLayout that has toolbar buttons to navigate on the page.
     */
    private RelativeLayout controls = null;


    /**
     * Constructs with Context and sets up all the controls in the controls.
     *
     * @param mContext context instance.
     */
    public PlayerView(final Context mContext) {
        super(mContext);
        this.context = mContext;
        setBackgroundColor(Color.WHITE);
        // Views must be built and attached on the main thread; Activity.runOnUiThread runs the
        // setup at once when already on that thread and otherwise posts it.
        runOnUi(new Runnable() {
            @Override
            public void run() {
                webView = new FullscreenWebView(context);

                webView.setWebViewClient(new LoadingWebViewClient());
                // Full-screen requests from page content, such as HTML5 video, are routed to the
                // FullscreenWebView's own swap between video container and web view.
                webView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onShowCustomView(View view, CustomViewCallback callback) {
                        webView.showCustomView(view, callback);
                    }

                    @Override
                    public void onHideCustomView() {
                        webView.hideCustomView();
                    }
                });
                webView.setHorizontalScrollBarEnabled(false);
                webView.setVerticalScrollBarEnabled(true);
                webView.getSettings().setNeedInitialFocus(false);
                webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString());
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setSupportMultipleWindows(false);
                // setMediaPlaybackRequiresUserGesture exists only from API 17, so older devices
                // skip it; with it off, page media can start playing without a tap.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
                }
                // Toolbar items are 50 dp: at density 2.0 this gives 100 px, and without resources
                // the value stays at 50 px.
                int toolBarItemSize = 50;
                if (PlayerView.this.getResources() != null) {
                    toolBarItemSize = (int) (50 * PlayerView.this
                            .getResources().getDisplayMetrics().density);
                }
                ShapeDrawable border = new ShapeDrawable(new RectShape());
                border.getPaint().setColor(0xFF2D3034);
                ShapeDrawable background = new ShapeDrawable(new RectShape());
                background.getPaint().setColor(0xFFD8DEE6);
                GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xFF33333C, 0xFF585757, 0xFF747373});
                controls = new RelativeLayout(context);
                RelativeLayout.LayoutParams controlsParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                controlsParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                controls.setLayoutParams(controlsParams);
                controls.setMinimumHeight(toolBarItemSize);
                // Layer 1 is inset 1 px from the top and layer 2 by 2 px, so a 1 px row of the
                // border and a 1 px row of the background show as top lines above the gradient.
                LayerDrawable layers = new LayerDrawable(new Drawable[]{border, background, gradient});
                layers.setLayerInset(1, 0, 1, 0, 0);
                layers.setLayerInset(2, 0, 2, 0, 0);
                controls.setBackground(layers);
                //back button
                backButton = new ArrowButton(context, true);
                // Id 100 lets the forward button place itself to the right of back through its
                // RIGHT_OF rule.
                backButton.setId(100);
                RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(
                        toolBarItemSize, toolBarItemSize);
                backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                backParams.addRule(RelativeLayout.CENTER_VERTICAL);
                backParams.leftMargin = 20;
                backParams.rightMargin = 20;
                backButton.setLayoutParams(backParams);
                controls.addView(backButton);
                backButton.setOnClickListener(new BackClickListener(PlayerView.this));

                //forward button
                forwardButton = new ArrowButton(context, false);
                RelativeLayout.LayoutParams forwardParams = new RelativeLayout.LayoutParams(
                        toolBarItemSize, toolBarItemSize);
                forwardParams.addRule(RelativeLayout.RIGHT_OF, 100);
                forwardParams.addRule(RelativeLayout.CENTER_VERTICAL);
                forwardParams.leftMargin = 20;
                forwardParams.rightMargin = 20;
                forwardButton.setLayoutParams(forwardParams);
                controls.addView(forwardButton);
                forwardButton.setOnClickListener(new ForwardClickListener(PlayerView.this));
                // Both arrows start disabled because nothing has loaded yet; onPageFinished sets
                // them from canGoBack and canGoForward.
                backButton.setEnabled(false);
                forwardButton.setEnabled(false);


                Button button = new Button(PlayerView.this.context);
                // Id 101 is what the spinner's LEFT_OF rule refers to, so the spinner sits just
                // left of Close.
                button.setId(101);
                // Close is right-aligned and 10 px shorter than a toolbar item, e.g. 90 px when
                // items are 100 px.
                RelativeLayout.LayoutParams buttonParamsLeft = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        toolBarItemSize - 10
                );
                buttonParamsLeft.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                buttonParamsLeft.addRule(RelativeLayout.CENTER_VERTICAL);
                button.setLayoutParams(buttonParamsLeft);
                button.setText("Close");
                controls.addView(button);
                // CloseClickListener destroys the web view and then calls the hosting activity's
                // onBackPressed.
                button.setOnClickListener(new CloseClickListener(PlayerView.this));


                loadingBar = new ProgressBar(context);
                loadingBar.setIndeterminate(true);
                // The spinner is two-thirds of a toolbar item: 100 / 1.5 is truncated to 66 px.
                RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
                        (int) (toolBarItemSize / 1.5), (int) (toolBarItemSize / 1.5));
                progressParams.addRule(RelativeLayout.LEFT_OF, 101);

                progressParams.addRule(RelativeLayout.CENTER_VERTICAL);
                progressParams.leftMargin = 20;
                progressParams.rightMargin = 20;
                loadingBar.setLayoutParams(progressParams);
                controls.addView(loadingBar);

                loadingBar.setVisibility(View.INVISIBLE);

                // Id 5030 is the id the web view's ABOVE rule refers to.
                controls.setId(5030);
                RelativeLayout rl = new RelativeLayout(context);
                rl.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT)
                );
                // rl is the only direct child of this FrameLayout and holds both the toolbar and
                // the web view tree; destroyWebView removes it with removeAllViews.
                PlayerView.this.addView(rl);
                rl.addView(controls);
                //initialize ui with appropriate params
                RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT
                        - controls.getHeight());
                // Aligning to the top and sitting above the toolbar makes the web content fill the
                // space between them.
                webViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                webViewParams.addRule(RelativeLayout.ABOVE, controls.getId());
                webView.setLayoutParams(webViewParams);
                // The same params go on rootLayout because rootLayout, not the web view, is the
                // child added to rl.
                webView.rootLayout.setLayoutParams(webViewParams);
                rl.addView(webView.rootLayout);

                rl.setBackgroundColor(Color.WHITE);
            }
        });
    }

    /**
     * Runs the runnable on UI thread.
     *
     * @param runnable to be executed.
     */
    public void runOnUi(final Runnable runnable) {
        // With any non-Activity context the runnable is dropped, leaving webView, the buttons and
        // the toolbar unbuilt.
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).runOnUiThread(runnable);
        }
    }

    /**
     * Destroys the webview.
     */
    public void destroyWebView() {
        // A second call finds webView null and does nothing.
        if (webView != null) {
            // The views are removed first so the WebView is detached from the window before
            // destroy, and webView is nulled so later calls skip.
            removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Button that draws a triangle arrow instead of text, white when enabled and gray when
     * disabled.
     */
    static final class ArrowButton extends Button {

        private final ShapeDrawable arrow;

        public ArrowButton(Context context, boolean reverse) {
            super(context);
            Path arrowPath = new Path();

            // The path lies in a 10 by 10 unit box and points right: (0,0) to (10,5) to (0,10) and
            // back to the start.
            arrowPath.moveTo(0, 0);
            arrowPath.lineTo(10, 5);
            arrowPath.lineTo(0, 10);
            arrowPath.lineTo(0, 0);

            if (reverse) {
                // Scaling x by -1 and then shifting by 10 maps (10,5) to (0,5) and (0,0) to
                // (10,0), so the arrow points left and stays inside the same box.
                Matrix flipMatrix = new Matrix();
                flipMatrix.setScale(-1, 1);
                flipMatrix.postTranslate(10, 0);
                arrowPath.transform(flipMatrix);
            }

            // With a 10 by 10 standard size, the PathShape scales the path to whatever bounds the
            // drawable is given.
            arrow = new ShapeDrawable(new PathShape(arrowPath, 10, 10));
            arrow.getPaint().setColor(Color.WHITE);
            setBackgroundColor(Color.TRANSPARENT);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            // The arrow fills the middle third: a 150 px square button gets bounds from 50 to 100
            // on each axis.
            this.arrow.setBounds(getWidth() / 3, getHeight() / 3, getWidth() * 2 / 3, getHeight() * 2 / 3);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // super.onDraw is not called, so only the arrow is painted, and its color is chosen on
            // each draw so an enabled change shows on the next redraw.
            if (isEnabled()) {
                arrow.getPaint().setColor(Color.WHITE);
            } else {
                arrow.getPaint().setColor(Color.GRAY);
            }

            arrow.draw(canvas);
        }
    }

    final class LoadingWebViewClient extends WebViewClient {
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Shows the spinner whenever a page load starts.
            loadingBar.setVisibility(View.VISIBLE);
        }

        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load every link itself instead of handing it to
            // another app.
            return false;
        }

        public void onPageFinished(final WebView view, final String url) {
            super.onPageFinished(view, url);

            // History is read after each finished load, so the arrows match the page now shown.
            backButton.setEnabled(view.canGoBack());
            forwardButton.setEnabled(view.canGoForward());

            loadingBar.setVisibility(View.INVISIBLE);
        }

        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

}
