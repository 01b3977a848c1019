/*
 * Shows the signed-in user's profile screen and handles logout. onCreateView wires the widgets
 * and, when online, starts a user-status request. The answer comes back through the
 * UserStatusCheckCallback methods, which check a "logged_in" flag before calling loadData or
 * showing a dialog. loadData fills the views from the cached User. A successful logout clears
 * cache, cookies, the stored user and favourites on a CallbackThread, then resetApp sends the user
 * to the welcome screen on the UI thread.
 */
package com.teltelin.mypointstv;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teltelin.client.callbacks.UserStatusCheckCallback;
import com.teltelin.client.dao.User;
import com.teltelin.client.db.DBHelper;
import com.teltelin.client.rest.MRestWebInteractor;
import com.teltelin.client.rest.RestWebInteractor;
import com.teltelin.client.utils.AppCache;
import com.teltelin.client.utils.CallbackThread;
import com.teltelin.client.utils.Connectivity;
import com.teltelin.client.utils.DialogUtils;
import com.teltelin.client.utils.Lg;
import com.teltelin.client.utils.Utility;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileFragment extends Fragment implements UserStatusCheckCallback {
	
	private static final String TAG = "UserProfileFragment";
	
	/**
	 * Set only by newInstance and returned by getInstance, so it is null until newInstance runs
	 * and then holds the fragment created last.
	 */
	private static UserProfileFragment instance = null;
	
	//WIDGETS
	private TextView mTxtName, mTxtSBCount,mTxtVideoWatchedMessage, mTxtBonus;
	private Button mBtnLogout;
	private ProgressBar mProgressBar, mSBMeterProgress;
	/**
	 * Created at the end of onCreateView; the logout clear thread checks it for null before
	 * clearing favourites.
	 */
	private DBHelper mDBHelper;
	
	
	public static UserProfileFragment newInstance() {
		instance  = new UserProfileFragment();
		return instance;
	}
	
	public static UserProfileFragment getInstance() {
		return instance;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_user_profile_lyt, null);
		((HomeScreen)getActivity()).updateActionBar(AppCache.getUser(getActivity()).getUsername(), true);
		
		mTxtName = (TextView) v.findViewById(R.id.fragment_user_profile_username_text);
		mTxtSBCount = (TextView) v.findViewById(R.id.fragment_user_profile_swagbucks_text);
		mTxtVideoWatchedMessage = (TextView) v.findViewById(R.id.fragment_user_profile_sb_count_message);
		// The count message and meter start blank and hidden; nothing later in this class shows
		// them again.
		mTxtVideoWatchedMessage.setText("");
		mSBMeterProgress = (ProgressBar) v.findViewById(R.id.fragment_user_profile_sb_meter_progressbar);
		mSBMeterProgress.setVisibility(View.GONE);
		mTxtBonus = (TextView) v.findViewById(R.id.fragment_user_profile_bonus);
		mBtnLogout = (Button) v.findViewById(R.id.fragment_user_profile_logout_btn);
		mProgressBar = (ProgressBar) v.findViewById(R.id.progressBar);
		mSBMeterProgress = (ProgressBar) v.findViewById(R.id.fragment_user_profile_sb_meter_progressbar);
		mSBMeterProgress.setVisibility(View.GONE);
		mTxtVideoWatchedMessage.setText("");
		mBtnLogout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hidden again in onLogOut once the server answers, but only if the fragment is
				// still attached then.
				mProgressBar.setVisibility(View.VISIBLE);
				RestWebInteractor.logOut(getActivity(), UserProfileFragment.this);
			}
		});
		
		((HomeScreen)getActivity()).onFragmentLoadStart(UserProfileFragment.getFragmentId());
		((HomeScreen)getActivity()).setSearchItemState(false);
		((HomeScreen)getActivity()).supportInvalidateOptionsMenu();
		// When online, the result arrives later in onUserStatusResponse or onUserStatusError, and
		// each calls onFragmentLoadComplete. Offline, loading completes at once and loadData is
		// not called, so the views keep their layout defaults.
		if(Connectivity.isConnected(getActivity()))
			MRestWebInteractor.empUserStatusCheck(getActivity(), this, false);
		else {
			Lg.i(TAG, "No Internet Connection. Setting data from cache");
			((HomeScreen)getActivity()).onFragmentLoadComplete(UserProfileFragment.getFragmentId());
			((HomeScreen)getActivity()).onNetworkLost(false);
		}
		mDBHelper = new DBHelper(getActivity());
		return v;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Sets the support Fragment's private mChildFragmentManager field to null through
		// reflection. If the library has no such field, the exception is rethrown as a
		// RuntimeException from onDetach.
		try {
	        Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
	        childFragmentManager.setAccessible(true);
	        childFragmentManager.set(this, null);

	    } catch (NoSuchFieldException e) {
	        throw new RuntimeException(e);
	    } catch (IllegalAccessException e) {
	        throw new RuntimeException(e);
	    }
	}
	
	
	/**
	 * Reads only the User held by AppCache, never the response string. Only the name, the points
	 * and the stored total video count reach the screen; the other values are just logged.
	 * Example: to_win 10 and current count 3 give awayCount 7, which appears only in the log.
	 */
	private void loadData() {
		
		User user = AppCache.getUser(getActivity());
		
		boolean dataAvailable = false;
		
		String  username = null, first_name = null, last_name = null;
		int swagbucks = 0, current_video_count = 0, total_video_count = 0, to_win, award_amount = 0, awayCount = 0, daily_video_limit;
		boolean bonus;
		
		if(user != null) {
			dataAvailable = true;
			bonus = user.getBonus();
			Lg.v("AH","AH UserProfile bonus "+bonus);
			username = user.getUsername();
			first_name = user.getFirst_name();
			last_name = user.getLast_name();

			swagbucks = user.getSwagbucks();
			
			current_video_count = user.getCurrent_count();
			
			total_video_count = Utility.getSharedPrefIntData(getActivity(), getString(R.string.PREF_KEY_TOTAL_VIDEO_COUNT));
			to_win = user.getTo_win();
			award_amount = user.getAward_amount();
			
			awayCount = to_win - current_video_count;
			
		    daily_video_limit = user.getDailyVideoLimit();
		    Lg.v("AH","AH dvl up "+daily_video_limit);
			String profile_image = user.getProfile_image();
			
			Lg.v(TAG, "Username - " + username + " First Name - " + first_name + " Last Name" + last_name + " Points - " + swagbucks
					+ " Video Count - " +  current_video_count + " Total Video Count - " + total_video_count + " to win - " + to_win
					+ " Award Amount - " + award_amount + " Away From Winning - " + awayCount + " Bonus - " + bonus);
			Lg.v(TAG, profile_image);
			
		}
		//Set data to views
		if(dataAvailable) {
			// Shows "first last" only when both names are non-empty; otherwise it falls back to
			// the username. For example, "Ann" with an empty last name shows the username.
			if(!first_name.equals("")) {
				if(!last_name.equals(""))
					mTxtName.setText(first_name+" "+last_name);
				else
					mTxtName.setText(username);;
			} else {
				mTxtName.setText(username);
			}
			mTxtSBCount.setText(swagbucks+" Points");
			
			// Keeps the stored total from falling below the current count. Example: stored 4 and
			// current 6 write 6 back to preferences.
			if(total_video_count < current_video_count) {
				total_video_count = current_video_count;
				Utility.setSharedPrefIntData(getActivity(), getString(R.string.PREF_KEY_TOTAL_VIDEO_COUNT), total_video_count);
			}
			
		} 
		
	}
	
	/**
	 * The layout id doubles as the id this fragment reports to HomeScreen when loading starts and
	 * completes.
	 */
	public static int getFragmentId() {
		return R.layout.fragment_user_profile_lyt;
	}

	/**
	 * The response is ignored here; views are filled only through onUserStatusResponse.
	 */
	@Override
	public void updateUserData(String response) {
		//leaving blank
		
	}

	@Override
	public void onUserStatusResponse(boolean valid, String response) {
		// The callback can arrive after the fragment has detached; this guard avoids using a null
		// activity.
		if(getActivity() != null && isAdded()) {
			Utility.dailyVideoLimitStatus(getActivity().getBaseContext());
			((HomeScreen)getActivity()).onFragmentLoadComplete(UserProfileFragment.getFragmentId());
			try {
				JSONObject json = new JSONObject(response);
			    // A missing "logged_in" key defaults to true, so only an explicit false shows the
			    // redirect dialog. Otherwise a valid status loads data and an invalid one goes to
			    // Utility.handleUserStatusError. An unparsable response only prints a stack trace.
			    if(!json.optBoolean("logged_in", true)) {
					DialogUtils.showDialogAndRedirect(getActivity(), getString(R.string.err_user_status_not_logged_sbtv));
			    } else {
			    	if(valid) {
						Lg.i(TAG, "User Status Response Received and Valid - settings to views");
						loadData();
					} else {
						Utility.handleUserStatusError(getActivity(), response);
					}
			    }
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
		}
		
	}

	@Override
	public void onUserStatusError(String error) {
		try {
			// Parsing happens before the attachment check. A non-JSON error string therefore
			// throws here, and neither onFragmentLoadComplete nor any dialog runs.
			JSONObject json = new JSONObject(error);
			if(getActivity() != null && isAdded()) {
				((HomeScreen)getActivity()).onFragmentLoadComplete(UserProfileFragment.getFragmentId());
				if(json!=null && json.has("logged_in")) {
					if(!json.optBoolean("logged_in", true)) {
						DialogUtils.showDialogAndRedirect((HomeScreen)getActivity(), getString(R.string.err_user_status_not_logged_sbtv));
					} else {
						// Errors are sorted by a case-insensitive substring match. "host" or
						// "socket" shows server-unreachable when connected and no-connection
						// otherwise; anything else shows the generic error. The same rule repeats
						// below for errors that have no "logged_in" key.
						if(error.toLowerCase().contains("host") || error.toLowerCase().contains("socket")) {
							if(Connectivity.isConnected(getActivity())) {
								DialogUtils.showMessage(getActivity(), DialogUtils.MESSAGE.SERVER_UNREACHABLE);
							} else {
								DialogUtils.showMessage(getActivity(), DialogUtils.MESSAGE.NO_INTERNET_CONNECTION);
							}
						} else {
							DialogUtils.showMessage(getActivity(), DialogUtils.MESSAGE.ERROR);
						}
					}
				} else if(error.toLowerCase().contains("host") || error.toLowerCase().contains("socket")) {
					if(Connectivity.isConnected(getActivity())) {
						DialogUtils.showMessage(getActivity(), DialogUtils.MESSAGE.SERVER_UNREACHABLE);
					} else {
						DialogUtils.showMessage(getActivity(), DialogUtils.MESSAGE.NO_INTERNET_CONNECTION);
					}
				} else {
					DialogUtils.showMessage(getActivity(), DialogUtils.MESSAGE.ERROR);
				}
			}
		} catch(JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLogOut(boolean success) {
		if(getActivity() != null && !getActivity().isFinishing() && isAdded()) {
			mProgressBar.setVisibility(View.GONE);
			if(success) {
				// Clearing runs off the UI thread. Both onTaskFailed and onTaskComplete post
				// resetApp, so the user reaches the welcome screen even if clearing fails.
				CallbackThread clearThread = new CallbackThread() {
					
					@Override
					public void runThis() {
						AppCache.clearCache();
						// The cookie sync manager is set up before all cookies are removed.
						CookieSyncManager.createInstance(getActivity());
				        CookieManager.getInstance().removeAllCookie();
				        Utility.clearUser(getActivity());
						if(mDBHelper != null)
							mDBHelper.clearFavItems();
					}
					
					@Override
					public void onTaskFailed() {
						Lg.e(TAG, "Logout Clear thread failed");
						// If the fragment detached while the thread ran, no redirect happens.
						if(isAdded() && getActivity() != null) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									resetApp();
								}
							});
						}
					}
					
					@Override
					public void onTaskComplete() {
						Lg.i(TAG, "Logout Clear thread complete");
						if(isAdded() && getActivity() != null) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									resetApp();
								}
							});
						}
					}
				};
				
				clearThread.start();
				
			} else {
				DialogUtils.showMessage(getActivity(), DialogUtils.MESSAGE.ERROR);
			}
		}
	}
	
	/**
	 * Uses getActivity both for the intent and to finish the host, so it must run on the UI thread
	 * while the fragment is attached. The welcome screen receives redirect_login set to true.
	 */
	private void resetApp() {
		Intent in_logout = new Intent(getActivity(), WelcomeScreenPagerActivity.class);
		in_logout.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);		
		in_logout.putExtra("redirect_login", true);
		startActivity(in_logout);
		getActivity().finish();
	}

	@Override
	public void onCookieSyncComplete(boolean success) {
		
	}

	@Override
	public void onRequestRedirectToLogin() {
		// Only logs; no navigation happens from this callback.
		if(getActivity() != null && !getActivity().isFinishing()) {
			Lg.e(TAG, "Redirecting to login.");
		}
	}

}
