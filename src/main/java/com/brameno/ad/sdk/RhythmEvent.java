/*
 * Lists the ad events a listener can receive: loading, impression, playback and quartile progress,
 * pause, skip state, click-through, completion, close, errors, back button and log.
 */
package com.brameno.ad.sdk;

/**
 * Events that could be listened to.
 */
public enum RhythmEvent {
	AdLoaded,
	AdImpression,
	AdStarted,
	AdVideoStart,
	AdVideoFirstQuartile,
	AdVideoMidpoint,
	AdVideoThirdQuartile,
	AdPaused,
	AdPlaying,
	AdDurationChange,
	AdSkippableStateChange,
	AdClickThru,
	AdVideoComplete,
	AdSkipped,
	AdStopped,
	AdUserClose,
	AdError,
	DeviceBackButtonPressed,
	AdSkippableStateReturn,
	AdLog
}
