package com.teltelin.client.utils;

/**
 * Constants sent with the account requests.
 */
public class AppConstants {

	/** Campaign code of this app, as the referral link carries it. */
	public static final String CMP = "197";
}
