/*
 * Cordova plugin with two actions, each run on the activity's UI thread. getAuthTokens answers at
 * once when no id token is stored. Otherwise it asks the LoginClient to renew the tokens and
 * leaves the reply to an OCEAuthTokenListener bound to the same callback. startStepUp relays the
 * JavaScript arguments to the web view as an "ocePluginMessage" and returns the string reply it
 * gets.
 */
package oce.auth.plugin;

import nl.symevan.oce.enterprise.LoginClient;
import nl.symevan.oce.enterprise.PluginMessage;
import nl.symevan.oce.enterprise.ServiceProvider;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Cordova plugin providing authentication tokens and step-up login
 */
public class OCEAuthPlugin extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext)
            throws JSONException {
        if (action.equals("getAuthTokens")) {
            this.cordova.getActivity().runOnUiThread(() -> getAuthTokens(callbackContext));

            return true;
        } else if (action.equals("startStepUp")) {

            this.cordova.getActivity().runOnUiThread(() -> startStepUp(args, callbackContext));

            return true;
        }

        return false;
    }

    void getAuthTokens(final CallbackContext callbackContext) {
        OCEAuthTokenListener authTokenListener = getListener(callbackContext);
        LoginClient loginClient = ServiceProvider.getLoginClient();
        String idToken = loginClient.getIdToken();

        // Without an id token there is nothing to renew, so the callback gets a logged-out
        // response (status 1) with null tokens straight away.
        if (idToken == null) {
            authTokenListener.reportTokens(TokenStateEnum.LOGGED_OUT, null, null);
        } else {
            loginClient.getRenewToken(authTokenListener, cordova.getActivity());
        }
    }

    private OCEAuthTokenListener getListener(CallbackContext callbackContext) {
        return new OCEAuthTokenListener(callbackContext, webView);
    }

    private void startStepUp(JSONArray args, final CallbackContext callbackContext) {
        PluginMessage message = new PluginMessage("startStepUp", args);
        Object response = this.webView.postMessage("ocePluginMessage", message);
        // Only a String reply counts as handled; null or any other type means no handler took the
        // message.
        if (!(response instanceof String)) {
            callbackContext.error("Start stepUp is not supported");
        } else {
            callbackContext.success((String) response);
        }
    }
}
