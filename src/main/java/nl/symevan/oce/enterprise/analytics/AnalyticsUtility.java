/*
 * Static helpers that turn JSON event data into the flat string maps Adobe analytics accepts.
 * addGeneralInformation adds device name, app version and language to a JSON string. trackTab
 * builds a tab-selection event and sends it as a state through the Analytics wrapper from
 * ServiceProvider. mapData parses a JSON string into a map. Parse errors are logged or printed and
 * then swallowed, so callers get back the input unchanged or an empty map.
 */
package nl.symevan.oce.enterprise.analytics;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import nl.symevan.oce.enterprise.ServiceProvider;
import nl.symevan.oce.enterprise.adobe.AdobeLaunch;
import nl.symevan.oce.enterprise.settings.Settings;
import nl.symevan.oce.enterprise.sysinfo.SysInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only static members; the private constructor prevents instances.
 */
public final class AnalyticsUtility {

    private static final String KEY_LABEL = "event_label";

    private static final String KEY_CATEGORY = "event_category";

    private static final String KEY_TIMESTAMP = "timestamp";

    private static final String KEY_LOCATION = "event_location";

    private static final String KEY_PATH = "path";

    private static final String KEY_ACTION = "event_action";

    private static final String KEY_APP_NAME = "appname";

    private static final String KEY_VERSION = "appversion";

    private static final String KEY_LANGUAGE = "language";

    private static final String KEY_BRAND = "devicebrand";

    private static final String KEY_DEVICE_NAME = "devicename";

    private AnalyticsUtility() {

    }

    public static String addGeneralInformation(final String json, final Context context) {
        JSONObject jsonObject;
        // The result starts as the input and is replaced only after every addition succeeds. A
        // parse or put failure therefore returns the original string; for example, "not json"
        // comes back unchanged.
        String result = json;
        try {
            jsonObject = new JSONObject(json);
            addModel(jsonObject);
            addVersion(jsonObject);
            addLanguage(jsonObject, context);
            result = jsonObject.toString();
        } catch (JSONException e) {
            Log.e(AnalyticsUtility.class.getSimpleName(), "Problem parsing the data", e);
        }
        return result;
    }

    /**
     * Uses the same fallback as AdobeTargetImpl: the "language" setting when present, otherwise
     * "en".
     */
    private static void addLanguage(final JSONObject jsonObject, final Context context)
            throws JSONException {
        Settings settings = ServiceProvider.getSettings();
        if (settings != null) {
            String language = settings.getString("language", context);
            if(language != null) {
                jsonObject.put(KEY_LANGUAGE, language);
            }
            else {
                setDefaultLanguage(jsonObject);
            }
        }
        else {
            setDefaultLanguage(jsonObject);
        }
    }

    private static void setDefaultLanguage(final JSONObject jsonObject) throws JSONException {
        jsonObject.put(KEY_LANGUAGE, "en");
    }

    private static void addModel(final JSONObject jsonObject) throws JSONException{
        jsonObject.put(KEY_DEVICE_NAME, SysInfo.getDeviceName());
    }

    private static void addVersion(final JSONObject jsonObject) throws JSONException{
        jsonObject.put(KEY_VERSION, SysInfo.getVersionNumber());
    }

    /**
     * Tracks the selection of a tab as a state, with the tab name as state name.
     */
    public static void trackTab(final String tabName, final String path) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_LABEL, tabName);
            jsonObject.put(KEY_CATEGORY, "tab");
            jsonObject.put(KEY_ACTION,"button");
            jsonObject.put(KEY_LOCATION,"home");
            jsonObject.put(KEY_BRAND, "Android");
            // A null path leaves the path key out, since putting null removes the key.
            jsonObject.put(KEY_PATH, path);
            jsonObject.put(KEY_APP_NAME, "myexampleapp");
            // Milliseconds since the epoch. processJSON later turns it into decimal text.
            jsonObject.put(KEY_TIMESTAMP, System.currentTimeMillis());
            addModel(jsonObject);
            addVersion(jsonObject);
            // The event is sent only if both the launch object and its analytics are non-null.
            // Otherwise it is dropped without any log.
            AdobeLaunch adobeLaunch = ServiceProvider.getAdobeLaunch();
            if (adobeLaunch != null) {
                Analytics analytics = adobeLaunch.getAnalytics();
                if (analytics != null) {
                    analytics.trackState(tabName, processJSON(jsonObject));
                }
            }
        } catch (JSONException e) {
            Log.e(AnalyticsUtility.class.getSimpleName(), "Problem parsing the data", e);
        }
    }

    /**
     * Never returns null. Invalid JSON gives an empty map after the stack trace is printed.
     */
    public static Map<String, String> mapData(final String jsonData) {
        Map<String, String> data;
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonData);
            data = processJSON(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            data = new HashMap<>();
        }
        return data;
    }

    private static Map<String, String> processJSON(final JSONObject jsonObject)
            throws JSONException {
        Map<String, String> data = new HashMap<>();
        // Only top-level keys are copied; nested objects are not flattened into separate entries.
        Iterator<String> iterator = jsonObject.keys();
        while(iterator.hasNext()) {
            String key = iterator.next();
            // toString turns every value into text. For example, the number 42 becomes "42", a
            // nested object becomes its JSON text, and JSONObject.NULL becomes "null".
            String value = jsonObject.get(key).toString();
            data.put(key, value);
        }
        return data;
    }

}
