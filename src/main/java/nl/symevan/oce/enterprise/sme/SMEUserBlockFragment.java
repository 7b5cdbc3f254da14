/*
 * Cordova-backed page with the page id "notsupportedcustomertype" that adds two plugin actions to
 * the base handling. "startLogout" routes to logout, and "openExternalUrl" opens the first data
 * entry through ACTION_VIEW. Any other action returns the base result unchanged.
 */
package nl.symevan.oce.enterprise.sme;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import nl.symevan.oce.enterprise.CordovaFragment;

import org.json.JSONArray;
import org.json.JSONException;

public class SMEUserBlockFragment extends CordovaFragment {

    private static final String FRAGMENT_TAG = "SMEUserBlockFragment_TAG";

    @Override
    public String getPageId() {
        return "notsupportedcustomertype";
    }

    @Override
    public String onPluginEventReceived(String action, JSONArray data) {
        String result = super.onPluginEventReceived(action, data);
        if (action.equals("startLogout")) {
            getRouter().showLogout(getActivity());
            // The base result is replaced with "success" whatever super returned.
            result = "success";
        } else if (action.equals("openExternalUrl")) {
            result = openUrlIfPossible(data);
        }
        return result;
    }

    /**
     * Returns null when data is null or empty, its first entry cannot be read, or no app opens it.
     */
    private String openUrlIfPossible(JSONArray data) {
        if (data != null && data.length() > 0) {
            try {
                String url = data.getString(0);
                // Any installed app that handles ACTION_VIEW for this URI may receive it. The URL
                // is not checked first.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return "success";
            } catch (JSONException | ActivityNotFoundException e) {
                // Failures are only logged, and control falls through to return null.
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Package-private so that SMEUserBlockActivity looks up the fragment with the same tag.
     */
    static String getFragmentTag() {
        return FRAGMENT_TAG;
    }
}
