/*
 * Copies the "__urqm" cookie from the cookies held by VolleySingleton into the WebView cookie
 * store and reports through the callback whether it did. onPreExecute finds the cookie and clears
 * the WebView session cookies. doInBackground only waits about a second. onPostExecute writes the
 * cookie, syncs and calls onCookieSyncComplete.
 */
package com.teltelin.client.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.teltelin.client.callbacks.UserStatusCheckCallback;

import java.util.List;

import org.apache.http.cookie.Cookie;

public class UserStatusTask extends AsyncTask<Void, Void, Boolean> {

	private List<Cookie> mCookieList=null;
	private Context mContext;
	private UserStatusCheckCallback mCallback;
	Cookie sessionCookie;
	CookieManager cookieManager;
	
	public UserStatusTask(Context context, UserStatusCheckCallback callback, String Url){
		this.mContext=context;
		this.mCallback=callback;
	}
	
	@Override
    protected void onPreExecute() {
        super.onPreExecute();
        
        // createInstance must come before CookieSyncManager.getInstance in onPostExecute, which
        // throws otherwise.
        CookieSyncManager.createInstance(mContext);
        cookieManager = CookieManager.getInstance();
        cookieManager.acceptCookie();
        // Setting All cookies..
        mCookieList = VolleySingleton.getStoredCookies();
        if (mCookieList != null) {
        for (int i = 0; i < mCookieList.size(); i++) {
       	 Lg.e("#All Cookies#",mCookieList.get(i).getName()+"; domain="+mCookieList.get(i).getDomain());
         // If several cookies share this name, the last one in the list wins.
         if (mCookieList.get(i).getName().equals("__urqm")) {
        	sessionCookie = mCookieList.get(i);
         }
         Lg.v("AH","AH session cookie userstatustask "+(sessionCookie != null ? sessionCookie.getName() : null));
        }
        }
        // Session cookies are cleared only when a replacement was found, so nothing is wiped when
        // the cookie is missing.
        if(sessionCookie != null)
       	cookieManager.removeSessionCookie(); //empty session cookie from webview
    }

	@Override
	protected Boolean doInBackground(Void... param) {
		// Delays onPostExecute by about one second after the removal; onPostExecute decides by
		// sessionCookie alone, not by this returned value.
		SystemClock.sleep(1000);
		return false;
	}
	@Override
    protected void onPostExecute(final Boolean success) {
		if(sessionCookie != null) {
	        // Builds the cookie header form "name=value; domain=d" from the stored cookie.
	        String cookieString = sessionCookie.getName() + "=" + sessionCookie.getValue() + "; domain=" + sessionCookie.getDomain();
	        Lg.e("Cookie in WebView", "COOKIE SYNC: " + sessionCookie.getName() + "; domain=" + sessionCookie.getDomain());
	        cookieManager.setCookie(sessionCookie.getDomain(), cookieString);
	        // Flushes the in-memory WebView cookie store to persistent storage.
	        CookieSyncManager.getInstance().sync();
	        Lg.e("Cookie in WebView", "COOKIE SYNCED");
	        mCallback.onCookieSyncComplete(true);
		}else {
			Lg.e("####Cookie###", "Session Cookie is null");
			mCallback.onCookieSyncComplete(false);
		}
    }
}
