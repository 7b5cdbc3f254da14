/*
 * Answers plugin actions sent from the onboarding web page. The parent's result is computed first
 * and returned for any action not handled here. Accepting the terms, closing onboarding and
 * opening URLs are handled locally and answered with "success" when they go ahead.
 */
package nl.symevan.oce.enterprise.terms;

import android.app.Activity;

import nl.symevan.oce.enterprise.CordovaFragment;
import nl.symevan.oce.enterprise.ServiceProvider;
import nl.symevan.oce.enterprise.routers.Router;
import nl.symevan.oce.enterprise.web.NavigationTools;

import org.json.JSONArray;

public class TermsFragment extends CordovaFragment {

    private static final String FRAGMENT_TAG = "TermsFragment_TAG";

    @Override
    public String getPageId() {
        return "onboarding";
    }

    @Override
    public String onPluginEventReceived(String action, JSONArray args) {
        final String message = super.onPluginEventReceived(action, args);
        // Records acceptance by setting the boolean setting to true.
        if (action.equals("acceptTOS")) {
            ServiceProvider.getSettings().setBool("settingsAcceptedTOS",
                    true, getContext());
            return "success";
        }
        if (action.equals("closeOnboarding")) {
            Activity activity = getActivity();
            // Null tells the caller that nothing was shown because the fragment is detached or has
            // no router.
            if (activity != null && getRouter() != null) {
                getRouter().showMain(activity);
                return "success";
            } else {
                return null;
            }
        }
        if (action.equals("openExternalUrl")) {
            return openUrlIfPossible(action, args, message);
        }

        if (action.equals("openUrl")) {
            return openUrlIfPossible(action, args, message);
        }
        return message;
    }

    /**
     * The action name picks where the URL opens: openExternalUrl opens it externally and openUrl
     * in-app. The string NavigationTools returns is not passed on, so any present router yields
     * "success".
     */
    private String openUrlIfPossible(String action, JSONArray args, String message) {
        final Router router = getRouter();
        if (router != null) {
            NavigationTools.openUrl(args, router, getActivity(), action.equals("openExternalUrl"));
            return "success";
        }
        return message;
    }

    public static String getFragmentTag() {
        return FRAGMENT_TAG;
    }
}
