package com.brameno.ad.sdk.media;

/**
 * Stores information about an ad from a VAST XML.
 */
public abstract class MediaFile {
	
	/** The ID of the ad */
	private final String adId;

	/** The advertising system that initiated the ad */
	private final String adSystem;

	/** The name of the ad */
	private final String adTitle;
	
	/** The duration of the media file in milliseconds */
	public final int duration;
		
	/** Creates a new instance and initializes the fields */
	public MediaFile(String adId, String adSystem, String adTitle, int duration) {
		// All four fields are final, so an instance's ad identity and duration never change after
		// construction.
		this.adId = adId;
		this.adSystem = adSystem;
		this.adTitle = adTitle;
		this.duration = duration;
	}

}
