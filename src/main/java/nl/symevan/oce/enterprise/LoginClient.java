package nl.symevan.oce.enterprise;

import android.app.Activity;
import android.content.Context;

import nl.symevan.oce.enterprise.login.sdk.LoginSdkErrors;
import nl.symevan.oce.enterprise.login.sdk.TokenRefreshListener;

/**
 * Login interface
 *
 * Used to abstract LoginSdk
 */

public interface LoginClient {

    /**
     * Method used to login user
     * @param activity  The activity receiving the result
     */
    void login(Activity activity);

    /**
     * Method used to logout user
     * @param activity  The activity receiving the result
     */
    void logout(Activity activity);

    /**
     * Launch SSO with stepup parameters
     * @param activity  The activity receiving the result
     * @param stepUpLevel The Platform User Level (PUL)
     */
    void startStepUp(Activity activity, int stepUpLevel);

    /**
     * Retrieve an updated access token and id token based on refresh token
     * @param listener Used to get data or error out
     */
    void getRenewToken(TokenRefreshListener listener, Context context);

    /**
     * @return The id token
     */
    String getIdToken();

    /**
     * @return Error associated with it
     */
    LoginSdkErrors getError();

    /**
     * Get customer segment
     */
     String getCustomerSegment();

    /**
     * Classifies an error code; which codes count as fatal is decided by the implementation.
     */
    boolean isFatalError(int errorCode);

    /**
     * Returns a boxed Long, so callers should allow for null before unboxing.
     */
    Long getRepresentsOwnScn();
}
