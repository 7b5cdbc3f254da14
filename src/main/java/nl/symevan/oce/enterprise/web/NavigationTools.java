package nl.symevan.oce.enterprise.web;

import android.app.Activity;

import java.util.Objects;

import nl.symevan.oce.enterprise.ServiceProvider;
import nl.symevan.oce.enterprise.routers.Router;

import org.json.JSONArray;
import org.json.JSONException;

public class NavigationTools {

    /**
     * Opens the single url passed in as the first argument with a browser or
     * new window. Urls found in the white list are not opened.
     *
     * @param args                First argument is the URL to open.
     * @param router              Helps you to navigate to different screens.
     * @param currentActivity     The currentActivity.
     * @param openInMobileBrowser Whether to open the url in an external browser.
     * @return either "1" or "0", or null if no url was given.
     */
    public static String openUrl(JSONArray args, Router router, Activity currentActivity, boolean openInMobileBrowser) {
        String result = null;
        if (args != null && args.length() > 0) {
            try {
                String url = args.getString(0);
                if (url != null) {
                    boolean showSuccess = navigateToUrl(url, router, currentActivity, openInMobileBrowser);
                    result = (showSuccess ? "1" : "0");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private static boolean navigateToUrl(String url,
                                         Router router, Activity activity, boolean openInMobileBrowser) {
        Objects.requireNonNull(activity);
        boolean notWhiteListed = !ServiceProvider.getWhiteList().isURLExists(url);
        if (notWhiteListed) {
            if (openInMobileBrowser) {
                router.showExternalWeb(url, activity);
            } else {
                router.showWeb(url, activity);
            }
            return true;
        }
        return false;
    }

}
