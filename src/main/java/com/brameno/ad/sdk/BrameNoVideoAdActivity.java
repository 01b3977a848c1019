/*
 * Shows a full-screen ad in one of two modes chosen by the intent's activityType extra. Mode 1
 * plays a video ad view handed over through an IPC key. Mode 2 loads a landing page into a new
 * PlayerView and reports visibility to a VisibilityListener handed over the same way. onCreate
 * builds a black RelativeLayout, adds the chosen view, may animate it in, then starts playback or
 * the page load. Back, pause and resume are routed by whichever of rhythmAd or adCloseHandler was
 * set, and every close path ends in finish().
 */
package com.brameno.ad.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.brameno.ad.sdk.settings.AppSettings;
import com.brameno.ad.sdk.util.IpcKeyUtil;
import com.brameno.ad.sdk.util.Logger;
import com.brameno.ad.sdk.view.ActivityCloseListener;
import com.brameno.ad.sdk.view.AnimationPresets;
import com.brameno.ad.sdk.view.LandingPageLoader;
import com.brameno.ad.sdk.view.PlayerView;
import com.brameno.ad.sdk.view.VisibilityListener;

public class BrameNoVideoAdActivity extends Activity implements ActivityCloseListener {

	protected int showAnimType = AnimationPresets.Type.SHOW;

	protected int hideAnimType = AnimationPresets.Type.HIDE;

	/**
	 * Set only in mode 1; when non-null it selects the video branch in back, pause and resume
	 * handling.
	 */
	private BrameNoVideoAd rhythmAd;

	private View currentView = null;

	protected int animDurationMSec = 500;

	RelativeLayout contentLayout;

	private PlayerView webAdView = null;

	private VisibilityListener adCloseHandler = null;

	/**
	 * Stays false through the first onResume that follows onCreate, so only later resumes restart
	 * playback or finish the landing page.
	 */
	private boolean resumed = false;

	/**
	 * Read from the intent with a default of -1; any value other than 1 or 2 leaves the layout
	 * empty and black.
	 */
	int activityType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		contentLayout = new RelativeLayout(this);
		activityType = getIntent().getIntExtra("activityType", -1);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		contentLayout.setLayoutParams(params);
		contentLayout.setBackgroundColor(Color.BLACK);

		// stays null when the landing page was started without its close handler
		View contentView = this.contentLayout;

		// Its Rhythm
		if (activityType == 1) {
			// Only the first stored object is used; an empty or missing array leaves currentView
			// null, so nothing is added or played.
			Object[] parameters = IpcKeyUtil.getObjects(getIntent().getStringExtra("ipckey"));
			if (parameters != null && parameters.length > 0) {
				rhythmAd = (BrameNoVideoAd) parameters[0];

				this.currentView = rhythmAd;

			} else {
				Logger.error("video activity expected 1 parameter");
			}
		} else if (activityType == 2) {
			webAdView = new PlayerView(this);
			this.currentView = webAdView;

			Object[] parameters = IpcKeyUtil.getObjects(getIntent().getStringExtra("ipckey"));
			if (parameters != null && parameters.length > 0) {
				adCloseHandler = (VisibilityListener) parameters[0];
			} else {
				Logger.error("video activity expected 1 parameter");
				contentView = null;
			}
		}

		if (contentView != null && this.currentView != null) {
			contentLayout.addView(this.currentView);

			// Since && binds before ||, mode 2 always animates in; other modes animate only when
			// animation is on and the mode is not "appear".
			if (AppSettings.useAnimation && !AppSettings.animationMode.equalsIgnoreCase("appear") || activityType == 2) {
				Animation creationAnim = AnimationPresets.Type.createShowAnimation(showAnimType);
				creationAnim.setDuration(animDurationMSec);
				this.contentLayout.startAnimation(creationAnim);
			}
		}

		this.setContentView(this.contentLayout);

		if (rhythmAd != null) {
			// Lets the ad call closeActivity back on this activity when it ends.
			rhythmAd.closeListener = this;
			rhythmAd.playAd();
		} else if (webAdView != null) {
			Intent intent = getIntent();
			webAdView.runOnUi(new LandingPageLoader(webAdView, intent));
		}
	}

	@Override
	public void onBackPressed() {
		if (this.rhythmAd != null) {
			if (rhythmAd.internalAd != null) {
				rhythmAd.internalAd.sendEvent("sdk://onDeviceBackButtonPressed");
			}
		} else if (this.adCloseHandler != null) {
			// Web history is walked back first; only when there is none is the handler told the
			// page closed and the activity shut.
			boolean canGoBack = this.webAdView.webView != null ? this.webAdView.webView.canGoBack() : false;
			if (canGoBack == true) {
				if (this.webAdView.webView != null) {
					this.webAdView.webView.goBack();
				}
			} else {
				this.handleInterstitialClose(true);
			}
		} else {
			this.closeActivity();
		}
	}

	/**
	 * true reports the close and shuts the activity; false reports it hidden and only destroys the
	 * web view.
	 */
	private void handleInterstitialClose(boolean closed) {
		adCloseHandler.onVisibilityChanged(closed);
		if (closed) {
			this.closeActivity();
		} else {
			this.closeWebView();
		}

	}

	@Override
	protected void onPause() {
		if (this.adCloseHandler != null) {
			// Example: leaving the app reports false and destroys the web view; on return resumed
			// is true, so onResume reports true and finishes.
			this.handleInterstitialClose(false);
		}
		if (this.rhythmAd != null) {
			this.rhythmAd.pausePlayback();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (this.rhythmAd != null && this.resumed) {
			this.rhythmAd.resumePlayback();
		}
		if (this.adCloseHandler != null && this.resumed) {
			this.adCloseHandler.onVisibilityChanged(true);
			this.finish();
		}
		this.resumed = true;
		super.onResume();
	}

	@Override
	public void closeActivity() {
		// Mode 2 tears down the web view before animating out; other modes animate only under the
		// same setting as the entry animation, else reset and finish at once.
		if (activityType == 2) {
			closeWebView();
			animateOutAndClose();
		} else if (AppSettings.useAnimation && !AppSettings.animationMode.equalsIgnoreCase("appear")) {
			animateOutAndClose();
		} else {
			AppSettings.reset();
			this.finish();
		}
	}

	private void animateOutAndClose() {
		// Children are removed first so only the black layout plays the hide animation.
		this.contentLayout.clearAnimation();
		this.contentLayout.removeAllViews();

		Animation destructionAnim = AnimationPresets.Type.createHideAnimation(hideAnimType);
		destructionAnim.setDuration(animDurationMSec);
		destructionAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public final void onAnimationStart(Animation animation) {
			}

			@Override
			public final void onAnimationRepeat(Animation animation) {
			}

			@Override
			public final void onAnimationEnd(Animation animation) {
				BrameNoVideoAdActivity.this.contentLayout.clearAnimation();
				BrameNoVideoAdActivity.this.contentLayout.setVisibility(View.INVISIBLE);

				// Mode 2 skips the AppSettings reset that every other close path performs.
				if (activityType != 2) {
					AppSettings.reset();
				}
				BrameNoVideoAdActivity.this.finish();
			}
		});
		this.contentLayout.startAnimation(destructionAnim);
	}

	private void closeWebView() {
		if (this.webAdView != null) {
			this.webAdView.destroyWebView();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
