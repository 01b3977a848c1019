/*
 * Shows a rewards offer page in an embedded WebView after copying a session cookie from the app's
 * request layer into the WebView cookie store. onCreateView builds the view and starts
 * WebViewTask, whose onPostExecute sets the cookie, loads the URL from the arguments and sets
 * mIsWebViewAvailable, which gates loadUrl and getWebView. InnerWebViewClient keeps navigation
 * inside the view except store links, and chromeClient moves HTML5 full-screen content into an
 * overlay that hideFullScreen tears down. The host must be HomeScreen, since it is cast to for the
 * action bar and back stack, and it must forward back presses to backPressed.
 */
package com.teltelin.mypointstv;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.teltelin.client.utils.DialogUtils;
import com.teltelin.client.utils.Lg;
import com.teltelin.client.utils.VolleySingleton;

import java.lang.reflect.Field;
import java.util.List;

import org.apache.http.cookie.Cookie;

@SuppressLint("SetJavaScriptEnabled")
public class DealWebViewFragment extends Fragment{

	private WebView mWebView;
	private ProgressBar mProgressBar;
	/**
	 * Set only in WebViewTask.onPostExecute once the first load starts, and cleared in
	 * onDestroyView. While false, loadUrl is ignored, getWebView returns null, and onResume
	 * restarts a cancelled task.
	 */
	private boolean mIsWebViewAvailable;
	private String mUrl = null;
	private LinearLayout mLytWebViewContainer = null;
	/**
	 * True while content fills mLytVideoOverlay; backPressed uses it to leave full screen instead
	 * of leaving the fragment.
	 */
	public boolean isFullScreen = false;
	private FrameLayout mLytVideoOverlay;
	/**
	 * Captured from the player callbacks so hideFullScreen can stop and release the player. It
	 * stays null if playback never reached onPrepared, onCompletion or onError.
	 */
	private MediaPlayer mMediaPlayerRef = null;
	private VideoView mvideoViewRef = null;
	private WebViewTask mWebViewTask = null;
	/**
	 * Handed over by the WebView in onShowCustomView and told in hideFullScreen that the custom
	 * view has gone.
	 */
	private WebChromeClient.CustomViewCallback mCustomViewCallback = null;

	public DealWebViewFragment() {

	}

	/**
	 * Instantiates a new WebView fragment.
	 */
	public static DealWebViewFragment newInstance(int title, String strName,
			String offerUrl, boolean calledFromSideMenu) {
		// Only title and offerUrl go into the arguments; onCreateView reads offerUrl as the page
		// to load.
		DealWebViewFragment dealFrag = new DealWebViewFragment();

		Bundle bundle = new Bundle();
		bundle.putInt("title", title);
		bundle.putString("offerUrl", offerUrl);
		dealFrag.setArguments(bundle);

		return dealFrag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		// A fragment whose view is rebuilt gets a second onCreateView, so the previous WebView is
		// destroyed before a new one is inflated.
		if (null != mWebView)
			mWebView.destroy();
		View v = inflater.inflate(R.layout.fragment_deals_webview_lyt, null);
		mWebView = (WebView) v.findViewById(R.id.deals_webview);
		mLytVideoOverlay = (FrameLayout) v
				.findViewById(R.id.fragment_deals_video_container_lyt);
		mLytWebViewContainer = (LinearLayout) v
				.findViewById(R.id.fragment_deals_all_view_container_lyt);
		mProgressBar = (ProgressBar) v
				.findViewById(R.id.fragment_deals_progressbar);

		// Back steps through the page history while there is any. Otherwise returning false lets
		// the event reach the activity, for example when the first page is showing.
		mWebView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				if ((keyCode == KeyEvent.KEYCODE_BACK)
						&& mWebView.canGoBack()) {
					mWebView.goBack();
					handled = true;
				}
				return handled;
			}
		});
		// The task starts before mUrl is read below. This works because onPostExecute runs on the
		// main thread only after this method has returned and the one-second sleep has ended.
		if (isAdded()) {
			mWebViewTask = new WebViewTask();
			mWebViewTask.execute();
		}
		// Missing arguments, or a host that is not HomeScreen, land in the catch and leave mUrl
		// null for the task's load.
		try {

			mUrl = getArguments().getString("offerUrl");
			((HomeScreen) getActivity()).updateActionBar(
					"Rewards", false);
			((HomeScreen) getActivity()).onFragmentLoadComplete(getFragmentId());
		} catch (Exception e) {
			Lg.e("DealWebView Fragment", "fetching bundle failed");
		}

		mWebView.setWebViewClient(new InnerWebViewClient());
		mWebView.setWebChromeClient(new chromeClient());
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);
		settings.setDomStorageEnabled(true);
		settings.setBuiltInZoomControls(true);
		settings.setAllowFileAccess(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setUserAgentString("Mozilla/5.0 (Linux; U; Android 2.2.1; en-us; Nexus One Build/FRG83) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");

		/**
		 * padding the contents and making the scroll bar not overlap the
		 * content
		 */
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.setScrollbarFadingEnabled(false);
		mWebView.setPadding(10, 10, 10, 10);

		return v;
	}

	/**
	 * Called by the host on back. Outside full screen it stops and blanks the page, then pops this
	 * fragment off the HomeScreen back stack.
	 */
	public void backPressed() {
		if (isFullScreen) {
			hideFullScreen();
		} else {
			if (null != mWebView) {
				mWebView.stopLoading();
				mWebView.loadUrl("");
				mWebView.reload();
			}
			((HomeScreen) getActivity()).getSupportFragmentManager()
					.popBackStack();
		}
	}

	/**
	 * The overlay is cleared and the action bar restored first. Any captured player is then
	 * stopped, through the VideoView when one was taken and directly otherwise, and released. Only
	 * after that is the WebView's callback told the custom view is hidden. Errors while stopping
	 * are shown in a toast rather than thrown.
	 */
	private void hideFullScreen() {
		DialogUtils.showToastMessage(getActivity(), "Hide Full Screen Called.");
		mLytVideoOverlay.removeAllViews();
		mLytVideoOverlay.setVisibility(View.GONE);
		isFullScreen = false;
		((HomeScreen) getActivity()).getSupportActionBar().show();
		if (null != mMediaPlayerRef) {
			try {
				if (null != mvideoViewRef)
					mvideoViewRef.stopPlayback();
				else
					mMediaPlayerRef.stop();
				mMediaPlayerRef.release();
				mvideoViewRef = null;
				mMediaPlayerRef = null;
				DialogUtils.showToastMessage(getActivity(),
						"MediaPlayer Released Called");
			} catch (Exception e) {
				DialogUtils.showToastMessage(getActivity(),
						"Media Player Error Occurred" + e.toString());
			}
		}
		if (mCustomViewCallback != null) {
			mCustomViewCallback.onCustomViewHidden();
		}
	}

	private class InnerWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(final WebView view,
				final String url) {
			Lg.e("URL Redirect", "redirected to -" + url);
			if (url.contains("market://")) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse(url)));
				} catch (ActivityNotFoundException anfe) {
					DialogUtils.showSimpleDialog(getActivity(), getString(R.string.s_dialog_operation_not_supported));
				}
			} else if (url.contains("play.google.com")) {
				String correctUrl = Uri.parse(url).getScheme();
				Lg.e("Dealwebview", "play store scheme - "
						+ correctUrl);
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} else if (url.contains("tpbow")) {

				String replacedUrl = url.replace("tpbow", "").trim();
				view.loadUrl(replacedUrl);
			} else {

				view.loadUrl(url);
			}

			return true;
		};
	}

	private class chromeClient extends WebChromeClient implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

		/**
		 * Shows the bar again when a load reports under 100 while it is hidden, and hides it at
		 * exactly 100. Values in between only move the bar.
		 */
		@Override
		public void onProgressChanged(WebView view, int progress) {
			// The progress meter will automatically disappear when we reach
			// 100%
			if (progress < 100
					&& mProgressBar.getVisibility() == ProgressBar.GONE) {
				mProgressBar.setVisibility(ProgressBar.VISIBLE);
			}
			mProgressBar.setProgress(progress);
			if (progress == 100) {
				mProgressBar.setVisibility(ProgressBar.GONE);
			}
		};

		@Override
		public void onShowCustomView(View view,
				CustomViewCallback callback) {

			mCustomViewCallback = callback;
			// Only a FrameLayout custom view is handled. If its focused child is a VideoView, that
			// child is moved into mLytVideoOverlay with this class as its listener, so end of
			// playback or an error closes full screen. Any other content is added whole and
			// stretched to fill the overlay (-1 is MATCH_PARENT).
			if (view instanceof FrameLayout) {
				View viewChild = ((FrameLayout) view).getFocusedChild();
				String name = viewChild != null ? viewChild.getClass().getName() : null;
				Lg.e("Child View", name);
				if (viewChild instanceof VideoView) {
					/* this is a screen showing a video */
					mvideoViewRef = (VideoView) viewChild;
					mvideoViewRef.setOnCompletionListener(this);
					mvideoViewRef.setOnErrorListener(this);
					mvideoViewRef.setOnPreparedListener(this);
					((FrameLayout) view).removeView(mvideoViewRef);
					mLytVideoOverlay.addView(mvideoViewRef);

					DialogUtils.showToastMessage(getActivity(),
							"Video View Added");
					mvideoViewRef.start();

					DialogUtils.showToastMessage(getActivity(),
							"Video View Started");
				} else {
					mLytVideoOverlay.addView(view, new FrameLayout.LayoutParams(-1, -1, Gravity.CENTER));
				}
				mLytVideoOverlay.setVisibility(View.VISIBLE);

				((HomeScreen) getActivity()).getSupportActionBar().hide();
				isFullScreen = true;
			}

		}

		/**
		 * Supplies a plain spinner that the WebView shows while the video loads.
		 */
		@Override
		public View getVideoLoadingProgressView() {
			
			ProgressBar progressBar = new ProgressBar(getActivity());
			return progressBar;
		}
		
		
		@Override
		public void onHideCustomView() {
			DialogUtils.showToastMessage(getActivity(), "onHideCustomView Called");
			hideFullScreen();

		}

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			// if we have some error in play back, hide overlay
			Log.e("Videos", "Error in playback");
			// Storing the player lets hideFullScreen release it. Returning true tells the player
			// the error was handled.
			mMediaPlayerRef = mp;
			DialogUtils.showToastMessage(getActivity(), "onError Called");
			hideFullScreen();

			return true;
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			mMediaPlayerRef = mp;
			DialogUtils.showToastMessage(getActivity(), "onCompletion Called");
			hideFullScreen();

		}

		@Override
		public void onPrepared(MediaPlayer mp) {
			mMediaPlayerRef = mp;
			DialogUtils.showToastMessage(getActivity(), "MediaPlayer Prepared");
		}

	}

	/**
	 * Ignored with a log line until WebViewTask's first load has set mIsWebViewAvailable.
	 */
	public void loadUrl(String url) {
		if (mIsWebViewAvailable) {
			WebView mWebView = getWebView();
			mUrl = url;
			mWebView.loadUrl(url);
		} else
			Lg
					.i("ImprovedWebViewFragment",
							"WebView cannot be found. Check the view and fragment have been loaded.");
	}

	@Override
	@TargetApi(11)
	public void onPause() {

		super.onPause();
		// A task still sleeping is cancelled here, so its onPostExecute does not run and the page
		// stays unloaded until onResume starts a new task.
		mWebViewTask.cancel(true);
		mWebView.onPause();

	}

	@Override
	@TargetApi(11)
	public void onResume() {
		mWebView.onResume();
		// a load that a pause cancelled before it ran starts again
		if (!mIsWebViewAvailable && mWebViewTask.isCancelled()) {
			mWebViewTask = new WebViewTask();
			mWebViewTask.execute();
		}
		super.onResume();
	}

	public static int getFragmentId() {
		return R.layout.fragment_deals_webview_lyt;
	}

	@Override
	public void onDestroyView() {
		// Once the view is gone, loadUrl and getWebView no longer hand out or use the WebView.
		mIsWebViewAvailable = false;
		isFullScreen = false;
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		isFullScreen = false;
		// The container is emptied before destroy so the WebView is detached from the layout when
		// it is freed.
		if (null != mWebView) {
			mLytWebViewContainer.removeAllViews();
			mWebView.removeAllViews();
			mWebView.destroy();
			mWebView = null;
		}
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Reset the support library's private child fragment manager
		try {
			// Sets the support Fragment's private mChildFragmentManager field to null by
			// reflection after detaching. If the linked library has no such field, the lookup
			// fails and the RuntimeException propagates.
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	public WebView getWebView() {
		return mIsWebViewAvailable ? mWebView : null;
	}

	/**
	 * onPreExecute and onPostExecute run on the main thread. doInBackground only waits one second
	 * and its result is not read, so the task amounts to a one-second delay between finding the
	 * __urqm cookie among VolleySingleton's stored cookies and setting it plus loading the page.
	 */
	private class WebViewTask extends AsyncTask<Void, Void, Boolean> {
		CookieManager cookieManager;
		Cookie sessionCookie;

		@Override
		protected void onPreExecute() {
			CookieSyncManager.createInstance(getActivity());
			cookieManager = CookieManager.getInstance();
			cookieManager.acceptCookie();
			// Get all cookies
			List<Cookie> cookiesList = VolleySingleton.getStoredCookies();
			for (int i = 0; i < cookiesList.size(); i++) {

				Lg.e("#All Cookies#", cookiesList.get(i).getName()
						+ "; domain="
						+ cookiesList.get(i).getDomain());
				// When several stored cookies share this name, the last one in the list is kept.
				if (cookiesList.get(i).getName().equals("__urqm")) {
					sessionCookie = cookiesList.get(i);
				}
			}
			if (sessionCookie != null) {
				// Session cookies already in the WebView store are cleared only when a replacement
				// was found.
				cookieManager.removeSessionCookie();
			}
			super.onPreExecute();

		}

		@Override
		protected Boolean doInBackground(Void... param) {
			SystemClock.sleep(1000);
			return false;
		}
		
		

		@Override
		protected void onPostExecute(Boolean result) {
			if (sessionCookie != null) {
				// Built as "name=value; domain=..." and set for the address that
				// VolleySingleton.rewrite returns for the fixed site URL.
				String cookieString = sessionCookie.getName() + "="
						+ sessionCookie.getValue() + "; domain="
						+ sessionCookie.getDomain();
				Log.e("Cookie in WebView", "COOKIE SYNC: " + sessionCookie.getName()
						+ "; domain=" + sessionCookie.getDomain());
				cookieManager.setCookie(VolleySingleton.rewrite("http://appm.rewards-site.example"),
						cookieString);
				CookieSyncManager.getInstance().sync();
				Log.e("Cookie in WebView", "COOKIE SYNCED");
			} else {
				Log.e("####Cookie###", "Session Cookie is null");
			}
			if (mWebView != null) {
				// The flag is set right after the load starts, so from here on loadUrl and
				// getWebView work.
				mWebView.loadUrl(mUrl);
				mIsWebViewAvailable = true;
				mWebView.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Touching down or up gives the WebView focus so its page inputs can
						// receive key events. Returning false lets the WebView still handle the
						// touch itself.
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
						case MotionEvent.ACTION_UP:
							if (!v.hasFocus()) {
								v.requestFocus();
							}
							Lg
									.e("##WebView Cookie##",
											"cookie present: " + (cookieManager.getCookie(mUrl) != null));
							break;
						}
						return false;
					}
				});

			}

		}

	}

}
