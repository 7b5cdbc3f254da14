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

    public WhiteListURL(int url, Context context) {
        initialize(url, context);
    }

    private void initialize(int url, Context context) {
        if (url == 0 || context == null) {
            json = null;
            return;
        }

        String oceUrl = null;
        try {
            InputStream inputStream = context.getResources().openRawResource(url);
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            oceUrl = new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            json = null;
        }
        try {
            json = new JSONObject(oceUrl);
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
                JSONArray urls = json.getJSONArray("urls");
                for (int i = 0; i < urls.length(); i++) {
                    JSONObject o = urls.getJSONObject(i);
                    String oceUrl = o.getString(URL_KEY);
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
