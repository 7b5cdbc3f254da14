/*
 * Drives the app's sign-in end to end under Robolectric. Each test starts an IdentityProvider
 * server on port 8089 with one registered user, marks the login library's browser ready, and takes
 * the LoginClientImpl that ServiceProvider hands out. Tests open LoginActivity through Screens and
 * let Browser act as the browser side of the redirect flow. They then compare what the server
 * recorded with what the client and LoginSDK hold afterwards. Both are reached through static
 * accessors, so their state carries across the steps inside one test.
 */
package nl.symevan.oce.enterprise.login.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dorvovex.loginsdk.Browser;
import com.dorvovex.loginsdk.LoginSDK;
import com.dorvovex.loginsdk.data.LoginSdkResponse;
import com.dorvovex.loginsdk.enumerations.LoginSdkError;
import com.dorvovex.loginsdk.enumerations.LoginSdkResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nl.symevan.oce.enterprise.Screens;
import nl.symevan.oce.enterprise.ServiceProvider;
import nl.symevan.oce.enterprise.login.LoginActivity;
import nl.symevan.oce.enterprise.login.sdk.exception.LoginException;
import nl.symevan.oce.enterprise.login.sdk.exception.LoginExpiredRefreshTokenException;
import nl.symevan.oce.enterprise.login.sdk.exception.LoginNetworkRequestException;
import stubservers.IdentityProvider;

/** The app's sign-in through LoginClientImpl and the login library against the identity-provider stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginClientImplTest {

    /**
     * Created and started in setUp and stopped in tearDown; some tests stop it earlier so the next
     * request cannot connect.
     */
    private IdentityProvider idp;
    private LoginClientImpl client;

    @Before
    public void setUp() throws Exception {
        idp = new IdentityProvider();
        idp.start(8089);
        idp.addUser("anna@example.com", "secret1234", "sub-anna", 7654321L, "RES", "Anna", "Muster", "de");
        Browser.sdkReady();
        // The cast ties these tests to LoginClientImpl; the token, error and claim getters used
        // below are read from this object.
        client = (LoginClientImpl) ServiceProvider.getLoginClient();
    }

    @After
    public void tearDown() {
        idp.stop();
    }

    /**
     * The returned screen is the one whose result code the tests check after the browser step.
     */
    private Activity appLogin() {
        return Screens.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
    }

    @Test
    public void loginExchangesCodeAndStoresTokensAndClaims() {
        Activity screen = appLogin();
        // Browser.open follows the authorization request the activity fired, so the server has
        // recorded its parameters by the next line.
        Browser browser = Browser.open(screen);
        Map<String, String> asked = idp.lastAuthorizeParams();
        // The request must carry a PKCE challenge with method S256 and ask for auth level 31
        // through the RAL parameter.
        assertEquals("S256", asked.get("code_challenge_method"));
        assertEquals("31", asked.get("RAL"));

        // Submitting the registered credentials completes the flow; both the browser result and
        // the app screen must report RESULT_OK.
        assertEquals(Activity.RESULT_OK, browser.submit("anna@example.com", "secret1234").result());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Exactly one authorization_code grant reached the token endpoint, so the code was
        // exchanged once.
        assertEquals(1, idp.tokenRequests("authorization_code"));
        LoginSdkResponse response = ((LoginSdkResult.Success) LoginSDK.getResult()).getResponse();
        assertTrue(idp.checkTokens(response.getAccessToken(), client.getIdToken()));
        // 7654321 and RES are the values given to addUser in setUp, read back from the token's
        // claims through the client.
        assertEquals(Long.valueOf(7654321L), client.getRepresentsOwnScn());
        assertEquals("RES", client.getCustomerSegment());
        assertEquals(Long.valueOf(31), LoginSDK.getCurrentAuthLevel());
        // The expiry must sit 3600000 ms, one hour, after now, with 10000 ms of slack for the time
        // the test itself takes.
        assertEquals(3600_000, response.getExpiresOn() - System.currentTimeMillis(), 10_000);
        // The access token must be saved in the library's preferences file under sdkAccessToken.
        assertEquals(response.getAccessToken(), screen.getSharedPreferences("com.dorvovex.loginsdk", 0)
                .getString("sdkAccessToken", null));
        assertEquals("anna@example.com", LoginSDK.getUsername());
        assertEquals(Boolean.TRUE, LoginSDK.getLoginSupportsBiometrics());
    }

    @Test
    public void loginFailuresMapToAppErrorCodes() {
        Activity screen = appLogin();
        Browser browser = Browser.open(screen);
        // Backing out of the browser screen dismisses the login; the client records
        // LOGIN_DISMISSED and the app screen's result code is that constant's ordinal.
        browser.screen().onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, browser.result());
        assertEquals(LoginSdkErrors.LOGIN_DISMISSED, client.getError());
        assertEquals(LoginSdkErrors.LOGIN_DISMISSED.ordinal(), shadowOf(screen).getResultCode());

        // The redirect URI of the last request is reused to feed codes the server never issued.
        String redirect = LoginSDK.getCurrentRequest().getRedirectUri();
        screen = appLogin();
        // A code the server did not issue gives an invalid-grant failure, which the client maps to
        // REFRESH_TOKEN_EXPIRED.
        Browser.open(screen).go(redirect + "?code=forged").result();
        assertTrue(failure() instanceof LoginSdkError.TokenInvalidGrantError);
        assertEquals(LoginSdkErrors.REFRESH_TOKEN_EXPIRED, client.getError());
        assertEquals(LoginSdkErrors.REFRESH_TOKEN_EXPIRED.ordinal(), shadowOf(screen).getResultCode());

        screen = appLogin();
        browser = Browser.open(screen);
        // With the server stopped the code exchange cannot connect, which gives
        // NetworkRequestError mapped to NETWORK_REQUEST.
        idp.stop();
        browser.go(redirect + "?code=any").result();
        assertTrue(failure() instanceof LoginSdkError.NetworkRequestError);
        assertEquals(LoginSdkErrors.NETWORK_REQUEST, client.getError());
        assertEquals(LoginSdkErrors.NETWORK_REQUEST.ordinal(), shadowOf(screen).getResultCode());
    }

    @Test
    public void stepUpRaisesAuthLevel() {
        // Browser.login runs the whole first sign-in; the step-up then starts from a separate
        // plain activity.
        Browser.login(appLogin(), "anna@example.com", "secret1234");
        Activity parent = Robolectric.buildActivity(Activity.class).setup().get();
        // Asks for level 40; the next login must send RAL=40 and leave both the stored level and
        // the ID token's session level at 40.
        client.startStepUp(parent, 40);
        assertEquals(Activity.RESULT_OK, Browser.login(parent, "anna@example.com", "secret1234"));
        assertEquals("40", idp.lastAuthorizeParams().get("RAL"));
        assertEquals(Long.valueOf(40), LoginSDK.getCurrentAuthLevel());
        assertEquals(Long.valueOf(40), LoginSDK.getCurrentIdTokenClaims().getSessionAuthlevel());
    }

    @Test
    public void logoutEndsSessionAndClearsState() {
        Browser.login(appLogin(), "anna@example.com", "secret1234");
        Activity parent = Robolectric.buildActivity(Activity.class).setup().get();
        // logout opens the end-session request in the browser; the server must then count one
        // logout call and no open sessions.
        client.logout(parent);
        assertEquals(Activity.RESULT_OK, Browser.open(parent).result());
        assertEquals(1, idp.count("logout"));
        assertEquals(0, idp.sessionCount());
        // Every client and LoginSDK session value must be null afterwards, and each listed key
        // must be gone from the library's preferences.
        assertNull(client.getIdToken());
        assertNull(client.getCustomerSegment());
        assertNull(LoginSDK.getResponse());
        assertNull(LoginSDK.getCurrentAuthLevel());
        assertNull(LoginSDK.getUsername());
        Map<String, ?> stored = parent.getSharedPreferences("com.dorvovex.loginsdk", 0).getAll();
        for (String key : new String[]{"sdkAccessToken", "sdkIdToken", "sdkIdTokenClaims", "sdkPkceCodeVerifier", "sdkUsername"})
            assertFalse(key, stored.containsKey(key));
    }

    @Test
    public void renewTokenFailuresMapToAppExceptions() {
        idp.setTokenLifetime(30);
        Browser.login(appLogin(), "anna@example.com", "secret1234");
        // The listener appends either the new access token or the exception, so the list's size
        // counts finished renewals in call order.
        List<Object> got = new ArrayList<>();
        TokenRefreshListener listener = new TokenRefreshListener() {
            public void onTokenRefreshed(String accessToken, String idToken) { got.add(accessToken); }
            public void onTokenRefreshFailed(LoginException e) { got.add(e); }
        };
        // Renewal answers asynchronously; idleUntil keeps running until the callback arrives, and
        // the first one must bring a token the server accepts.
        client.getRenewToken(listener, RuntimeEnvironment.getApplication());
        Browser.idleUntil(() -> got.size() == 1);
        assertTrue(idp.isAccessTokenValid((String) got.get(0)));

        // With refresh tokens revoked and sessions ended, the server refuses renewal and the
        // listener gets LoginExpiredRefreshTokenException.
        idp.revokeAllRefreshTokens();
        idp.endAllSessions();
        client.getRenewToken(listener, RuntimeEnvironment.getApplication());
        Browser.idleUntil(() -> got.size() == 2);
        assertTrue(got.get(1) instanceof LoginExpiredRefreshTokenException);

        // A stopped server makes renewal fail to connect, reported as
        // LoginNetworkRequestException.
        idp.stop();
        client.getRenewToken(listener, RuntimeEnvironment.getApplication());
        Browser.idleUntil(() -> got.size() == 3);
        assertTrue(got.get(2) instanceof LoginNetworkRequestException);
    }

    /**
     * Casts LoginSDK's last result to Failure, so a successful last flow throws ClassCastException
     * here.
     */
    private static LoginSdkError failure() {
        return ((LoginSdkResult.Failure) LoginSDK.getResult()).getError();
    }
}
