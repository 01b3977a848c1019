/*
 * Stand-in for the Tremor Video SDK (not to be had here; ad services are not rebuilt): the
 * callbacks the app implements.
 */
package com.tremorvideo.sdk.android.videoad;

public interface TremorAdStateListener {
    void adReady(boolean success);

    void adStart();

    void adComplete(boolean success, int reason);

    void leftApp();
}
