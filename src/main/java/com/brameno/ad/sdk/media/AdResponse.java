package com.brameno.ad.sdk.media;

import java.util.ArrayList;
import java.util.List;

/**
 * AdResponseParser fills this in: each finish appends one session to sessions and adds that
 * session's duration to totalDuration.
 */
public final class AdResponse {
	
	/** JSON holding all the XML responses received for this ad */
	public String xmlJson;
	
	/**
	 * <code>true</code> if the server returned a VAST XML stating that there are no ads to play,
	 * <code>false</code> if the server returned an ad.
	 */
	public boolean noAd = false;
	
	/** The sum total of the duration of all the media files in the ad response */
	public int totalDuration;
	
	public int adCount;
	
	public boolean isDirect = false;
	
	/** 
	 * The list of media files present in this ad response.
	 * @see MediaFile
	 */
	public List<MediaFile> sessions = new ArrayList<MediaFile>();
	
	private String lastId = "-1";
	
}
