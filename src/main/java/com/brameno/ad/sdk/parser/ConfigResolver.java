/*
 * Resolves the ad SDK's config map from AppSettings into final values and fills bracketed
 * placeholders such as [host] in URLs. loadConfig takes the config and override maps through
 * loadSettings, applies SDK overrides, validated app overrides, default values and variables, then
 * runs substitute over every string inside each value. It then writes the results to AppSettings
 * fields and to the parser's settingValues. resolve reloads the same state, adds event parameters
 * and substitutes one URL with URL-encoding. Every method reads configValues and the key sets, so
 * loadSettings must run first.
 */
package com.brameno.ad.sdk.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.brameno.ad.sdk.settings.AppSettings;
import com.brameno.ad.sdk.util.StringUtils;

/**
 * used to resolve all the settings present on the config file
 */
public final class ConfigResolver {
    /**
     * Working config map keyed by setting name; the resolver treats its values as String,
     * JSONObject or JSONArray and rewrites them in place.
     */
    private HashMap<String, Object> configValues;
    /**
     * Replacement text per config key, taken from a valueMapping block; substitute uses it only
     * while valueMappingActive is true.
     */
    private HashMap<String, String> valueMappings = new HashMap<>();
    private boolean valueMappingActive = false;
    /**
     * These are keySet views of HashMaps, so keys added to configValues later, such as defaults,
     * also show up in allKeys.
     */
    private Set<String> appKeys, sdkKeys, allKeys;
    private HashMap<String, String> appOverrides = new HashMap<>(), sdkOverrides = new HashMap<>();
    private SettingsParser parser = null;
    /**
     * Keys whose placeholders substitute leaves untouched, so they survive config resolution and
     * can be filled in later.
     */
    private ArrayList<String> reservedKeys = new ArrayList<>();

    /**
     * Every other method depends on these fields being set, so both loadConfig and resolve call
     * this first.
     */
    protected final void loadSettings() {
        configValues = AppSettings.getConfigValues();
        AppSettings.prepareOverrides(AppSettings.appOverrides);
        appOverrides = AppSettings.appOverrides;
        AppSettings.prepareOverrides(AppSettings.sdkOverrides);
        sdkOverrides = AppSettings.sdkOverrides;
        allKeys = configValues.keySet();
        appKeys = appOverrides.keySet();
        sdkKeys = sdkOverrides.keySet();
        parser = new SettingsParser();

    }


    /**
     * Absent keys and null values both give "", so callers treat a missing key the same as an
     * empty one.
     */
    final String getValue(String key) {
        Object valueObject = configValues.get(key);
        if (valueObject != null) {
            return valueObject.toString();
        }
        return "";
    }

    /**
     * Replaces override placeholders as raw text with no encoding, then runs substitute without
     * encoding. App overrides are applied before SDK overrides, so when both maps hold a key, the
     * app value replaces the placeholder first.
     */
    final String resolvePlaceholders(String urlString) {


        String key;
        String settingsPlaceholder;
        String settingsValue;

        for (Iterator<String> it = appKeys.iterator(); it.hasNext(); ) {
            key = it.next();
            settingsPlaceholder = toPlaceholder(key);
            settingsValue = appOverrides.get(key);
            if (urlString.contains(settingsPlaceholder)) urlString = urlString.replace(settingsPlaceholder, settingsValue);
        }

        for (Iterator<String> it = sdkKeys.iterator(); it.hasNext(); ) {
            key = it.next();
            settingsPlaceholder = toPlaceholder(key);
            settingsValue = sdkOverrides.get(key);
            if (urlString.contains(settingsPlaceholder)) urlString = urlString.replace(settingsPlaceholder, settingsValue);
        }

        urlString = substitute(urlString, false);

        return urlString;
    }

    /**
     * Fills only keys that are absent or whose current value is empty. This runs after both
     * override steps, so an override always beats a default.
     */
    private void applyDefaultValues() throws JSONException {

        String defaultValues = getValue("defaultValues");
        if (!StringUtils.isEmpty(defaultValues)) {
            JSONObject dValues = new JSONObject(defaultValues);

            for (Iterator<String> it = dValues.keys(); it.hasNext(); ) {
                String key = it.next();
                String value = dValues.getString(key);
                String currentValue;
                if (!configValues.containsKey(key)) currentValue = "";
                else currentValue = configValues.get(key).toString();
                if (StringUtils.isEmpty(currentValue)) configValues.put(key, value);
            }
        }

    }

    /**
     * For each variable, the candidates in its array are tried in order, and the first one that
     * updateVariable accepts is stored. For example, {"host":["[customHost]","[defaultHost]"]}
     * with customHost empty and defaultHost "a.com" stores the text "[defaultHost]", which
     * substitute later expands. If no candidate is accepted, the variable keeps the "" set by
     * updateVariable.
     */
    private void applyVariables() throws JSONException {
        JSONArray placeholders;
        JSONObject variables;

        String jsonString = getValue("variables");
        if (!StringUtils.isEmpty(jsonString)) {
            variables = new JSONObject(jsonString);

            for (Iterator<String> it = variables.keys(); it.hasNext(); ) {
                String key = it.next();
                placeholders = variables.getJSONArray(key);

                for (int i = 0; i < placeholders.length(); i++) {
                    String p = placeholders.getString(i);

                    boolean didUpdate = updateVariable(key, p);
                    // Keep trying the next candidate only while the current one was rejected.
                    if (!didUpdate) continue;
                    else break;

                }
            }
        }
        AppSettings.setConfigValues(configValues);
        configValues = AppSettings.getConfigValues();

    }


    /**
     * A candidate is accepted if it contains a reserved-key placeholder, or the placeholder of any
     * key whose value is non-empty. The variable itself is set to "" first, so a candidate that
     * refers only to the variable itself is rejected.
     */
    private boolean updateVariable(String variableKey, String variableValue) {


        boolean didUpdate = false;
        configValues.put(variableKey, "");
        for (String key : allKeys) {
            String keyValue = configValues.get(key).toString();
            String placeholder = toPlaceholder(key);

            boolean foundReserved = false;
            for (int i = 0; i < reservedKeys.size(); i++) if (variableValue.contains(toPlaceholder(reservedKeys.get(i)))) foundReserved = true;

            if (!foundReserved && (!variableValue.trim().contains(placeholder.trim()) || StringUtils.isEmpty(keyValue))) continue;
            else didUpdate = true;
        }

        if (didUpdate) configValues.put(variableKey, variableValue);
        return didUpdate;
    }

    /**
     * For each config key that has a mapping object, the key's current value picks the entry to
     * store. For example, with {"gender":{"male":"m"}} and gender="male", valueMappings gets
     * gender→"m".
     */
    private void loadValueMappings(JSONObject jo) throws JSONException {
        for (String key : allKeys) {
            String value = configValues.get(key).toString();

            if (jo.has(key)) {
                JSONObject mapping = jo.getJSONObject(key);
                if (mapping.has(value)) {
                    String mappedValue = mapping.getString(value);
                    this.valueMappings.put(key, mappedValue);
                }
            }

        }
    }

    /**
     * Event parameters overwrite config keys of the same name before substitution, and every
     * inserted value is URL-encoded.
     */
    public final String resolve(String url, HashMap<String, String> eventParams) {
        loadSettings();

        for (String s : eventParams.keySet()) {
            configValues.put(s, eventParams.get(s));
        }

        return substitute(url, true);
    }


    /**
     * Variable placeholders are expanded first, so placeholders inside their values, such as
     * "[defaultHost]", are present when the bracket scan splits the URL. On malformed JSON, the
     * text substituted so far is returned.
     */
    private String substitute(String url, boolean encode) {

        try {


            String variables = getValue("variables");
            if (!StringUtils.isEmpty(variables)) {
                JSONObject variableObjects = new JSONObject(variables);

                for (Iterator<String> it = variableObjects.keys(); it.hasNext(); ) {
                    String variable = it.next();
                    String variablePlaceHolder = toPlaceholder(variable);
                    if (!configValues.containsKey(variable)) continue;
                    else {
                        if (url.contains(variablePlaceHolder)) {
                            url = url.replace(variablePlaceHolder, configValues.get(variable).toString());

                        } else continue;
                    }
                }


            }

            // Splitting on "[" and then "]" makes parts[0] of each piece the text up to the first
            // "]". For "x/[host]/a?e=[eventName]" the candidates are "x/", "host" and "eventName".
            // Leading text such as "x/" forms a placeholder that normally matches nothing.
            if (url.contains("[") && url.contains("]")) {

                String[] pieces = url.split("\\[");


                for (int i = 0; i < pieces.length; i++) {

                    String[] parts = pieces[i].split("\\]");
                    if (parts.length > 0) {

                        String key = parts[0];
                        String placeholder = toPlaceholder(key);

                        if (!reservedKeys.contains(key)) {
                            // A mapped value is substituted before the plain config value; once it
                            // has replaced the placeholder, the config replace below finds nothing
                            // left to change.
                            if (!StringUtils.isEmpty(key) && (valueMappingActive && valueMappings.containsKey(key))) {
                                String value = valueMappings.get(key);
                                if (encode) value = StringUtils.urlEncode(value);
                                url = url.replace(placeholder, value);
                            }
                            if (!StringUtils.isEmpty(key) && configValues.containsKey(key)) {
                                String value = configValues.get(key).toString();
                                if (encode) value = StringUtils.urlEncode(value);
                                url = url.replace(placeholder, value);
                            }
                            // Any placeholder of a locked key that is still unfilled at this point
                            // is removed from the URL rather than left as literal text.
                            String lockedKeys = getValue("lockedKeys");
                            if (!StringUtils.isEmpty(lockedKeys)) {
                                JSONObject o = new JSONObject(lockedKeys);
                                if (!StringUtils.isEmpty(key) && (o.has(key) && !reservedKeys.contains(key))) url = url.replace(placeholder, "");
                            }
                        }
                    }
                }
            }
            return url;
        } catch (JSONException e) {
            // malformed config JSON: keep what has been substituted so far
        }
        return url;
    }

    /**
     * For example, "host" and " host " both give "[host]", while a key that already contains "["
     * is returned as it is.
     */
    private static String toPlaceholder(String key) {
        return key.contains("[") ? key : "[" + key.trim() + "]";
    }

    /**
     * SDK overrides are written unconditionally, with no format check or lock check, unlike app
     * overrides.
     */
    private void applySdkOverrides() {
        for (String key : sdkKeys) {
            String sdkValue = sdkOverrides.get(key);
            configValues.put(key, sdkValue);
        }

    }

    /**
     * Each app override is first checked against the format for its key; keys not listed below are
     * always valid. An override that passes replaces the current value when that value is empty.
     * It also replaces a non-empty value if the override is non-empty and the key is not locked
     * with "yes".
     */
    private void validateOverrides() throws JSONException {
        JSONObject keysToLock = null;
        String lockedKeys = getValue("lockedKeys");
        if (!StringUtils.isEmpty(lockedKeys)) keysToLock = new JSONObject(lockedKeys);
        for (String appKey : appKeys) {
            String apcurrentValue = appOverrides.get(appKey);
            boolean validAppOverride = true;
            switch (appKey) {
                default:
                    break;
                case "skipButtonVisible":
                case "countDownTimerVisible":
                case "allowDeviceBackButtonPress":
                    // Accepts a size with a unit or a boolean word, for example "50%", "12px",
                    // "yes"; "maybe" fails.
                    validAppOverride = Pattern.matches("(\\d+(%|px)|true|false|yes|no)", apcurrentValue);
                    break;
                case "skipButtonPosition":
                case "countDownTimerPosition":
                    // The value must be a JSON object whose keys are sides and whose values carry
                    // a unit, for example {"right":"10px","top":"5%"}.
                    validAppOverride = matchesPatterns(apcurrentValue, "(\\d+(%|px))", "(right|top|left|bottom)");
                    break;
                case "skipButtonSize":
                case "countDownTimerSize":
                    // Sizes accept only px units, so {"width":"10%"} is rejected.
                    validAppOverride = matchesPatterns(apcurrentValue, "(\\d+(px))", "(width|height)");
                    break;
            }


            if (validAppOverride) {
                String currentValue;
                String temp;
                if (!configValues.containsKey(appKey)) currentValue = "";
                else currentValue = configValues.get(appKey).toString();
                boolean canOverride = true;
                if (keysToLock != null && keysToLock.has(appKey)) {
                    temp = keysToLock.getString(appKey);
                    canOverride = !temp.equals("yes");

                }
                if (StringUtils.isEmpty(currentValue.trim()) || (!StringUtils.isEmpty(currentValue.trim()) && !StringUtils.isEmpty(apcurrentValue) && canOverride)) {
                    if (appKey.equals("skipButtonVisible") || appKey.equals("countDownTimerVisible") || appKey
                            .equals("allowDeviceBackButtonPress")) {
                        // The result is "true" only when neither the override nor the current
                        // value matches a size, "false" or "no". For example, current "yes" with
                        // override "true" gives "true", but current "false" with override "true"
                        // gives "false".
                        temp = !Pattern.matches("(\\d+(%|px)|false|no)", apcurrentValue) && !Pattern
                                .matches("(\\d+(%|px)|false|no)", currentValue) ? "true" : "false";

                        apcurrentValue = temp;
                    }
                    configValues.put(appKey, apcurrentValue);
                }
            }
        }

    }

    /**
     * Keys declared as variables, plus the variables and lockedKeys entries themselves, are
     * skipped. valueMappingActive is reset for each key, so a mapping applies only within the key
     * whose JSON declares it.
     */
    private void resolveVariables() throws JSONException {
        for (String key : allKeys) {
            if (!key.equals("variables") && !key.equals("lockedKeys")) {
                String variables = getValue("variables");
                boolean foundVariable = false;
                if (!StringUtils.isEmpty(variables)) {
                    JSONObject variableObjects = new JSONObject(variables);
                    foundVariable = variableObjects.has(key);
                }
                if (!foundVariable) {
                    valueMappingActive = false;
                    Object valueObject = configValues.get(key);
                    String value = valueObject.toString();
                    // Turns the escaped slashes \/ in the serialized text back into /, so the text
                    // lines up with the unescaped strings that applyToValue searches for.
                    value = value.replace("\\/\\/", "//");
                    value = value.replace("\\/", "/");
                    applyToValue(valueObject, value, key);
                }

            }

        }
        AppSettings.setConfigValues(configValues);
    }

    protected final void loadConfig() throws JSONException {
        loadSettings();

        // The reserved keys map to their own names, so updateVariable accepts candidates that use
        // them, and substitute keeps their placeholders for later resolution.
        reservedKeys.add("eventName");
        reservedKeys.add("vpaidEventParameters");
        reservedKeys.add("mediationName");
        configValues.put("eventName", "eventName");
        configValues.put("vpaidEventParameters", "vpaidEventParameters");
        configValues.put("mediationName", "mediationName");

        // The order matters: app overrides are validated against values that already include SDK
        // overrides, defaults fill only what is still empty, and variables must be chosen before
        // placeholders are resolved.
        applySdkOverrides();
        validateOverrides();
        applyDefaultValues();
        applyVariables();
        resolveVariables();

        String formatVersion = parser.getSetting("configFormatVersion");
        if (!StringUtils.isEmpty(formatVersion)) AppSettings.configFormatVersion = Double.parseDouble(formatVersion);

        String setting = parser.getSetting("masterConfigUrl");
        if (!StringUtils.isEmpty(setting)) AppSettings.masterConfigUrl = setting;
        setting = parser.getSetting("appConfigUrl");
        if (!StringUtils.isEmpty(setting)) AppSettings.appConfigUrl = setting;


        setting = parser.getSetting("vpaidTemplateUrl");
        if (!StringUtils.isEmpty(setting)) AppSettings.vpaidTemplateUrl = setting;
        setting = parser.getSetting("vastVpaidJs");
        if (!StringUtils.isEmpty(setting)) AppSettings.vastVpaidJs = setting;
        setting = parser.getSetting("trackingUrl");
        if (!StringUtils.isEmpty(setting)) AppSettings.trackerPageUrl = setting;

        setting = parser.getSetting("nextConfigRequestTimeIntervalSeconds");
        // Seconds become milliseconds, for example "2.5" gives 2500.0; a non-numeric setting
        // throws NumberFormatException.
        if (!StringUtils.isEmpty(setting)) AppSettings.configRequestInterval = Double.parseDouble(setting) * 1000;
        setting = parser.getSetting("adRequestTimeoutSeconds");
        if (!StringUtils.isEmpty(setting)) AppSettings.adRequestTimeout = Double.parseDouble(setting) * 1000;

        setting = parser.getSetting("wrapperLevels");
        if (!StringUtils.isEmpty(setting)) AppSettings.wrapperLevels = Integer.parseInt(setting);

        // Called before the stores and direct puts into parser.settingValues below.
        parser.initSettingValues();

        parser.storeSetting("skipButtonVisible");
        parser.storeSetting("skipButtonPosition");
        parser.storeSetting("skipButtonSize");
        setting = parser.getSetting("skipButtonUrl");
        if (!StringUtils.isEmpty(setting)) parser.settingValues.put("skipButtonUrl", setting);
        parser.storeSetting("countDownTimerVisible");
        parser.storeSetting("countDownTimerPosition");
        parser.storeSetting("countDownTimerSize");
        setting = parser.getSetting("countDownTimerUrl");
        if (!StringUtils.isEmpty(setting)) parser.settingValues.put("countDownTimerUrl", setting);
        parser.storeSetting("allowDeviceBackButtonPress");
        parser.storeSetting("mapUrlRequests");

        String skipButtonDelayUISetting = parser.getSetting("skipButtonDelaySeconds");
        // A configured value becomes a string in milliseconds with a decimal part, for example
        // "1.5" gives "1500.0". The defaults are plain strings such as "1000". The keys below keep
        // their "Seconds" names, but they hold milliseconds.
        if (!StringUtils.isEmpty(skipButtonDelayUISetting))
            skipButtonDelayUISetting = String.valueOf(Double.parseDouble(skipButtonDelayUISetting) * 1000);//converting seconds to milliseconds for inernal use
        else if (StringUtils.isEmpty(skipButtonDelayUISetting)) skipButtonDelayUISetting = "1000";

        String vpaidTimeoutUISetting = parser.getSetting("vpaidTimeoutSeconds");
        if (!StringUtils.isEmpty(vpaidTimeoutUISetting))
            vpaidTimeoutUISetting = String.valueOf(Double.parseDouble(vpaidTimeoutUISetting) * 1000);//converting seconds to milliseconds for inernal use
        else if (StringUtils.isEmpty(vpaidTimeoutUISetting)) vpaidTimeoutUISetting = "1000";

        String adLoadTimeoutUISetting = parser.getSetting("adLoadedTimeoutSeconds");
        if (!StringUtils.isEmpty(adLoadTimeoutUISetting))
            adLoadTimeoutUISetting = String.valueOf(Double.parseDouble(adLoadTimeoutUISetting) * 1000);//converting seconds to milliseconds for inernal use
        else if (StringUtils.isEmpty(adLoadTimeoutUISetting)) adLoadTimeoutUISetting = "1000";

        String adStartTimeoutUISetting = parser.getSetting("startAdTimeoutSeconds");
        if (!StringUtils.isEmpty(adStartTimeoutUISetting))
            adStartTimeoutUISetting = String.valueOf(Double.parseDouble(adStartTimeoutUISetting) * 1000);//converting seconds to milliseconds for inernal use
        else if (StringUtils.isEmpty(adStartTimeoutUISetting)) adStartTimeoutUISetting = "1000";

        String adPlayTimeoutUISetting = parser.getSetting("adPlayingTimeoutSeconds");
        if (!StringUtils.isEmpty(adPlayTimeoutUISetting))
            adPlayTimeoutUISetting = String.valueOf(Double.parseDouble(adPlayTimeoutUISetting) * 1000);//converting seconds to milliseconds for inernal use
        else if (StringUtils.isEmpty(adPlayTimeoutUISetting)) adPlayTimeoutUISetting = "2000";

        String adResumeTimeoutUISetting = parser.getSetting("adResumeTimeoutSeconds");
        if (!StringUtils.isEmpty(adResumeTimeoutUISetting))
            adResumeTimeoutUISetting = String.valueOf(Double.parseDouble(adResumeTimeoutUISetting) * 1000);//converting seconds to milliseconds for inernal use
        else if (StringUtils.isEmpty(adResumeTimeoutUISetting)) adResumeTimeoutUISetting = "600000";

        String vpaidHeartbeatUISetting = parser.getSetting("heartbeatTimeoutSeconds");
        if (!StringUtils.isEmpty(vpaidHeartbeatUISetting))
            vpaidHeartbeatUISetting = String.valueOf(Double.parseDouble(vpaidHeartbeatUISetting) * 1000);//converting seconds to milliseconds for inernal use
        else if (StringUtils.isEmpty(vpaidHeartbeatUISetting)) vpaidHeartbeatUISetting = "3000";

        parser.settingValues.put("vpaidTimeoutSeconds", vpaidTimeoutUISetting);
        parser.settingValues.put("adLoadedTimeoutSeconds", adLoadTimeoutUISetting);
        parser.settingValues.put("startAdTimeoutSeconds", adStartTimeoutUISetting);
        parser.settingValues.put("adPlayingTimeoutSeconds", adPlayTimeoutUISetting);
        parser.settingValues.put("adResumeTimeoutSeconds", adResumeTimeoutUISetting);
        parser.settingValues.put("heartbeatTimeoutSeconds", vpaidHeartbeatUISetting);
        parser.settingValues.put("skipButtonDelaySeconds", skipButtonDelayUISetting);
        // AppSettings.uiParams receives the parser's map after every UI setting above has been
        // placed in it.
        AppSettings.uiParams = parser.settingValues;

        parser.parseTrackingEvents("masterTracking");
        parser.parseTrackingEvents("appTracking");

        parser.parseAdMediation();
        parser.parseVastTrackingHeaders();
        AppSettings.getConfigValues();
    }

    /**
     * Keys that do not match propertyPattern cause an immediate false. A failing value sets result
     * to false, which makes the next key return false, or is returned at the end. Non-JSON input
     * gives false, and an empty object passes.
     */
    private static boolean matchesPatterns(String validatee, String valuePattern, String propertyPattern) {
        JSONObject properties;
        boolean result = true;
        try {
            properties = new JSONObject(validatee);
            Iterator<String> keys = properties.keys();
            boolean foundValue = false;
            while (keys.hasNext()) {
                String key = keys.next();
                String value = properties.getString(key);
                if (result && Pattern.matches(propertyPattern, key)) foundValue = true;
                else return false;
                if (foundValue) result = Pattern.matches(valuePattern, value);
            }
        } catch (JSONException e) {
            return false;
        }

        return result;
    }

    private void applyToValue(Object valueObject, String value, String key) throws JSONException {

        if (valueObject instanceof JSONArray) {
            JSONArray array = new JSONArray(valueObject.toString());
            for (int i = 0; i < array.length(); i++) {
                valueObject = array.get(i);
                applyToValue(valueObject, value, key);
            }

        } else if (valueObject instanceof JSONObject) {
            walkJsonObject(valueObject, value, key);


        } else if (valueObject instanceof String) {
            String apply = valueObject.toString();
            boolean shouldEncode = false;
            if (apply.startsWith("http:") || apply.startsWith("https:")) shouldEncode = true;

            apply = substitute(apply, shouldEncode);
            // Re-reading the key here picks up any earlier element replacements, so the edits for
            // several strings in one value build on each other.
            value = configValues.get(key).toString();
            value = value.replace("\\/\\/", "//");
            value = value.replace("\\/", "/");
            value = value.replace(valueObject.toString(), apply);


            valueObject = configValues.get(key);
            if (valueObject instanceof JSONArray) {
                JSONArray temp = new JSONArray(value);
                configValues.put(key, temp);

            } else if (valueObject instanceof JSONObject) {
                JSONObject temp = new JSONObject(value);
                configValues.put(key, temp);

            } else if (valueObject instanceof String) {
                configValues.put(key, value);
            }

        }
    }

    /**
     * The valueMapping object is itself iterated as a regular key, so any placeholders inside it
     * are substituted too.
     */
    private void walkJsonObject(Object valueObject, String value, String key) throws JSONException {
        JSONObject jo = new JSONObject(valueObject.toString());
        if (jo.has("valueMapping")) {
            JSONObject mo = jo.getJSONObject("valueMapping");
            valueMappingActive = true;
            loadValueMappings(mo);
        }
        for (final Iterator<String> it = jo.keys(); it.hasNext(); ) {
            valueObject = jo.get(it.next());
            applyToValue(valueObject, value, key);

        }

    }
}
