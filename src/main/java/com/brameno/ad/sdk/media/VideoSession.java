package com.brameno.ad.sdk.media;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.brameno.ad.sdk.remote.AdRequester.RequestParams;

public final class VideoSession extends MediaFile {
	
	/* constants for tracking urls
	 * 
	 */
	public static String rhythmCompletionKey = "rhythmCompletion";
	public static String clickThroughKey = "clickThrough";
	/**
	 * The parser stores custom click URLs in clickUrls under this exact key text, so lookups must
	 * use the constant, not a retyped string.
	 */
	public static String customClicksKey = "cusomtClicks";
	

	/**
	 * Tracking URLs for each event, keyed by the wrapper depth they were found at.
	 */
	public HashMap<String, HashMap<String, List<RequestParams>>> trackingUrls = new HashMap<String, HashMap<String, List<RequestParams>>>();

	/**
	 * Click URLs keyed by click type (clickThrough, ClickTracking, custom clicks), then by wrapper
	 * depth as a string.
	 */
	public HashMap<String, HashMap<String, List<RequestParams>>> clickUrls = new HashMap<String, HashMap<String, List<RequestParams>>>();
	
	
	public HashMap<String, HashMap<String, String>> trackingParams;
	
	private boolean paused=false;
	
	private boolean active=true;
	
	private int position = -1;
	
	public boolean [] flags = new boolean[4];
	
	private boolean ended=false;
	
	/** Initializes the video session to be associated with the ad 
	 * and resets the event flags.
	 */
	public VideoSession(String adId, String adSystem, String adTitle, int duration) {
		super(adId, adSystem, adTitle, duration);
		
		resetFlags();
	}
	
	private void resetFlags() {
		for ( int c = 0 ; c < this.flags.length ; c ++ ) {
			this.flags[c] = false;			
		}
	}
	
	/**
	 * Flattens every depth's URLs for the event into one list, in HashMap iteration order, so
	 * depth order is not guaranteed. An event with no entry throws NullPointerException.
	 */
	public final Iterable<RequestParams> getUrlsFor(String event) {
		List<RequestParams> urls = new ArrayList<RequestParams>();
		for (Map.Entry<String, List<RequestParams>> entry : this.trackingUrls.get(event).entrySet()) {
			urls.addAll(entry.getValue());
		}
		return urls;
	}
	
}
