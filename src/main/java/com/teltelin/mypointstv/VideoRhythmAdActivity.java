/*
 * Plays one pre-roll video ad in an embedded container before content and finishes with a result
 * that tells the calling activity what to do next. onCreate registers SDK event listeners, builds
 * targeting parameters from the stored user and requests the ad. The listeners update shared flags
 * (received, no ad, started, seen, redirected) as events arrive. completeRhythm reads those flags
 * and returns a video launch, an admarvel launch or a bare cancel. A back press sets
 * isBackPressed, after which completeRhythm only logs, while onPause and onResume pause and resume
 * the ad with the activity.
 */
package com.teltelin.mypointstv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.teltelin.client.dao.User;
import com.teltelin.client.utils.Connectivity;
import com.teltelin.client.utils.DialogUtils;
import com.teltelin.client.utils.Lg;
import com.teltelin.client.utils.Utility;
import com.brameno.ad.sdk.RhythmEvent;
import com.brameno.ad.sdk.RhythmEventListener;
import com.brameno.ad.sdk.BrameNoVideoAd;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class VideoRhythmAdActivity extends Activity {
	private static final String TAG = "VideoRhythmAdActivity";
	private ViewGroup mVideoContainer;
	private ImageView mImgProgressWheel;
	private static int mFragmentId = 0;
	/**
	 * Points at the most recently created activity so other screens can reach it through
	 * getInstance; onDestroy clears it only when it still points at the one being destroyed.
	 */
	private static VideoRhythmAdActivity instance = null;
	private BrameNoVideoAd rhythmVideoAd = null;
	private final String ERROR_CODE_KEY = "errorCode";
	/**
	 * Updated from the SDK's skippable-state reply, and starts as true; a back press only skips
	 * the ad when this is true.
	 */
	private boolean isAdSkippable = true;
	private final String SKIPPABLE_KEY = "skippable";
	private boolean isFullScreen = false;
	/**
	 * Set by the video-complete listener and reset on impression; together with mAdReceived and
	 * mAdStarted it decides, in completeRhythm, between playing content, cancelling and falling
	 * back.
	 */
	private boolean mAdSeen = false;
	private boolean mAdReceived = false;
	private boolean mNoAdReceived = false;
	/**
	 * Set when completeRhythm falls back after an ad error, which blocks further completion until
	 * onResume clears it.
	 */
	private boolean redirected = false;
	private boolean fragmentRecreated = false;

	private CountDownTimer mAdTimer = null;
	private boolean adPaused = false;
	/**
	 * Once true, completeRhythm only logs, so late SDK events such as AdStopped cannot finish the
	 * screen a second time.
	 */
	private boolean isBackPressed=false;
	private Tracker tracker;
	private boolean mAdStarted = false;
	

	/**
	 * Returns null before the first onCreate and after the current instance has been destroyed.
	 */
	public static VideoRhythmAdActivity getInstance() {
		
		return instance;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		instance = this;
		setContentView(R.layout.fragment_video_content);

		mVideoContainer = (ViewGroup) findViewById(R.id.embeddedvideo);
		mImgProgressWheel = (ImageView) findViewById(R.id.turnImage);

		// A restored activity skips initAd below, so recreation never requests a second ad; it
		// cancels instead.
		if (savedInstanceState != null) {
			this.fragmentRecreated = true;
			Lg.i(TAG, "## Rhtyhm Activity Recreated ##");
		} else
			Lg.i(TAG, "## Rhtyhm Activity onCreate ##");

		VideoActivity.getInstance();
		// Set to 2 here and to 1 by the impression listener.
		VideoActivity.setRhythmAdStatus(2);

		// Get tracker.
	    tracker = ((SwagbucksTvApplication) this.getApplication()).getTracker(SwagbucksTvApplication.TrackerName.APP_TRACKER);
	    tracker.send(new HitBuilders.EventBuilder().
	            setCategory("Rhythm").
	            setAction("Request").
	            build());
	    
		rhythmVideoAd = new BrameNoVideoAd(this);

		// Adding the view and starting the ad touch the view hierarchy, so both are posted to the
		// UI thread in case the SDK calls back on another thread.
		RhythmEventListener onAdLoaded = new RhythmEventListener() {
			public void onEvent(RhythmEvent r,
					final HashMap<String, String> params) {
				Lg.v("RDM", "RDM ad loaded, start ad");
				r.toString();
				runOnUiThread(new Runnable() {
					public void run() {
						// This is set inside the posted runnable, so a completeRhythm call that
						// runs before it still sees no ad received.
						mAdReceived = true;
						mVideoContainer.addView(rhythmVideoAd);
						rhythmVideoAd.startAd();
					}
				});
			}
		};

		RhythmEventListener onAdError = new RhythmEventListener() {
			public void onEvent(RhythmEvent r,
					final HashMap<String, String> params) {
				Lg.v("RDM", "RDM ad error");
				Lg.i(TAG, "onNoAdReceived");
				// These flags are set before completeRhythm so it takes the not-received branch.
				// That branch sets redirected, which turns later completion calls into no-ops.
				mAdReceived = false;
				mNoAdReceived = true;
				runOnUiThread(new Runnable() {
					public void run() {
						// The error code is only logged; it has no effect on which branch
						// completeRhythm takes.
						String errorReason = "";
						if (!params.isEmpty()
								&& params.containsKey(ERROR_CODE_KEY)) {
							errorReason = params.get(ERROR_CODE_KEY);
							Lg.v("RDM", "RDM error code: "
									+ errorReason.toString());
						}
					}
				});
				completeRhythm();

			}
		};

		RhythmEventListener onAdStarted = new RhythmEventListener() {
			public void onEvent(RhythmEvent r,
					final HashMap<String, String> params) {
				Lg.v("RDM", "RDM ad started: hm " + params.toString()
						+ "  re " + r.toString());
				mAdStarted = true;
			}
		};

		RhythmEventListener onAdImpression = new RhythmEventListener() {
			public void onEvent(RhythmEvent r,
					final HashMap<String, String> params) {
				Lg.i(TAG, "onStartTarckingEvent");
				// Resetting mAdSeen here means only an AdVideoComplete that arrives after the
				// impression counts as a watched ad.
				mAdSeen = false;
				showProgressWheel(false);
				VideoActivity.getInstance();
				VideoActivity.setRhythmAdStatus(1);
				tracker = ((SwagbucksTvApplication) getApplication()).getTracker(SwagbucksTvApplication.TrackerName.APP_TRACKER);
			    tracker.send(new HitBuilders.EventBuilder().
			            setCategory("Rhythm").
			            setAction("Fill").
			            build());
			}
		};

		RhythmEventListener onAdVideoStart = new RhythmEventListener() {
			public void onEvent(RhythmEvent r,
					final HashMap<String, String> params) {
			}
		};

		RhythmEventListener onAdSkippableStateReturn = new RhythmEventListener() {

			@Override
			public void onEvent(RhythmEvent r, HashMap<String, String> params) {
				// A missing or empty parameter map keeps the previous skippable value.
				if (!params.isEmpty() && params.containsKey(SKIPPABLE_KEY)) {
					isAdSkippable = Boolean.parseBoolean(params
							.get(SKIPPABLE_KEY));
				}
				// will go back from here
				if(isAdSkippable&&isBackPressed) {
					if (rhythmVideoAd != null) {
						rhythmVideoAd.skipAd();
					}
				}
			}
		};

		RhythmEventListener onAdPaused = new RhythmEventListener() {

			@Override
			public void onEvent(RhythmEvent r, HashMap<String, String> params) {
				adPaused = true;
			}
		};

		RhythmEventListener onAdPlaying = new RhythmEventListener() {

			@Override
			public void onEvent(RhythmEvent r, HashMap<String, String> params) {
			}
		};

		RhythmEventListener onAdVideoFirstQuartile = new RhythmEventListener() {

			@Override
			public void onEvent(RhythmEvent r, HashMap<String, String> params) {

			}
		};

		RhythmEventListener onAdVideoMidpoint = new RhythmEventListener() {

			@Override
			public void onEvent(RhythmEvent r, HashMap<String, String> params) {

			}
		};

		RhythmEventListener onAdVideoThirdQuartile = new RhythmEventListener() {

			@Override
			public void onEvent(RhythmEvent r, HashMap<String, String> params) {

			}
		};

		RhythmEventListener onAdVideoComplete = new RhythmEventListener() {

			@Override
			public void onEvent(RhythmEvent r, HashMap<String, String> params) {

				// If AdStopped arrives after this, completeRhythm sees both received and seen and
				// calls playVideo.
				mAdSeen = true;
			}
		};

		RhythmEventListener onAdStopped = new RhythmEventListener() {

			@Override
			public void onEvent(RhythmEvent r, HashMap<String, String> params) {
				// Hides the container first, then lets the flags pick the result; for example, an
				// ad that was received and started but not seen ends in onRhythmAdCancel.
				closeEmbeddedView();
				completeRhythm();
			}
		};

		RhythmEventListener onAdSkipped = new RhythmEventListener() {

			@Override
			public void onEvent(RhythmEvent r, HashMap<String, String> params) {
				// Skipping only hides the container; no result is set here.
				closeEmbeddedView();
			}
		};

		rhythmVideoAd.addRhythmEventListener(RhythmEvent.AdLoaded,
				onAdLoaded);
		rhythmVideoAd.addRhythmEventListener(RhythmEvent.AdError,
				onAdError);
		rhythmVideoAd.addRhythmEventListener(RhythmEvent.AdStarted,
				onAdStarted);
		rhythmVideoAd.addRhythmEventListener(RhythmEvent.AdStopped,
				onAdStopped);
		rhythmVideoAd.addRhythmEventListener(
				RhythmEvent.AdImpression, onAdImpression);
		rhythmVideoAd.addRhythmEventListener(
				RhythmEvent.AdVideoStart, onAdVideoStart);

		rhythmVideoAd.addRhythmEventListener(RhythmEvent.AdPaused,
				onAdPaused);
		rhythmVideoAd.addRhythmEventListener(RhythmEvent.AdPlaying,
				onAdPlaying);
		rhythmVideoAd.addRhythmEventListener(
				RhythmEvent.AdVideoFirstQuartile, onAdVideoFirstQuartile);
		rhythmVideoAd.addRhythmEventListener(
				RhythmEvent.AdVideoMidpoint, onAdVideoMidpoint);
		rhythmVideoAd.addRhythmEventListener(
				RhythmEvent.AdVideoThirdQuartile, onAdVideoThirdQuartile);

		rhythmVideoAd.addRhythmEventListener(RhythmEvent.AdVideoComplete, onAdVideoComplete);
		rhythmVideoAd.addRhythmEventListener(RhythmEvent.AdStopped, onAdStopped);
		rhythmVideoAd.addRhythmEventListener(RhythmEvent.AdSkipped, onAdSkipped);

		rhythmVideoAd.addRhythmEventListener(RhythmEvent.AdSkippableStateReturn,
				onAdSkippableStateReturn);

		
		/***** RDM AdParams *******/
		User usr = Utility.getUser(VideoRhythmAdActivity.this);
		String gender = usr.getGender().trim();
		String zip = usr.getZip().trim();
		
		// If the stored date fails to parse, rDate stays null and the birthday parameter is sent
		// empty.
		Date rDate = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-mm-dd");
		try{
			rDate = sdf.parse(usr.getDob().trim());
		}catch(Exception e) {
			Lg.e(TAG, "Rhythm date format exception" + e.getMessage());
		}
		SimpleDateFormat formatter = new SimpleDateFormat("mmddyyyy");
		String dob = "";
		if(rDate!=null)
		   dob = formatter.format(rDate);
		
		HashMap<String, String> rhythmAdParameters = new HashMap<String, String>();
		rhythmAdParameters.put("appId", "36370");
		rhythmAdParameters.put("placement", "preroll");
		rhythmAdParameters.put("fullscreen", String.valueOf(isFullScreen));
		rhythmAdParameters.put("gender", gender);
		rhythmAdParameters.put("postalCode", zip);
		rhythmAdParameters.put("birthday", dob);
        
		Lg.v("AH", "AH - rdm params: gender, zip, dob: " + gender + " " + zip + " " + dob);
		isBackPressed=false;
		showProgressWheel(true);
		if (!fragmentRecreated) {
			if (Connectivity.isConnected(this)) {
				rhythmVideoAd.initAd(rhythmAdParameters);
				Lg.v("RDM", "RDM init ad");
			} else
				DialogUtils.showMessageAndQuit(this,
						DialogUtils.MESSAGE.NO_INTERNET_CONNECTION);
		} else {
			// the ad belonged to the screen before the recreation, so this one cancels
			completeRhythm();
		}

	}

	@Override
	protected void onPause() {
		// Pauses the ad together with the activity; onResume resumes it before checking for a
		// pending redirect.
		if (rhythmVideoAd != null) {
			rhythmVideoAd.pauseAd();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (rhythmVideoAd != null) {
			rhythmVideoAd.resumeAd();
		}
		super.onResume();

		// redirected is cleared first because completeRhythm ignores calls while it is true. The
		// two flags then send it to playVideo.
		if (redirected) {
			Lg.i(TAG, "Rhythm Was redirected. Now going to video");
			redirected = false;
			mAdReceived = true;
			mAdSeen = true;
			completeRhythm();
		}

		Lg.i(TAG, "onResume Called");

		Lg.i(TAG, "onResumeTrackingEvent");
		
		showProgressWheel(false);
		adPaused = false;
	}
	
	@Override
	public void onBackPressed() {
		
		// This call runs before isBackPressed is set, so the current flags can still finish the
		// screen. For example, an ad that was received and started but not seen ends in
		// onRhythmAdCancel. After this, isBackPressed blocks any later completion.
		completeRhythm();
		
		// While the embedded container is visible, the decision is deferred to the skippable-state
		// listener, which skips only if the ad allows it.
		if (!isFullScreen && rhythmVideoAd != null
				&& mVideoContainer.isShown()) {
			isBackPressed=true;
			rhythmVideoAd.getAdSkippableState();
			
		} else {
			// Otherwise the ad is stopped, the views are torn down and the screen finishes
			// directly. The catch keeps a failure during teardown, such as the ads activity
			// instance being absent, from crashing the back press.
			if (rhythmVideoAd != null) {
				rhythmVideoAd.stopAd();
				Lg.i(TAG, "Back Pressed");
				try {
					isBackPressed=true;
					if(mAdTimer!=null)
						mAdTimer.cancel();
					showProgressWheel(false);
					mVideoContainer.removeAllViews();
					VideoAdsActivity.getInstance().isRhythmLaunched = false;
					finish();
					overridePendingTransition(0,0);
				} catch (Exception e) {
					Lg
							.e(TAG,
									"Error Occurred On back press - "
											+ e.getMessage());
				}
			}
			super.onBackPressed();
		}
	}

	/**
	 * The checks run in this order. A back press only logs, and redirected does nothing. Received
	 * and seen plays content. Received and started but unseen cancels. Received but never started
	 * falls back to the ads activity. An ad error falls back and sets redirected. With no flags
	 * set, it cancels. For example, an error before load sets mNoAdReceived, so the call returns
	 * an admarvel result and later calls are ignored.
	 */
	public void completeRhythm() {
		if(!isBackPressed) {
			if (!redirected) {
				Lg.i(TAG, "Complete Called - not redirected");
				showProgressWheel(false);

				if (mAdReceived) {
					Lg.i(TAG, "Complete Called - Ad Was received");
					if (mAdSeen) {
						Lg.i(TAG, "Complete Called - Ad was seen");
						playVideo();
					} else {
						
						if (mAdStarted) {
							Lg.i(TAG, "Complete Called - ad was not seen");
							onRhythmAdCancel();
						} else {
							Lg
							.i(TAG,
									"Complete Called - ad was recieved but didn't start for 10 seconds- moving to AdMarvel");
	
							goBacktoAdsMainActivity();
						}
					}
				} else if (mNoAdReceived) {
					Lg
							.i(TAG,
									"Complete Called - Ad was not recieved - launching ad marvel");
					redirected = true;
					goBacktoAdsMainActivity();
				} else {
					Lg.i(TAG, "Complete Called - cancelling ads.");
					onRhythmAdCancel();
				}
			}

		}
		else{
			Lg.w(TAG, "Back Pressed. Complete Was Called but Not Going Ahead! TATA!");
		}
	}

	/**
	 * The isShown guards keep repeated calls from restarting the rotation animation. isShown is
	 * also false when a parent is hidden, and in that case the wheel is set visible again.
	 */
	public void showProgressWheel(boolean show) {
		if (mImgProgressWheel != null) {
			if (show) {
				if (!mImgProgressWheel.isShown()) {
					mImgProgressWheel.setVisibility(View.VISIBLE);
					mImgProgressWheel.startAnimation(AnimationUtils
							.loadAnimation(this, R.anim.rotate_indefinitely));
				}
			} else {
				if (mImgProgressWheel.isShown()) {
					mImgProgressWheel.clearAnimation();
					mImgProgressWheel.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * All three exits return RESULT_OK, and the caller tells them apart by the launch extra: video
	 * here, admarvel in goBacktoAdsMainActivity and none in onRhythmAdCancel.
	 * overridePendingTransition(0,0) removes the finish animation.
	 */
	private void playVideo() {
		showProgressWheel(false);
		Lg.i(TAG, "play video Called");
		Intent in_video = new Intent();
		in_video.putExtra("launch", "video");
		setResult(RESULT_OK, in_video);
		finish();
		overridePendingTransition(0,0);
	}

	private void goBacktoAdsMainActivity() {
		showProgressWheel(false);
		Lg.i(TAG, "launch admarvel Called");
		Intent in_admarvel = new Intent();
		// The class set on the result intent starts nothing; only the intent's extras reach the
		// caller's result handler.
		in_admarvel.setClass(this, VideoAdsActivity.class);
		in_admarvel.putExtra("launch", "admarvel");
		setResult(RESULT_OK, in_admarvel);
		finish();
		overridePendingTransition(0,0);
	}

	private void onRhythmAdCancel() {
		showProgressWheel(false);
		Lg.i(TAG, "onAdCancel Called");
		mVideoContainer.removeAllViews();
		setResult(RESULT_OK);
		finish();
		overridePendingTransition(0,0);	
		
	}

	/**
	 * Nothing in this class assigns mFragmentId, so this returns its initial 0.
	 */
	public static int getFragmentId() {
		return mFragmentId;
	}
	
	// UI thread execution
	private void closeEmbeddedView() {
		runOnUiThread(new Runnable() {
			public void run() {
				if(!isFullScreen)
					mVideoContainer.setVisibility(View.GONE);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// The identity check stops this older activity from clearing a newer instance when it is
		// destroyed after that instance was created.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
