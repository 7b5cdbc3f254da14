/*
 * Forwards analytics events from JavaScript to the analytics service exposed by ServiceProvider.
 * execute reads an event name and a data string, enriches non-null data with
 * AnalyticsUtility.addGeneralInformation, and then hands both to trackAction or trackState on the
 * activity's UI thread. Those methods check the pair, turn the data into a string map with
 * AnalyticsUtility.mapData, and echo the name back through the callback.
 */
package oce.analytics.plugin;

import java.util.Map;

import nl.symevan.oce.enterprise.ServiceProvider;
import nl.symevan.oce.enterprise.analytics.AnalyticsUtility;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class OCEAnalyticsPlugin extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {

        if (action.equals("trackAction")) {
            // A missing argument becomes null instead of throwing, so args of just ["home"] give
            // null data and later an error callback rather than a JSONException.
            String name = args.length() > 0 ? args.getString(0) : null;
            String data = args.length() > 1 ? args.getString(1) : null;
            if (data != null) {
                data = AnalyticsUtility.addGeneralInformation(data, this.cordova.getActivity());
            }

            // data is reassigned above, so the lambda needs an effectively final copy.
            String finalData = data;
            this.cordova.getActivity().runOnUiThread(() -> trackAction(name, finalData, callbackContext));

            return true;
        } else if (action.equals("trackState")) {
            String name = args.length() > 0 ? args.getString(0) : null;
            String data = args.length() > 1 ? args.getString(1) : null;
            if (data != null) {
                data = AnalyticsUtility.addGeneralInformation(data, this.cordova.getActivity());
            }

            String finalData = data;
            this.cordova.getActivity().runOnUiThread(() -> trackState(name, finalData, callbackContext));

            return true;
        }

        // Any other action returns false, which Cordova reports to the caller as an unknown
        // action.
        return false;
    }

    private void trackAction(String name, String data, CallbackContext callbackContext) {
        // Name and data must both be non-empty; null or "" in either one skips tracking and sends
        // the error text instead.
        if (name != null && name.length() > 0 && data != null && data.length() > 0) {
            final Map<String, String> actionsMap = AnalyticsUtility.mapData(data);
            ServiceProvider.getAdobeLaunch().getAnalytics().trackAction(name, actionsMap);
            // Success carries the event name back, so an action named "login" resolves with
            // "login".
            callbackContext.success(name);
        } else {
            callbackContext.error("Unexpected name or data of the analytics event");
        }
    }

    private void trackState(String name, String data, CallbackContext callbackContext) {
        if (name != null && name.length() > 0 && data != null && data.length() > 0) {

            final Map<String, String> statesMap = AnalyticsUtility.mapData(data);

            ServiceProvider.getAdobeLaunch().getAnalytics().trackState(name, statesMap);

            callbackContext.success(name);
        } else {
            callbackContext.error("Unexpected name or data of the analytics event");
        }
    }

}
