/*
 * Checks the auth plugin's answers on the home tab. With no id token stored it answers status 1
 * with a null access token, and it starts step-up. Each renewal test writes the login library's
 * shared preferences directly and rebuilds the login client so it loads them. It then waits until
 * the library reports that id token and calls getAuthTokens. Status is 2 when nothing answers on
 * port 8089 and 1 when the refresh is refused or its answer is unreadable. The follow-up checks
 * read lastHome, so renewStoredSession must have run before them.
 */
package oce.auth.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.dorvovex.loginsdk.LoginSDK;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import nl.symevan.oce.enterprise.ServiceProvider;
import nl.symevan.oce.enterprise.Flows;
import nl.symevan.oce.enterprise.WebLayer;
import nl.symevan.oce.enterprise.errors.ErrorsDialogFragment;
import nl.symevan.oce.enterprise.logout.LogoutActivity;
import nl.symevan.oce.enterprise.stepup.StepUpActivity;
import nl.symevan.oce.enterprise.tabs.MyDorvovexFragment;
import stubservers.IdentityProvider;

/**
 * OCEAuthPlugin through a home tab's Cordova bridge. The renewal tests store a session whose access
 * token has expired and reach 127.0.0.1:8089.
 */
@RunWith(RobolectricTestRunner.class)
public class OCEAuthPluginTest {

    private static final String AUTH = "OCEAuthPlugin";

    @Test
    public void noIdTokenAnswersStatusOneAndStepUpReachesTheTab() throws Exception {
        Activity home = Flows.home();
        // Waiting for a null id token ensures no stored session is current before tokens are asked
        // for.
        awaitStoredIdToken(null);
        WebLayer web = WebLayer.of(home, MyDorvovexFragment.class);
        JSONObject tokens = new JSONObject(web.exec(AUTH, "getAuthTokens", "[]").value);
        assertEquals(1, tokens.getInt("status"));
        assertTrue(tokens.getJSONObject("token").isNull("accessToken"));

        // The level arrives as the string "40" and is passed on as an int extra; success is
        // answered at once, before the step-up screen returns.
        assertEquals("success", web.exec(AUTH, "startStepUp", "[\"40\"]").value);
        ShadowActivity.IntentForResult stepUp = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(StepUpActivity.class.getName(), stepUp.intent.getComponent().getClassName());
        assertEquals(40, stepUp.intent.getIntExtra(StepUpActivity.RAL_KEY, 0));
        assertEquals(203, stepUp.requestCode);

        // Without a level argument nothing is started and the call fails with this fixed text.
        WebLayer.Result noLevel = web.exec(AUTH, "startStepUp", "[]");
        assertFalse(noLevel.ok);
        assertEquals("Start stepUp is not supported", noLevel.value);
    }

    @Test
    public void networkFailureAnswersStatusTwo() throws Exception {
        // No server is started in this test, so the renewal cannot connect; status 2 sets this
        // apart from the status 1 of a refused or unreadable answer.
        assertEquals(2, renewStoredSession("id-offline").getInt("status"));
    }

    @Test
    public void refusedRefreshPostsRefreshTokenExpired() throws Exception {
        // No user is added, so the provider is expected to refuse the stored refresh token
        // r-id-expired, yet it must see exactly one refresh_token request.
        IdentityProvider idp = new IdentityProvider();
        idp.start(8089);
        try {
            assertEquals(1, renewStoredSession("id-expired").getInt("status"));
            assertEquals(1, idp.tokenRequests("refresh_token"));
        } finally {
            idp.stop();
        }
        // the tab handled refreshTokenExpired with a logout
        Activity home = lastHome;
        assertEquals(LogoutActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unreadableTokenAnswerPostsTokenFatalError() throws Exception {
        // A bare HTTP server takes port 8089. The authorize path redirects with a code; every
        // other path, the token path included, answers 200 with a body that is not JSON.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8089), 0);
        server.createContext("/", ex -> {
            if (ex.getRequestURI().getPath().endsWith("authorize")) {
                // The redirect targets the login library's configured redirect URI with code c,
                // which completes an authorize request.
                ex.getResponseHeaders().add("Location", LoginSDK.getDefaults().getRedirectUri() + "?code=c");
                // A length of -1 sends the headers with no body, as a redirect needs.
                ex.sendResponseHeaders(302, -1);
            } else {
                byte[] body = "no json".getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
            }
            // Closing the exchange on both branches ends each response so the client does not wait
            // for more.
            ex.close();
        });
        server.start();
        try {
            assertEquals(1, renewStoredSession("id-fatal").getInt("status"));
        } finally {
            // stop(0) closes at once without waiting for open exchanges, freeing the port for
            // other tests.
            server.stop(0);
        }
        // the tab handled tokenFatalError with the fatal logout dialog
        assertTrue(((FragmentActivity) lastHome).getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof ErrorsDialogFragment));
    }

    /**
     * Home screen from the latest renewStoredSession call; null until the first one.
     */
    private Activity lastHome;

    /** Stores a session whose access token expired as the login library keeps it, then asks for tokens. */
    private JSONObject renewStoredSession(String idToken) throws Exception {
        lastHome = Flows.home();
        // the dialogs read the language the web layer stores
        ServiceProvider.getSettings().setString("language", "en", lastHome);
        // The id token is stored alongside a response whose refreshToken is "r-" plus the id token
        // and whose expiresOn of 0 is long past, so a token request must renew first. commit
        // writes synchronously, before the client below reads the values.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.dorvovex.loginsdk", Context.MODE_PRIVATE)
                .edit().putString("sdkIdToken", idToken)
                .putString("sdkResponse", "{\"refreshToken\":\"r-" + idToken + "\",\"expiresOn\":0}").commit();
        // the library loads the stored session at start, as after a restart
        new nl.symevan.oce.enterprise.login.sdk.LoginClientImpl(RuntimeEnvironment.getApplication());
        awaitStoredIdToken(idToken);
        return new JSONObject(WebLayer.of(lastHome, MyDorvovexFragment.class).exec(AUTH, "getAuthTokens", "[]").value);
    }

    /**
     * Polls every 10 ms up to 500 times (about 5 s) until the library's current id token equals
     * the wanted one, null included. A timeout does not fail here and falls through to the
     * caller's assertions. The final 50 ms pause and main-looper idle let posted work run before
     * the bridge is called.
     */
    private static void awaitStoredIdToken(String idToken) throws InterruptedException {
        for (int i = 0; i < 500 && !Objects.equals(idToken, LoginSDK.getCurrentIdToken()); i++) {
            Thread.sleep(10);
        }
        Thread.sleep(50);
        ShadowLooper.idleMainLooper();
    }
}
