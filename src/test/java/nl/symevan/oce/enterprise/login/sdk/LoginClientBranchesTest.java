/*
 * Tests the login client the app registered in ServiceProvider: which result codes are fatal, how
 * renewal exceptions map to LoginException subclasses, and that renewal fails when the token URI
 * is null. The listener stores the last reported failure in a one-element array that belongs to
 * the test instance, and mapped reads it right after the call.
 */
package nl.symevan.oce.enterprise.login.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.dorvovex.loginsdk.LoginSDK;
import com.dorvovex.loginsdk.data.LoginSdkRequest;
import com.dorvovex.loginsdk.exception.TokenResponseException;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nl.symevan.oce.enterprise.ServiceProvider;
import nl.symevan.oce.enterprise.login.sdk.exception.LoginException;

/** The rules the tabs' dialogs and the PDF download rest on, in the client the app set up at start. */
@RunWith(RobolectricTestRunner.class)
public class LoginClientBranchesTest {

    private final LoginClientImpl client = (LoginClientImpl) ServiceProvider.getLoginClient();

    @Test
    public void fatalResultCodes() {
        // Tries every LoginSdkErrors ordinal as a result code; the fatal ones must equal exactly
        // these four, in enum order.
        List<LoginSdkErrors> fatal = new ArrayList<>();
        for (LoginSdkErrors error : LoginSdkErrors.values()) {
            if (client.isFatalError(error.ordinal())) {
                fatal.add(error);
            }
        }
        assertEquals(List.of(LoginSdkErrors.INVALID_URL, LoginSdkErrors.SDK_ERROR,
                LoginSdkErrors.TOKEN_RESPONSE_ERROR, LoginSdkErrors.UNKNOWN), fatal);
        // Activity.RESULT_OK is -1, which is not an ordinal, so it is checked on its own.
        assertFalse(client.isFatalError(Activity.RESULT_OK));
    }

    private final LoginException[] failed = new LoginException[1];
    private final TokenRefreshListener listener = new TokenRefreshListener() {
        public void onTokenRefreshed(String accessToken, String idToken) { }
        public void onTokenRefreshFailed(LoginException e) { failed[0] = e; }
    };

    /**
     * Assumes the failure reaches the listener before handleException returns, since the result is
     * read straight away.
     */
    private String mapped(Exception exception) {
        client.handleException(listener, exception);
        return failed[0].getClass().getSimpleName();
    }

    @Test
    public void renewalFailuresMapped() {
        // A token response error is expected to become a fatal exception, and any other exception
        // a general one.
        assertEquals("LoginFatalException", mapped(new TokenResponseException("bad response", null)));
        assertEquals("LoginGeneralException", mapped(new IllegalArgumentException()));
    }

    @Test
    public void renewalWithInvalidDefaultsFails() {
        LoginSdkRequest defaults = LoginSDK.getDefaults();
        String tokenUri = defaults.getTokenUri();
        // The defaults are shared static state, so the token URI is put back in finally even if
        // the call throws.
        defaults.setTokenUri(null);
        try {
            client.getRenewToken(listener, RuntimeEnvironment.getApplication());
        } finally {
            defaults.setTokenUri(tokenUri);
        }
        // The check runs after the restore, so the original URI is back whether or not it passes.
        assertEquals("LoginFatalException", failed[0].getClass().getSimpleName());
    }
}
