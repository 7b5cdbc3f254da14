/*
 * Logs a user in against a local identity provider on port 8089, then asks the home tab's Cordova
 * bridge for auth tokens and checks the answer against that provider. A token lifetime of 30 is
 * set before the login. After the login the test expects exactly one refresh_token request and an
 * access token that differs from the login's own. It also expects the SCN and segment given to
 * addUser back in the answer, and the SHA-256 of that SCN as the newest identifier synced through
 * Adobe Identity. The provider is stopped in finally so port 8089 is freed even when an assertion
 * fails.
 */
package oce.auth.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.adobe.marketing.mobile.Identity;
import com.adobe.marketing.mobile.VisitorID;
import com.dorvovex.loginsdk.Browser;
import com.dorvovex.loginsdk.LoginSDK;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nl.symevan.oce.enterprise.Constants;
import nl.symevan.oce.enterprise.Screens;
import nl.symevan.oce.enterprise.ServiceProvider;
import nl.symevan.oce.enterprise.WebLayer;
import nl.symevan.oce.enterprise.login.LoginActivity;
import nl.symevan.oce.enterprise.tabs.MyDorvovexFragment;
import stubservers.IdentityProvider;

/** getAuthTokens through a home tab's Cordova bridge after a login against the identity stand-in (127.0.0.1:8089). */
@RunWith(RobolectricTestRunner.class)
public class AuthTokensPluginTest {

    @Test
    public void getAuthTokensAnswersRenewedTokensScnSegmentAndSyncsMarketingId() throws Exception {
        IdentityProvider idp = new IdentityProvider();
        idp.start(8089);
        try {
            // The SCN 8765432 and segment SME registered here are what the answer must echo, and
            // the SCN's hash must become the synced identifier.
            idp.addUser("ben@example.com", "secret5678", "sub-ben", 8765432L, "SME", "Ben", "Frei", "en");
            idp.setTokenLifetime(30);
            Browser.sdkReady();
            Application app = RuntimeEnvironment.getApplication();
            // The login library's response after this login holds the token that the renewal must
            // replace.
            Browser.login(Screens.start(new Intent(app, LoginActivity.class)), "ben@example.com", "secret5678");
            String loginToken = LoginSDK.getResponse().getAccessToken();
            // The terms are marked accepted first so that launchApp reaches the home screen whose
            // tab is looked up next.
            ServiceProvider.getSettings().setBool(Constants.OCE_SETTINGS_ACCEPTED_TOS, true, app);
            WebLayer.Result answer = WebLayer.of(Screens.launchApp(), MyDorvovexFragment.class)
                    .exec("OCEAuthPlugin", "getAuthTokens", "[]");
            assertTrue(answer.toString(), answer.ok);
            JSONObject tokens = new JSONObject(answer.value);
            assertEquals(0, tokens.getInt("status"));
            String access = tokens.getJSONObject("token").getString("accessToken");
            // A token equal to the login's would mean the stored token came back unrenewed; the
            // refresh_token count below confirms one renewal.
            assertNotEquals(loginToken, access);
            assertEquals(1, idp.tokenRequests("refresh_token"));
            assertTrue(idp.checkTokens(access, tokens.getJSONObject("token").getString("idToken")));
            assertEquals(8765432L, tokens.getLong("representsOwnerScn"));
            assertEquals("SME", tokens.getString("customerSegment"));
            List<VisitorID> synced = Identity.getSyncedIdentifiers();
            // Only the newest synced identifier is compared, since the list can hold earlier ones;
            // its id is the hash of the SCN's decimal string "8765432".
            assertEquals(AuthResponse.sha256("8765432"), synced.get(synced.size() - 1).getId());
        } finally {
            idp.stop();
        }
    }
}
