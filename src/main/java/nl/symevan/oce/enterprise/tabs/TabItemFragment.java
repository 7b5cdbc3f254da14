/*
 * Base for the tab pages. It answers named plugin events from the web content by routing to login,
 * logout, step-up, PDF, URL and error screens, and it reacts to login results and login
 * broadcasts. isActive gates the login-related events: opening login, logout, the SME block or an
 * error dialog clears it, so repeats are ignored until a result or broadcast sets it again. The
 * receiver is registered in onCustomStart and unregistered in onCustomStop, so those calls come in
 * pairs. Activity results go to doActivityResult, which resets, shows dialogs, refreshes the page
 * or re-arms isActive.
 */
package nl.symevan.oce.enterprise.tabs;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.microsoft.appcenter.crashes.Crashes;

import java.util.Locale;

import nl.symevan.oce.enterprise.CordovaFragment;
import nl.symevan.oce.enterprise.LoginClient;
import nl.symevan.oce.enterprise.ServiceProvider;
import nl.symevan.oce.enterprise.errors.ErrorsDialogFragment;
import nl.symevan.oce.enterprise.login.LoginCodes;
import nl.symevan.oce.enterprise.login.sdk.LoginSdkErrors;
import nl.symevan.oce.enterprise.routers.Router;
import nl.symevan.oce.enterprise.web.NavigationTools;

import org.json.JSONArray;
import org.json.JSONException;

public class TabItemFragment extends CordovaFragment {

    /**
     * Set true in onCreate. It is false from the moment a login, logout, block or error screen
     * opens until a plain activity result or a CANCEL broadcast sets it again.
     */
    private boolean isActive;
    /**
     * Replaced on each onCustomStart; unregistering acts on the latest instance.
     */
    private BroadcastReceiver mLoginReceiver;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isActive = true;
    }

    /**
     * requireActivity throws IllegalStateException when the fragment is not attached.
     */
    FragmentActivity getRequiredActivity() {
        return requireActivity();
    }

    @Override
    public void onCustomStart(){
        super.onCustomStart();
        registerOnRetryReceiver();
    }

    @Override
    public void onCustomStop() {
        super.onCustomStop();
        unRegisterOnRetryReceiver();
    }

    FragmentActivity getCurrentActivity(){
        FragmentActivity activity = getActivity();
        if(activity == null){
            // Reports the missing activity to crash tracking as a non-fatal error but still
            // returns null, so callers check for null.
            Crashes.trackError(new NullPointerException("activity not found" + this.getClass().getSimpleName()));
        }
        return activity;
    }

    private void registerOnRetryReceiver(){
        // One receiver is registered under three filters; a single unregisterReceiver call removes
        // all three registrations.
        IntentFilter retryFilter = new IntentFilter("RETRY_LOGIN");
        IntentFilter logoutFilter = new IntentFilter("LOGOUT");
        IntentFilter cancelFilter = new IntentFilter("CANCEL");

        mLoginReceiver = new LoginReceiver();
        Context context = getContext();
        // Without a context nothing is registered, even though mLoginReceiver was replaced.
        if(context != null) {
            // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching it.
            ContextCompat.registerReceiver(context, mLoginReceiver, retryFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
            ContextCompat.registerReceiver(context, mLoginReceiver, logoutFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
            ContextCompat.registerReceiver(context, mLoginReceiver, cancelFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    private void unRegisterOnRetryReceiver(){
        if(getContext() != null) {
            getContext().unregisterReceiver(mLoginReceiver);
        }
    }

    @Override
    public String onPluginEventReceived(final String name, final JSONArray args) {
        // The base result is kept unless a case below replaces it, so unknown names return it
        // unchanged.
        String result = super.onPluginEventReceived(name, args);

        Router router = getRouter();

        switch (name) {
            case "openUrl":
                if (router != null) {
                    // openUrl and openExternalUrl differ only in the last argument, false or true.
                    result = NavigationTools.openUrl(args, router, getRequiredActivity(), false);
                }
                break;
            case "openExternalUrl":
                if (router != null) {
                    result = NavigationTools.openUrl(args, router, getRequiredActivity(), true);
                }
                break;
            case "openPDF":
                result = openPDF(args);
                break;
            case "didSetItem":
                settingsItemDidSet(args);
                // Replies "success" even when args hold no key.
                result = "success";
                break;
            case "startStepUp":
                // Ignored while inactive; the result then stays whatever super returned.
                if(isActive){
                    result = openStepUp(args);
                }
                break;
            case "startLogin":
                if(isActive) {
                    result = openLogin();
                }
                break;
            case "startLogout":
                if(isActive) {
                    result = openLogout();
                }
                break;
            // Handled the same as startLogout.
            case "refreshTokenExpired":
                if(isActive) {
                    result = openLogout();
                }
                break;
            case "openNotSupportedCustomerPage":
                if(isActive) {
                    result = showSMEBlock();
                }
                break;
            case "tokenFatalError":
                if (isActive) {
                    result = showFatalLogoutError();
                }
                break;
        }

        return result;
    }

    private String showSMEBlock(){
        // Returns "1" when the block screen was shown and "0" otherwise, unlike login and logout,
        // which return "success" or null.
        String result = "0";
        FragmentActivity currentActivity = getCurrentActivity();
        if (getRouter() != null && currentActivity != null) {
            isActive = false;
            getRouter().showSMEBlock(getCurrentActivity());
            result = "1";
        }
        return result;
    }

    private void settingsItemDidSet(JSONArray args){
        String key = null;
        try {
            // Null args or a missing first element leave key null, so no language event fires.
            key = args.getString(0);
        } catch (final JSONException | NullPointerException e) {
        }

        if(key != null && key.equals("language")) {
            fireChangeLanguageEvent();
        }
    }

    private void fireChangeLanguageEvent(){
        // Only HomeActivity can retitle the tabs; under any other host the change is ignored.
        if(isAttached() && requireActivity() instanceof HomeActivity){
            ((HomeActivity) requireActivity()).languageUpdate();
        }
    }

    private boolean isAttached(){
        return isAdded() && !isDetached();
    }

    private String openLogin() {
        FragmentActivity currentActivity = getCurrentActivity();
        if (getRouter() != null && currentActivity != null) {
            // Cleared before navigating, so later login-related events are ignored until a result
            // or broadcast re-arms it.
            isActive = false;
            getRouter().showLogin(currentActivity);

            return "success";
        }

        return null;
    }

    private String openLogout(){
        FragmentActivity currentActivity = getCurrentActivity();
        if(getRouter() != null && currentActivity != null) {
            isActive = false;
            getRouter().showLogout(currentActivity);

            return "success";
        }

        return null;
    }

    private String openStepUp(final JSONArray args) {
        String result = null;
        if (args != null && args.length() != 0) {
            try {
                // The level comes from the first element's string form, so 2 and "2" both give
                // level 2.
                final int level = Integer.parseInt(args.get(0).toString());
                // Uses getActivity directly, so a missing activity here is not reported to crash
                // tracking.
                if (getRouter() != null && getActivity() != null) {
                    getRouter().showStepUp(level, getActivity());
                    result = "success";
                }
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private String openPDF(final JSONArray args) {
        String result = null;
        if(args != null && args.length() != 0) {
            try {
                // "1" when router and activity exist, "0" otherwise; null when args are empty or
                // the first element cannot be read.
                result = openPDF(args.getString(0)) ? "1" : "0";
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private boolean openPDF(final String url) {
        FragmentActivity currentActivity = getCurrentActivity();
        if(getRouter() != null && currentActivity != null) {
            Router router = getRouter();
            router.showPDF(url, true, getCurrentActivity());
            return true;
        }

        return false;
    }

    private String showFatalLogoutError(){
        FragmentActivity currentActivity = getCurrentActivity();
        if (currentActivity != null) {
            isActive = false;
            // Unlike the other screens, this dialog needs no router.
            ErrorsDialogFragment.showFatalLogoutDialog(currentActivity.getSupportFragmentManager());
            return "success";
        }
        return null;
    }

    private void showNoInternetDialog(){
        if (getCurrentActivity() != null) {
            isActive = false;
            FragmentManager fragmentManager = this.getCurrentActivity().getSupportFragmentManager();
            ErrorsDialogFragment.showNoInternetDialog(fragmentManager);
        }
    }

    private void showFatalDialog() {
        if (getCurrentActivity() != null) {
            isActive = false;
            ErrorsDialogFragment.showFatalDialog(this.getCurrentActivity().getSupportFragmentManager());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result handling sits in package-private doActivityResult, separate from this
        // framework callback.
        doActivityResult(requestCode, resultCode, data);
    }

    /**
     * Order matters: the network check comes before the fatal check, and a fatal result with code
     * START_STEP_UP_CODE shows the fatal dialog instead of refreshing. Every other result re-arms isActive.
     */
    void doActivityResult(int requestCode, int resultCode, Intent data){
        // Only isFatal uses this, but it is fetched for every result.
        LoginClient loginService = ServiceProvider.getLoginClient();

        // A successful login resets the host through the router; isActive is left as it was on
        // this path.
        if(requestCode == LoginCodes.LOGIN_CODE && resultCode == Activity.RESULT_OK){
            if(getRouter() != null) {
                getRouter().reset(getCurrentActivity());
            }
        } else if (requestCode == LoginCodes.LOGIN_CODE && resultCode == LoginSdkErrors.NETWORK_REQUEST.ordinal()) {
            showNoInternetDialog();
        } else if (isFatal(requestCode, resultCode, loginService)) {
            showFatalDialog();
        } else if (requestCode == LoginCodes.START_STEP_UP_CODE) {
            refresh();
        } else {
            // Any other result re-arms isActive, e.g. a login result that is not OK, not the
            // network error and not fatal.
            isActive = true;
        }
    }

    private void refresh(){
        // The refresh script has no %s, so getPageId is never inserted into it.
        sendEvent("var event = new CustomEvent('refresh');document.dispatchEvent(event);");
    }

    void sendEvent(String format) {
        // Locale.US keeps the formatting independent of the device locale.
        evalJS(String.format(Locale.US, format, getPageId()));
    }

    /**
     * Only LOGIN_CODE and START_STEP_UP_CODE results can be fatal.
     */
    private boolean isFatal(int requestCode, int resultCode, LoginClient service) {
        // Whether a code counts as fatal is decided by the login client.
        return (requestCode == LoginCodes.LOGIN_CODE || requestCode == LoginCodes.START_STEP_UP_CODE)
                && (service.isFatalError(resultCode));
    }

    private class LoginReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // RETRY_LOGIN and LOGOUT reopen login or logout whatever isActive is, and those
            // methods clear it again; CANCEL, the only other registered action, re-arms it.
            if("RETRY_LOGIN".equals(action)){
                if (getRouter() != null) {
                    openLogin();
                }
            } else if ("LOGOUT".equals(action)) {
                if (getRouter() != null) {
                    openLogout();
                }
            } else {
                isActive = true;
            }
        }
    }
}
