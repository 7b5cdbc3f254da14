/*
 * Bridges JavaScript navigation requests to native handling. Most actions are relayed on the UI
 * thread as a PluginMessage under the "ocePluginMessage" id through the web view, and the
 * handler's reply decides the callback: a String reply means success, anything else an error. Four
 * URL-style actions share sendPluginResult, which turns the reply into a boolean. openApp and
 * closeApp act on Android directly, either launching an installed package or its store page, or
 * finishing the activity.
 */
package oce.navigation.plugin;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import nl.symevan.oce.enterprise.PluginMessage;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Cordova plugin forwarding navigation requests to the hosting web view
 */
public class OCENavigationPlugin extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {

        // Each recognised case returns true right after scheduling its work, so the reply to
        // JavaScript arrives later from the UI thread; the default case returns false for unknown
        // actions.
        switch (action) {
            case "getPageId":
                this.cordova.getActivity().runOnUiThread(() -> getPageId(callbackContext));

                return true;
            case "startLogin":
                this.cordova.getActivity().runOnUiThread(() -> startLogin(callbackContext));

                return true;
            case "startLogout":
                this.cordova.getActivity().runOnUiThread(() -> startLogout(callbackContext));

                return true;
            case "openUrl":
                this.cordova.getActivity().runOnUiThread(() -> openUrl(args, callbackContext));

                return true;
            case "openPDF":
                this.cordova.getActivity().runOnUiThread(() -> openPDF(args, callbackContext));

                return true;
            case "openNotSupportedCustomerPage":
                this.cordova.getActivity().runOnUiThread(() -> showSMEBlock(args, callbackContext));

                return true;
            case "openExternalUrl":
                this.cordova.getActivity().runOnUiThread(() -> openExternalUrl(args, callbackContext));

                return true;
            case "acceptTOS":
                this.cordova.getActivity().runOnUiThread(() -> acceptTOS(callbackContext));

                return true;
            case "closeOnboarding":
                this.cordova.getActivity().runOnUiThread(() -> closeOnboarding(callbackContext));

                return true;
            case "openApp":
                // Both arguments are read here, before the hop to the UI thread;
                // JSONArray.getString throws JSONException when an index is missing, which ends
                // execute before anything is scheduled.
                String appId = args.getString(0);
                String appScheme = args.getString(1);
                this.cordova.getActivity().runOnUiThread(() -> openApp(appId, appScheme, callbackContext));

                return true;
            case "closeApp":
                // Finishes the hosting activity and sends nothing back to the callback.
                this.cordova.getActivity().runOnUiThread(() -> cordova.getActivity().finish());
                return true;
            default:
                return false;

        }
    }

    private void getPageId(final CallbackContext callbackContext) {
        PluginMessage message = new PluginMessage("getPageId", null);
        Object response = this.webView.postMessage("ocePluginMessage", message);
        // Only a String reply is accepted as the page id, and it is passed through unchanged.
        if (!(response instanceof String)) {
            callbackContext.error("No pageId");
        } else {
            callbackContext.success((String) response);
        }
    }

    private void openExternalUrl(JSONArray args, final CallbackContext callbackContext) {

        sendPluginResult(args, callbackContext, "openExternalUrl","Open external url is not supported");
    }

    private void openUrl(JSONArray args, final CallbackContext callbackContext) {
        sendPluginResult(args, callbackContext, "openUrl","Open url is not supported");
    }

    private void openPDF(JSONArray args, final CallbackContext callbackContext) {
        sendPluginResult(args, callbackContext, "openPDF","Open url is not supported");
    }

    private void showSMEBlock(JSONArray args, final CallbackContext callbackContext) {
        sendPluginResult(args, callbackContext, "openNotSupportedCustomerPage","Open url is not supported");
    }

    /**
     * Shared by openUrl, openPDF, openExternalUrl and openNotSupportedCustomerPage; the JavaScript
     * args are forwarded as they are, and each caller supplies its own message name and error
     * text.
     */
    private void sendPluginResult(
            JSONArray args, CallbackContext callbackContext, String messageName, String errorString) {
        PluginMessage message = new PluginMessage(messageName, args);
        Object response = this.webView.postMessage("ocePluginMessage", message);
        if (!(response instanceof String)) {
            callbackContext.error(errorString);
        } else {
            // Any String reply succeeds, but only "1" maps to true; "0", "" or any other text
            // gives OK with false, so JavaScript must also check the boolean.
            boolean isOk = response.equals("1");
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, isOk);
            callbackContext.sendPluginResult(pluginResult);
        }
    }

    /**
     * Like startLogout, acceptTOS and closeOnboarding, this forwards a message without arguments
     * and returns the handler's String reply verbatim; a null or non-String reply becomes a fixed
     * error text.
     */
    private void startLogin(final CallbackContext callbackContext) {
        PluginMessage message = new PluginMessage("startLogin", null);
        Object response = this.webView.postMessage("ocePluginMessage", message);
        if (!(response instanceof String)) {
            callbackContext.error("Start login is not supported");
        } else {
            callbackContext.success((String) response);
        }
    }

    private void startLogout(final CallbackContext callbackContext) {
        PluginMessage message = new PluginMessage("startLogout", null);
        Object response = this.webView.postMessage("ocePluginMessage", message);
        if (!(response instanceof String)) {
            callbackContext.error("Start logout is not supported");
        } else {
            callbackContext.success((String) response);
        }
    }

    private void acceptTOS(final CallbackContext callbackContext) {
        PluginMessage message = new PluginMessage("acceptTOS", null);
        Object response = this.webView.postMessage("ocePluginMessage", message);
        if (!(response instanceof String)) {
            callbackContext.error("Accepted TOS error");
        } else {
            callbackContext.success((String) response);
        }
    }

    private void closeOnboarding(final CallbackContext callbackContext) {
        PluginMessage message = new PluginMessage("closeOnboarding", null);
        Object response = this.webView.postMessage("ocePluginMessage", message);
        if (!(response instanceof String)) {
            callbackContext.error("Closing onboarding error");
        } else {
            callbackContext.success((String) response);
        }
    }

    private void openApp(String appId, String appScheme, final CallbackContext callbackContext) {
        // Only null values are rejected; empty strings go on to the package lookup.
        if(appId == null || appScheme == null)
        {
            callbackContext.error("Invalid appId or appScheme");
        } else {
            if (isAppExist(appId)) {
                // Uses the package's own launch intent, started from the activity, so no extra
                // task flag is added.
                Intent intent = this.cordova.getActivity().getApplicationContext()
                        .getPackageManager().getLaunchIntentForPackage(appId);
                this.cordova.getActivity().startActivity(intent);
            } else {
                // App not installed: open its store page instead
                Intent intent = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id="+appId))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                this.cordova.getActivity().getApplicationContext().startActivity(intent);
            }

            // Success is sent as soon as either intent is started, without saying which route was
            // taken.
            callbackContext.success();
        }
    }

    private boolean isAppExist(String appId) {
        PackageManager packageManager = this.cordova.getActivity().getApplicationContext().getPackageManager();

        boolean installed;
        try {
           // getPackageInfo throws NameNotFoundException for a package that is not installed, and
           // that is mapped to false; GET_META_DATA only affects what the returned info contains.
           installed = packageManager.getPackageInfo(appId, PackageManager.GET_META_DATA) != null;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

}
