/*
 * Shows a waiting screen with a spinning wheel, plays at most one pre-roll ad, then starts
 * VideoActivity with this activity's own intent extras and finishes. onResume picks the first
 * enabled source in ChannelStatus: the rhythm activity (started for a result), a Tremor ad
 * (loadAd, then adReady shows it), an AdMarvel interstitial (requested in adMarvelOnStart and
 * driven by the listener callbacks), or the video itself. The flags isRhythmLaunched,
 * isTremorRunning, isAdMarvelLaunched, isVideoLaunched and isFromRhythmActivity record which step
 * is in flight, so that returning to the foreground does not start a second ad. The result and
 * close callbacks end in launchVideo, and isBackPressed stops any further launch once the user
 * backs out. The AdMarvel SDK is initialized in onCreate and onRestart and uninitialized in
 * onStop.
 */
package com.teltelin.mypointstv;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.admarvel.android.ads.AdMarvelActivity;
import com.admarvel.android.ads.AdMarvelAd;
import com.admarvel.android.ads.AdMarvelInterstitialAds;
import com.admarvel.android.ads.AdMarvelUtils;
import com.admarvel.android.ads.AdMarvelView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.teltelin.client.dao.User;
import com.teltelin.client.utils.ChannelStatus;
import com.teltelin.client.utils.Connectivity;
import com.teltelin.client.utils.DialogUtils;
import com.teltelin.client.utils.Lg;
import com.teltelin.client.utils.Utility;
import com.tremorvideo.sdk.android.videoad.TremorAdStateListener;
import com.tremorvideo.sdk.android.videoad.TremorVideo;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements both SDK listener interfaces, so every Tremor and AdMarvel callback lands on this
 * instance and reads and writes the same flag fields as the lifecycle methods.
 */
public class VideoAdsActivity extends Activity implements AdMarvelInterstitialAds.AdMarvelInterstitialAdListener, TremorAdStateListener{

	/**
	 * Set by launchVideo and checked in onActivityResult, so a rhythm result cannot start the
	 * video a second time.
	 */
	boolean isVideoLaunched = false;
	private AdMarvelInterstitialAds adMarvelInterstitialAds;
	private static final String TAG = "VideoAdsActivity";
	private ProgressDialog progressdialog;
	private CountDownTimer adCountTimer;

	/**
	 * Set by onReceiveInterstitialAd and read by the 20 second timer, which gives up on the ad
	 * only when this is still false.
	 */
	private boolean ifAdResponseReceived = false;
	private boolean ifPause = false;


	/**
	 * Set when the timer has already closed the ad, so a failure callback that arrives later does
	 * not call onCloseInterstitialAd again.
	 */
	private boolean timerCompletedWithNoResponse = false;
	private boolean isPlayVideoCalled = false;
	/**
	 * Set in onBackPressed and cleared in onResume; launchVideo, loadRhythmAds, loadTremorAds,
	 * launchAdMarvel and onReceiveInterstitialAd all do nothing while it is true.
	 */
	private boolean isBackPressed = false;

	/**
	 * Set in onCreate and handed out by getInstance.
	 */
	private static VideoAdsActivity instance = null;

	/**
	 * Records which ad sources are enabled. A null value makes onResume skip every ad and go
	 * straight to the video.
	 */
	private ChannelStatus mChannelStatus;

	private User usr;
	/**
	 * True after returning from the rhythm activity, so onResume plays the video instead of
	 * choosing an ad source again.
	 */
	private boolean isFromRhythmActivity;

	// add tracker object.
	Tracker tracker;

	// Rhythm variables
	private static final int RHYTHM_INTENT_CODE = 117;

	/**
	 * There is one wheel per source: blue for rhythm, red for Tremor, white for AdMarvel, and the
	 * default for the plain video. Only the default wheel is looked up in onCreate. The others are
	 * found in showProgressWheel when first needed, so they can be null, hence the null checks.
	 */
	private ImageView mImgProgressWheel, mImgProgressWheelRed, mImgProgressWheelBlue, mImgProgressWheelWhite;
	
	boolean isRhythmLaunched = false;
	boolean isTremorRunning = false;
	boolean isAdMarvelLaunched = false;
	protected LocationManager locationManager;
	
	/**
	 * Captured in onAdmarvelActivityLaunched so the SDK's activity can be finished if the user has
	 * already pressed back.
	 */
	private AdMarvelActivity adMarvelActivity=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ads);
		instance = this; // assign value to video ads instance.

		mImgProgressWheel = (ImageView) findViewById(R.id.turnImage);

		Lg.i(TAG, "onCreate");
		
		// Read before onResume, which uses it to choose the ad source.
		mChannelStatus = Utility.getEnabledComponentStatus(this);

		// Detect re-creation, e.g. after an orientation change
		if (savedInstanceState == null)
			Lg.i(TAG, "Video Ads Activity Created First time");
		else
			Lg.i(TAG, "Video Ads Activity Created Again");

		// init essential variables
		usr = Utility.getUser(this);
		
		// Tremor has to be initialized and this listener registered before loadTremorAds runs,
		// because adReady, adStart and adComplete are delivered through it.
		Utility.initializeTremorVideo(this, "YOUR_TREMOR_APP_ID", usr);
		
		TremorVideo.setAdStateListener(this);
		
		// initializing AdMarvel Now
		initializeAdmarvel();
	}

	/*
	 * showProgressWheel(true) ---------------------- this will show the
	 * progress wheel based on which reward type is launched and based on that
	 * hide the default progress wheel.
	 * showProgressWheel(false)-------------------------
	 * this will hide all the progress wheels
	 */
	public void showProgressWheel(boolean show_progress) {
		// The flags are checked in the order rhythm, Tremor, AdMarvel, so callers set their own
		// flag before calling. For example, loadTremorAds sets isTremorRunning true and the others
		// false, so the red wheel spins and the blue, white and default wheels are hidden.
		if (show_progress) {
			if (isRhythmLaunched) {
				if (mImgProgressWheelRed != null) {
					mImgProgressWheelRed.clearAnimation();
					mImgProgressWheelRed.setVisibility(View.GONE);
				}

				if (mImgProgressWheelWhite != null) {
					mImgProgressWheelWhite.clearAnimation();
					mImgProgressWheelWhite.setVisibility(View.GONE);
				}

				if (mImgProgressWheel != null) {
					mImgProgressWheel.clearAnimation();
					mImgProgressWheel.setVisibility(View.GONE);
				}

				mImgProgressWheelBlue = (ImageView) findViewById(R.id.turnImageBlue);
				mImgProgressWheelBlue.setVisibility(View.VISIBLE);
				mImgProgressWheelBlue.startAnimation(AnimationUtils.loadAnimation(this,
						R.anim.rotate_indefinitely));
			} else if (isTremorRunning) {
				if (mImgProgressWheelBlue != null) {
					mImgProgressWheelBlue.clearAnimation();
					mImgProgressWheelBlue.setVisibility(View.GONE);
				}

				if (mImgProgressWheelWhite != null) {
					mImgProgressWheelWhite.clearAnimation();
					mImgProgressWheelWhite.setVisibility(View.GONE);
				}

				if (mImgProgressWheel != null) {
					mImgProgressWheel.clearAnimation();
					mImgProgressWheel.setVisibility(View.GONE);
				}

				mImgProgressWheelRed = (ImageView) findViewById(R.id.turnImageRed);
				mImgProgressWheelRed.setVisibility(View.VISIBLE);
				mImgProgressWheelRed.startAnimation(AnimationUtils.loadAnimation(this,
						R.anim.rotate_indefinitely));
			} else if (isAdMarvelLaunched) {
				if (mImgProgressWheelRed != null) {
					mImgProgressWheelRed.clearAnimation();
					mImgProgressWheelRed.setVisibility(View.GONE);
				}

				if (mImgProgressWheelBlue != null) {
					mImgProgressWheelBlue.clearAnimation();
					mImgProgressWheelBlue.setVisibility(View.GONE);
				}

				if (mImgProgressWheel != null) {
					mImgProgressWheel.clearAnimation();
					mImgProgressWheel.setVisibility(View.GONE);
				}

				mImgProgressWheelWhite = (ImageView) findViewById(R.id.turnImageWhite);
				mImgProgressWheelWhite.setVisibility(View.VISIBLE);
				mImgProgressWheelWhite.startAnimation(AnimationUtils.loadAnimation(this,
						R.anim.rotate_indefinitely));
			} else {
				// videos
				if (mImgProgressWheelRed != null) {
					mImgProgressWheelRed.clearAnimation();
					mImgProgressWheelRed.setVisibility(View.GONE);
				}

				if (mImgProgressWheelBlue != null) {
					mImgProgressWheelBlue.clearAnimation();
					mImgProgressWheelBlue.setVisibility(View.GONE);
				}

				if (mImgProgressWheelWhite != null) {
					mImgProgressWheelWhite.clearAnimation();
					mImgProgressWheelWhite.setVisibility(View.GONE);
				}

				mImgProgressWheel = (ImageView) findViewById(R.id.turnImage);
				mImgProgressWheel.setVisibility(View.VISIBLE);
				mImgProgressWheel.startAnimation(AnimationUtils.loadAnimation(this,
						R.anim.rotate_indefinitely));
			}
		} else {
			// hide all the progress wheels
			if (mImgProgressWheelBlue != null) {
				mImgProgressWheelBlue.clearAnimation();
				mImgProgressWheelBlue.setVisibility(View.GONE);
			}

			if (mImgProgressWheelRed != null) {
				mImgProgressWheelRed.clearAnimation();
				mImgProgressWheelRed.setVisibility(View.GONE);
			}

			if (mImgProgressWheelWhite != null) {
				mImgProgressWheelWhite.clearAnimation();
				mImgProgressWheelWhite.setVisibility(View.GONE);
			}

			if (mImgProgressWheel != null) {
				mImgProgressWheel.clearAnimation();
				mImgProgressWheel.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * onStop uninitialized AdMarvel, so it is initialized again on the way back.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// onStop uninitialized AdMarvel under the same condition, so it is initialized again here
		// before onResume can request an interstitial.
		if (mChannelStatus != null && mChannelStatus.isAdMarvelEnabled()) {
			initializeAdmarvel();
		}
	}

	@Override
	protected void onPause() {
		Lg.i(TAG, "OnPause");

		super.onPause();
	}

	@Override
	protected void onResume() {

		Lg.i(TAG, "OnResume");
		// Cleared on every resume, so the launch methods work again once the activity is back in
		// front.
		isBackPressed = false;

		super.onResume();

		boolean isNetworkConnected = true;

		// When offline, the no-connection dialog is shown and ad selection is skipped entirely.
		if (Connectivity.isConnected(this)) {
			if (Connectivity.isConnectedMobile(this)) {

				getSharedPreferences("mypointstv-shared-pref", Context.MODE_PRIVATE);
			}

			isNetworkConnected = true;
		} else {
			isNetworkConnected = false;
			DialogUtils.showMessageAndQuit(this,
					DialogUtils.MESSAGE.NO_INTERNET_CONNECTION);
		}

		if (isNetworkConnected) {

			// A source is chosen only when no ad is in flight and the user has not just returned
			// from rhythm. isNetworkConnected() checks the connection again and shows the quit
			// dialog itself when offline.
			if (!isTremorRunning && !isFromRhythmActivity && !isRhythmLaunched
					&& !isAdMarvelLaunched && isNetworkConnected()) {

				/**
				 * Launches the first enabled of Rhythm, Tremor and AdMarvel,
				 * otherwise the video
				 */
				if (mChannelStatus != null && mChannelStatus.isRhythmEnabled()) {
					loadRhythmAds();
				} else if (mChannelStatus != null
						&& mChannelStatus.isTremorEnabled()) {
					loadTremorAds();
				} else if (mChannelStatus != null
						&& mChannelStatus.isAdMarvelEnabled()) {
					launchAdMarvel();
				} else {
					launchVideo();
				}
			}
			else if (isFromRhythmActivity && !isRhythmLaunched
					&& !isAdMarvelLaunched && !isTremorRunning) {
				// Reached after a rhythm result that did not launch anything from
				// onActivityResult, such as a back-out or a non-OK result.
				launchVideo();
			}
		}

	}

	@Override
	protected void onStop() {
		Lg.i(TAG, "onStop");
		super.onStop();
		// Drops the keep-screen-on flag once the screen is no longer visible.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Uninitializes only when AdMarvel is enabled, matching onRestart. Nulling the
		// interstitial means adMarvelOnStart builds a fresh one next time.
		if (mChannelStatus != null && mChannelStatus.isAdMarvelEnabled()) {
			if (adMarvelInterstitialAds != null) {
				adMarvelInterstitialAds = null;
			}

			try {
				AdMarvelUtils.uninitialize(this);
			} catch (Exception e) {
				Lg.e("VideoInterstitialAdAct", e.getMessage());
			}
		}

		// Hides every wheel so that none is still spinning when the activity comes back.
		showProgressWheel(false);
	}

	@Override
	protected void onDestroy() {
		Lg.i(TAG, "onDestroy");
		super.onDestroy();
	}

	/**
	 * Returns the last instance created in onCreate.
	 */
	public static VideoAdsActivity getInstance() {
		return instance;
	}

	/**
	 * Lazily reloads the channel status from Utility when the field is null, so the fallback
	 * checks in onActivityResult and adReady always have a value to query.
	 */
	private ChannelStatus getChannelStatus() {
		if (mChannelStatus == null) {

			// if not load component list from local preference object
			mChannelStatus = Utility.getEnabledComponentStatus(this);
		}
		return mChannelStatus;
	}

	/**
	 * Check if network is connected
	 * 
	 * @return
	 */
	private boolean isNetworkConnected() {
		// Returns false and shows the no-connection quit dialog when the device is offline;
		// otherwise it returns true.
		WeakReference<Context> weakContext = new WeakReference<Context>(this);
		boolean isConnected = false;

		if (Connectivity.isConnected(weakContext.get())) {
			Lg.i(TAG, "network connected");
			isConnected = true;
		} else {
			Lg.e(TAG,
					"network NOT connected--> should show dialog and quit");
			DialogUtils.showMessageAndQuit(weakContext.get(),
					DialogUtils.MESSAGE.NO_INTERNET_CONNECTION);
			isConnected = false;
		}

		return isConnected;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Lg.e(TAG, "Inside VideoAds Activity. OnActivityResult");
		// There are three branches: the rhythm result, the Tremor ad activity's request code
		// 0xbeef, and any other request code, which is handled like the end of a Tremor ad.
		if (requestCode == RHYTHM_INTENT_CODE) {
			if (resultCode == Activity.RESULT_OK) {

				// Set before looking at the extra, so that if nothing is launched here, the
				// onResume that follows plays the video.
				isFromRhythmActivity = true;
				isRhythmLaunched = false;

				Lg.e(TAG, "Finishing and Going back to the video list");

				if(data != null){
				// A "launch" value of "video" plays the video. A value of "admarvel" tries Tremor,
				// then AdMarvel, then the video, and skips rhythm.
				String launch = data.getStringExtra("launch");

				if (launch.equals("video") && !isVideoLaunched
						&& !isTremorRunning && !isAdMarvelLaunched) {
					Lg.i(TAG, "onActivityResult-> return tag VIDEO");
					launchVideo();
				} else if (launch.equals("admarvel") && !isVideoLaunched
						&& !isRhythmLaunched && !isTremorRunning
						&& !isAdMarvelLaunched) {
					Lg
							.i(TAG, "onActivityResult-> return tag ADMARVEL");

					/**
					 * Launches the first enabled of Tremor and AdMarvel,
					 * otherwise the video
					 */
					if (getChannelStatus().isTremorEnabled()) {
						loadTremorAds();

					} else if (getChannelStatus().isAdMarvelEnabled()) {
						launchAdMarvel();
					} else {
						launchVideo();
					}
				}
				}

				Lg
						.i(TAG,
								"calling finish on VideoAdsActivity inside onActivityResult");
			} else {
				// backed out of the ad: onResume plays the video
				isFromRhythmActivity = true;
				isRhythmLaunched = false;
			}
		}
		else if (requestCode == 0xbeef){
			
			Lg.i(TAG,
					"onActivityResult- Tramor completed-> Launch Video");
			// The Tremor ad activity has returned. The flag is cleared before launchVideo so that
			// no state suggests an ad is still running.
			isTremorRunning = false;
			launchVideo();
		}	
		else {
			// Any other request code also clears the Tremor flag and moves on to the video.
			isTremorRunning = false;
			launchVideo();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Set before onCloseInterstitialAd, so its launchVideo call starts nothing. Later SDK
		// callbacks also see the flag and do nothing.
		isBackPressed = true;
		onCloseInterstitialAd(adMarvelInterstitialAds);
		
		super.onBackPressed();
	}

	private void launchVideo() {
		Lg.v("AH", "AH video loader");
		// After a back press, none of the steps below run, and the activity is left to finish
		// through super.onBackPressed.
		if(!isBackPressed){
			
				// Clears every ad flag so no later callback or onResume treats an ad as still in
				// flight.
				isVideoLaunched = true;
				isRhythmLaunched = false;
				isAdMarvelLaunched = false;
				isFromRhythmActivity = false;
				isTremorRunning = false;
				
				destroyAdMarvelActivities();
			        
				// Releases the Tremor SDK before leaving this screen.
				TremorVideo.destroy();
				
				// Completes the rhythm activity if it is still alive.
				if(VideoRhythmAdActivity.getInstance()!=null){
					VideoRhythmAdActivity.getInstance().completeRhythm();
				}
				
				Lg.i(TAG, "launchVideo()");		
				
				Intent in = getIntent();
				// The extras are forwarded unchanged to VideoActivity, as loadRhythmAds also does
				// for the rhythm activity.
				Bundle bundle = in.getExtras();

				Intent in_video = new Intent(VideoAdsActivity.this,
						VideoActivity.class);
				in_video.putExtras(bundle);

				startActivity(in_video);

				// Finishing here keeps this screen out of the back stack behind the video. The
				// transition override with zero values suppresses the switch animation.
				finish();
				
				overridePendingTransition(0, 0);
			
			
		}
		
		
	}

	private void loadRhythmAds() {
	Lg.v("AH", "AH rhythm loader");

		if(!isBackPressed){
				// The flag is set before showProgressWheel so the blue wheel is the one shown.
				isRhythmLaunched = true;
				isAdMarvelLaunched = false;
				isVideoLaunched = false;
				isTremorRunning = false;
				showProgressWheel(true);		
				isFromRhythmActivity = false;
				Lg.i(TAG, "loadRhythmAds()");
				
				Intent in = getIntent();
				Bundle bundle = in.getExtras();
	
				Intent in_rhythm = new Intent(VideoAdsActivity.this, VideoRhythmAdActivity.class);
				in_rhythm.putExtras(bundle);
				// NO_HISTORY keeps the rhythm activity off the back stack. Its result returns to
				// onActivityResult with RHYTHM_INTENT_CODE.
				in_rhythm.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivityForResult(in_rhythm, RHYTHM_INTENT_CODE);
			
		}
	}
	private void loadTremorAds() {
	Lg.v("AH", "AH tremor loader");
	if(!isBackPressed){
		VideoActivity.getInstance();
		// The Tremor status is set to 2 at request time and to 1 in adStart, in step with the
		// Request and Fill analytics events.
		VideoActivity.setTremorAdStatus(2);
		
// Log this event to Google Analytics through the tracker object
tracker = ((SwagbucksTvApplication) getApplication()).getTracker(
		SwagbucksTvApplication.TrackerName.APP_TRACKER);
// Sends the Tremor "Request" analytics event, which is paired with the "Fill" event sent in
// adStart.
tracker.send(new HitBuilders.EventBuilder().setCategory("Tremor").setAction("Request").build());
		isRhythmLaunched = false;
		isAdMarvelLaunched = false;
		isVideoLaunched = false;
		// Keeps onResume from choosing another source while the Tremor load is pending.
		isTremorRunning = true;
		isFromRhythmActivity = false;
		Lg.i(TAG, "launch tremor");
		showProgressWheel(true);
		
		// A load failure is only logged; isTremorRunning stays true and the progress wheel stays
		// up until a callback arrives.
		try{
			// The load completes asynchronously, and its outcome arrives in adReady.
			TremorVideo.loadAd();
		}catch(Exception ex){
		    Lg.v("AH", "Tremor:load Tremor ad exception: "+ex.getMessage());
		}
				
	}
	}

	
	@Override
	public void adStart() {
		Log.d("Tremor Callback", "Tremor Ad Started");
		VideoActivity.getInstance();
		// The status is set to 1 once the ad actually starts, replacing the 2 set when it was
		// requested.
		VideoActivity.setTremorAdStatus(1);
		
	// Log this event to Google Analytics through the tracker object
	tracker = ((SwagbucksTvApplication) getApplication()).getTracker(
			SwagbucksTvApplication.TrackerName.APP_TRACKER);
	tracker.send(new HitBuilders.EventBuilder().setCategory("Tremor").setAction("Fill").build());
	}
	
	@Override
	public void adComplete(boolean success, int reason) {
		// Only logs the outcome. Moving on to the video happens through onActivityResult when the
		// Tremor ad activity returns.
		if(success)
	        Log.d("Tremor Callback", "Tremor Ad shown successfully");
	    else{
	        // A reason of 0 is logged as "no ads available"; any other reason is logged as an
	        // error.
	        if(reason==0)
	            Log.d("Tremor Callback", "Tremor Ad failed to show: No Ads available");
	        else
	            Log.d("Tremor Callback", "Tremor Ad failed to show: Error occurred");
	    }
	}

	@Override
	public void adReady(boolean success) {
		Log.d("TremorAdState Callback", "Tremor adLoaded: "+success);
	    // On a successful load the ad is shown. On a failed load the code falls back to AdMarvel
	    // when it is enabled, otherwise to the video.
	    if(success){
	        try {
				// 0xbeef is the request code for the Tremor ad activity; its result arrives in
				// onActivityResult, which clears isTremorRunning and moves on to the video.
				if (!TremorVideo.showAd(this,0xbeef )){
				    Log.e("Tremor", "No Tremor Ad Ready.");
				    
				    // showAd returned false, so the code falls back to the same AdMarvel-or-video
				    // choice used for a failed load.
				    if (getChannelStatus().isAdMarvelEnabled()) {
						launchAdMarvel();    // launch AdMarvel
						isTremorRunning = false;
					} else {
						
						launchVideo();
					}
				    
				    
				    isTremorRunning = false;
				    
				    
				}else{
					// The ad activity has started. The flag stays true so that onResume does not
					// pick another source while it runs.
					isTremorRunning = true;
				}
			} catch (Exception e) {
				Log.v("Tremor", e.getMessage());
				// After an exception nothing is launched. Because the flag is cleared, the next
				// onResume chooses a source again.
				isTremorRunning = false;
			}
	    }else{
	    	
	    	// video not loaded launch admarvel
	    	isTremorRunning = false;
	    	
	    	if (getChannelStatus().isAdMarvelEnabled()) {
				launchAdMarvel();    // launch AdMarvel
			} else {
				
				launchVideo();
			}

	    }
	}

	@Override
	public void leftApp() {
		Log.d("TremorAdState Callback", "Left app while in Tremor Ad");
	}
	
	/*
	 * AdMarvel Initialization
	 */
	private void initializeAdmarvel() {

		Lg.i("VideoInterstitialAdAct", "initialize");

		try {
			// Publisher IDs are keyed by ad network. Only the AdColony entry is registered before
			// AdMarvelUtils.initialize.
			Map<AdMarvelUtils.SDKAdNetwork, String> publisherIds = new HashMap<AdMarvelUtils.SDKAdNetwork, String>();
			
			publisherIds.put(AdMarvelUtils.SDKAdNetwork.ADCOLONY,
					"1|YOUR_ADCOLONY_APP_ID|YOUR_ADCOLONY_ZONE_ID");

			AdMarvelUtils.initialize(this, publisherIds);

			AdMarvelUtils.disableLogDump();
		} catch (Exception e) {
			Lg.e("VideoInterstitialAdAct", e.getMessage());
		}
	}

	private void adMarvelOnStart() {

		Lg.i(TAG, "adMarvelOnStart");

		// Re-reads the user so the targeting values reflect the latest stored profile.
		usr = Utility.getUser(this);

		String dob = usr.getDob().trim();
		
		String gender = usr.getGender().trim();

		String zip = usr.getZip().trim();

		// debug data
		Lg.v("AH", "AH - admarvel params: gender, zip, dob: " + gender
				+ " " + zip + " " + dob);

		// admarvel
		try {
			// Targeting values passed with the interstitial request: app version, date of birth,
			// gender and postal code.
			Map<String, Object> targetParams = new HashMap<String, Object>();
			targetParams.put("APP_VERSION", "3.0.0");

			targetParams.put("DOB", dob);
			targetParams.put("GENDER", gender);
			targetParams.put("POSTAL_CODE", zip);

			adMarvelInterstitialAds = new AdMarvelInterstitialAds(this,
					0, 7499117, 0x00FF00, 0);
			// With this activity as listener, the request, receive, failure, click and close
			// callbacks below drive the rest of the AdMarvel flow.
			adMarvelInterstitialAds.setListener(this);

			adMarvelInterstitialAds.setEnableAutoScaling(true);
			adMarvelInterstitialAds.setEnableClickRedirect(true);

			// Sends the request. The SDK then calls onRequestInterstitialAd, which starts the 20
			// second timer.
			adMarvelInterstitialAds.requestNewInterstitialAd(this, targetParams,
					"YOUR_ADMARVEL_PARTNER_ID", "YOUR_ADMARVEL_SITE_ID", VideoAdsActivity.this);
		} catch (Exception e) {
			Lg.e("VideoInterstitialAdAct", "Error occured while starting Admarvel session");
			Lg.v("VideoInterstitialAdAct", "AH Error occured while starting Admarvel session "+ e.toString());
			e.printStackTrace();
		}

		
	}

	private void destroyAdMarvelActivities() {
	}
	private void launchAdMarvel() {
	Lg.v("AH", "AH admarvel loader");
	if(!isBackPressed){
		
		isRhythmLaunched = false;
		// The flag is set before showProgressWheel so the white wheel is the one shown.
		isAdMarvelLaunched = true;
		isVideoLaunched = false;
		isTremorRunning = false;
		isFromRhythmActivity = false;
		Lg.i(TAG, "AH launchAdMarvel()");
		
		showProgressWheel(true);
		
		adMarvelOnStart();
	}
	}
	

	/**
	 * Pauses the AdMarvel view in the layout, dismisses the progress dialog and cancels the
	 * response timer. The inner try keeps a dialog error from being reported as a pause error.
	 */
	private void admarvelOnPause() {
		try {
			final AdMarvelView adMarvelView = (AdMarvelView) findViewById(R.id.ad);

			adMarvelView.pause(this);

			try {
				if (progressdialog != null && progressdialog.isShowing()) {
					progressdialog.dismiss();
				}
				if (adCountTimer != null) {
					adCountTimer.cancel();
				}
			} catch (Exception e) {
				Lg.e("VideoInterstitialAdAct",
						"onPause progressdialog exception");
			}

		} catch (Exception e) {
			Lg.e("VideoInterstitialAdAct", e.getMessage());
		}
	}

	/**
	 * Resumes the AdMarvel view in the layout; any error is logged.
	 */
	@SuppressWarnings("unused")
	private void adMarvelOnResume() {
		try {
			final AdMarvelView adMarvelView = (AdMarvelView) findViewById(R.id.ad);
			adMarvelView.resume(this);
		} catch (Exception e) {
			Lg.e("VideoInterstitialAdAct", e.getMessage());
		}
	}
	// ------------------------------ AdMarvel methods ------------------------//

	public void onInterstitialDisplayed() {

	}

	@Override
	public void onRequestInterstitialAd(
			AdMarvelInterstitialAds adMarvelInterstitialAds) {

		// call back after every ad request
		// set flag false
		ifAdResponseReceived = false;
		// Both flags are reset for each new request, so state from an earlier request cannot
		// affect this one.
		timerCompletedWithNoResponse = false;
		try {
			if (progressdialog != null) {
				progressdialog.show();
			}
		} catch (Exception e) {
			Lg.e("VideoInterstitialAdAct",
					"onRequestInterstitialAd progressdialog exception");
		}
		

		// Closes the ad if no response arrives within 20 seconds
		adCountTimer = new CountDownTimer(20000L, 1000L) {
			@Override
			public void onTick(long l) {
				Lg.i("VideoInterstitialAdAct", "- onTick -");
			}

			@Override
			public void onFinish() {
				Lg.i("VideoInterstitialAdAct", "- onFinish -");
				// The timer fires 20000 ms after the request and ticks every 1000 ms only to log.
				// If no ad was received by then, the ad is closed, leading to launchVideo, and the
				// flag below stops a late failure from closing it again.
				if (!ifAdResponseReceived) {
					// Uses the callback's parameter, not the field of the same name.
					final AdMarvelInterstitialAds finalAdMarvelInterstitialAds = adMarvelInterstitialAds;
					VideoAdsActivity.this
							.onCloseInterstitialAd(finalAdMarvelInterstitialAds);

					timerCompletedWithNoResponse = true;
					Lg.i("VideoInterstitialAdAct",
							"- inside of if DidAdReceived --");
				}
			}
		}.start();

		
		Log.d("ADMRRVEL_INTERSTITIAL", "onRequestInterstitialAd");
	
		// adding request status to a static variable
		VideoActivity.getInstance();
		// The AdMarvel status is set to 2 on request and to 1 when an ad is displayed, the same
		// pairing used for Tremor.
		VideoActivity.setAdMarvelAdStatus(2);

		// Log this event to Google Analytics through the tracker object
		tracker = ((SwagbucksTvApplication) getApplication()).getTracker(
				SwagbucksTvApplication.TrackerName.APP_TRACKER);
		tracker.send(new HitBuilders.EventBuilder().setCategory("AdMarvel").setAction("Request").build());
		
		
	}

	@Override
	public void onReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork sdkAdNetwork,
			AdMarvelInterstitialAds adMarvelInterstitialAds, AdMarvelAd adMarvelAd) {
		// set flag to true
		ifAdResponseReceived = true;
		// After a back press the ad is not displayed. launchVideo has already been blocked by
		// onBackPressed.
		if (!isBackPressed) {

			try {
				if (progressdialog != null && progressdialog.isShowing()) {
					progressdialog.dismiss();
				}
			} catch (Exception e) {
				Lg.e("VideoInterstitialAdAct",
						"onReceiveInterstitialAd progressdialog exception");
			}

			
			Lg.i("VideoInterstitialAdAct", "onReceiveInterstitialAd");
			// The ad is displayed only when the SDK reports one is available; otherwise the ad is
			// closed, which leads to the video.
			if (adMarvelInterstitialAds != null
					&& adMarvelInterstitialAds.isInterstitialAdAvailable()) {
				Lg.v("VideoInterstitialAdAct", "AH onReceiveInterstitialAd displayInter");
				adMarvelInterstitialAds.displayInterstitial(this, sdkAdNetwork,
						"YOUR_ADMARVEL_PARTNER_ID", adMarvelAd);
				
				
				
				// adding response status to a static variable
				VideoActivity.getInstance();
				VideoActivity.setAdMarvelAdStatus(1);

				// Log this event to Google Analytics through the tracker object
				tracker = ((SwagbucksTvApplication) getApplication()).getTracker(
						SwagbucksTvApplication.TrackerName.APP_TRACKER);
				tracker.send(new HitBuilders.EventBuilder().setCategory("AdMarvel").setAction("Fill").build());
			} else {
				Lg
						.i("VideoInterstitialAdAct", "adMarvelInterstitialAds is null");
				onCloseInterstitialAd(adMarvelInterstitialAds);
				overridePendingTransition(0, 0);
			}

			if (sdkAdNetwork.equals(AdMarvelUtils.SDKAdNetwork.ADMARVEL)) {
			}
		}

	}

	@Override
	public void onFailedToReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork sdkAdNetwork,
			AdMarvelInterstitialAds adMarvelInterstitialAds, int errorCode,
			AdMarvelUtils.ErrorReason errorReason) {

		ifAdResponseReceived = false;
		// Clears the flag, so a later onResume could choose a source again if the video does not
		// start.
		isAdMarvelLaunched = false;
		try {
			if (progressdialog != null && progressdialog.isShowing()) {
				progressdialog.dismiss();
			}
		} catch (Exception e) {
			Lg
					.e("VideoInterstitialAdAct",
							"onFailedToReceiveInterstitialAd progressdialog exception");
		}

		Lg.i("VideoInterstitialAdAct",
				"onFailedToReceiveInterstitialAd , errorCode " + errorCode
						+ " errorReason: " + errorReason.toString());
		// If the timer already closed the ad, this skips a second close and a second launchVideo
		// call.
		if (!timerCompletedWithNoResponse) {
			onCloseInterstitialAd(adMarvelInterstitialAds);
		}
	}

	@Override
	public void onCloseInterstitialAd(AdMarvelInterstitialAds adMarvelInterstitialAds) {
		Lg.i("VideoInterstitialAdAct", "onCloseInterstitialAd");

		// Every AdMarvel exit path comes through here: a normal close, the timer, a failure, an
		// unavailable ad and a back press.
		isAdMarvelLaunched = false;
		launchVideo();
	}
	
	
	@Override
	public void onAdmarvelActivityLaunched(AdMarvelActivity activity,
			AdMarvelInterstitialAds adMarvelInterstitialAds) {
		Lg.i(TAG, "onAdmarvelActivityLaunched");

		this.adMarvelActivity = activity;
		
		// The user backed out while the SDK was opening its activity, so that activity is finished
		// at once.
		if(isBackPressed && adMarvelActivity!=null){
			adMarvelActivity.finish();
			overridePendingTransition(0, 0);
		}

	}

	@Override
	public void onClickInterstitialAd(String clickUrl,
			AdMarvelInterstitialAds adMarvelInterstitialAds) {

		// A click with a URL abandons the ad and goes straight to the video.
		if (clickUrl != null) {
			Log.e("VideoInterstitialAdAct", "onClickInterstitialAd   ClickUrl: "
					+ clickUrl);

			isAdMarvelLaunched = false;
			launchVideo();
		}
	}

	@Override
	public void onInterstitialDisplayed(AdMarvelInterstitialAds adMarvelInterstitialAds) {
		
	}


}
