/*
 * Tests LoginSDK's public calls outside the biometric flow against a local identity provider on
 * port 8089 with two users, one of whom has a phone number. Tests sign in through doLogin plus
 * Browser.login, or call getAccessToken with a success and an error callback, then check
 * LoginSDK's getters, the provider's request counters and the library's SharedPreferences. The
 * tokens helper makes several calls before idling, so the callers overlap and can share one
 * renewal. Other tests cover defaults validation, reset, language, popup windows, the token
 * endpoint for each request, a failing preference store and the authenticator service.
 */
package com.dorvovex.loginsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.dorvovex.loginsdk.data.LoginSdkRequest;
import com.dorvovex.loginsdk.enumerations.Language;
import com.dorvovex.loginsdk.exception.SdkException;
import com.dorvovex.loginsdk.exception.ValidationException;
import com.dorvovex.loginsdk.services.authenticator.AuthenticatorService;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kotlin.Unit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;

import stubservers.IdentityProvider;

/** LoginSDK's public calls against the identity-provider stand-in, the browser played by {@link Browser}. */
@RunWith(RobolectricTestRunner.class)
public class LoginSDKTest {

    /**
     * Fresh for each test, so counters such as tokenRequests and authorize.silent count only this
     * test's calls.
     */
    private IdentityProvider idp;
    private Application app;
    private Activity parent;

    @Before
    public void setUp() throws Exception {
        idp = new IdentityProvider();
        idp.start(8089);
        idp.addUser("anna@example.com", "secret1234", "sub-anna", 7654321L, "RES", "Anna", "Muster", "de");
        // This user has a phone number, which biometricsNeedSensorAndNoPhoneUsername uses as the
        // username.
        idp.addUser("bruno", "pass5678", "sub-bruno", 1111L, "SME", "Bruno", "Rossi", "it").phone("+41 79 123 45 67");
        // Runs after the provider is listening and waits until LoginSDK is initialized and its
        // defaults are set.
        Browser.sdkReady();
        app = RuntimeEnvironment.getApplication();
        parent = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        idp.stop();
    }

    /**
     * Request code 1. Returns the screen's result code after the credentials are typed.
     */
    private int login(String username, String password) {
        LoginSDK.doLogin(new LoginSdkRequest(), 1, parent);
        return Browser.login(parent, username, password);
    }

    @Test
    public void defaultsMergeConfigWithAppDefaultsAndValidate() {
        LoginSdkRequest defaults = LoginSDK.getDefaults();
        // The app defaults point the token endpoint at the local provider.
        assertEquals("http://127.0.0.1:8089/token", defaults.getTokenUri());
        assertEquals("oce-enterprise-secret", defaults.getClientSecret());
        assertEquals(Boolean.TRUE, defaults.getUsernameChangeable());

        LoginSdkRequest partial = new LoginSdkRequest();
        // With ignoreDefaults set, none of the app defaults fill the gaps, so all four URIs left
        // unset are reported, in this order.
        partial.setIgnoreDefaults(true);
        partial.setClientId("other-app");
        try {
            LoginSDK.setDefaults(partial);
            fail();
        } catch (ValidationException e) {
            assertEquals("Missing parameters: loginPageUri, redirectUri, tokenUri, logoutUri", e.getMessage());
        }
        // The rejected setDefaults leaves the earlier defaults object in place, the same instance.
        assertSame(defaults, LoginSDK.getDefaults());
        try {
            LoginSDK.doLogin(partial, 1, parent);
            fail();
        } catch (ValidationException e) {
            assertTrue(e.getMessage().contains("loginPageUri"));
        }
        // Validation fails before any screen is started.
        assertNull(shadowOf(parent).getNextStartedActivity());
    }

    @Test
    public void resetAllClearsStoredState() {
        login("anna@example.com", "secret1234");
        LoginSDK.setLanguage(Language.DE, app);
        // Request code 2. Reset needs a screen of its own, which finishes without user input.
        LoginSDK.resetAll(2, parent);
        assertEquals(Activity.RESULT_OK, Browser.open(parent).result());
        assertNull(LoginSDK.getResponse());
        assertNull(LoginSDK.getCurrentIdToken());
        assertNull(LoginSDK.getCurrentIdTokenClaims());
        assertNull(LoginSDK.getCurrentAuthLevel());
        assertNull(LoginSDK.getUsername());
        assertEquals(Language.EN, LoginSDK.getLanguage());
        assertNull(CookieManager.getInstance().getCookie(idp.baseUrl()));
        // Of everything the login and setLanguage wrote, only the three biometric keys remain in
        // preferences.
        assertEquals(Set.of("sdkDeviceSupportsBiometric", "sdkBiometricActive", "sdkBiometricAskAgain"),
                app.getSharedPreferences("com.dorvovex.loginsdk", 0).getAll().keySet());
    }

    @Test
    public void getAccessTokenRenewsOnlyWhenNeeded() {
        login("anna@example.com", "secret1234");
        String first = LoginSDK.getResponse().getAccessToken();
        assertEquals(List.of(first), tokens(false, 1));
        // Without forceNew, a valid token is returned as it is, and no refresh request is sent.
        assertEquals(0, idp.tokenRequests("refresh_token"));

        // After the lifetime is set to 30, a refresh happens even without forceNew. Two
        // overlapping callers share that one refresh: the count goes from 1 to 2, and both get the
        // same new token.
        idp.setTokenLifetime(30);
        String second = tokens(true, 1).get(0);
        assertNotEquals(first, second);
        assertEquals(1, idp.tokenRequests("refresh_token"));
        List<String> queued = tokens(false, 2);
        assertEquals(2, idp.tokenRequests("refresh_token"));
        assertEquals(queued.get(0), queued.get(1));
        assertNotEquals(second, queued.get(0));

        // With refresh tokens revoked but the session still alive, renewal falls back to one
        // silent authorize, and its token is valid.
        idp.revokeAllRefreshTokens();
        String silent = tokens(false, 1).get(0);
        assertEquals(1, idp.count("authorize.silent"));
        assertTrue(idp.isAccessTokenValid(silent));
    }

    /**
     * Makes all calls before idling, so they overlap. An error callback fails the test. The method
     * waits until every caller has a token and returns them in callback order.
     */
    private List<String> tokens(boolean forceNew, int callers) {
        List<String> got = new ArrayList<>();
        for (int i = 0; i < callers; i++)
            LoginSDK.getAccessToken(forceNew, app, t -> { got.add(t); return Unit.INSTANCE; }, e -> { throw new AssertionError(e); });
        Browser.idleUntil(() -> got.size() == callers);
        return got;
    }

    @Test
    public void getAccessTokenScreenAnswersWithoutPageElseShowsLogin() {
        login("anna@example.com", "secret1234");
        LoginSDK.getAccessToken(false, 3, parent);
        Browser browser = Browser.open(parent);
        assertNull(browser.page);
        assertEquals(Activity.RESULT_OK, browser.result());
        // With a valid token the screen finishes without loading a page, and the only
        // authorization_code grant is the one from the first login.
        assertEquals(1, idp.tokenRequests("authorization_code"));

        // With no refresh token and no session left, forceNew must show the login page, which is
        // then filled by typing.
        idp.revokeAllRefreshTokens();
        idp.endAllSessions();
        LoginSDK.getAccessToken(true, 3, parent);
        browser = Browser.open(parent);
        assertNotNull(browser.page);
        assertEquals(Activity.RESULT_OK, browser.submit("anna@example.com", "secret1234").result());
        assertTrue(idp.isAccessTokenValid(LoginSDK.getResponse().getAccessToken()));
    }

    @Test
    public void loginScreenShownInStoredLanguage() {
        assertArrayEquals(Language.values(), LoginSDK.getSdkSupportedLanguages());
        LoginSDK.setLanguage(Language.FR, app);
        assertEquals(Language.FR, LoginSDK.getLanguage());
        LoginSDK.doLogin(new LoginSdkRequest(), 1, parent);
        Browser browser = Browser.open(parent);
        // The stored language goes to the provider as authorize parameter L, and the page comes
        // back in French.
        assertEquals("fr", idp.lastAuthorizeParams().get("L"));
        assertTrue(browser.page.contains("Se connecter"));
        assertEquals("fr", browser.screen().getResources().getConfiguration().getLocales().get(0).getLanguage());
        // Only the login screen's resources switch to French; the system locale stays en.
        assertEquals("en", Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage());
        // The back press finishes the screen so result() can hand it to the parent and tear it
        // down.
        browser.screen().onBackPressed();
        browser.result();
    }

    @Test
    public void popupClosesItself() {
        LoginSDK.doLogin(new LoginSdkRequest(), 1, parent);
        Browser browser = Browser.open(parent);
        WebView.WebViewTransport transport = browser.webView().new WebViewTransport();
        // Asking the screen's WebChromeClient for a new window fills the transport with a WebView
        // that is attached to a parent. Its own onCloseWindow detaches it again.
        shadowOf(browser.webView()).getWebChromeClient().onCreateWindow(browser.webView(), false, true,
                Message.obtain(new Handler(Looper.getMainLooper()), 0, transport));
        WebView popup = transport.getWebView();
        assertNotNull(popup.getParent());
        shadowOf(popup).getWebChromeClient().onCloseWindow(popup);
        assertNull(popup.getParent());
        browser.screen().onBackPressed();
        browser.result();
    }

    /**
     * Drops every hit whose URI does not end in /token and returns the last remaining one.
     * /v2/token also ends in /token.
     */
    private String lastTokenPath() {
        List<IdentityProvider.Hit> hits = idp.requests();
        hits.removeIf(hit -> !hit.uri().endsWith("/token"));
        return hits.get(hits.size() - 1).uri();
    }

    @Test
    public void tokenGrantsGoToTheEndpointOfTheirRequest() {
        LoginSdkRequest own = new LoginSdkRequest();
        // The login's own request names /v2/token. The renewal from tokens() afterwards goes to
        // the defaults' /token, so each grant follows the request it belongs to.
        own.setTokenUri(idp.baseUrl() + "/v2/token");
        LoginSDK.doLogin(own, 1, parent);
        assertEquals(Activity.RESULT_OK, Browser.login(parent, "anna@example.com", "secret1234"));
        assertEquals("/v2/token", lastTokenPath());
        tokens(true, 1);
        assertEquals("/token", lastTokenPath());
    }

    @Test
    public void failedSaveAnswersWaitingCallers() {
        login("anna@example.com", "secret1234");
        // Every attempt to get preferences through this context throws.
        Context full = new ContextWrapper(app) {
            @Override
            public SharedPreferences getSharedPreferences(String name, int mode) {
                throw new IllegalStateException("disk full");
            }
        };
        List<Exception> errors = new ArrayList<>();
        LoginSDK.getAccessToken(false, full, t -> { throw new AssertionError(t); }, e -> { errors.add(e); return Unit.INSTANCE; });
        Browser.idleUntil(() -> !errors.isEmpty());
        // The failure reaches the waiting caller as an SdkException. A later call with the real
        // context still gets its one token.
        assertTrue(errors.get(0) instanceof SdkException);
        assertEquals(1, tokens(false, 1).size());
    }

    @Test
    public void biometricsNeedSensorAndNoPhoneUsername() {
        ShadowBiometricManager sensor = Shadow.extract(app.getSystemService(android.hardware.biometrics.BiometricManager.class));
        sensor.setCanAuthenticate(true);
        // The flag follows the sensor each time updateBiometricSupported runs: true, then false.
        LoginSDK.updateBiometricSupported(app);
        assertEquals(Boolean.TRUE, LoginSDK.getSystemSupportsBiometrics());
        sensor.setCanAuthenticate(false);
        LoginSDK.updateBiometricSupported(app);
        assertEquals(Boolean.FALSE, LoginSDK.getSystemSupportsBiometrics());

        // Login support is null before any login, and false after signing in with a phone number
        // as the username.
        assertNull(LoginSDK.getLoginSupportsBiometrics());
        assertEquals(Activity.RESULT_OK, login("+41 79 123 45 67", "pass5678"));
        assertEquals(Boolean.FALSE, LoginSDK.getLoginSupportsBiometrics());
    }

    @Test
    public void authenticatorServiceHandsOutItsAuthenticator() {
        // Binding with the account-authenticator action returns a binder that offers the
        // IAccountAuthenticator interface locally.
        Intent bind = new Intent("android.accounts.AccountAuthenticator");
        assertNotNull(Robolectric.buildService(AuthenticatorService.class, bind).create().get().onBind(bind)
                .queryLocalInterface("android.accounts.IAccountAuthenticator"));
    }
}
