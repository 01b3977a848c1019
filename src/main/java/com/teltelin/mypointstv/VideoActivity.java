/*
 * Runs one pass of the video loop. On resume it loads a playlist on a worker thread and checks
 * connectivity, then asks the server for a video through RestWebInteractor. It plays the current
 * playlist item in VideoPlayerActivity, and after playback it sends a signed status check. It then
 * hands off to VideoUserMessageActivity and next to VideoAdsActivity. Server replies and player
 * events arrive through the listener callbacks, which chain these steps; the hand-offs to those
 * two screens finish this activity and carry the playlist index forward in the intent. The static
 * instance and the static ad status fields are shared with other screens.
 */
package com.teltelin.mypointstv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;
import com.teltelin.client.callbacks.NetworkErrorCallback;
import com.teltelin.client.callbacks.OnCompleteListener;
import com.teltelin.client.callbacks.VideoStatusCallback;
import com.teltelin.client.dao.VideoRssItem;
import com.teltelin.client.dao.VideoStatus;
import com.teltelin.client.db.DBHelper;
import com.teltelin.client.rest.RestWebInteractor;
import com.teltelin.client.utils.AppUtils;
import com.teltelin.client.utils.Connectivity;
import com.teltelin.client.utils.DialogUtils;
import com.teltelin.client.utils.Lg;
import com.teltelin.client.utils.Utility;

import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoActivity extends Activity implements OnCompleteListener, VideoStatusCallback, NetworkErrorCallback, DialogUtils.dialogListener {
	/**
	 * Set in onCreate so other screens can reach the live activity through getInstance; it keeps
	 * pointing at the last created instance until another one replaces it.
	 */
	private static VideoActivity instance;
	private List<VideoRssItem> mPlayList;
	private VideoRssItem mCurrentVideo;

	private DBHelper mDBHelper;
	/**
	 * Position in mPlayList of the video to play next. It starts from the "index" extra, and
	 * onUserMessageComplete(true) advances it before it is passed on to VideoAdsActivity.
	 */
	private int mVideoCounter = 0;
	public String mChannel, mFrom = "", mThumbUrl = "";
	private static final String TAG = "VideoActivity";
	private static final String KEY_VIDEO_REQUESTED = "videorequested";
	private static final String KEY_VIDEO_ID = "video_id";
	private static final String KEY_OFFSET = "offset";

	/**
	 * Restored from the saved state and replayed through onVideoComplete when the activity is
	 * recreated; onSaveInstanceState writes these two values together with wasVideoRequested.
	 */
	private int mVideoID = 0, mOffset = 0;

	private VideoStatus mCurrentStatus;
	/**
	 * True only when onCreate ran without a saved state.
	 */
	private boolean isActivityFresh = false;
	private boolean wasVideoRequested = false;
	private boolean isRhythmAdRequested = false;


	boolean setRhythmAdRequested(boolean val) {
		isRhythmAdRequested = val;
		return isRhythmAdRequested;
	}

	public static VideoActivity getInstance() {
		return instance;
	}

	ImageView mImgProgressWheel;

	@Override
    protected void onCreate(Bundle onSavedInstanceState) {
        super.onCreate(null);
        setContentView(R.layout.activity_video);
		instance = this;
		//To Keep Screen ON
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mImgProgressWheel = (ImageView) findViewById(R.id.turnImage);

        Intent in = getIntent();

		mVideoCounter = in.getIntExtra("index", 0);
		mFrom = in.getStringExtra("from");
		mChannel = in.getStringExtra("channel");
		mThumbUrl = in.getStringExtra("thumbUrl");
		mDBHelper = new DBHelper(this);

		// A recreated activity does not start from scratch. With the saved flag set, it reports
		// the saved video as played, which sends a status check for mVideoID and mOffset. Without
		// the flag, or if reading the bundle throws, the activity simply closes.
		if (onSavedInstanceState != null) {
			Lg.i(TAG, "Video Activity Recreated.");
			isActivityFresh = false;

			try {
				wasVideoRequested = onSavedInstanceState.getBoolean(KEY_VIDEO_REQUESTED);
				if (wasVideoRequested) {
					mOffset = onSavedInstanceState.getInt(KEY_OFFSET);
					mVideoID = onSavedInstanceState.getInt(KEY_VIDEO_ID);
					Lg.i(TAG, "Values fetched from saved state");
					onVideoComplete(true, mVideoID, mOffset);
				} else {
					Lg.e(TAG, "fetching saved values failed - nothing stored in savedstate");
					finish();
				}
			} catch (Exception e) {
				Lg.e(TAG, "fetching saved values failed - " + e.getMessage());
				finish();
			}
		} else {
			isActivityFresh = true;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(KEY_VIDEO_REQUESTED, wasVideoRequested);
		outState.putInt(KEY_VIDEO_ID, mVideoID);
		outState.putInt(KEY_OFFSET, mOffset);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		Lg.i(TAG, "Video Actitiy OnDestoy called");
		super.onDestroy();
	}


	@Override
	protected void onStart() {
		super.onStart();
		try {
			Utility.logHeap(this.getClass());
		} catch (Exception e) {
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			Utility.logHeap(this.getClass());
		} catch (Exception e) {
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Lg.i(TAG, "###ON NEW INTENT CALLED###");
		super.onNewIntent(intent);
	}

	/**
	 * Last MediaPlayer error code passed to onError, with -1 meaning no error. onVideoComplete
	 * reads it to choose between reporting the video and quitting, then resets it to -1.
	 */
	private int hasError = -1;


	/**
	 * FLAG_ACTIVITY_NO_HISTORY keeps the player off the back stack once the user leaves it.
	 * onVideoComplete also finishes that player explicitly through
	 * VideoPlayerActivity.getInstance.
	 */
	private void startVideoPlayer() {
		Bundle bundle = new Bundle();
		bundle.putSerializable("video", mCurrentVideo);
		Intent in_video = new Intent(this, VideoPlayerActivity.class);
		in_video.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		in_video.putExtras(bundle);
		startActivity(in_video);
	}

	public static void setRhythmAdStatus(int rhythmAdStatusVal) {
		mRhythmAdStatus = rhythmAdStatusVal;
	}

	public static void setAdMarvelAdStatus(int admarvelAdStatusVal) {
		mAdMarvelAdStatus = admarvelAdStatusVal;

	}

	public static void setTremorAdStatus(int tremorAdStatusVal) {
		mTremorAdStatus = tremorAdStatusVal;
	}

	/**
	 * Puts all three shared ad status values back to 3, the same starting value the static fields
	 * are declared with below.
	 */
	public void resetFillRateParams() {
		mRhythmAdStatus = 3;
		mTremorAdStatus = 3;
		mAdMarvelAdStatus = 3;
	}

	/**
	 * Set once onAdComplete has run, so fetchVideos does not call it a second time when the
	 * activity resumes again.
	 */
	private boolean isAdLaunched = false;

	@Override
	public void onAdComplete() {
		if (!isFinishing()) {
			isAdLaunched = true;

			showProgressWheel(true);

			// isVideoRequestInitiated allows only one video request per activity instance.
			// mVideoRequestTime is stored here so that updateVideoStatus can log how long passed
			// between the request and the status report.
			if (!isVideoRequestInitiated) {
				isVideoRequestInitiated = true;
				mVideoRequestTime = System.currentTimeMillis();
				Lg.i(TAG, "Video Request initiated");
				RestWebInteractor.doVideoRequest(this, mVideoRequestTime, mAdMarvelAdStatus, mTremorAdStatus, mRhythmAdStatus, false);
				Lg.v("AH", "AH filler  adm:" + mAdMarvelAdStatus + "  trem:" + mTremorAdStatus + "  rhy:" + mRhythmAdStatus);
			}
		}
	}

	/**
	 * The status from the server's video response stamps its video id and offset onto the playlist
	 * item before the player starts, so the player receives them inside the serialized item.
	 */
	private void loadVideo(VideoStatus status) {
		Lg.i(TAG, "Load Video Called");
		mCurrentVideo = getNextVideo();
		if (mCurrentVideo != null) {
			Lg.i(TAG, "Video Url to be played - " + mCurrentVideo.getPlayer_url());
			if (status != null) {
				mCurrentVideo.setVideoid(status.getVideoid());
				mCurrentVideo.setOffset(status.getOffset());
			}
			startVideoPlayer();
		} else {
			Lg.i(TAG, "Last Video !");
		}
	}

	/**
	 * Wraps to the start of the list. With 3 items and a counter of 3, the counter resets to 0 and
	 * item 0 is returned. A null list also resets the counter and returns null, and so does a
	 * negative counter.
	 */
	private VideoRssItem getNextVideo() {
		VideoRssItem videoItem = null;

		if (mPlayList == null || mVideoCounter >= mPlayList.size()) {
			mVideoCounter = 0;
		}
		if (mPlayList != null && mVideoCounter >= 0 && mVideoCounter < mPlayList.size()) {
			videoItem = mPlayList.get(mVideoCounter);
		}

		return videoItem;
	}

	private boolean isReplayed = false;

	/**
	 * Marks the current video as replayed and goes through the ad screen again without advancing
	 * mVideoCounter, so the same index is passed on.
	 */
	protected void replayVideo(boolean userPressed) {
		if (mCurrentVideo != null) {
			isReplayed = true;
			onUserMessageComplete(false);
		}
	}

	@Override
	public void onVideoComplete(boolean videoPlayed, int videoId, long offset) {
		Lg.i(TAG, "onVideoComplete Called");

		if (VideoPlayerActivity.getInstance() != null) {
			VideoPlayerActivity.getInstance().finish();
			overridePendingTransition(0, 0);
		}

		if (VideoRhythmAdActivity.getInstance() != null) {
			VideoRhythmAdActivity.getInstance().finish();

		}

		// A clean play (no recorded error) is counted, then either reported to the server or, for
		// a replay, sent straight to the user message with the stored status. A failed play quits
		// on an I/O error from MediaPlayer. Any other failure still reports the status so the loop
		// can move on.
		if (videoPlayed && hasError == -1) {
			Lg.i(TAG, "Video Played fine.");

			Utility.updateTotalVideoCount(VideoActivity.this);
			if (!isReplayed) {
				updateVideoStatus(offset, videoId);
			} else {
				isReplayed = false;
				loadUserMessage(mCurrentStatus);
			}
		} else {
			isReplayed = false;
			Lg.w(TAG, "Last video not played. Moving to the next video");
			if (hasError == MediaPlayer.MEDIA_ERROR_IO) {
				DialogUtils.showMessageAndQuit(this, DialogUtils.MESSAGE.SLOW_NETWORK_CONNECTION);
			} else {
				updateVideoStatus(offset, videoId);
			}
			hasError = -1;
		}
	}

	//Called after the video is played to update the video status
	private void updateVideoStatus(long offset, int videoId) {
		VideoStatusRequest request = new VideoStatusRequest();
		request.count = 0;
		request.request_time = System.currentTimeMillis() + offset;
		Lg.e(TAG, "Video Status API - time sent to server + offset = " + request.request_time);
		Lg.e(TAG, "Video Status API - Offset returned by server - " + offset);
		request.videoid = videoId;
		request.signature = createHashFromString(String.valueOf(videoId) + "YOUR_API_SECRET" + String.valueOf(request.request_time));
		request.appVersion = Utility.getAppVersion(this);
		Lg.i(TAG, "Signature - " + (request.signature != null ? request.signature : ""));
		showProgressWheel(true);
		Lg.i(TAG, "Video Status Check Requested");
		long delay = System.currentTimeMillis() - mVideoRequestTime;
		Lg.e(TAG, "Delay between request and status - " + String.valueOf(TimeUnit.MILLISECONDS.toMillis(delay)));
		RestWebInteractor.doVideoStatusCheck(this, request, false);

	}

	//MD5 hex digest, left-padded with zeros to 32 characters
	public static String createHashFromString(String h) {
		String s;
		try {
			MessageDigest m = MessageDigest.getInstance("MD5");
			m.reset();
			m.update(h.getBytes(), 0, h.length());
			s = new BigInteger(1, m.digest()).toString(16);
			while (s.length() < 32) {
				s = "0" + s;
			}
		} catch (Exception e) {
			Lg.e(TAG, "Creating Hash String failed - " + e.getMessage());
			Crashlytics.logException(e);
			s = "";
		}
		return s;
	}

	@Override
	public void onUserMessageComplete(boolean incrementVideoCount) {
		// Both branches go on to the ad screen; true only moves mVideoCounter to the next item
		// first.
		if (incrementVideoCount) {
			mVideoCounter++;
			loadRhythmAd();
		} else {
			loadRhythmAd();
		}
	}

	/**
	 * The activity finishes before starting VideoAdsActivity, and the index, source and channel go
	 * into the intent so the next screen can continue from the same playlist position. The zero
	 * transitions suppress the animations between screens.
	 */
	private void loadRhythmAd() {
		isRhythmAdRequested = true;
		overridePendingTransition(0, 0);
		Lg.i(TAG, "load Rhythmn Ad Method Called");
		Intent in_play = new Intent(this, VideoAdsActivity.class);
		in_play.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		in_play.putExtra("index", mVideoCounter);
		in_play.putExtra("from", mFrom);
		in_play.putExtra("channel", mChannel);
		finish();
		startActivity(in_play);
		overridePendingTransition(0, 0);
	}

	private void loadUserMessage(VideoStatus status) {
		if (mPlayList != null) {
			mCurrentStatus = status;
			Intent in_play = new Intent(this, VideoUserMessageActivity.class);
			in_play.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			Bundle bundle = new Bundle();
			bundle.putString("thumbUrl", mThumbUrl);
			bundle.putSerializable("videoStatus", status);
			// The preview is the item after the current one, wrapping to the first. With 3 items,
			// a counter of 1 gives item 2, and a counter of 2 gives item 0.
			bundle.putSerializable("nextVideo", (mPlayList.size() > mVideoCounter + 1 ? mPlayList.get(mVideoCounter + 1) : mPlayList.get(0)));
			in_play.putExtras(bundle);


			finish();
			startActivity(in_play);
			overridePendingTransition(0, 0);
		} else {
			Log.i("mPlaylist", "mPlaylist is null in method: loadUserMessage");
			finish();
		}
	}


	private boolean isVideoRequestInitiated = false;

	private long mVideoRequestTime = 0;

	/**
	 * The playlist is read off the main thread. A live VideoListFragment's playlist replaces the
	 * Favourites list from the database, and the channel's item list is loaded only when neither
	 * produced a list. The connectivity checks and the next steps then run back on the UI thread.
	 */
	private void fetchVideos() {
		showProgressWheel(true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Lg.i(TAG, "fetching video list from DB");
				if (mChannel.equals("Favourites")) {
					mPlayList = mDBHelper.getFavorites();
				}
				if (VideoListFragment.getInstance() != null) {
					mPlayList = VideoListFragment.getInstance().getPlaylist();
				}
				if (mPlayList == null) {
					mPlayList = mDBHelper.getItemList(mChannel, -1);
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (Connectivity.isConnected(VideoActivity.this)) {
							// On a slow connection, the user is asked to confirm (onDialogOK goes
							// to the ad screen) only when AppUtils.isDelaySufficient allows it,
							// and the time it was shown is stored. Otherwise the flow continues
							// without asking.
							if (!Connectivity.isConnectedFast(VideoActivity.this)) {
								if (AppUtils.isDelaySufficient(VideoActivity.this)) {
									DialogUtils.showOkCancelDialog(VideoActivity.this, getString(R.string.s_dialog_slow_network_message));
									Utility.setSharedPrefLongData(VideoActivity.this, getString(R.string.PREF_KEY_LAST_TIME_MSG_SHOWN), System.currentTimeMillis());
								} else {
									if (!isAdLaunched) {
										onAdComplete();
									}
								}
							} else {
								if (!isAdLaunched) {
									onAdComplete();
								}
							}
						} else {
							onNetworkLost(true);
						}
					}
				});
			}
		}).start();
	}

	@Override
	public void onVideoStatusCheck(VideoStatus vStatus, String strResult) {
		if (vStatus != null) {
			showProgressWheel(false);
			try {
				JSONObject resultObject = new JSONObject(strResult);
				if (!resultObject.optBoolean("logged_in", true)) {
					DialogUtils.showDialogAndRedirect(VideoActivity.this, getString(R.string.err_user_status_not_logged_sbtv));
				} else {

					if (vStatus != null && !isFinishing()) {
						if (vStatus.getStatus() == 200) {
							Lg.i(TAG, "Video Status Check Response- Success");
							if (vStatus.getMessage().toLowerCase().contains("not logged") && !isFinishing()) {
								Lg.i(TAG, "Video Status Check Response- Success - User Not Logged In");
								DialogUtils.showDialogAndRedirect(VideoActivity.this, getString(R.string.err_user_status_not_logged_sbtv));
							} else {
								loadUserMessage(vStatus);
							}
						} else if (vStatus.getStatus() == 400) {
							Lg.w(TAG, "Video Status Check Response- UnAuthorized");
							if (vStatus.getMessage().toLowerCase().contains("not logged") && !isFinishing()) {
								DialogUtils.showDialogAndRedirect(VideoActivity.this, getString(R.string.err_user_status_not_logged_sbtv));
							} else if (vStatus.getMessage().toLowerCase().contains("not authorized") && !isFinishing()) {
								DialogUtils.showDialogAndRedirect(VideoActivity.this, getString(R.string.err_user_status_not_authorized_sbtv));
							} else {
								DialogUtils.showDialogAndRedirect(VideoActivity.this, getString(R.string.err_user_status_not_logged_sbtv));
							}
						}
					} else {
						Lg.e(TAG, "Video Status Check Response- null");
						if (!isFinishing()) {
							if (strResult.contains("host") || strResult.contains("socket")) {
								DialogUtils.showDialogAndQuit(new WeakReference<Context>(this).get(), getString(R.string.s_dialog_server_unreachable_message));
							} else {
								DialogUtils.showDialogAndQuit(new WeakReference<Context>(this).get(), getString(R.string.s_dialog_fetching_videoid_failed));
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			DialogUtils.showDialogAndQuit(new WeakReference<Context>(this).get(), getString(R.string.s_dialog_server_unreachable_message));
		}
	}

	@Override
	public void onVideoRequestResponseReceived(VideoStatus status, String strResult) {
		showProgressWheel(false);
		// A logged_in missing from the reply counts as true. A status of 200 loads the video
		// unless the message mentions "logged", which shows the session expired dialog. A null
		// status picks between server unreachable and fetch failed by looking for "host" or
		// "socket" in strResult.
		try {
			// a failed request brings the error's text, not JSON
			JSONObject resultObject = strResult.trim().startsWith("{") ? new JSONObject(strResult) : new JSONObject();
			if (!resultObject.optBoolean("logged_in", true)) {
				DialogUtils.showDialogAndRedirect(VideoActivity.this, getString(R.string.err_user_status_not_logged_sbtv));
			} else {
				if (status != null) {
					if (status.getStatus() == 200) {
						Lg.i(TAG, "Video Status Request Response- Success");
						if (status.getMessage().toLowerCase().contains("logged")) {
							if (!isFinishing()) {
								DialogUtils.showDialogAndRedirect(VideoActivity.this, getString(R.string.s_dialog_session_expired_message));
							}
						} else {
							if (!isFinishing()) {
								loadVideo(status);
							}
						}

					} else if (status.getStatus() == 400) {
						if (status.getMessage().toLowerCase().contains("not logged") && !isFinishing()) {
							DialogUtils.showDialogAndRedirect(VideoActivity.this, getString(R.string.err_user_status_not_logged_sbtv));
						} else if (status.getMessage().toLowerCase().contains("not authorized") && !isFinishing()) {
							DialogUtils.showDialogAndRedirect(VideoActivity.this, getString(R.string.err_user_status_not_authorized_sbtv));
						} else {
							DialogUtils.showDialogAndRedirect(VideoActivity.this, getString(R.string.err_user_status_not_logged_sbtv));
						}
					} else {
						DialogUtils.showDialogAndRedirect(VideoActivity.this, getString(R.string.err_user_status_not_logged_sbtv));
					}
				} else {
					if (!isFinishing()) {
						if (strResult.contains("host") || strResult.contains("socket")) {
							DialogUtils.showDialogAndQuit(VideoActivity.this, getString(R.string.s_dialog_server_unreachable_message));
						} else {
							DialogUtils.showDialogAndQuit(VideoActivity.this, getString(R.string.s_dialog_fetching_videoid_failed));
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fields sent to the video status endpoint. count starts at 0, and the signature must be
	 * computed from the same videoid and request_time set on the request.
	 */
	public class VideoStatusRequest {
		public int count = 0, videoid = 0;
		public long request_time = 0;
		public String signature = "", appVersion = "";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onAdMarvelComplete() {


	}

	@Override
	public void onAdRejectByUser() {
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Lg.i(TAG, "Video Activity Paused");
	}

	@Override
	protected void onResume() {
		Lg.i(TAG, "Video Activity Resumed");
		showProgressWheel(true);
		if (mDBHelper == null) {
			mDBHelper = new DBHelper(this);
		}
		fetchVideos();
		super.onResume();
	}

	@Override
	public void onNetworkLost(boolean isHostUnreachable) {
		showProgressWheel(false);
		if (!isFinishing()) {
			DialogUtils.showMessageAndQuit(new WeakReference<Context>(this).get(), DialogUtils.MESSAGE.NO_INTERNET_CONNECTION);
		}
	}

	@Override
	public void showProgressWheel(boolean show) {
		if (mImgProgressWheel != null) {
			if (show) {
				if (!mImgProgressWheel.isShown()) {
					mImgProgressWheel.setVisibility(View.VISIBLE);
					mImgProgressWheel.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate_indefinitely));
				}
			} else {
				if (mImgProgressWheel.isShown()) {
					mImgProgressWheel.clearAnimation();
					mImgProgressWheel.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onDialogOK() {
		loadRhythmAd();

	}

	@Override
	public void onDialogCancel() {
		finish();

	}

	public enum WIN_STATUS {
		INTERMEDIATE, WINNER, NONE
	}

	public enum MODE {
		VIDEO_USER_MESSAGE_MODE, VIDEO_MODE

	}

	/**
	 * Static, so values set by other screens through the setters above are shared by every
	 * instance and passed with each video request in onAdComplete.
	 */
	public static int mRhythmAdStatus = 3;
	public static int mTremorAdStatus = 3;
public static int mAdMarvelAdStatus = 3;
	// Records playback errors reported while a video plays
	public void onError(int errorCode) {
		hasError = errorCode;
		Lg.e(TAG, "onError");

	}

	@Override
	public void onRhythmAdFail() {
		Lg.e(TAG, "onRhythmAdFail");
	}


}
