/*
 * Turns JSON response strings from the REST service into the app's model objects: a User, a
 * VideoStatus, a list of RewardRssItem, a Response, or plain maps. Each parse method builds its
 * own JSONObject or JSONArray and mostly reads with opt getters, so a missing key becomes an empty
 * string, 0 or false rather than an error. Failures are logged and then signalled by returning
 * null, or by returning whatever was filled in before the failure. A single lazily created
 * instance is handed out by getParser. The settings and profile methods share two static JSON
 * fields, and the user status parse can set the global daily-limit flag in AppCache.
 */
package com.teltelin.client.rest;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.teltelin.client.dao.Response;
import com.teltelin.client.dao.RewardRssItem;
import com.teltelin.client.dao.User;
import com.teltelin.client.dao.VideoStatus;
import com.teltelin.client.utils.AppCache;
import com.teltelin.client.utils.Lg;
import com.teltelin.client.utils.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestParser {
	private static final String TAG = "## PARSER ##";
	/**
	 * Holds the one instance handed out by getParser; it stays null until the first call.
	 */
	private static RestParser parser;

	/**
	 * Creates the parser on the first call and returns that same object on every later call.
	 */
	public static RestParser getParser() {
		if (parser == null) {
			parser = new RestParser();
		}
		return parser;
	}

	/**
	 * Login response parsing
	 *
	 * @param response the login response value obtained from service request.
	 * @return the user object
	 */
	public User parseLogin(final String response) {
		JSONObject object;
		// Every field below is read with an opt getter, so only the JSONObject constructor can
		// throw. Malformed JSON gives null, while valid JSON with missing keys still gives a User
		// holding empty strings, 0 or false.
		User user = new User();
		String member_id, first_name, last_name, email_address, dob, zip, user_name, message,profile, country,pmid,hashpass,arr;
		String gender;
		int status, swagbucks, to_win, dailyVideoLimit, mmid;
		boolean canRAF, canRedeem;

		try {
			object = new JSONObject(response);
			member_id = object.optString("member_id").trim();
			user.setMember_id(member_id);

			dob = object.optString("dob").trim();
			user.setDob(dob);
			first_name = object.optString("first_name").trim();
			user.setFirst_name(first_name);
			gender = object.optString("gender").trim();
			user.setGender(gender);
			last_name = object.optString("last_name").trim();
			user.setLast_name(last_name);
			zip = object.optString("zip").trim();
			user.setZip(zip);
			status = object.optInt("status");
			user.setStatus(status);
			swagbucks = object.optInt("swagbucks");
			user.setSwagbucks(swagbucks);
			to_win = object.optInt("to_win");
			user.setTo_win(to_win);
			user_name = object.optString("user_name").trim();
			user.setUsername(user_name);
			email_address = object.optString("email_address").trim();
			user.setEmail_address(email_address);
			profile = object.optString("profile").trim();
			user.setProfile_image(profile);
			message = object.optString("message").trim();
			user.setMessage(message);
			country = object.optString("country").trim();
			user.setCountry(country);
			// Unlike the name and address fields above, arr, pmid and hashpass are stored without
			// trimming.
			arr = object.optString("arr");
			user.setArr(arr);
			pmid = object.optString("pmid");
			user.setPmid(pmid);
			mmid = object.optInt("mmid");
			user.setMmid(mmid);
			hashpass = object.optString("hashpass");
			user.setMHashPass(hashpass);
			canRAF = object.optBoolean("canRAF");
			user.setCanRAF(canRAF);
			canRedeem = object.optBoolean("canRedeem");
			user.setCanRedeem(canRedeem);
			dailyVideoLimit = object.optInt("daily_video_limit");
			user.setDailyVideoLimit(dailyVideoLimit);

			Lg.i(TAG, "Login parsing complete" + user.getCountry());
		} catch (JSONException exception) {
			Lg.e(TAG, "Login parsing failed" + exception.getMessage());
			// The login response carries credentials, so it is not sent to the crash log.
			Crashlytics.log("Login Response parsing failed - " + exception.toString());
			user = null;

		}

		return user;

	}

	public User parseUserStatusResponse(String response) {
		// The User here carries only the counters and flags of a status check, not the profile
		// fields that parseLogin fills.
		User user = new User();
		Lg.v("AH", "AH user object it : " + user.toString());
		int current_count, swagbucks, to_win, daily_video_limit, award_amount;

		try {
			final JSONObject parentObj = new JSONObject(response);

			current_count = parentObj.optInt("current_count");
			user.setCurrent_count(current_count);

			swagbucks = parentObj.optInt("swagbucks");
			user.setSwagbucks(swagbucks);

			to_win = parentObj.optInt("to_win");
			user.setTo_win(to_win);

			daily_video_limit = parentObj.optInt("daily_video_limit");
			user.setDailyVideoLimit(daily_video_limit);

			boolean bonus = parentObj.optBoolean("bonus");
			user.setBonus(bonus);

			award_amount = parentObj.optInt("award_amount");
			user.setAward_amount(award_amount);

			Lg.v("AH", "AH parse award " + parentObj.optInt("award_amount"));

			/**
			 *	daily limit reached.
			 */
			if (user.getTo_win() == 0)
				AppCache.isDailyLimitReached = true;

			Lg.i(TAG, "User Status Response parsing complete");
		} catch (JSONException e) {
			Lg.e(TAG, "User Status Response parsing failed " + e.getMessage());
			// The whole response text is added to the crash log along with the exception.
			Crashlytics.log("User Response parsing failed for response - " + response + e.toString());
			user = null;
		}

		return user;
	}

	/**
	 * Logout Parsing .
	 */

	public boolean parseLogoutResponse(String response) {
		// Starting from an empty string makes the result false when the JSON is malformed or has
		// no status key.
		String responseCode = "";
		try {
			JSONObject responseObj = new JSONObject(response);
			// getString throws when status is absent, but a numeric status such as 200 is read as
			// its text "200". The contains check below then returns true.
			responseCode = responseObj.getString("status");
			Lg.i(TAG, "logout Response parsing complete");
		} catch (JSONException e) {
			Lg.i(TAG, "User Status Response parsing failed " + e.getMessage());
			Crashlytics.log("Logout Response parsing failed for response - " + response + e.toString());
		}

		return responseCode.contains("200");
	}

	/**
	 * Overloaded Method - Parsing service response
	 */
	public boolean parseLogoutResponse(JSONObject jsonObj) {
		// Same check as the string version for a response that is already parsed. Here a failure
		// is only logged locally, not sent to the crash log.
		String responseCode = "";

		try {
			responseCode = jsonObj.getString("status");
			Lg.i(TAG, "Logout response parsing complete");
		} catch (JSONException e) {
			Lg.e(TAG, "Logout response parsing failed - " + e.getMessage());
		}

		return responseCode.contains("200");
	}

	/**
	 * VideoStatus Response Parsing methods
	 */

	public VideoStatus parseVideoStatusResponse(String response) {
		VideoStatus videoStatus = new VideoStatus();

		try {

			final JSONObject parentObj = new JSONObject(response);
			// A missing or non-numeric status reads as 0, which falls to the unknown-code branch
			// and returns null.
			int status = parentObj.optInt("status");

			if (status == 200) {
				//access authorized
				boolean is_winner = parentObj.optBoolean("is_winner");
				videoStatus.setIs_winner(is_winner);

				int award_amount = parentObj.optInt("award_amount");
				videoStatus.setAward_amount(award_amount);

				int current_count = parentObj.optInt("current_count");
				videoStatus.setCurrent_count(current_count);

				int show_meter = parentObj.optInt("show_meter");
				videoStatus.setShow_meter(show_meter);

				int to_win = parentObj.optInt("to_win");
				videoStatus.setTo_win(to_win);

				int current_swagbucks = parentObj.optInt("current_swagbucks");
				videoStatus.setCurrent_swagbucks(current_swagbucks);

				// This reads the same key as status above, so the stored value is always 200 in
				// this branch.
				int statusVal = parentObj.optInt("status");
				videoStatus.setStatus(statusVal);

				boolean bonus = parentObj.optBoolean("bonus");
				videoStatus.setBonus(bonus);
				Lg.v("AH", "AH videostatus parse bonus " + parentObj.optBoolean("bonus"));

				boolean was_in_bonus = parentObj.optBoolean("was_in_bonus");
				videoStatus.setWas_in_bonus(was_in_bonus);
				Lg.v("AH", "AH videostatus parse was_in_bonus " + parentObj.optBoolean("was_in_bonus"));

				int daily_video_limit = parentObj.optInt("daily_video_limit");
				videoStatus.setDaily_video_limit(daily_video_limit);
				Lg.v("AH", "AH videostatus parse daily_video_limit " + parentObj.optInt("daily_video_limit"));

				int sb_today = parentObj.optInt("sb_today");
				videoStatus.setSb_today(sb_today);
				Lg.v("AH", "AH videostatus parse sb_today " + parentObj.optInt("sb_today"));

				Lg.i(TAG, "#### Video Status API Parsing- Complete - Access Authorized ####");

			} else
				// Access Unauthorized
				if (status == 400) {

					// As in the 200 branch, this stores the already-known code, here 400, together
					// with the balance and the server message.
					int statusVal = parentObj.optInt("status");
					videoStatus.setStatus(statusVal);

					int current_swagbucks = parentObj.optInt("current_swagbucks");
					videoStatus.setCurrent_swagbucks(current_swagbucks);

					String message = parentObj.optString("message");
					videoStatus.setMessage(message);

					Lg.i(TAG, "#### Video Status API Parsing - Complete - Access Unauthorized ####");
				} else {
					// Unknown Response Code
					Lg.e(TAG, "#### Video Status API Parsing - Complete - Unknwo response code ####");
					// Callers get null both for unknown codes and for unparseable JSON, so they
					// cannot tell the two apart.
					videoStatus = null;
				}

		} catch (JSONException e) {
			Lg.e("Video Status Parsing", "#### failed ####");
			videoStatus = null;
		}
		return videoStatus;
	}

	public VideoStatus parseVideoRequestResponse(String response) {
		VideoStatus videoStatus = new VideoStatus();

		try {
			final JSONObject parentObj = new JSONObject(response);
			int status = parentObj.optInt("status");

			// Case 0 catches a missing or non-numeric status, because optInt defaults to 0.
			switch (status) {
				case 0:
					Lg.e(TAG, "#### Video Request API Parsing - Complete - status -Unknown ####");
					videoStatus = null;
					break;
				case 200:
					videoStatus.setStatus(parentObj.optInt("status"));
					videoStatus.setVideoid(parentObj.optInt("video_id"));
					// An absent or non-numeric offset reads as 0.
					videoStatus.setOffset(parentObj.optLong("offset"));
					videoStatus.setMessage(parentObj.optString("message"));
					Lg.i(TAG, "#### Video Request API Parsing - Complete - status 200 ####");
					break;
				case 400:
					videoStatus.setStatus(status);
					// Unlike the 200 case, getString throws when message is missing. The catch
					// below then turns a 400 response without a message into null.
					videoStatus.setMessage(parentObj.getString("message"));
					break;

				default:
					Lg.e(TAG, "#### Video Request API Parsing - Complete - status -" + parentObj.optInt("status") + "  ####");
					videoStatus = null;
			}
		} catch (JSONException e) {
			Lg.e(TAG, "###Video Request API response parsing -  Failed ###" + e.getMessage());
			videoStatus = null;
		}
		return videoStatus;

	}

	public List<RewardRssItem> parseRewardsResponse(String response) {
		// Stays null when the response is not a JSON array, so callers must handle null as well as
		// an empty list.
		List<RewardRssItem> rewardList = null;

		try {
			final JSONArray parentArray = new JSONArray(response);
			// The list is assigned before the loop, so a later failure returns the rewards already
			// added. For example, if the third item lacks RewardUrl, the caller gets a list of
			// two.
			rewardList = new ArrayList<>(parentArray.length());

			for (int i=0;i<parentArray.length();i++) {
				// Each element is expected to be an object carrying all seven keys below;
				// getString throws on the first missing one.
				JSONObject rewardObj = (JSONObject) parentArray.get(i);

				RewardRssItem reward = new RewardRssItem();
				reward.setReward_id(rewardObj.getString("PrizeID").trim());
				reward.setReward_image_url(rewardObj.getString("RewardImage").trim());
				reward.setReward_price(rewardObj.getString("RewardsPrice").trim());
				reward.setReward_sb_orig_price(rewardObj.getString("RewardSBOrigPrice").trim());
				reward.setReward_sb_price(rewardObj.getString("RewardSBPrice").trim());
				reward.setReward_title(rewardObj.getString("RewardTitle").trim());
				reward.setReward_url(rewardObj.getString("RewardUrl").trim());

				rewardList.add(reward);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Crashlytics.log("Rewards Response parsing failed for response - " + response + e.toString());
			Log.e(TAG, "Rewards Service parsing failed - " + e.toString());
		}

		return rewardList;
	}

	public Response parseEnabledComponentsAPIResponse(String response) {
		// Returned even on failure, with whatever status and message were set before the
		// exception.
		Response res = new Response();

		try {
			JSONObject parentObj = new JSONObject(response);
			res.setStatus(parentObj.optInt("status"));
			res.setMessage(parentObj.optString("message"));
			// enabled_components is an integer bit mask; 0 or a missing key leaves the data object
			// unset.
			int intEnabledComponents = parentObj.optInt("enabled_components");

			if (intEnabledComponents != 0) {
				Integer[] enabledComponentsDetail = Utility.parseBitsFromInteger(intEnabledComponents);
				/*
				  Reverse the parsed bits to get the correct sequence.
				 */
				ArrayList<Integer> tempList = new ArrayList<>(Arrays.asList(enabledComponentsDetail));
				Collections.reverse(tempList);

				if (enabledComponentsDetail != null)
					res.setDataObj(tempList);
			}
		} catch (JSONException e) {
			Lg.e(TAG, "Enabled Components Response Parsing failed - " + e.getMessage());
		}

		return res;
	}

	/**
	 * These are shared by both methods below and overwritten on every call, so their contents
	 * always belong to the latest settings or profile parse.
	 */
	private static JSONObject codeJsonObject, messageJsonObject;

	public Map<String, Integer> parseGetSettingsAPIResponse(String responseGS) {
		// Holds a "code" entry plus one entry per key of the nested message object. For example,
		// {"code":1,"message":{"a":2}} gives code=1 and a=2, and a message key named "code" would
		// replace the top-level code.
		Map<String, Integer> resGS = new HashMap<>();
		try {
			codeJsonObject = new JSONObject(responseGS);

			resGS.put("code", codeJsonObject.getInt("code"));

			messageJsonObject = codeJsonObject.getJSONObject("message");
			Iterator<String> keysItrMsg = messageJsonObject.keys();
			while (keysItrMsg.hasNext()) {
				String keyMsg = keysItrMsg.next();
				// getInt throws on a non-numeric value; the map then keeps only the entries added
				// before that key.
				Integer value = messageJsonObject.getInt(keyMsg);
				resGS.put(keyMsg, value);
			}
		} catch (JSONException e) {
			Lg.e(TAG, "Get Settings Response Parsing failed - " + e.getMessage());
		}
		return resGS;
	}

	public Map<String,String> parseGetUserProfileAPIResponse(String responseUP) {
		// Gets "code" as text and "country" from the nested message object. If country is missing,
		// the map still holds the code entry.
		Map<String, String> resUP = new HashMap<>();
		try {
			codeJsonObject = new JSONObject(responseUP);
			resUP.put("code", codeJsonObject.getString("code"));
			messageJsonObject = codeJsonObject.getJSONObject("message");
			String countryString = messageJsonObject.getString("country");
			resUP.put("country", countryString);
		} catch (JSONException e) {
			Lg.e(TAG, "Get User Profile Response Parsing failed - " + e.getMessage());
		}
		return resUP;
	}
}
