/*
 * Turns the outcome of a token renewal into a single JSON success reply for the waiting Cordova
 * callback. Refreshed tokens map to LOGGED_IN, and failures map to EXPIRED or LOGGED_OUT, with
 * some failures also announced to the web view as plugin messages. reportTokens builds the
 * AuthResponse from the tokens plus the SCN and customer segment held by the LoginClient;
 * OCEAuthPlugin also calls it directly when no id token exists.
 */
package oce.auth.plugin;

import android.text.TextUtils;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.security.NoSuchAlgorithmException;

import nl.symevan.oce.enterprise.LoginClient;
import nl.symevan.oce.enterprise.PluginMessage;
import nl.symevan.oce.enterprise.ServiceProvider;
import nl.symevan.oce.enterprise.login.sdk.TokenRefreshListener;
import nl.symevan.oce.enterprise.login.sdk.exception.LoginException;
import nl.symevan.oce.enterprise.login.sdk.exception.LoginExpiredRefreshTokenException;
import nl.symevan.oce.enterprise.login.sdk.exception.LoginFatalException;
import nl.symevan.oce.enterprise.login.sdk.exception.LoginNetworkRequestException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;

/**
 * Listener, that is used in OCEAuthPlugin.getAuthTokens to respond to javascript
 */
class OCEAuthTokenListener implements TokenRefreshListener {
    private final static String TAG = "OCEAuthTokenListener";

    private final CallbackContext mCallBackContext;
    /**
     * Held weakly so a pending refresh does not keep the web view reachable; it may be gone by the
     * time a failure arrives.
     */
    private final WeakReference<CordovaWebView> mWebView;

    OCEAuthTokenListener(final CallbackContext callbackContext, CordovaWebView webView) {
        this.mWebView = new WeakReference<>(webView);
        mCallBackContext = callbackContext;
    }

    @Override
    public void onTokenRefreshed(String newAccessToken, String newIdToken) {
        // Both tokens must be non-empty; a refresh that returns only one of them is reported as
        // logged out.
        if (!TextUtils.isEmpty(newAccessToken) && !TextUtils.isEmpty(newIdToken)) {
            reportTokens(TokenStateEnum.LOGGED_IN, newAccessToken, newIdToken);
        } else {
            reportTokens(TokenStateEnum.LOGGED_OUT, null, null);
        }
    }

    @Override
    public void onTokenRefreshFailed(LoginException e) {
        CordovaWebView currentWebView = this.mWebView.get();
        // A network failure reports EXPIRED (status 2) instead of logged out and sends no web view
        // message.
        if (e instanceof LoginNetworkRequestException) {
            reportTokens(TokenStateEnum.EXPIRED, null, null);
        } else if (e instanceof LoginExpiredRefreshTokenException && currentWebView != null) {
            // The expired-token message is sent only while the web view still exists; otherwise
            // the exception falls through to the generic logged-out branch.
            Object result = currentWebView.postMessage(
                    "ocePluginMessage",
                    new PluginMessage("refreshTokenExpired", null)
            );
            // A null reply is only logged; the logged-out result is still sent.
            if (result == null) Log.d(TAG, "refreshTokenExpired error not handled");
            reportTokens(TokenStateEnum.LOGGED_OUT, null, null);
        } else {
            if (e instanceof LoginFatalException && currentWebView != null) {
                Object result = currentWebView.postMessage(
                        "ocePluginMessage",
                        new PluginMessage("tokenFatalError", null)
                );
                if (result == null) Log.d(TAG, "tokenFatalError error not handled");
            }
            reportTokens(TokenStateEnum.LOGGED_OUT, null, null);
        }
    }

    void reportTokens(TokenStateEnum status, String accessToken, String idToken) {
        final LoginClient loginClient = ServiceProvider.getLoginClient();
        final AuthResponseBuilder authResponseBuilder = new AuthResponseBuilder();
        authResponseBuilder.setStatus(status).setToken(
                new Token(accessToken, idToken)
        ).setCustomerSegment(loginClient.getCustomerSegment()).setRepresentsOwnerScn(
                loginClient.getRepresentsOwnScn()
        );
        final AuthResponse authResponse = authResponseBuilder.createAuthResponse();
        // Only the LOGGED_IN path passes a non-null access token, so the marketing ID is
        // registered only after a successful refresh; a null SCN yields "" and is skipped.
        if (accessToken != null) {
            try {
                String marketingID = authResponse.getMarketingID();
                if (!TextUtils.isEmpty(marketingID)) {
                    ServiceProvider.getAdobeLaunch().registerMarketingID(marketingID);
                }
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        // Every path ends in success, never error; the state travels in the JSON status field,
        // with null fields written out explicitly.
        mCallBackContext.success(authResponse.toJsonString());
    }
}
