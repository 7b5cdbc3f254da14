/*
 * Loads a JSON raw resource holding a "urls" array of objects with a "url" field, and answers
 * whether a URL starts with any listed prefix. A zero resource id, a null context or unparsable
 * content leaves json null. isInitialize reports that state, and every lookup then returns false.
 */
package nl.symevan.oce.enterprise.whitelist;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WhiteListURL {

    private static final String URL_KEY = "url";
    private JSONObject json;

    public WhiteListURL(int resourceId, Context context) {
        initialize(resourceId, context);
    }

    private void initialize(int resourceId, Context context) {
        if (resourceId == 0 || context == null) {
            json = null;
            return;
        }

        String whiteListJson = null;
        try {
            InputStream inputStream = context.getResources().openRawResource(resourceId);
            // The buffer is sized from available() and filled by one read, then decoded as UTF-8.
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            whiteListJson = new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            json = null;
        }
        try {
            json = new JSONObject(whiteListJson);
        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }
    }

    public boolean isInitialize() {
        return json != null;
    }

    public boolean isURLExists(String url) {
        if (json != null) {
            try {
                // A missing "urls" key or an entry without "url" throws and ends the scan with
                // false, though entries before it can still match.
                JSONArray urls = json.getJSONArray("urls");
                for (int i = 0; i < urls.length(); i++) {
                    JSONObject o = urls.getJSONObject(i);
                    String oceUrl = o.getString(URL_KEY);
                    // Prefix match: an entry "abc" matches "abc/def" but not "xabc", and the first
                    // match returns.
                    if (url.startsWith(oceUrl)) {
                        return true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.d("WhiteList", "WhiteList not loaded");
        }
        return false;
    }

}
