package oce.auth.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.adobe.marketing.mobile.Identity;
import com.adobe.marketing.mobile.VisitorID;
import com.dorvovex.loginsdk.Browser;
import com.dorvovex.loginsdk.LoginSDK;

import java.util.List;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nl.symevan.oce.enterprise.CordovaFragment;
import nl.symevan.oce.enterprise.Constants;
import nl.symevan.oce.enterprise.Screens;
import nl.symevan.oce.enterprise.ServiceProvider;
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
            idp.addUser("ben@example.com", "secret5678", "sub-ben", 8765432L, "SME", "Ben", "Frei", "en");
            idp.setTokenLifetime(30);
            Browser.sdkReady();
            Application app = RuntimeEnvironment.getApplication();
            Browser.login(Screens.start(new Intent(app, LoginActivity.class)), "ben@example.com", "secret5678");
            String loginToken = LoginSDK.getResponse().getAccessToken();
            ServiceProvider.getSettings().setBool(Constants.OCE_SETTINGS_ACCEPTED_TOS, true, app);
            Activity home = Screens.launchApp();
            CordovaFragment tab = (CordovaFragment) ((FragmentActivity) home).getSupportFragmentManager().getFragments()
                    .stream().filter(f -> f instanceof MyDorvovexFragment).findFirst().get();

            String answer = exec(tab.getAppView(), "OCEAuthPlugin", "getAuthTokens", "[]");
            assertTrue(answer, answer.startsWith("S01 s"));
            JSONObject tokens = new JSONObject(answer.substring(5));
            assertEquals(0, tokens.getInt("status"));
            String access = tokens.getJSONObject("token").getString("accessToken");
            assertNotEquals(loginToken, access);
            assertEquals(1, idp.tokenRequests("refresh_token"));
            assertTrue(idp.checkTokens(access, tokens.getJSONObject("token").getString("idToken")));
            assertEquals(8765432L, tokens.getLong("representsOwnerScn"));
            assertEquals("SME", tokens.getString("customerSegment"));
            List<VisitorID> synced = Identity.getSyncedIdentifiers();
            assertEquals(AuthResponse.sha256("8765432"), synced.get(synced.size() - 1).getId());
        } finally {
            idp.stop();
        }
    }

    /**
     * Plays cordova.js's side of Cordova 8's bridge: opens it in polling mode ("gap_init:" prompt),
     * calls the real PluginManager.exec and polls ("gap_poll:" prompt) NativeToJsMessageQueue until
     * the callback's message comes; returns it without its callback id: status ("S01": OK, keep 0,
     * status 1) then the encoded value ("s" + string).
     */
    static String exec(CordovaWebView view, String service, String action, String args) {
        String secret = prompt(view, "gap_init:0");
        String id = service + System.nanoTime();
        view.getPluginManager().exec(service, action, id, args);
        String[] found = new String[1];
        Browser.idleUntil(() -> {
            // the poll answers "<length> <message>" messages, with '*' at the end when more wait
            String all = prompt(view, "gap_poll:" + secret);
            for (int i = 0, space; i < all.length() && all.charAt(i) != '*'; i = space + 1 + Integer.parseInt(all.substring(i, space))) {
                space = all.indexOf(' ', i);
                String message = all.substring(space + 1, space + 1 + Integer.parseInt(all.substring(i, space)));
                if (message.contains(" " + id + " ")) found[0] = message.replace(id + " ", "");
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static String prompt(CordovaWebView view, String defaultValue) {
        ConfigXmlParser config = new ConfigXmlParser();
        config.parse(view.getContext());
        JsPromptResult result = new JsPromptResult(r -> { });
        shadowOf((WebView) view.getView()).getWebChromeClient()
                .onJsPrompt((WebView) view.getView(), config.getLaunchUrl(), "", defaultValue, result);
        return result.getStringResult();
    }
}
