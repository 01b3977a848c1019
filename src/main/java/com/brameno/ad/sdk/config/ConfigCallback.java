package com.brameno.ad.sdk.config;

import com.brameno.ad.sdk.util.ErrorCode;

/**
 * Callback that notifies when the app configs are loaded and ready to use,
 * or when there was an error in loading.
 */
public interface ConfigCallback {

	/** Called when the configs are loaded and ready to use */
	public void onConfigLoaded();
	
	/** Called when an error occurred while loading the configuration */
	public void onConfigError(ErrorCode errorCode);

}
