/*
 * Turns JSON text held in the AppSettings config map into SDK objects and writes them back to
 * AppSettings static fields: the chosen ad type, the animation mode, mediation entries, tracking
 * events keyed by event name, and VAST tracking headers keyed by ad type and host. The constructor
 * takes the map from AppSettings.getConfigValues(), and every parse method reads its input from it
 * through getSetting. A missing key reads as an empty string, so that step is skipped.
 * parseAdMediation needs an ad type and calls parseAdMediationTypes first when AppSettings.adType
 * is empty.
 */
package com.brameno.ad.sdk.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.brameno.ad.sdk.config.MediationEntry;
import com.brameno.ad.sdk.config.TrackingConfig;
import com.brameno.ad.sdk.config.TrackingEvent;
import com.brameno.ad.sdk.settings.AppSettings;
import com.brameno.ad.sdk.util.StringUtils;

/**
 * 
 * This is Settings parser class parse ad mediation data
 * from config response Json string. This class update all reusable data to
 * the AppSettings class .
 */

public final class SettingsParser {
	/**
	 * Holds values copied by storeSetting; initSettingValues replaces it with a new empty map.
	 */
	HashMap<String, String> settingValues = new HashMap<String, String>();

	private HashMap<String, Object> settings;

	public SettingsParser() {
		settings = AppSettings.getConfigValues();

	}

	/**
	 * A missing key or a null value both come back as "", so callers only need the
	 * StringUtils.isEmpty test.
	 */
	final String getSetting(String key) {
		Object value = settings.get(key);
		return (value == null) ? "" : value.toString();
	}

	/**
	 * adMediationTypes is a JSON object keyed by ad type, and each value is an object with a
	 * "placement" array. An entry that is not an object, or that has no placement array, throws
	 * JSONException and stops the loop.
	 */
	final void parseAdMediationTypes() throws JSONException {
		String mediation = getSetting("adMediationTypes");
		if (!StringUtils.isEmpty(mediation)) {
			JSONObject mediationObject = new JSONObject(mediation);
			Iterator<String> keys = mediationObject.keys();
			while (keys.hasNext()) {
				String adType = keys.next();
				JSONArray jsonArray = mediationObject.getJSONObject(adType)
						.getJSONArray("placement");
				if (!StringUtils.isEmpty(adType) && jsonArray != null
						&& jsonArray.length() > 0) {
					matchPlacement(adType, jsonArray);

				}
			}
		}
		// Logs whatever ad type is current, including one set before this call or none.
		StringUtils.log(SettingsParser.class, "Ad Type : " + AppSettings.adType);
	}

	/**
	 * 
	 * Method used to match input ad type with ad placement.
	 */
	private void matchPlacement(String adType, JSONArray jsonArray)
			throws JSONException {
		// Each placement string is compared case-insensitively against every config value after
		// trimming. For example, placement "preroll" under type "video" matches a config value "
		// PreRoll ", so adType becomes "video". Any later match overwrites an earlier one, so the
		// last ad type to match wins.
		for (int j = 0; j < jsonArray.length(); j++) {
			String placement = jsonArray.getString(j);
			Set<String> keySet = settings.keySet();
			Iterator<String> iterator = keySet.iterator();
			while (iterator.hasNext()) {
				String name = iterator.next();
				Object val = settings.get(name);
				if (placement.equalsIgnoreCase(val.toString().trim())) {
					AppSettings.adType = adType;
				}
			}
		}
	}

	final void initSettingValues() {
		settingValues = new HashMap<String, String>();
	}

	/**
	 * Only non-empty values are stored, so an empty setting leaves any earlier entry for that key
	 * in settingValues.
	 */
	final void storeSetting(String key) throws JSONException {
		String value = getSetting(key);
		if (!StringUtils.isEmpty(value)) {
			settingValues.put(key, value);
		}
	}

	/**
	 * level is used both as the settings key and as the level recorded on each event. The value is
	 * a JSON array of objects with name, url, type, timeIntervalSec, an event array and optional
	 * headers. Objects with an empty url are skipped. A JSONException stops the rest of the array,
	 * but events already registered stay registered.
	 */
	final void parseTrackingEvents(String level) {
		String events = getSetting(level);

		if (!StringUtils.isEmpty(events)) {
			try {
				JSONArray jsonArray = new JSONArray(events);
				if (jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject eventObject = jsonArray.getJSONObject(i);

						// One TrackingEvent instance is added under every name in its event array,
						// so its event field ends up holding the last name.
						TrackingEvent trackingEvent = new TrackingEvent();
						String eventName = eventObject.getString("name");
						trackingEvent.name = eventName;
						String url = eventObject.getString("url");
						if (!StringUtils.isEmpty(url)) {
							String type = eventObject.getString("type");
							trackingEvent.url = url;
							trackingEvent.type = type;
							trackingEvent.level = level;
							trackingEvent.timeInterval = eventObject
									.getString("timeIntervalSec");
							if (eventObject.has("headers")) {
								JSONObject headers = eventObject
										.getJSONObject("headers");
								trackingEvent.headers = parseStringMap(headers);
							}
							StringUtils.log(SettingsParser.class,
									"Tracking timeInterval  : "
											+ trackingEvent.timeInterval);
							StringUtils.log(SettingsParser.class,
									"Tracking headers  : "
											+ trackingEvent.headers);
							StringUtils.log(SettingsParser.class,
									"Tracking type  : " + trackingEvent.type);
							StringUtils.log(SettingsParser.class,
									"Tracking level  : "
											+ trackingEvent.level);
							JSONArray array = eventObject
									.getJSONArray("event");
							for (int j = 0; j < array.length(); j++) {
								String event = array.getString(j);
								trackingEvent.event = event;
								// The list is read from AppSettings.getTrackingEvents() and put
								// back into AppSettings.trackingEventMap, so events accumulate per
								// name. For example, "start" listed in two objects maps to a list
								// of two events.
								HashMap<String, ArrayList<TrackingEvent>> eventMap = AppSettings
										.getTrackingEvents();
								ArrayList<TrackingEvent> entries = new ArrayList<TrackingEvent>();
								if (eventMap.containsKey(event)) {
									entries = eventMap.get(event);
								}
								entries.add(trackingEvent);
								if (AppSettings.trackingEventMap == null) {
									AppSettings.trackingEventMap = new HashMap<String, ArrayList<TrackingEvent>>();
								}
								AppSettings.trackingEventMap.put(event, entries);

							}

						}

					}

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Copies each top-level key of the object into a new map of strings.
	 */
	private static HashMap<String, String> parseStringMap(JSONObject headers)
			throws JSONException {
		HashMap<String, String> map = new HashMap<String, String>();

		Iterator<String> keys = headers.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			String val = headers.getString(key);
			map.put(key, val);
		}
		return map;
	}

	/**
	 *  Parse AdMediation Urls from config string and creates MediationEntry
	 *  and sets it into AppSettings .
	 * 
	 */
	final void parseAdMediation() throws JSONException {

		ArrayList<MediationEntry> urls = new ArrayList<MediationEntry>();
		// Resolves the ad type first, because both lookups below are keyed by it.
		if (StringUtils.isEmpty(AppSettings.adType))
			parseAdMediationTypes();

		String adType = AppSettings.adType;
		// optString gives "" when animationDisplay is absent, so animationMode is reset even when
		// nothing matches. Catching the exception here lets the mediation list still be parsed.
		try {
			String animation = "";
			String value = getSetting("adMediationTypes");
			if (!StringUtils.isEmpty(value)) {
				JSONObject mediationObject = new JSONObject(value);
				if (mediationObject.has(adType)) {
					animation = (mediationObject.getJSONObject(adType))
							.optString("animationDisplay");

				}
			}
			AppSettings.animationMode = animation;
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		String adMediation = getSetting("adMediation");

		if (!StringUtils.isEmpty(adMediation)) {
			JSONObject jsonObject = new JSONObject(adMediation);
			if (!StringUtils.isEmpty(adType)) {

				// getJSONArray and getJSONObject("headers") throw when the key is missing. Each
				// entry therefore needs name, url and a headers object, and the exception escapes
				// this method.
				JSONArray jsonArray = jsonObject.getJSONArray(adType);
				for (int i = 0; i < jsonArray.length(); i++) {

					MediationEntry mediationConfig = new MediationEntry();

					JSONObject jsonAdMediation = jsonArray.getJSONObject(i);
					String mediationName = jsonAdMediation.getString("name");
					String url = jsonAdMediation.getString("url");
					JSONObject headers = jsonAdMediation
							.getJSONObject("headers");
					if (headers != null) {
						mediationConfig.headers = parseStringMap(headers);

					}
					mediationConfig.url = url;
					StringUtils.log(SettingsParser.class,
							"AdMediation url  macro replaced: "
									+ mediationConfig.url);
					StringUtils.log(SettingsParser.class,
							"AdMediation headers  : " + mediationConfig.headers);
					mediationConfig.name = mediationName;
					urls.add(mediationConfig);

				}
				// Replaces the whole mediation list, but only when an ad type is known.
				AppSettings.mediationEntries = urls;
			}
			StringUtils.log(SettingsParser.class, "AdMediationUrls : "
					+ AppSettings.getMediationList().toString());
		}

	}

	/**
	 * vastTrackingHeaders is a JSON object keyed by ad type, and each value is an array of {host,
	 * headers} objects. The result is ad type → host → TrackingConfig, and a repeated host within
	 * one ad type keeps the later entry.
	 */
	final void parseVastTrackingHeaders() throws JSONException {
		HashMap<String, HashMap<String, TrackingConfig>> vastHeaders = new HashMap<String, HashMap<String, TrackingConfig>>();
		String headers = getSetting("vastTrackingHeaders");
		JSONObject vastHeaderObject = new JSONObject();

		if (!StringUtils.isEmpty(headers)) {
			JSONObject headerObject = new JSONObject(headers);
			Iterator<String> adTypes = headerObject.keys();
			while (adTypes.hasNext()) {
				HashMap<String, TrackingConfig> tracking = new HashMap<String, TrackingConfig>();
				String adType = adTypes.next();
				JSONArray jArray = headerObject.getJSONArray(adType);
				JSONArray list = new JSONArray();
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject hdobj = new JSONObject();
					JSONObject jObject = jArray.getJSONObject(i);
					TrackingConfig config = new TrackingConfig();
					String host = jObject.getString("host");
					config.host = host;
					// The headers value is read as text and parsed again as a JSON object before
					// it is flattened to a string map.
					config.headers = parseStringMap(new JSONObject(
							jObject.getString("headers")));
					tracking.put(host, config);
					hdobj.put("host", host);
					hdobj.put("headers", config.headers);
					list.put(hdobj);
				}

				vastHeaders.put(adType, tracking);
				vastHeaderObject.put(adType, list);
			}
			// AppSettings.vastHeaders is replaced only when the setting is non-empty.
			AppSettings.vastHeaders = vastHeaders;
		}
		StringUtils.log(SettingsParser.class,
				"vastTrackingHeaders Macro Replaced : "
						+ AppSettings.vastHeaders.toString());
	}

}
