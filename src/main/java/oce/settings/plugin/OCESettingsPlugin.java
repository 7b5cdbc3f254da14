/*
 * Exposes a key/value settings store to JavaScript as a Cordova plugin with the actions getItem,
 * setItem and removeItem. execute reads the key and value from the argument array and runs the
 * matching handler on the UI thread. It returns true for these three actions and false for any
 * other. Each handler checks its input first and then answers through the callback context with
 * either success or an error message. setItem also posts a "didSetItem" message carrying the key
 * to the web view.
 */
package oce.settings.plugin;

import nl.symevan.oce.enterprise.PluginMessage;
import nl.symevan.oce.enterprise.ServiceProvider;
import nl.symevan.oce.enterprise.settings.Settings;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class OCESettingsPlugin extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        if (action.equals("getItem") ) {
            // A missing argument gives a null key, so getItem reports "Key is not valid" instead
            // of args.getString throwing here.
            final String key = args.length() > 0 ? args.getString(0) : null;
            cordova.getActivity().runOnUiThread(() -> getItem(key, callbackContext));
            return true;
        } else if (action.equals("setItem") ) {
            final String key = args.length() > 0 ? args.getString(0) : null;
            final String value = args.length() > 1 ? args.getString(1) : null;
            cordova.getActivity().runOnUiThread(() -> setItem(key, value, callbackContext));
            return true;
        } else if (action.equals("removeItem") ) {
            final String key = args.length() > 0 ? args.getString(0) : null;
            cordova.getActivity().runOnUiThread(() -> removeItem(key, callbackContext));
            return true;
        }

        // Returning false tells Cordova the action is not handled by this plugin.
        return false;
    }

    private void getItem(String key, CallbackContext callbackContext){
        if ( key == null || key.length() == 0) {
            callbackContext.error("Key is not valid");
        }else{
            Settings settings = ServiceProvider.getSettings();
            if (settings != null) {
                // The context passed is the application context, not the activity, so the lookup
                // is not tied to the activity's lifetime.
                String value = settings.getString(key, cordova.getActivity().getApplicationContext());
                callbackContext.success(value);
            } else {
                callbackContext.error("Settings are not available");
            }
        }
    }

    private void setItem(String key, String value, CallbackContext callbackContext){
        if ( key == null || key.length() == 0) {
            callbackContext.error("Key is not valid");
        }
        else if ( value == null || value.length() == 0) {
            callbackContext.error("Value is not valid");
        }
        else{
            ServiceProvider.getSettings().setString(key, value,cordova.getActivity().getApplicationContext());
            // Only the key goes into the notification payload; listeners must call getItem to read
            // the new value.
            JSONArray args = new JSONArray();
            args.put(key);
            PluginMessage message = new PluginMessage("didSetItem", args);
            // The message is posted before success is sent, so web view listeners may see it
            // before the caller's callback runs.
            webView.postMessage("ocePluginMessage", message);
            callbackContext.success(value);
        }
    }

    private void removeItem(String key, CallbackContext callbackContext){
        if ( key == null || key.length() == 0) {
            callbackContext.error("Key is not valid");
        }
        else{
            ServiceProvider.getSettings().remove(key, cordova.getActivity().getApplicationContext());
            // Success carries no payload; nothing in this code checks whether the key existed.
            callbackContext.success();
        }
    }

}
