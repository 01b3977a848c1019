/*
 * Catalogue of error codes, each paired with a dialog title and message. Request-layer failures
 * use codes 99001 to 99999, and server-reported codes sit below 1000. Callers turn a numeric code
 * into its constant with getEmpEnum and then show getTitle and getDescription or the combined
 * toString text.
 */
package com.teltelin.enums;

import java.util.EnumSet;
import java.util.Iterator;

public enum EmpErrors {

	// Volley errors
	GENERAL_ERROR(99999, "Error", "General Error", false), VOLLEY_SERVER(
			99006, "Error", "Server error.", false),

	VOLLEY_PARSE(99005, "Error", "Invalid response type.", false),

	VOLLEY_NO_CONNECTION(99004, "Error",
			"No network connection, unable to load.", false),

	VOLLEY_NETWORK(99003, "Error", "Network error.", false),

	VOLLEY_AUTHFAIL(99002, "Error", "Authentication failed.",
			false),

	VOLLEY_TIMEOUT(99001, "Error", "Request timed out.", false),

	// Emp errors
	INSUFFICIENT_CAN_REDEEM(506, "We're Sorry.",
			"Your account currently cannot redeem at this time.", false),
	INSUFFICIENT_POINTS(505, "We're Sorry",
			"We're sorry. You currently do not have enough points.", false),
	INVALID_ACCOUNT_DISABLED(501, "Error",
			"Account is currently unavailable.", false),
	INVALID_EMAIL(301, "Error",
			"Invalid Credentials. Please try again.", false),
	INVALID_LOGIN(304, "Error",
			"Invalid Credentials. Please try again.", false),
	INVALID_MEMBER(7, "Error", "Missing request parameter",
			false),
	ACCOUNT_EXISTS(3, "Error",
			"Accounts exists. Please login.", false),
	MISSING_PARAMETER(2, "Error",
			"Missing request parameter", false),
	REMOTE_FAIL(1, "Error",
			"Our systems are offline.", false);

	/**
	 * getEmpEnum searches only this set, so a new constant must also be added here or lookups for
	 * its code return null.
	 */
	public static final EnumSet<EmpErrors> EMP_ERRORS = EnumSet.of(
			GENERAL_ERROR, VOLLEY_SERVER, VOLLEY_PARSE, VOLLEY_NO_CONNECTION, VOLLEY_NETWORK, VOLLEY_AUTHFAIL, VOLLEY_TIMEOUT,
			INSUFFICIENT_CAN_REDEEM, INSUFFICIENT_POINTS, INVALID_ACCOUNT_DISABLED, INVALID_EMAIL, INVALID_LOGIN, INVALID_MEMBER, ACCOUNT_EXISTS, MISSING_PARAMETER,REMOTE_FAIL);

	private EmpErrors empErrorEnum;
	private final int errorCode;
	private final String title;
	private final String description;

	private final boolean option;

	private EmpErrors(int errorCode, String title, String description,
			boolean option) {
		this.errorCode = errorCode;
		this.title = title;
		this.description = description;
		this.option = option;
	}

	/**
	 * Walks EMP_ERRORS in declaration order and returns the first constant whose code equals the
	 * argument, or null when none matches. For example 304 yields INVALID_LOGIN while 0 yields
	 * null. All codes are distinct, so the order never changes the result.
	 */
	public static EmpErrors getEmpEnum(int error) {
		EmpErrors errors = null;

		Iterator<EmpErrors> iterator = EMP_ERRORS.iterator();

		while (iterator.hasNext()) {

			errors = iterator.next();
			if (errors.errorCode == error) {
				return errors;
			}
		}
		return null;

	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public int getErrorCode() {
		return errorCode;
	}

	@Override
	public String toString() {

		// The description becomes the start of the format pattern with the code appended, so
		// VOLLEY_TIMEOUT renders as "Request timed out.(Error:99001)" with no space before the
		// parenthesis.
		String outString = String.format(description + "(Error:%d)",
				errorCode);

		return outString;
	}

}
