/*
 * Exercises biometric login end to end through LoginSDK's public calls. Each test starts a local
 * identity provider on port 8089 with a two-step form and two users, installs a software
 * AndroidKeyStore, grants USE_BIOMETRIC, gives the package a signing certificate and makes the
 * sensor report that it can authenticate. Browser picks up each screen the parent started and
 * fetches its pages, PageScript runs a page's script, and ShadowBiometricPrompt answers the prompt
 * with success or an error code. The helpers build on each other: activate stores an account,
 * biometricLogin and throughPrompt log in with it, and click presses buttons of the dialogs shown
 * after a typed login.
 */
package com.dorvovex.loginsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import com.dorvovex.loginsdk.data.LoginSdkRequest;

import androidx.biometric.BiometricPrompt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowSigningInfo;

import java.security.KeyStore;
import java.util.Base64;
import java.util.Collections;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubservers.AndroidKeyStoreStandIn;
import stubservers.IdentityProvider;

/**
 * Biometric login through LoginSDK's public calls: the identity-provider stand-in (two-step form),
 * the software key store stand-in, Robolectric's fingerprint sensor (ShadowBiometricManager,
 * ShadowBiometricPrompt) and the browser played by {@link Browser} with {@link PageScript}.
 */
@RunWith(RobolectricTestRunner.class)
public class BiometricLoginTest {
    /**
     * Credentials of the first user. The stored account string may contain the username but must
     * not contain this password as plain text.
     */
    private static final String ANNA = "anna@example.com", PW = "secret1234";
    /** The app's signing certificate (DER), as an installed package has one. */
    private static final String APP_CERT = "MIIBSzCB8qADAgECAgkAppj6D4s6grkwCgYIKoZIzj0EAwIwGTEXMBUGA1UEAxMOT0NFIEVudGVycHJpc2UwIBcNMjYxMjE3MjIwMTIxWhgPMjA1NDA1MDQyMjAxMjFaMBkxFzAVBgNVBAMTDk9DRSBFbnRlcnByaXNlMFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEtxAeMw+40TROVzldQFVkM9RTnZ3551iON+5afMjn+U8rFFjUerIoCKlMP1RMmFUyMe0Js7lU16tSLb7yHjW5cKMhMB8wHQYDVR0OBBYEFMut+/0OLHiBiFEZdJsFkVn5FVkSMAoGCCqGSM49BAMCA0gAMEUCIDW0fHz90rUPBI7TGAXaK17JwOC3EpASgERxghJhx7RlAiEA1OjJuEz5pc96fX6wsyW0e2r2Orqp6mvSc5Nj1AI2/lM=";

    /**
     * Created and started in setUp and stopped in tearDown, so users, sessions and counters such
     * as login.ok start from zero in each test.
     */
    private IdentityProvider idp;
    private Application app;
    /**
     * Started activity that calls LoginSDK. Browser.open takes the next screen it started for
     * result, and Browser.result hands that screen's result back to it.
     */
    private Activity parent;

    /**
     * Order matters here: the key store comes first, then the provider, then sdkReady, which waits
     * for LoginSDK's initialization. Permission, signing info and sensor are set before any test
     * body runs.
     */
    @Before
    public void setUp() throws Exception {
        // Installed before anything creates a key, so keys made during activation go into the
        // store that undecryptableAccountIsDropped later empties.
        AndroidKeyStoreStandIn.install();
        idp = new IdentityProvider();
        idp.start(8089);
        // With the two-step form, the password field appears only after the username is posted,
        // which is why type() can submit twice.
        idp.setTwoStepForm(true);
        idp.addUser(ANNA, PW, "sub-anna", 7654321L, "RES", "Anna", "Muster", "de");
        idp.addUser("carla", "pass9999", "sub-carla", 2222L, "RES", "Carla", "Bianchi", "it");
        Browser.sdkReady();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.USE_BIOMETRIC);
        // Gives the installed package one signature, decoded from APP_CERT, so it reports a
        // signing certificate as a real install does.
        SigningInfo signing = new SigningInfo();
        ((ShadowSigningInfo) Shadow.extract(signing)).setSignatures(new Signature[]{new Signature(Base64.getDecoder().decode(APP_CERT))});
        // Written into the package manager's mutable package info, so package queries for this app
        // return the signing info built above.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signingInfo = signing;
        ShadowBiometricManager sensor = Shadow.extract(app.getSystemService(android.hardware.biometrics.BiometricManager.class));
        // Makes the shadow report that biometrics are available. promptErrorsEndEachCase later
        // checks that a hardware error turns the library's support flag to false anyway.
        sensor.setCanAuthenticate(true);
        parent = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Frees port 8089 for the next test's provider.
        idp.stop();
    }

    /** The user types the credentials into the form (both steps). */
    private static Browser type(Browser b, String user, String pw) {
        // The first submit posts the username. If the answer page still has a password field, this
        // is the second step, and the same credentials are posted again. A null page means the
        // library took the navigation, so only one submit happens.
        b.submit(user, pw);
        if (b.page != null && b.page.contains("id=\"password\"")) b.submit(user, pw);
        return b;
    }

    /** Waits for the library's biometric prompt to be shown by the system. */
    private static void prompt() {
        // Polls the main looper for up to 10 s, because the prompt appears only after the
        // library's work has run. getCurrentPrompt stays null until then.
        Browser.idleUntil(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
    }

    /**
     * Mode 0 is MODE_PRIVATE. Tests read keys such as sdkAccount from this file.
     */
    private SharedPreferences prefs() { return app.getSharedPreferences("com.dorvovex.loginsdk", 0); }

    /**
     * Turns biometric login on with request code 5, types the credentials, then confirms the
     * prompt so the account is stored. Returns the screen's result code.
     */
    private int activate(String user, String pw) {
        LoginSDK.setBiometricLoginActive(true, new LoginSdkRequest(), 5, parent);
        Browser b = type(Browser.open(parent), user, pw);
        prompt();
        // Only after this success is the account written. The cancel case in
        // promptErrorsEndEachCase leaves nothing stored.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        return b.result();
    }

    @Test
    public void activateStoresAccountEncrypted() {
        assertEquals(Activity.RESULT_OK, activate(ANNA, PW));
        assertEquals(Boolean.TRUE, LoginSDK.getBiometricLoginActive());
        assertEquals(ANNA, LoginSDK.getStoredUsername());
        String account = prefs().getString("sdkAccount", null);
        // The account is passed as the assertion message, so a failure prints what was stored. The
        // check requires the username and no plain password.
        assertTrue(account, account.contains(ANNA) && !account.contains(PW));
    }

    /** Starts a login with the stored account: its page asks for the prompt, which is shown. */
    private Browser biometricLogin() {
        // Request code 1. The page script must run before prompt() waits, because with a stored
        // account the page's script is what asks for the prompt.
        LoginSDK.doLogin(new LoginSdkRequest(), 1, parent);
        Browser b = Browser.open(parent);
        PageScript.run(b);
        prompt();
        return b;
    }

    /** Clicks a button of the library's dialog shown last. */
    private static void click(int button) {
        Browser.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void nextLoginFillsPasswordFromStoredAccount() {
        activate(ANNA, PW);
        Browser b = biometricLogin();
        // The prompt's subtitle names the stored user, showing which account will fill the form.
        assertTrue(ShadowBiometricPrompt.getCurrentPrompt().getSubtitle().toString().contains(ANNA));
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        // The second script run fills in the decrypted account and submits it.
        PageScript.run(b);
        assertEquals(Activity.RESULT_OK, b.result());
        // Two successful logins: one from activation, one from the prompt.
        assertEquals(2, idp.count("login.ok"));
        assertTrue(idp.isAccessTokenValid(LoginSDK.getResponse().getAccessToken()));
        assertEquals(Boolean.TRUE, LoginSDK.getBiometricLoginActive());
    }

    /** The stored account's prompt fills the page shown last; returns the result code. */
    private int throughPrompt(Browser b) {
        // The caller must already have started and opened the screen. The script runs once to get
        // the prompt and once more to submit the filled form.
        PageScript.run(b);
        prompt();
        assertTrue(ShadowBiometricPrompt.getCurrentPrompt().getSubtitle().toString().contains(ANNA));
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        PageScript.run(b);
        return b.result();
    }

    /** Activation, then a login with the stored account through the prompt (level 31). */
    private void signedInWithStoredAccount() {
        activate(ANNA, PW);
        LoginSDK.doLogin(new LoginSdkRequest(), 1, parent);
        assertEquals(Activity.RESULT_OK, throughPrompt(Browser.open(parent)));
        // A login with the stored account reaches level 31. The step-up test checks that it then
        // rises to 40.
        assertEquals(Long.valueOf(31), LoginSDK.getCurrentAuthLevel());
    }

    @Test
    public void stepUpWithStoredAccountRaisesLevelThroughPrompt() {
        signedInWithStoredAccount();
        LoginSdkRequest request = new LoginSdkRequest();
        // A minimum of 40 lies above the current 31, so stepUpLogin (request code 4) shows the
        // login page again, and the stored account fills it through the prompt.
        request.setMinAuthLevel(40);
        LoginSDK.stepUpLogin(request, 4, parent);
        assertEquals(Activity.RESULT_OK, throughPrompt(Browser.open(parent)));
        assertEquals(Long.valueOf(40), LoginSDK.getCurrentAuthLevel());
        assertTrue(idp.isAccessTokenValid(LoginSDK.getResponse().getAccessToken()));
        // The stored account survives the step-up unchanged.
        assertEquals(ANNA, LoginSDK.getStoredUsername());
    }

    @Test
    public void tokenRenewalThroughLoginPageUsesPrompt() {
        signedInWithStoredAccount();
        String before = LoginSDK.getResponse().getAccessToken();
        // Revoking refresh tokens and ending sessions leaves no silent way to renew.
        // getAccessToken with forceNew therefore shows the login page.
        idp.revokeAllRefreshTokens();
        idp.endAllSessions();
        LoginSDK.getAccessToken(true, 3, parent);
        assertEquals(Activity.RESULT_OK, throughPrompt(Browser.open(parent)));
        // Three login.ok: activation, signedInWithStoredAccount and this renewal.
        assertEquals(3, idp.count("login.ok"));
        assertNotEquals(before, LoginSDK.getResponse().getAccessToken());
        assertTrue(idp.isAccessTokenValid(LoginSDK.getResponse().getAccessToken()));
        assertEquals(ANNA, LoginSDK.getStoredUsername());
    }

    @Test
    public void deactivateRemovesStoredAccounts() {
        activate(ANNA, PW);
        LoginSDK.setBiometricLoginActive(false, new LoginSdkRequest(), 6, parent);
        Browser b = Browser.open(parent);
        // Deactivation finishes without loading any page, so page stays null.
        assertNull(b.page);
        assertEquals(Activity.RESULT_OK, b.result());
        assertEquals(Boolean.FALSE, LoginSDK.getBiometricLoginActive());
        assertNull(LoginSDK.getStoredUsername());
        assertFalse(prefs().contains("sdkAccount"));
    }

    @Test
    public void storeOverwriteAndUpdateDialogs() {
        // no stored account: the store dialog, then the prompt stores it
        LoginSDK.doLogin(new LoginSdkRequest(), 1, parent);
        // Without a stored account, a typed login shows the store dialog. Its positive button
        // leads to the prompt that stores the account.
        Browser b = type(Browser.open(parent), ANNA, PW);
        click(R.id.sdk_store_login_information_dialog_positive_button);
        prompt();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        assertEquals(Activity.RESULT_OK, b.result());
        assertEquals(ANNA, LoginSDK.getStoredUsername());
        assertEquals(Boolean.TRUE, LoginSDK.getBiometricLoginActive());

        // another user signs in by hand after the prompt is cancelled: overwrite
        b = biometricLogin();
        // A cancelled prompt on the login page leaves the form for typing. A different user
        // signing in then gets the overwrite dialog instead of the store dialog.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.ERROR_USER_CANCELED, "cancelled");
        PageScript.run(b);
        type(b, "carla", "pass9999");
        click(R.id.sdk_overwrite_login_information_dialog_positive_button);
        prompt();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        assertEquals(Activity.RESULT_OK, b.result());
        assertEquals("carla", LoginSDK.getStoredUsername());

        // the password changed at the provider: the stored one fails, the new one typed: update
        idp.removeUser("carla");
        idp.addUser("carla", "new-pass", "sub-carla", 2222L, "RES", "Carla", "Bianchi", "it");
        // Kept so the update can be shown to write a different encrypted value.
        String before = prefs().getString("sdkAccount", null);
        b = biometricLogin();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        PageScript.run(b);
        assertTrue(b.page.contains("id=\"errors\""));
        b.submit("carla", "new-pass");
        click(R.id.sdk_update_login_information_dialog_positive_button);
        prompt();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        assertEquals(Activity.RESULT_OK, b.result());
        assertNotEquals(before, prefs().getString("sdkAccount", null));
        // A further prompt login with the updated account now succeeds.
        b = biometricLogin();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        PageScript.run(b);
        assertEquals(Activity.RESULT_OK, b.result());
    }

    @Test
    public void promptErrorsEndEachCase() {
        // activation: cancelled by the user ends dismissed; a system error also shows the toast
        LoginSDK.setBiometricLoginActive(true, new LoginSdkRequest(), 5, parent);
        Browser b = type(Browser.open(parent), ANNA, PW);
        prompt();
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.ERROR_USER_CANCELED, "cancelled");
        assertEquals(Activity.RESULT_CANCELED, b.result());
        assertNull(ShadowToast.getLatestToast());
        // Cancelling during activation leaves it off, and no account is written.
        assertEquals(Boolean.FALSE, LoginSDK.getBiometricLoginActive());
        assertFalse(prefs().contains("sdkAccount"));
        LoginSDK.setBiometricLoginActive(true, new LoginSdkRequest(), 5, parent);
        b = type(Browser.open(parent), ANNA, PW);
        prompt();
        // A hardware error is treated as a system error. Besides the toast, it turns the library's
        // system-support flag to false.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.ERROR_HW_UNAVAILABLE, "no sensor");
        assertEquals(Activity.RESULT_CANCELED, b.result());
        assertEquals(app.getString(R.string.sdk_biometric_prompt_canceled_by_system), ShadowToast.getTextOfLatestToast());
        assertEquals(Boolean.FALSE, LoginSDK.getSystemSupportsBiometrics());

        // login page prompt: lockout falls back to typing, the account stays
        activate(ANNA, PW);
        b = biometricLogin();
        // Lockout on the login page's prompt falls back to typing. The typed login succeeds
        // without touching the stored account.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.ERROR_LOCKOUT, "locked");
        PageScript.run(b);
        assertEquals(Activity.RESULT_OK, type(b, ANNA, PW).result());
        assertEquals(ANNA, LoginSDK.getStoredUsername());
        assertEquals(Boolean.TRUE, LoginSDK.getBiometricLoginActive());

        // store dialog's prompt: any error drops the account, the login still succeeds
        ShadowToast.reset();
        LoginSDK.setBiometricLoginActive(false, new LoginSdkRequest(), 6, parent);
        // The deactivation screen is consumed here, so the next Browser.open finds the doLogin
        // screen and not this one.
        Browser.open(parent).result();
        LoginSDK.doLogin(new LoginSdkRequest(), 1, parent);
        b = type(Browser.open(parent), ANNA, PW);
        click(R.id.sdk_store_login_information_dialog_positive_button);
        prompt();
        // An error from the store dialog's prompt still finishes the login with RESULT_OK, but no
        // account is kept and biometric login ends up off.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.ERROR_NO_BIOMETRICS, "none enrolled");
        assertEquals(Activity.RESULT_OK, b.result());
        assertEquals(app.getString(R.string.sdk_biometric_prompt_canceled_by_system), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().contains("sdkAccount"));
        assertEquals(Boolean.FALSE, LoginSDK.getBiometricLoginActive());
    }

    @Test
    public void undecryptableAccountIsDropped() throws Exception {
        activate(ANNA, PW);
        // the key store lost its keys (as after a reset): the stored password can't be decrypted
        KeyStore keys = KeyStore.getInstance("AndroidKeyStore");
        keys.load(null);
        for (String alias : Collections.list(keys.aliases())) keys.deleteEntry(alias);
        LoginSDK.doLogin(new LoginSdkRequest(), 1, parent);
        Browser b = Browser.open(parent);
        PageScript.run(b);
        // No prompt is shown. The account that cannot be decrypted is removed instead, and the
        // form waits for typing.
        assertNull(ShadowBiometricPrompt.getCurrentPrompt());
        assertNull(LoginSDK.getStoredUsername());
        assertFalse(prefs().contains("sdkAccount"));
        // The back press finishes the screen, so result() returns RESULT_CANCELED.
        b.screen().onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, b.result());
    }
}
