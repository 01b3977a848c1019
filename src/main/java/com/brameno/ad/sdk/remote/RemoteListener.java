/*
 * Callback for remote ad work: onAdResponse receives a parsed response, and onError receives an
 * ErrorCode such as AD_SERVER_ERROR.
 */
package com.brameno.ad.sdk.remote;

import com.brameno.ad.sdk.media.AdResponse;
import com.brameno.ad.sdk.util.ErrorCode;

public interface RemoteListener {

	void onAdResponse(AdResponse response);

	void onError(ErrorCode errorCode);
}
