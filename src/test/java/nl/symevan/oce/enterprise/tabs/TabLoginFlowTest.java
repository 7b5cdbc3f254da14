/*
 * Runs the web layer's login, logout, step-up and PDF requests from the first home tab through the
 * app's screens and the login library. Each test starts an IdentityProvider on port 8089 with one
 * user, sets the language to en and opens home. web calls the tab's PluginManager as the page
 * would and idles the main looper. asked pops the screen home started for result and checks its
 * class. The test runs that screen, and back returns its result code and intent to home, after
 * which dialog buttons decide what the tab does next.
 */
package nl.symevan.oce.enterprise.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorvovex.loginsdk.Browser;
import com.dorvovex.loginsdk.LoginSDK;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import nl.symevan.oce.enterprise.Flows;
import nl.symevan.oce.enterprise.R;
import nl.symevan.oce.enterprise.Screens;
import nl.symevan.oce.enterprise.ServiceProvider;
import nl.symevan.oce.enterprise.file.LoadPDFActivity;
import nl.symevan.oce.enterprise.login.LoginActivity;
import nl.symevan.oce.enterprise.logout.LogoutActivity;
import nl.symevan.oce.enterprise.stepup.StepUpActivity;
import stubservers.ContentServer;
import stubservers.IdentityProvider;

/**
 * A home tab's login, logout, step-up and authenticated PDF, asked for by the web layer through
 * the tab's PluginManager and run through the app's screens and the login library against the
 * identity-provider stand-in on 127.0.0.1:8089.
 */
@RunWith(RobolectricTestRunner.class)
public class TabLoginFlowTest {

    /**
     * Plugin name used by most calls, and the credentials registered in showHome.
     */
    private static final String NAV = "OCENavigationPlugin", USER = "anna@example.com", PW = "secret1234";
    private final Application app = RuntimeEnvironment.getApplication();
    private IdentityProvider idp;
    private Activity home;
    private MyDorvovexFragment tab;

    @Before
    public void showHome() throws Exception {
        idp = new IdentityProvider();
        idp.start(8089);
        idp.addUser(USER, PW, "sub-anna", 7654321L, "RES", "Anna", "Muster", "en");
        Browser.sdkReady();
        // Dialog titles checked below are English, so the language setting is fixed before home
        // opens.
        ServiceProvider.getSettings().setString("language", "en", app);
        home = Flows.home();
        tab = Flows.fragment(home, MyDorvovexFragment.class);
    }

    @After
    public void stopIdp() {
        idp.stop();
    }

    private void web(String service, String action, String args) {
        // The callback id is a fixed string; the answer sent back to the page is not checked, only
        // the screens and dialogs that follow.
        tab.getAppView().getPluginManager().exec(service, action, "cb", args);
        // Work the plugin posts to the main thread finishes before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    private IntentForResult asked(Class<?> screen) {
        IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
        // Comparing class names fails the test at once if home opened a different screen.
        assertEquals(screen.getName(), asked.intent.getComponent().getClassName());
        return asked;
    }

    /** Hands the finished screen's result to home, as Android does. */
    private void back(IntentForResult asked, Activity screen) {
        shadowOf(home).receiveResult(asked.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    private void signIn() {
        // Signs in directly through LoginActivity, outside home, so the tab starts with a session.
        assertEquals(Activity.RESULT_OK, Browser.login(Screens.start(new Intent(app, LoginActivity.class)), USER, PW));
    }

    private static void click(String title, int button) {
        // The title is checked first, so a click never lands on an unexpected dialog.
        assertEquals(title, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_error_title)).getText());
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void loginFromTabResetsHome() {
        web(NAV, "startLogin", "[]");
        IntentForResult asked = asked(LoginActivity.class);
        Activity login = Screens.start(asked.intent);
        assertEquals(Activity.RESULT_OK, Browser.login(login, USER, PW));
        back(asked, login);
        // The tokens held by the library and the client must be the ones the server issued.
        assertTrue(idp.checkTokens(LoginSDK.getResponse().getAccessToken(), ServiceProvider.getLoginClient().getIdToken()));
        // After a successful login home finishes and restarts itself with its own intent.
        assertTrue(home.isFinishing());
        assertEquals(home.getIntent(), shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void loginFailuresShowDialogsWhoseButtonsTheTabFollows() throws Exception {
        web(NAV, "startLogin", "[]");
        IntentForResult asked = asked(LoginActivity.class);
        Activity login = Screens.start(asked.intent);
        Browser browser = Browser.open(login);
        // Stopping the server before the redirect makes the code exchange fail on the network.
        idp.stop();
        browser.go(LoginSDK.getCurrentRequest().getRedirectUri() + "?code=any").result();
        back(asked, login);
        // Drops the intents queued so far, so the null check below sees only what the next
        // startLogin starts.
        shadowOf(home).clearNextStartedActivities();
        web(NAV, "startLogin", "[]");
        // After the network failure the tab shows a dialog instead of opening login; its positive
        // button retries, which the next asked call picks up.
        assertNull(shadowOf(home).getNextStartedActivityForResult());
        click("No internet connection", R.id.positive_button);

        // the retried login gets an unreadable token answer: a fatal code
        HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 8089), 0);
        // Every path answers 200 with the seven bytes of "no json", so the token response cannot
        // be parsed.
        broken.createContext("/", ex -> {
            ex.sendResponseHeaders(200, 7);
            ex.getResponseBody().write("no json".getBytes());
            ex.close();
        });
        broken.start();
        try {
            asked = asked(LoginActivity.class);
            login = Screens.start(asked.intent);
            Browser.open(login).go(LoginSDK.getCurrentRequest().getRedirectUri() + "?code=c").result();
            back(asked, login);
        } finally {
            // stop(0) closes the server at once, so port 8089 is free again even if an assertion
            // above fails.
            broken.stop(0);
        }
        // After the negative button closes the dialog, a later startLogin must still open
        // LoginActivity.
        click("Something went wrong", R.id.negative_button);
        web(NAV, "startLogin", "[]");
        asked(LoginActivity.class);
    }

    @Test
    public void logoutFromTabEndsSessionThenHome() {
        signIn();
        // Logout finishes home and starts LogoutActivity with a plain start, not for result.
        web(NAV, "startLogout", "[]");
        assertTrue(home.isFinishing());
        Activity logout = Screens.start(shadowOf(home).getNextStartedActivity());
        assertTrue(logout instanceof LogoutActivity);
        // The browser step ends the server session; the client then holds no ID token and the
        // logout screen moves on to HomeActivity.
        Browser.open(logout).result();
        assertEquals(0, idp.sessionCount());
        assertNull(ServiceProvider.getLoginClient().getIdToken());
        assertTrue(Screens.follow(logout) instanceof HomeActivity);
    }

    @Test
    public void stepUpFromTabRaisesLevelThenRefreshesTab() {
        signIn();
        // Arguments are a JSON array; its one string asks for level 40.
        web("OCEAuthPlugin", "startStepUp", "[\"40\"]");
        IntentForResult asked = asked(StepUpActivity.class);
        Activity stepUp = Screens.start(asked.intent);
        assertEquals(Activity.RESULT_OK, Browser.login(stepUp, USER, PW));
        back(asked, stepUp);
        assertEquals("40", idp.lastAuthorizeParams().get("RAL"));
        assertEquals(Long.valueOf(40), LoginSDK.getCurrentAuthLevel());
        // On return the tab reloads its page by dispatching a refresh event into the WebView.
        assertEquals("javascript:var event = new CustomEvent('refresh');document.dispatchEvent(event);",
                shadowOf((WebView) tab.getAppView().getView()).getLastLoadedUrl());
    }

    @Test
    public void pdfWithAuthRenewsTokenAndGoesToViewer() throws Exception {
        // Set before sign-in; with this lifetime, opening the PDF must cause exactly one
        // refresh_token grant.
        idp.setTokenLifetime(30);
        signIn();
        ContentServer content = new ContentServer(idp);
        content.start(0);
        Flows.installPdfViewer();
        Flows.forgetFileProviderRoots();
        try {
            web(NAV, "openPDF", "[\"" + content.baseUrl() + "/secure/bill.pdf\"]");
            Activity loading = Screens.start(shadowOf(home).getNextStartedActivity());
            assertTrue(loading instanceof LoadPDFActivity);
            // idleUntil keeps running until the loading screen finishes on its own.
            Browser.idleUntil(loading::isFinishing);
            assertEquals(1, idp.tokenRequests("refresh_token"));
            // The one download must succeed with 200, carry the renewed access token as Bearer and
            // send the client's ID token as well.
            ContentServer.Hit hit = content.requests().get(0);
            assertEquals(200, hit.status());
            assertEquals("Bearer " + LoginSDK.getResponse().getAccessToken(), hit.authorization());
            assertEquals(ServiceProvider.getLoginClient().getIdToken(), hit.idToken());
            Intent view = shadowOf(app).getNextStartedActivity();
            assertEquals("application/pdf", view.getType());
            // The file is handed to a viewer as application/pdf through the app's provider URI.
            assertEquals("content://nl.symevan.oce.enterprise.provider/files/temp_file_viewer.pdf", view.getDataString());

            // a renewal the server refuses closes the screen without asking for the file
            idp.revokeAllRefreshTokens();
            idp.endAllSessions();
            web(NAV, "openPDF", "[\"" + content.baseUrl() + "/secure/bill.pdf\"]");
            Activity refused = Screens.start(shadowOf(home).getNextStartedActivity());
            Browser.idleUntil(refused::isFinishing);
            // The count stays at the single request from the first open.
            assertEquals(1, content.requests().size());
        } finally {
            content.stop();
        }
    }
}
