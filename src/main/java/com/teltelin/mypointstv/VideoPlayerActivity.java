/*
 * Streams one video item's URL through a MediaPlayer onto a full-screen SurfaceView, with an
 * overlay of play/pause buttons, a seek bar and an elapsed/total counter. onCreate reads the item
 * and a resume offset from the intent and builds the layout, and surfaceCreated then calls play(),
 * which prepares asynchronously. onPrepared sizes the surface, seeks to the saved offset, starts
 * playback and begins a 500 ms progress loop that runs on the main-thread handler. Completions
 * flagged by an I/O error replay the same URL, with a counter capped at three tries, before
 * completion or the error is reported to the VideoActivity instance and the activity finishes.
 */
package com.teltelin.mypointstv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.teltelin.client.dao.VideoRssItem;
import com.teltelin.client.utils.Connectivity;
import com.teltelin.client.utils.DialogUtils;
import com.teltelin.client.utils.Lg;

public class VideoPlayerActivity extends Activity implements View.OnClickListener,
		SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnErrorListener,
		SeekBar.OnSeekBarChangeListener, MediaPlayer.OnVideoSizeChangedListener {

	/**
	 * Created in onCreate without a Looper argument, so it binds to the UI thread, and every
	 * command below runs there in posting order.
	 */
	@SuppressLint("HandlerLeak")
	private class MyHandler extends Handler {
		protected final static int FINISH_CMD = 3;
		protected static final int INIT_CMD = 5;
		protected final static int PLAY_CMD = 2;
		protected static final int UPDATE_PROGRESS = 0;
		public static final int SHOW_ERROR_CMD = 4;
		public static final int HIDE_CONTROLS = 7;
		public static final int RELEASE_WAKELOCK_CMD = 8;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Each tick checks connectivity: when connected, updateProgress runs and reposts the
			// next tick itself; otherwise the no-internet message is shown and nothing reposts, so
			// the loop ends.
			case UPDATE_PROGRESS:
				if (Connectivity.isConnected(VideoPlayerActivity.this)) {
					updateProgress();
				} else {
					DialogUtils
							.showMessageAndQuit(VideoPlayerActivity.this,
									com.teltelin.client.utils.DialogUtils.MESSAGE.NO_INTERNET_CONNECTION);
				}
				break;
			case FINISH_CMD:
				finish();
				overridePendingTransition(0, 0);
				break;
			// Posted by onNewIntent so the replay runs after the new intent has been adopted.
			case PLAY_CMD:
				if (currentlyPlayingUrl != null) {
					play(currentlyPlayingUrl);
				} else {
					Lg.e(TAG, "Secure HTTP Streaming is not supported");
				}
				break;
			// Posted by onResume only while the layout has not been built.
			case INIT_CMD:
				init();
				break;
			case HIDE_CONTROLS:
				hideShowPlayerControls(false, false);
				break;
			}
		}
	}

	/**
	 * Groups the overlay views so that show and hide toggle the bottom control panel and the top
	 * title bar together.
	 */
	private class VideoControlsBean {
		ImageButton play, pause;
		SeekBar seekBar;
		TextView progressCounter;
		View container;
		RelativeLayout lytTopContainer;

		public VideoControlsBean(ImageButton play, ImageButton pause,
				SeekBar seekBar, Button close, View parent,
				RelativeLayout lyttopContainer, TextView progressiveCounterP) {
			this.play = play;
			this.pause = pause;
			this.seekBar = seekBar;
			this.progressCounter = progressiveCounterP;
			this.container = parent;
			this.lytTopContainer = lyttopContainer;
		}

		public void hide() {
			container.setVisibility(View.GONE);
			lytTopContainer.setVisibility(View.GONE);
		}

		/**
		 * Only the bottom panel is checked; callers use this to decide whether the seek bar and
		 * counter need refreshing.
		 */
		public boolean isVisible() {
			return container.getVisibility() == View.VISIBLE;
		}

		public void show() {
			container.setVisibility(View.VISIBLE);
			lytTopContainer.setVisibility(View.VISIBLE);
		}

		/**
		 * Exactly one of the two buttons is visible: while paused the play button shows, otherwise
		 * the pause button.
		 */
		void updatePlayPauseButtons(boolean isPaused) {
			play.setVisibility(isPaused ? View.VISIBLE : View.GONE);
			pause.setVisibility(isPaused ? View.GONE : View.VISIBLE);
		}
	}

	private static final String TAG = VideoPlayerActivity.class.getSimpleName();

	/**
	 * Captured in onCreate and told about completion or errors; every use checks it for null.
	 */
	private VideoActivity mVideoActivityInstance;

	/**
	 * All three are in milliseconds: currentPosition is the last value sampled by updateProgress,
	 * and currentBuffer is the buffered point derived from the buffering percentage.
	 */
	private int currentBuffer, currentPosition, currentDuration;
	private long sessionStartTime;
	private boolean initialized;
	private boolean videoResume = true;
	/**
	 * Will hold value true if network change occured while stream buffering
	 * 
	 * */
	private boolean isNetworkChange = false;
	/**
	 * Counts automatic restarts after I/O errors; onCompletion resets it to zero when it takes the
	 * finishing path.
	 */
	private int numberOfTries = 0;
	/**
	 * Instance of video control bands view bean
	 */
	private VideoControlsBean videoControls;

	/**
	 * Video url which is to be played
	 */
	private String currentlyPlayingUrl;
	/**
	 * Instance of video title text view.
	 */
	private TextView mTitle;

	private Handler handler;

	/**
	 * Instance of image view for progress wheel.
	 */
	private ImageView mImgProgressWheel;

	// Status info
	private int positionWhenPaused;
	/**
	 * Created lazily by play() and released and nulled by closeEverything, so every user checks it
	 * for null first.
	 */
	private MediaPlayer mediaPlayer;
	public static boolean startedVideoPlayback = true;
	private boolean wasPlayingWhenPaused;

	/**
	 * Set by init, surfaceCreated and surfaceChanged and cleared by surfaceDestroyed; onPrepared
	 * only starts playback while it is non-null.
	 */
	private SurfaceHolder holder;

	// Position the user last seeked to, -1 once playback has moved past it
	private int nowSeekingPosition;

	// Keeps Wi-Fi awake while streaming
	private WifiManager.WifiLock wifiLock;

	private static VideoPlayerActivity playerInstance;

	public static VideoPlayerActivity getInstance() {
		return playerInstance;
	}

	/**
	 * Buttons are synced to the player's state first. Showing also clears the ad overlay. Hiding
	 * with hasVideoPlaybackAlreadyStarted false restarts a paused player unless it is within one
	 * second of the end: with a duration of 60000 and currentPosition 59500, 59500 < 59000 fails
	 * and playback stays paused. currentPosition can be up to one 500 ms tick stale.
	 */
	void hideShowPlayerControls(boolean doShow,
			boolean hasVideoPlaybackAlreadyStarted) {
		if (mediaPlayer != null) {
			videoControls.updatePlayPauseButtons(!mediaPlayer.isPlaying());
		}
		if (doShow) {
			ViewGroup vg = (ViewGroup) findViewById(R.id.ad_overlay);
			vg.removeAllViews();
			videoControls.show();
		} else {
			videoControls.hide();
			if (!hasVideoPlaybackAlreadyStarted) {
				if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
					if (currentPosition < (mediaPlayer.getDuration() - 1000)) {
						mediaPlayer.start();
					}
				}
			}
		}
	}

	/**
	 * Sets initialized first so onResume posts no second INIT_CMD. It inflates the layout and
	 * binds the views, then registers this activity as the surface callback so playback begins in
	 * surfaceCreated. mCurrentVideoItem must already be set, which onCreate does before calling
	 * it.
	 */
	private synchronized void init() {
		initialized = true;

		setContentView(R.layout.media_player);

		mPreview = (SurfaceView) findViewById(R.id.surface);
		mImgProgressWheel = (ImageView) findViewById(R.id.turnImage);
		mTitle = (TextView) findViewById(R.id.video_title_textview);
		mTitle.setText(mCurrentVideoItem.getTitle());
		ViewGroup vg = (ViewGroup) findViewById(R.id.ad_overlay);
		vg.removeAllViews();
		initVideoControls();

		SurfaceHolder h = mPreview.getHolder();
		h.addCallback(this);
		// Before Honeycomb, MediaPlayer video output needs a push-buffer surface; later versions
		// set the type automatically.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			h.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		holder = h;
	}

	/**
	 * The panel starts invisible, and the closing hideShowPlayerControls(true, true) makes it
	 * visible with the progress wheel spinning until playback moves.
	 */
	private void initVideoControls() {
		View container = findViewById(R.id.control_panel);
		container.setVisibility(View.INVISIBLE);
		ImageButton pause = (ImageButton) container.findViewById(R.id.pause);
		ImageButton play = (ImageButton) container.findViewById(R.id.play);
		Button btnDone = (Button) this.findViewById(R.id.video_done_button);
		RelativeLayout lytTopContainer = (RelativeLayout) this
				.findViewById(R.id.video_title_container);
		SeekBar seekBar = (SeekBar) container
				.findViewById(R.id.video_controls_seekbar);
		seekBar.setOnSeekBarChangeListener(this);
		pause.setOnClickListener(this);
		play.setOnClickListener(this);
		Button close = (Button) container
				.findViewById(R.id.video_controls_close);
		close.setOnClickListener(this);
		btnDone.setOnClickListener(this);

		TextView progressiveCounterP = (TextView) container
				.findViewById(R.id.video_controls_progressive_counter);
		videoControls = new VideoControlsBean(play, pause, seekBar, close,
				container, lytTopContainer, progressiveCounterP);

		showProgressWheel(true);
		hideShowPlayerControls(true, true);
	}

	/**
	 * Converts the percentage of the whole clip to milliseconds: a duration of 120000 at 25
	 * percent gives 30000, which updateProgress shows as the seek bar's secondary progress. It
	 * only updates while playing.
	 */
	public void onBufferingUpdate(MediaPlayer player, int percent) {
		if (player.isPlaying()) {
			currentBuffer = (currentDuration * percent / 100);
		}
	}

	/**
	 * Play sends an immediate progress tick because a seek-bar drag cancels pending ticks.
	 */
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.pause:
			pauseVideoPlayback(true);
			break;

		case R.id.play:
			if (mediaPlayer != null) {
				mediaPlayer.start();
				videoControls.updatePlayPauseButtons(false);
				handler.sendEmptyMessage(MyHandler.UPDATE_PROGRESS);
			}
			break;
		case R.id.video_controls_close:
			this.hideShowPlayerControls(false, false);
			break;
		// Done goes through onCompletion, so when an I/O error is flagged it triggers a retry
		// rather than closing.
		case R.id.video_done_button:
			if (mediaPlayer != null) {
				onCompletion(mediaPlayer);
			}
			break;
		}
	}

	private void pauseVideoPlayback(boolean isUserIntended) {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			}
			videoControls.updatePlayPauseButtons(true);
		}
	}

	/**
	 * Retry path: when an I/O error set isNetworkChange and fewer than three tries were made, the
	 * flag is cleared, the wheel shown and the last sampled position saved so that onPrepared
	 * seeks back to it. Otherwise the counter resets, VideoActivity is told about completion with
	 * the video id and offset, any VideoAdsActivity is finished, and this activity finishes.
	 */
	public void onCompletion(MediaPlayer mp) {
		if (isNetworkChange && numberOfTries < 3) {
			findViewById(R.id.ad_overlay).setVisibility(View.GONE);
			showProgressWheel(true);
			isNetworkChange = false;
			numberOfTries++;
			// The restart can land up to one 500 ms tick before the point where playback failed.
			positionWhenPaused = currentPosition;

			play(currentlyPlayingUrl);
		} else {
			if (mImgProgressWheel.isShown()) {
				showProgressWheel(false);
			}

			numberOfTries = 0;
			videoControls.updatePlayPauseButtons(true);
			if (mVideoActivityInstance != null) {
				mVideoActivityInstance.setRhythmAdRequested(false);
				if (VideoAdsActivity.getInstance() != null) {
					VideoAdsActivity.getInstance().finish();
				}
				mVideoActivityInstance.onVideoComplete(true,
						mCurrentVideoItem.getVideoid(),
						mCurrentVideoItem.getOffset());
			}
			finish();
		}
	}

	private VideoRssItem mCurrentVideoItem;

	private SurfaceView mPreview;

	private int mVideoHeight;

	private int mVideoWidth;

	/**
	 * requestFeature must come before any content is set, which is why init, and its
	 * setContentView, is called last. A failure to create the Wi-Fi lock is swallowed and leaves
	 * wifiLock null, which onStart and onStop check.
	 */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		try {
			WifiManager manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			wifiLock = manager.createWifiLock(WifiManager.WIFI_MODE_FULL,
					"mylock");
		} catch (Exception e) {

		}
		playerInstance = this;
		mVideoActivityInstance = VideoActivity.getInstance();
		// The "video" extra must be present, since its player URL is read unconditionally below.
		mCurrentVideoItem = (VideoRssItem) getIntent()
				.getSerializableExtra("video");
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		Window window = getWindow();

		window.requestFeature(Window.FEATURE_NO_TITLE);

		currentlyPlayingUrl = mCurrentVideoItem.getPlayer_url();
		handler = new MyHandler();

		// resumetime arrives as milliseconds in a long and is narrowed to int for seekTo.
		positionWhenPaused = (int) getIntent()
				.getLongExtra("resumetime", 0);

		init();
	}

	/**
	 * An I/O extra flags a network change so that onCompletion retries. Any error with a live
	 * player and fewer than three tries goes through onCompletion, which either retries (I/O) or
	 * finishes; otherwise VideoActivity receives the extra code.
	 */
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Lg.e(TAG, "error in Media player: " + what + " " + extra);
		if (extra == MediaPlayer.MEDIA_ERROR_IO) {
			isNetworkChange = true;
			findViewById(R.id.control_panel).setVisibility(View.VISIBLE);
			videoControls.updatePlayPauseButtons(true);
		}
		if (mediaPlayer != null && numberOfTries < 3) {
			onCompletion(mediaPlayer);
		} else {
			if (mVideoActivityInstance != null) {
				mVideoActivityInstance.onError(extra);
			}
		}
		// Handled here, so MediaPlayer does not call onCompletion a second time.
		return true;
	}

	/**
	 * Saves the position and playing state, then releases the player. The next surfaceCreated
	 * builds a new one, and onPrepared seeks it to positionWhenPaused. IllegalStateException from
	 * player calls is logged.
	 */
	protected void onPause() {
		try {

			super.onPause();
			if (mImgProgressWheel.isShown()) {
				showProgressWheel(false);
			}
			if (mediaPlayer != null) {
				positionWhenPaused = mediaPlayer.getCurrentPosition();
				wasPlayingWhenPaused = mediaPlayer.isPlaying();
			}
			closeEverything();
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}

			if (mediaPlayer != null) {
				handler.sendEmptyMessageDelayed(MyHandler.RELEASE_WAKELOCK_CMD,
						2000);
				if (mVideoActivityInstance != null) {
					mVideoActivityInstance.onVideoComplete(true,
							mCurrentVideoItem.getVideoid(),
							mCurrentVideoItem.getOffset());
				}
			}
		} catch (IllegalStateException exp) {
			Lg.e("MediaPlayerActivity.onPause",
					(exp.getMessage() == null) ? "SD Card failed" : exp
							.getMessage());
		}
	}

	/**
	 * stop() can throw when the player was never started or prepared; the exception is ignored so
	 * that release() still runs.
	 */
	private void closeEverything() {
		closeOptionsMenu();

		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
			} catch (Exception e) {
			}
			mediaPlayer.release();
			mediaPlayer = null;

		}
		((ViewGroup) findViewById(R.id.ad_overlay)).removeAllViews();
	}

	/**
	 * Paired with onStop: the Wi-Fi lock is held only while the activity is visible, so the radio
	 * stays active during streaming.
	 */
	protected void onStart() {
		super.onStart();

		try {
			if (wifiLock != null) {
				wifiLock.acquire();
				Lg.e(TAG, "##### WIFI LOCK ACQUIRD####");
			}

		} catch (Exception e) {
		}

	}

	@Override
	protected void onStop() {
		super.onStop();

		try {
			if (wifiLock != null) {
				wifiLock.release();

				Lg.e(TAG, "##### WIFI LOCK RELEASED####");
			}

		} catch (Exception e) {
		}

	}

	/**
	 * Acts only when mp is the current player and a surface exists; otherwise the prepared player
	 * is released instead of started.
	 */
	public void onPrepared(MediaPlayer mp) {
		Lg.e(TAG, "onPrepared called");
		if (mp == mediaPlayer && holder != null) {
			mVideoWidth = mp.getVideoWidth();
			mVideoHeight = mp.getVideoHeight();
			if (holder != null) {
				holder.setFixedSize(mVideoWidth, mVideoHeight);
			} else {
				Lg
						.e(TAG,
								"this is not expected... how come the holder surface is null???");
			}
			adjustSurfaceViewBounds(mVideoWidth, mVideoHeight);
			currentBuffer = 0;
			// The seek is one-shot; zeroing the offset makes later prepares start from the
			// beginning unless a new position is saved.
			if (positionWhenPaused > 0) {
				mp.seekTo(positionWhenPaused);
				positionWhenPaused = 0;
			}
			Lg.e(TAG, "Media Player Start About to be Called");
			mp.start();
			Lg.e(TAG, "Media Player Start Called");
			VideoControlsBean controls = videoControls;
			controls.updatePlayPauseButtons(false);
			// The seek bar's scale is milliseconds, with the clip duration as its maximum.
			controls.seekBar.setMax(mp.getDuration());
			controls.seekBar.setProgress(0);
			currentDuration = mp.getDuration();
			// First progress tick; from here updateProgress keeps rescheduling itself.
			handler.sendEmptyMessageDelayed(MyHandler.UPDATE_PROGRESS, 500);
		} else {
			Lg
					.e(TAG,
							"onPrepared event, when were are already stopped");
			mp.release();
		}
	}

	/**
	 * Fits the video inside the screen while keeping its aspect ratio, comparing cross products to
	 * avoid division. For 640x360 on 1280x800, 512000 > 460800, so the height becomes 1280*360/640
	 * = 720 with width 1280. For 480x640, 384000 < 819200, so the width becomes 800*480/640 = 600
	 * with height 800.
	 */
	private void adjustSurfaceViewBounds(int videoWidth, int videoHeight) {
		if (mediaPlayer != null) {
			// Get the dimensions of the video
			int vWidth = videoWidth;
			int vHeight = videoHeight;

			// Get the width of the screen
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int sWidth = dm.widthPixels;
			int sHeight = dm.heightPixels;

			// Determine how to fit the video to the screen
			if (vWidth > 0 && vHeight > 0) {
				if (vWidth * sHeight > sWidth * vHeight) {
					vHeight = sWidth * vHeight / vWidth;
					vWidth = sWidth;
				} else if (vWidth * sHeight < sWidth * vHeight) {
					vWidth = sHeight * vWidth / vHeight;
					vHeight = sHeight;
				} else {
					vWidth = sWidth;
					vHeight = sHeight;
				}
			} else {
				// Unknown video size: fill the screen
				vWidth = sWidth;
				vHeight = sHeight;
			}

			// Set the size
			SurfaceView preview = mPreview;

			preview.getLayoutParams().width = vWidth;
			preview.getLayoutParams().height = vHeight;
			preview.requestLayout();
		}
	}

	/**
	 * A user drag updates the counter only while the overlay is visible. Every change,
	 * programmatic ones included, cancels pending ticks: updateProgress reposts right after its
	 * own setProgress, but during a drag the loop stays stopped until onStopTrackingTouch restarts
	 * it.
	 */
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (fromUser && mediaPlayer != null) {

			VideoControlsBean controls = videoControls;
			if (controls.isVisible()) {
				controls.seekBar.setProgress(progress);
				controls.progressCounter.setText(formatDuration(progress) + "/"
						+ formatDuration(currentDuration));
				controls.seekBar.invalidate();
			}
		}
		handler.removeMessages(MyHandler.UPDATE_PROGRESS);
	}

	/**
	 * The animation is started only when the wheel is not already shown, so repeated calls do not
	 * restart the spin.
	 */
	private void showProgressWheel(boolean show) {
		if (show) {
			if (!mImgProgressWheel.isShown()) {
				mImgProgressWheel.setVisibility(View.VISIBLE);
				mImgProgressWheel.startAnimation(AnimationUtils.loadAnimation(
						this, R.anim.rotate_indefinitely));
			}
		} else {
			mImgProgressWheel.clearAnimation();
			mImgProgressWheel.setVisibility(View.GONE);
		}

	}

	/**
	 * A zero positionWhenPaused means onPause saved nothing, so the intent's offset is used again.
	 */
	protected synchronized void onResume() {
		super.onResume();
		sessionStartTime = System.currentTimeMillis();
		PowerManager pmanager = (PowerManager) getSystemService(POWER_SERVICE);
		// the launch offset applies until onPause has saved a position
		if (positionWhenPaused == 0) {
			positionWhenPaused = (int) getIntent().getLongExtra("resumetime", 0);
		}

		handler.removeMessages(MyHandler.RELEASE_WAKELOCK_CMD);

		if (!initialized) {

			Message msg = handler.obtainMessage(MyHandler.INIT_CMD);
			handler.sendMessageDelayed(msg, 500);
		}
	}

	/**
	 * Any touch shows the overlay and consumes the event.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		hideShowPlayerControls(true, false);
		return true;
	}

	/**
	 * Reuses the current player or creates one with this activity as every listener. prepareAsync
	 * reports back through onPrepared or onError. Any exception while setting up is logged and
	 * closes the activity without animation.
	 */
	protected void play(String videoPath) {
		currentlyPlayingUrl = videoPath;
		try {

			MediaPlayer p = mediaPlayer;
			if (p == null) {
				p = new MediaPlayer();
				p.setOnPreparedListener(this);
				p.setOnCompletionListener(this);
				p.setOnBufferingUpdateListener(this);
				p.setOnErrorListener(this);
				p.setAudioStreamType(AudioManager.STREAM_MUSIC);

				p.setOnBufferingUpdateListener(this);
				p.setOnVideoSizeChangedListener(this);
				mediaPlayer = p;
			}
			// A used player must be reset before it takes a new source.
			p.reset();
			p.setDisplay(holder);
			p.setDataSource(videoPath);
			p.prepareAsync();

			if (videoControls != null) {
				videoControls.seekBar.setProgress(0);
			}
		} catch (Throwable e) {
			Lg.e(TAG,
					"error in play" + e.getMessage());
			finish();
			overridePendingTransition(0, 0);

		}
	}

	/**
	 * Matches the buffer to the new surface size, then refits the view to the last known video
	 * size; before any size is known, adjustSurfaceViewBounds fills the screen.
	 */
	public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
		Lg.i(TAG,
				"surface changed: " + width + "x" + height + " view: "
						+ mPreview.getWidth() + "x" + mPreview.getHeight());
		if (holder == null) {
			holder = surfaceholder;
		}
		if (surfaceholder != null) {
			surfaceholder.setFixedSize(width, height);
			adjustSurfaceViewBounds(mVideoWidth, mVideoHeight);
		}

	}

	/**
	 * A new surface is what starts playback, so each recreation prepares the stream again from
	 * positionWhenPaused.
	 */
	public void surfaceCreated(SurfaceHolder surfaceholder) {
		Lg.i(TAG, "surfaceCreated: ");
		holder = surfaceholder;
		if (holder != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		play(currentlyPlayingUrl);
		wasPlayingWhenPaused = false;

	}

	/**
	 * Clears the holder only when it is the one being destroyed, so a stale callback cannot wipe a
	 * newer one.
	 */
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		Lg.i(TAG, "surfaceDestroyed: ");
		if (holder == surfaceholder) {
			holder = null;
		}
	}

	/**
	 * Pauses during the drag and cancels any pending auto-hide.
	 */
	public void onStartTrackingTouch(SeekBar seekBar) {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
		handler.removeMessages(MyHandler.HIDE_CONTROLS);
	}

	/**
	 * Seeks to the released position and resumes. nowSeekingPosition keeps the wheel up until
	 * playback passes it: a seek to 30000 hides the wheel once a tick sees the position reach
	 * 30500 after moving more than 100 ms. Without a player, or on a null or state exception, the
	 * stream is rebuilt with play().
	 */
	public void onStopTrackingTouch(SeekBar seekBar) {
		try {
			videoControls.updatePlayPauseButtons(false);
			handler.sendEmptyMessage(MyHandler.UPDATE_PROGRESS);
			int adjustedSeek = seekBar.getProgress();
			if (mediaPlayer != null) {
				Lg.i("MediaPlayerActivity.onStopTrackingTouch",
						"mediaplayer instance not null");

				mediaPlayer.seekTo(adjustedSeek);
				mediaPlayer.start();
				nowSeekingPosition = adjustedSeek;
				showProgressWheel(true);
				Message msg = handler.obtainMessage(MyHandler.HIDE_CONTROLS);
				handler.sendMessageDelayed(msg, 500);
			} else {
				Lg.i("MediaPlayerActivity.onStopTrackingTouch",
						"media player instance null. recreating.");
				play(currentlyPlayingUrl);
			}
		} catch (NullPointerException exp) {
			Lg.e("MediaPlayerActivity.onStopTrackingTouch",
					"NullPointerException  : " + exp.getMessage());
			play(currentlyPlayingUrl);
		} catch (IllegalStateException exp) {
			Lg.e("MediaPlayerActivity.onStopTrackingTouch",
					"IllegalStateException  : " + exp.getMessage());
			play(currentlyPlayingUrl);
		}
	}

	/**
	 * Each tick compares the new position with the previous one. No movement while playing means
	 * buffering, so the wheel is shown. The wheel hides after a 100 ms jump past
	 * nowSeekingPosition + 500; when set to -1, any position of at least 499 passes. With no wheel
	 * and under a second left, which formats as "00:00", the controls hide without restarting
	 * playback.
	 */
	protected void updateProgress() {
		try {
			if (mediaPlayer != null) {
				try {
					int currentPositionRef = currentPosition;

					currentPosition = mediaPlayer.getCurrentPosition();
					VideoControlsBean controls = videoControls;
					if (controls.isVisible()) {
						controls.seekBar.setProgress(currentPosition);
						controls.seekBar.setSecondaryProgress(currentBuffer);
						controls.progressCounter.setText(formatDuration(currentPosition)
								+ "/" + formatDuration(currentDuration));
						controls.seekBar.invalidate();
					}

					if (currentPositionRef == currentPosition
							&& mediaPlayer.isPlaying()) {
						showProgressWheel(true);
					}

					if (mImgProgressWheel.isShown()) {
						if (Math.abs(currentPositionRef - currentPosition) > 100
								&& currentPosition >= nowSeekingPosition + 500) {
							nowSeekingPosition = -1;
							showProgressWheel(false);
						}
					} else {
						if (formatDuration(currentDuration - currentPosition)
								.equals("00:00")) {
							if (videoControls.isVisible()) {
								hideShowPlayerControls(false, true);
							}
						}
					}
				} catch (Throwable e) {
				}
				// Rescheduled even when the inner block throws; the loop stops only once the
				// player is gone or a tick finds no connection.
				handler.sendEmptyMessageDelayed(MyHandler.UPDATE_PROGRESS, 500);
			}
		} catch (IllegalStateException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Formats milliseconds as mm:ss without capping minutes: 75500 gives "01:15", and 3725000
	 * gives 62 minutes and (3725000 - 3720000) / 1000 = 5 seconds, so "62:05".
	 */
	private String formatDuration(int duration) {
		StringBuilder strB = new StringBuilder();
		int min = duration / 60000;
		if (min < 10) {
			strB.append('0');
		}
		strB.append(min).append(':');

		int sec = (duration - (min * 60 * 1000)) / 1000;
		if (sec < 10) {
			strB.append('0');
		}
		strB.append(sec);
		return strB.toString();
	}

	/**
	 * Back finishes this activity and VideoActivity without transitions. Then, while the overlay
	 * is visible, any key hides it and is consumed, except MENU, which is reported as unhandled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			videoResume = false;
			finish();
			finish();
			overridePendingTransition(0, 0);
			if (mVideoActivityInstance != null) {
				mVideoActivityInstance.finish();
				this.overridePendingTransition(0, 0);
			}
		}
		if (videoControls.isVisible()) {
			hideShowPlayerControls(false, false);
			return keyCode != KeyEvent.KEYCODE_MENU;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onClipBrowserClosing() {
		hideShowPlayerControls(false, false);
	}

	/**
	 * Releases the current player, adopts the new intent and its resume offset, then replays
	 * currentlyPlayingUrl through the handler.
	 */
	protected void onNewIntent(Intent intent) {

		closeEverything();
		setIntent(intent);

		positionWhenPaused = (int) getIntent().getLongExtra("resumetime", 0);
		wasPlayingWhenPaused = false;

		super.onNewIntent(intent);
		handler.sendEmptyMessage(MyHandler.PLAY_CMD);

	}

	public void onVideoClicked() {
		hideShowPlayerControls(false, true);
	}

	/**
	 * Sizes from a replaced player are ignored; the stored size lets surfaceChanged refit later.
	 */
	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		if (mp == mediaPlayer) {
			mVideoWidth = width;
			mVideoHeight = height;
			adjustSurfaceViewBounds(width, height);
		}
	}

	/**
	 * Clears the static reference only when it still points here, so a newer instance's reference
	 * survives this one's teardown.
	 */
	@Override
	protected void onDestroy() {
		if (playerInstance == this) {
			playerInstance = null;
		}
		super.onDestroy();
	}
}
