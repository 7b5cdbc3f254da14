/*
 * Serves two JavaScript actions as a Cordova plugin. getBuildInfo is run on the UI thread through
 * GetBuildInfoRunnable and returns version, build number and build date. getShopBannerData passes
 * a profile key to Adobe Target, and CallBack sends back the content when it arrives. execute
 * returns false for unknown actions and for getShopBannerData called without an argument.
 */
package oce.sysinfo.plugin;

import com.adobe.marketing.mobile.AdobeCallback;

import nl.symevan.oce.enterprise.ServiceProvider;
import nl.symevan.oce.enterprise.sysinfo.SysInfo;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class OCESysInfoPlugin extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        if (action.equals("getBuildInfo") ) {
            cordova.getActivity().runOnUiThread(new GetBuildInfoRunnable(callbackContext));
            return true;
        } else if (action.equals("getShopBannerData") ) {
            String profileKey = null;
            if (args.length() > 0) {
                profileKey = args.getString(0);
            }
            // With no argument the branch falls through to return false, and no callback is ever
            // invoked.
            if (profileKey != null) {
                // The call returns at once; the answer reaches JavaScript later through CallBack.
                ServiceProvider.getAdobeLaunch().getTarget().retrieveLocationContent(profileKey, "", new CallBack(callbackContext));
                return true;
            }
        }

        return false;
    }

    private void getBuildInfo(CallbackContext callbackContext){
        // The values are put into the text with %s as they are, so the result is a JSON array in
        // string form.
        String json = String.format("[" +
                        "{\"title\":\"Version\",\"value\":\"%s\"}," +
                        "{\"title\":\"Build\",\"value\":\"%s\"}," +
                        "{\"title\":\"BuildTime\",\"value\":\"%s\"}" +
                        "]",
                SysInfo.getVersionNumber(),
                SysInfo.getBuildNumber(),
                SysInfo.getBuildDate()
        );

        // JavaScript receives a string here and must parse it to get the three title/value
        // objects.
        callbackContext.success(json);
    }


    /**
     * Runs getBuildInfo on the UI thread.
     */
    class GetBuildInfoRunnable implements Runnable{

        /**
         * Held until run() is called on the UI thread.
         */
        private CallbackContext callbackContext;
        GetBuildInfoRunnable(CallbackContext callbackContext){
            this.callbackContext = callbackContext;
        }
        @Override
        public void run() { getBuildInfo(this.callbackContext); }
    }

    private class CallBack implements AdobeCallback<String> {

        private final CallbackContext mCallBackContext;

        CallBack(CallbackContext callbackContext) {
            this.mCallBackContext = callbackContext;
        }

        @Override
        public void call(String result) {
            // The Target content is passed to JavaScript unchanged.
            mCallBackContext.success(result);
        }
    }
}
