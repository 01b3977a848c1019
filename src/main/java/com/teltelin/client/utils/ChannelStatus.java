package com.teltelin.client.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad components the server enables, from the enabled_components bits, least significant
 * first: 0 Rhythm, 1 Tremor, 2 AdMarvel, 3 interstitial ad timer disabled.
 */
public class ChannelStatus {

	private final List<Integer> bits;

	public ChannelStatus(List<Integer> bits) {
		this.bits = bits == null ? new ArrayList<Integer>() : bits;
	}

	private boolean isSet(int index) {
		return index < bits.size() && bits.get(index) == 1;
	}

	public boolean isRhythmEnabled() {
		return isSet(0);
	}

	public boolean isTremorEnabled() {
		return isSet(1);
	}

	public boolean isAdMarvelEnabled() {
		return isSet(2);
	}

	public boolean isInterstitialAdTimerDisabled() {
		return isSet(3);
	}
}
