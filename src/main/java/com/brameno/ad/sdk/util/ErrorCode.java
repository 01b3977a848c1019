package com.brameno.ad.sdk.util;

/**
 * Why an ad could not be shown; the name is the errorCode the app and the trackers see.
 */
public enum ErrorCode {
    NETWORK_ERROR,
    NO_AD,
    AD_SERVER_ERROR,
    INVALID_APPID_ERROR,
    INVALID_PLACEMENT_ERROR,
    AD_REQUEST_TIMEOUT_ERROR
}
