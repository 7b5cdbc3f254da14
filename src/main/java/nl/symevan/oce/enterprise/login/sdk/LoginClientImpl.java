/*
 * Wraps the login SDK behind LoginClient. The constructor initializes the SDK and, once it is
 * ready, registers default request settings built from string resources. Login, logout and step-up
 * each build a new request that carries only a few fields, then start an SDK screen under a
 * LoginCodes request code. Exceptions the SDK throws at once are printed and the calling activity
 * is finished. getError and handleException translate SDK errors and exceptions into
 * LoginSdkErrors values and Login exception types, while the token getters read the SDK's current
 * tokens and ID token claims.
 */
package nl.symevan.oce.enterprise.login.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.dorvovex.loginsdk.LoginSDK;
import com.dorvovex.loginsdk.data.LoginSdkRequest;
import com.dorvovex.loginsdk.data.TokenClaims;
import com.dorvovex.loginsdk.enumerations.Language;
import com.dorvovex.loginsdk.enumerations.LoginSdkError;
import com.dorvovex.loginsdk.enumerations.LoginSdkResult;
import com.dorvovex.loginsdk.exception.InvalidUrlException;
import com.dorvovex.loginsdk.exception.LoginAlreadyRunningException;
import com.dorvovex.loginsdk.exception.NetworkRequestException;
import com.dorvovex.loginsdk.exception.NotInitializedException;
import com.dorvovex.loginsdk.exception.SdkException;
import com.dorvovex.loginsdk.exception.TokenInvalidGrantException;
import com.dorvovex.loginsdk.exception.TokenResponseException;
import com.dorvovex.loginsdk.exception.TokenSSOException;
import com.dorvovex.loginsdk.exception.ValidationException;

import java.util.Objects;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import nl.symevan.oce.enterprise.LoginClient;
import nl.symevan.oce.enterprise.R;
import nl.symevan.oce.enterprise.ServiceProvider;
import nl.symevan.oce.enterprise.login.LoginCodes;
import nl.symevan.oce.enterprise.login.sdk.exception.LoginExpiredRefreshTokenException;
import nl.symevan.oce.enterprise.login.sdk.exception.LoginFatalException;
import nl.symevan.oce.enterprise.login.sdk.exception.LoginGeneralException;
import nl.symevan.oce.enterprise.login.sdk.exception.LoginNetworkRequestException;

public class LoginClientImpl implements LoginClient {

    /**
     * Minimum authentication level for a normal login; step-up passes its own level instead.
     */
    private static final int STANDARD_AUTH_VALUE = 31;

    public LoginClientImpl(Context context) {
        // Only the application context is passed on, not the given context, which may be an
        // activity.
        Context appContext = context.getApplicationContext();
        // The defaults are set inside the callback given to the SDK's initialization, not right
        // after this call.
        LoginSDK.initWithContext(appContext, () -> {
            initDefaults(appContext);
            return Unit.INSTANCE;
        });
    }

    private void initDefaults(Context context) {
        try {
            // A failure here is only printed and not retried.
            LoginSDK.setDefaults(initialize(context, getNewRequest()));
        } catch (NotInitializedException | ValidationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a two-letter code to an SDK language. Null, or any other code such as "nl", falls back
     * to English.
     */
    private Language languageFromString(String selectedLanguage){
        Language language = Language.EN;

        if (selectedLanguage == null) {
            return language;
        }

        switch (selectedLanguage) {
            case "fr":
                language = Language.FR;
                break;
            case "de":
                language = Language.DE;
                break;
            case "en":
                language = Language.EN;
                break;
            case "it":
                language = Language.IT;
                break;
        }
        return language;
    }

    /**
     * Fills the given request with endpoints and client credentials from resources, plus fixed
     * defaults: minimum auth level 31, registration level 0, English, an empty but changeable
     * username and keep-login on. It returns that same request.
     */
    LoginSdkRequest initialize(Context context, LoginSdkRequest request) {
        String loginEndpoint = context.getString(R.string.dorvovex_login_auth_endpoint);
        String tokenEndpoint = context.getString(R.string.dorvovex_login_token_endpoint);
        String redirectUri = context.getString(R.string.dorvovex_login_redirect_uri);
        String logoutEndpoint = context.getString(R.string.dorvovex_logout_endpoint);
        String clientId = context.getString(R.string.dorvovex_login_client_id);
        String clientSecret = context.getString(R.string.dorvovex_login_client_secret);

        request.setLoginPageUri(loginEndpoint);
        request.setRedirectUri(redirectUri);
        request.setTokenUri(tokenEndpoint);
        request.setClientId(clientId);
        request.setClientSecret(clientSecret);
        request.setLogoutUri(logoutEndpoint);

        request.setMinAuthLevel(STANDARD_AUTH_VALUE);
        request.setMinRegLevel(0);
        // English is only the default here; login and step-up set the chosen language on the SDK
        // before they start.
        request.setLanguage(Language.EN);
        request.setUsername("");
        request.setUsernameChangeable(true);
        request.setKeepLogin(true);
        request.setIgnoreDefaults(false);

        return request;
    }

    @Override
    public void login(Activity activity) {
        // The stored "language" setting decides the SDK language, through languageFromString.
        Language language = languageFromString(ServiceProvider.getSettings().getString("language", activity.getApplicationContext()));

        LoginSdkRequest request = getNewRequest();
        // Only the auth level is set on this request; the endpoints and client data reach the SDK
        // through initDefaults.
        request.setMinAuthLevel(STANDARD_AUTH_VALUE);

        try {
            // The language is set before doLogin. Exceptions are only printed and the activity is
            // finished, so the caller gets no error back from this method.
            LoginSDK.setLanguage(language, activity);
            LoginSDK.doLogin(request, LoginCodes.LOGIN_REQUEST_CODE, activity);
        } catch (NotInitializedException | ValidationException | LoginAlreadyRunningException e) {
            e.printStackTrace();
            activity.finish();
        }
    }

    @Override
    public LoginSdkErrors getError() {
        // Reads the SDK's last result. Only a Failure yields an error, which is checked against
        // each SDK error type in turn.
        LoginSdkResult loginResult = LoginSDK.getResult();
        if (loginResult != null && loginResult instanceof LoginSdkResult.Failure) {
            LoginSdkError error = ((LoginSdkResult.Failure) loginResult).getError();

            if (error instanceof LoginSdkError.InvalidUrlError) {
                return LoginSdkErrors.INVALID_URL;
            } else if (error instanceof LoginSdkError.LoginDismissed) {
                return LoginSdkErrors.LOGIN_DISMISSED;
            } else if (error instanceof LoginSdkError.NetworkRequestError) {
                return LoginSdkErrors.NETWORK_REQUEST;
            } else if (error instanceof LoginSdkError.SdkError) {
                return LoginSdkErrors.SDK_ERROR;
            } else if (error instanceof LoginSdkError.TokenSSOError || error instanceof LoginSdkError.TokenInvalidGrantError) {
                return LoginSdkErrors.REFRESH_TOKEN_EXPIRED;
            } else if (error instanceof LoginSdkError.TokenResponseError) {
                return LoginSdkErrors.TOKEN_RESPONSE_ERROR;
            } else if (error instanceof LoginSdkError.ValidationError) {
                Log.e(LoginClientImpl.class.getSimpleName(), "Validation error inside SDJ");
                return LoginSdkErrors.TOKEN_RESPONSE_ERROR;
            }
        }
        // No failure held means no error, which callers report as dismissed.
        return loginResult instanceof LoginSdkResult.Failure ? LoginSdkErrors.UNKNOWN : null;
    }

    @Override
    @Nullable
    public final Long getRepresentsOwnScn(){
        // Returns null when the SDK holds no current ID token claims.
        TokenClaims tokenClaims = LoginSDK.getCurrentIdTokenClaims();

        if (tokenClaims != null) {
            return tokenClaims.getRepresentsOwnerScn();
        }
        return null;

    }

    @Override
    @Nullable
    public final String getCustomerSegment() {

        TokenClaims tokenClaims = LoginSDK.getCurrentIdTokenClaims();

        if (tokenClaims != null) {
            return tokenClaims.getCustSegment();
        }
        return null;
    }

    @NotNull
    public final String getResponse() {
        // Gives the string form of the SDK's current request.
        LoginSdkRequest currentRequest = LoginSDK.getCurrentRequest();
        return currentRequest.toString();
    }

    @Override
    public void logout(Activity activity) {
        // A null activity fails here with a NullPointerException, before any request is built.
        Objects.requireNonNull(activity);
        LoginSdkRequest request = getNewRequest();
        try {
            LoginSDK.logout(request, LoginCodes.LOGOUT_REQUEST_CODE, activity);
        } catch (NotInitializedException | ValidationException | LoginAlreadyRunningException e) {
            e.printStackTrace();
            activity.finish();
        }
    }

    @Override
    public boolean isFatalError(int responseCode) {
        return (responseCode == LoginSdkErrors.SDK_ERROR.ordinal()
                || responseCode == LoginSdkErrors.INVALID_URL.ordinal()
                || responseCode == LoginSdkErrors.TOKEN_RESPONSE_ERROR.ordinal()
                || responseCode == LoginSdkErrors.UNKNOWN.ordinal());
    }

    private boolean isFatalException(Exception exception) {
        // The exception types that handleException reports as LoginFatalException; they are
        // checked before any other type.
        return exception instanceof TokenResponseException ||
                exception instanceof ValidationException ||
                exception instanceof NotInitializedException ||
                exception instanceof InvalidUrlException ||
                exception instanceof SdkException;
    }

    @Override
    public String getIdToken() {
        // The current ID token from the SDK, which is also handed to the listener after a token
        // refresh.
        return LoginSDK.getCurrentIdToken();
    }

    @Override
    public void startStepUp(Activity activity, int minAuthLevel) {
        Objects.requireNonNull(activity);
        Language language = languageFromString(ServiceProvider.getSettings().getString("language", activity.getApplicationContext()));

        LoginSdkRequest request = getNewRequest();
        // The caller's level replaces the standard 31, and the result returns under
        // START_STEP_UP_CODE.
        request.setMinAuthLevel(minAuthLevel);

        try {
            LoginSDK.setLanguage(language, activity);
            LoginSDK.stepUpLogin(request, LoginCodes.START_STEP_UP_CODE, activity);
        } catch (NotInitializedException | ValidationException | LoginAlreadyRunningException e) {
            e.printStackTrace();
            activity.finish();
        }
    }

    /**
     * Each call returns a new, empty request, so no settings carry over between login, logout and
     * step-up.
     */
    LoginSdkRequest getNewRequest() {
        return new LoginSdkRequest();
    }

    @Override
    public void getRenewToken(@NotNull TokenRefreshListener listener, Context context) {
        Objects.requireNonNull(listener);
        try {
            // The result arrives through one of two lambdas: on success the listener gets the
            // access token with the current ID token, and on failure the exception goes through
            // handleException.
            LoginSDK.getAccessToken(false, context,
                    accessToken -> {
                        listener.onTokenRefreshed(accessToken, getIdToken());
                        return Unit.INSTANCE;
                    },
                    exception -> handleException(listener, exception)
            );
        } catch (NotInitializedException e) {
            // Exceptions thrown synchronously are logged and reach the listener the same way.
            Log.e(LoginClientImpl.class.getSimpleName(), "The SDK has not been initialized", e);
            handleException(listener, e);
        } catch (ValidationException e) {
            Log.e(LoginClientImpl.class.getSimpleName(), "Validation exception occurred on SDK", e);
            handleException(listener, e);
        }
    }

    /**
     * Tests each category in order, so an exception that matches the fatal check is reported as
     * fatal first, and anything unmatched becomes LoginGeneralException. It returns Unit so it can
     * serve as the SDK's Kotlin error callback.
     */
    Unit handleException(TokenRefreshListener listener, Exception exception){
        if (isFatalException(exception)) {
            listener.onTokenRefreshFailed(new LoginFatalException());
        } else if (exception instanceof NetworkRequestException) {
            listener.onTokenRefreshFailed(new LoginNetworkRequestException());
        } else if (exception instanceof TokenInvalidGrantException ||
                exception instanceof TokenSSOException) {
            listener.onTokenRefreshFailed(new LoginExpiredRefreshTokenException());
        } else {
            listener.onTokenRefreshFailed(new LoginGeneralException());
        }
        return Unit.INSTANCE;
    }
}
