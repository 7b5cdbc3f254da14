/*
 * Answers "getDeviceInfo" with a JSON string made of a fixed platform name plus the Build
 * manufacturer and model, produced on the UI thread; any other action is rejected.
 */
package oce.deviceinfo.plugin;

import android.os.Build;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class OCEDeviceInfoPlugin extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {

        if (action.equals("getDeviceInfo")) {
            this.cordova.getActivity().runOnUiThread(() -> getDeviceInfo(callbackContext));
            return true;
        }

        return false;
    }

    private void getDeviceInfo(final CallbackContext callbackContext) {
        String platform = "Android";
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String result = "{\"platform\":\"%s\", \"manufacturer\" : \"%s\" , \"model\" : \"%s\"}";

        // The three values fill the %s slots in order, and the result reaches JavaScript as a
        // plain string.
        result = String.format(result, platform, manufacturer, model);

        callbackContext.success(result);
    }

}
