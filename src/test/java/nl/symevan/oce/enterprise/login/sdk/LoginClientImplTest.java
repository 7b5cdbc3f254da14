package nl.symevan.oce.enterprise.login.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dorvovex.loginsdk.Browser;
import com.dorvovex.loginsdk.LoginSDK;
import com.dorvovex.loginsdk.data.LoginSdkResponse;
import com.dorvovex.loginsdk.enumerations.LoginSdkResult;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nl.symevan.oce.enterprise.Screens;
import nl.symevan.oce.enterprise.ServiceProvider;
import nl.symevan.oce.enterprise.login.LoginActivity;
import stubservers.IdentityProvider;

/** The app's sign-in through LoginClientImpl and the login library against the identity-provider stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginClientImplTest {

    private IdentityProvider idp;
    private LoginClientImpl client;

    @Before
    public void setUp() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        idp = new IdentityProvider();
        idp.start(8089);
        idp.addUser("anna@example.com", "secret1234", "sub-anna", 7654321L, "RES", "Anna", "Muster", "de");
        Browser.sdkReady();
        client = (LoginClientImpl) ServiceProvider.getLoginClient();
    }

    @After
    public void tearDown() {
        idp.stop();
    }

    private Activity appLogin() {
        return Screens.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
    }

    @Test
    public void loginExchangesCodeAndStoresTokensAndClaims() {
        Activity screen = appLogin();
        Browser browser = Browser.open(screen);
        Map<String, String> asked = idp.lastAuthorizeParams();
        assertEquals("S256", asked.get("code_challenge_method"));
        assertEquals("31", asked.get("RAL"));

        assertEquals(Activity.RESULT_OK, browser.submit("anna@example.com", "secret1234").result());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(1, idp.tokenRequests("authorization_code"));
        LoginSdkResponse response = ((LoginSdkResult.Success) LoginSDK.getResult()).getResponse();
        assertTrue(idp.checkTokens(response.getAccessToken(), client.getIdToken()));
        assertEquals(Long.valueOf(7654321L), client.getRepresentsOwnScn());
        assertEquals("RES", client.getCustomerSegment());
        assertEquals(Long.valueOf(31), LoginSDK.getCurrentAuthLevel());
        assertEquals(3600_000, response.getExpiresOn() - System.currentTimeMillis(), 10_000);
        assertEquals(response.getAccessToken(), screen.getSharedPreferences("com.dorvovex.loginsdk", 0)
                .getString("sdkAccessToken", null));
        assertEquals("anna@example.com", LoginSDK.getUsername());
    }
}
