/*
 * A WebView that builds its own layout tree and can swap itself out for a full-screen custom view,
 * such as HTML5 video. The constructor nests the web view inside container, which sits in wrapper
 * above the hidden videoContainer, all inside rootLayout, so callers attach rootLayout rather than
 * the web view. showCustomView and hideCustomView share customView and customViewCallback as the
 * record of whether a custom view is showing, and PlayerView's WebChromeClient forwards its show
 * and hide callbacks to them.
 */
package com.brameno.ad.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public final class FullscreenWebView extends WebView {

    private static final RelativeLayout.LayoutParams FILL_PARAMS = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
    );

    /**
     * Shared by every instance; each constructor call sets its gravity to center again before
     * using it.
     */
    private static FrameLayout.LayoutParams fillFrame = new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

    RelativeLayout rootLayout;
    private RelativeLayout container;
    private RelativeLayout wrapper;
    private FrameLayout videoContainer;

    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;

    public FullscreenWebView(final Context mContext) {
        super(mContext);
        rootLayout = new RelativeLayout(mContext);
        wrapper = new RelativeLayout(mContext);
        container = new RelativeLayout(mContext);
        container.setLayoutParams(FILL_PARAMS);

        videoContainer = new FrameLayout(mContext);
        fillFrame.gravity = Gravity.CENTER;
        videoContainer.setLayoutParams(fillFrame);
        videoContainer.setBackgroundColor(Color.BLACK);
        videoContainer.setVisibility(View.GONE);

        // videoContainer is added first, so container and the web view draw above it, and both
        // fill wrapper.
        wrapper.addView(videoContainer);
        wrapper.addView(container);

        rootLayout.addView(wrapper, FILL_PARAMS);
        container.addView(FullscreenWebView.this);
    }

    public void showCustomView(final View view, final WebChromeClient.CustomViewCallback customViewCallback) {
        // Only one custom view is shown at a time, so a second request is refused by reporting it
        // hidden at once through the caller's own callback.
        if (this.customView != null) {
            customViewCallback.onCustomViewHidden();
        } else {
            videoContainer.addView(view);
            this.customView = view;
            this.customViewCallback = customViewCallback;
            videoContainer.setVisibility(View.VISIBLE);
            // With the web view gone, the black video container becomes the visible content of
            // wrapper.
            FullscreenWebView.this.setVisibility(View.GONE);
        }
    }

    public void hideCustomView() {
        if (this.customView == null) {
            return;
        }

        customView.setVisibility(View.GONE);
        videoContainer.removeView(this.customView);
        this.customView = null;
        videoContainer.setVisibility(View.GONE);
        // The WebView is told the custom view is hidden only after it has been detached, and then
        // the web view is shown again.
        this.customViewCallback.onCustomViewHidden();
        FullscreenWebView.this.setVisibility(View.VISIBLE);
    }
}
