/*
 * Parses a master config JSON and then the app config it points to, reporting the outcome to the
 * loader's callback. A first call whose configFormatVersion is "1.0" copies its top-level keys
 * into AppSettings.configMap, resolves appConfigUrl, and either fetches the app config through the
 * loader or parses a cached AppSettings.appConfigJson recursively. Once masterParsed is set, any
 * later parsable input ends in loadConfig and onConfigLoaded; malformed JSON, or a first input
 * without version "1.0", ends in NETWORK_ERROR.
 */
package com.brameno.ad.sdk.parser;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import com.brameno.ad.sdk.remote.ConfigLoader;
import com.brameno.ad.sdk.settings.AppSettings;
import com.brameno.ad.sdk.util.ErrorCode;
import com.brameno.ad.sdk.util.StringUtils;

public final class ConfigParser {

	// ======================== Variables ========================
	private ConfigResolver configStore;
	/**
	 * Set by the first valid master config; after that every parsable input takes the app-config
	 * path.
	 */
	private boolean masterParsed = false;
	private ConfigLoader loader;
	
	// ======================== Constructors ========================
	
	public ConfigParser(ConfigLoader loader) {
		this.loader = loader;
	}
	
	// ======================== Public Methods ========================
	
	public final void parse(String configJson) {
		
		try {
			
			// Replaced on every call, the recursive one included.
			configStore = new ConfigResolver();
			JSONObject jsonObject = null;
			
			if (!StringUtils.isEmpty(configJson)) {
				jsonObject = new JSONObject(configJson);
			} 
			
			String formatVersion = "";
			
			if (jsonObject != null && jsonObject.has("configFormatVersion"))
			{
				formatVersion = jsonObject.getString("configFormatVersion");
			}
			
			// The version match ignores case; an empty or other version on a first call is
			// reported as an error.
			if (!StringUtils.isEmpty(formatVersion) && formatVersion.equalsIgnoreCase("1.0")) {
				
				storeConfigValues(configJson);
				
				if (!masterParsed) {
					
					masterParsed = true;
					
					configStore.loadSettings();
					
					String appConfigUrl = configStore.getValue("appConfigUrl");
					
					if (!StringUtils.isEmpty(appConfigUrl)) {
						AppSettings.appConfigUrl = configStore.resolvePlaceholders(appConfigUrl);
					}
					
					if (StringUtils.isEmpty(AppSettings.appConfigJson)) {
						loader.loadsAppConfig = true;
						loader.fetch(loader.callback, AppSettings.appConfigUrl);
					} else {
						// masterParsed is already true here, so this recursive call ends in
						// onAppConfigParsed unless the cached JSON is malformed.
						parse(AppSettings.appConfigJson);
					}
					
				} else {
					onAppConfigParsed();
				}
			} else if (masterParsed) {
				onAppConfigParsed();
			} else {
				reportNetworkError();
			}
			
		} catch (JSONException e) {
			// Malformed JSON at either stage is reported as NETWORK_ERROR.
			reportNetworkError();
		}
		
	}
	
	// ======================== Private Methods ========================
	
	private static void storeConfigValues(String config) throws JSONException {
		
		if (!StringUtils.isEmpty(config)) {
			JSONObject obj = new JSONObject(config);
			Iterator<String> keys = obj.keys();
			// Only top-level keys are copied; a later config with the same key overwrites the
			// earlier value in the shared static map.
			while (keys.hasNext()) {
				String key = keys.next();
				if (obj.has(key)) {
					Object configValue = obj.get(key);
					if(AppSettings.configMap == null) AppSettings.configMap = new HashMap<String, Object>();
					AppSettings.configMap.put(key, configValue);
				}
			}
		}
		
	}

	private void onAppConfigParsed() throws JSONException {
		configStore.loadConfig();
		loader.callback.onConfigLoaded();
	}

	private void reportNetworkError() {
		loader.callback.onConfigError(ErrorCode.NETWORK_ERROR);
	}
}
