package oce.navigation.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import nl.symevan.oce.enterprise.Constants;
import nl.symevan.oce.enterprise.R;
import nl.symevan.oce.enterprise.Screens;
import nl.symevan.oce.enterprise.ServiceProvider;
import nl.symevan.oce.enterprise.SplashActivity;
import nl.symevan.oce.enterprise.Flows;
import nl.symevan.oce.enterprise.WebLayer;
import nl.symevan.oce.enterprise.file.LoadPDFActivity;
import nl.symevan.oce.enterprise.login.LoginActivity;
import nl.symevan.oce.enterprise.logout.LogoutActivity;
import nl.symevan.oce.enterprise.sme.SMEUserBlockActivity;
import nl.symevan.oce.enterprise.tabs.HelpFragment;
import nl.symevan.oce.enterprise.tabs.HomeActivity;
import nl.symevan.oce.enterprise.tabs.MyDorvovexFragment;
import nl.symevan.oce.enterprise.tabs.MyProductsFragment;
import nl.symevan.oce.enterprise.terms.TermsFragment;
import nl.symevan.oce.enterprise.web.WebViewActivity;

/** OCENavigationPlugin through the Cordova bridge of the terms page and the home tabs. */
@RunWith(RobolectricTestRunner.class)
public class OCENavigationPluginTest {

    private static final String NAV = "OCENavigationPlugin";

    @Test
    public void termsPageAnswersPageIdAcceptsTosAndClosesOnboarding() {
        // In a fresh app with the terms not accepted, launching shows the terms page, whose page
        // id is onboarding.
        Activity terms = Screens.launchApp();
        WebLayer web = WebLayer.of(terms, TermsFragment.class);
        assertEquals("onboarding", web.exec(NAV, "getPageId", "[]").value);

        assertEquals("success", web.exec(NAV, "acceptTOS", "[]").value);
        assertTrue(ServiceProvider.getSettings().getBool(Constants.OCE_SETTINGS_ACCEPTED_TOS, terms));

        assertEquals("success", web.exec(NAV, "closeOnboarding", "[]").value);
        assertTrue(terms.isFinishing());
        // closeOnboarding both finishes the terms page and starts home from it.
        assertEquals(HomeActivity.class.getName(), next(terms).getComponent().getClassName());
        // A second launch skips the terms because the flag stored by acceptTOS stays in settings.
        assertTrue(Screens.launchApp() instanceof HomeActivity);
    }

    @Test
    public void urlActionsAnswerTheOneRuleAndRefuseWhitelistedUrls() {
        Activity home = Flows.home();
        WebLayer web = WebLayer.of(home, MyDorvovexFragment.class);
        // Home tabs answer preWorld where the terms page answers onboarding.
        assertEquals("preWorld", web.exec(NAV, "getPageId", "[]").value);

        assertEquals("false", web.exec(NAV, "openUrl", "[\"http://127.0.0.1:8089/app/page\"]").value);
        assertNull(shadowOf(home).getNextStartedActivity());
        // A missing URL argument fails instead of answering false.
        assertFalse(web.exec(NAV, "openUrl", "[]").ok);

        WebLayer.Result open = web.exec(NAV, "openUrl", "[\"https://example.org/a\"]");
        assertTrue(open.ok);
        assertEquals("true", open.value);
        Intent web1 = next(home);
        assertEquals(WebViewActivity.class.getName(), web1.getComponent().getClassName());
        // Starting the captured intent shows the web view really loads the given URL.
        assertEquals("https://example.org/a", shadowOf((WebView) Screens.start(web1).findViewById(R.id.webView))
                .getLastLoadedUrl());
        // The app's address appearing only inside the query does not count: the whole URL still
        // opens in the web view.
        assertEquals("true", web.exec(NAV, "openUrl", "[\"https://example.org/a?back=http://127.0.0.1:8089/app/\"]").value);
        assertEquals(WebViewActivity.class.getName(), next(home).getComponent().getClassName());

        assertEquals("true", web.exec(NAV, "openExternalUrl", "[\"https://example.org/b\"]").value);
        Intent tab = next(home);
        // openExternalUrl hands the URL to the system as ACTION_VIEW instead of the in-app web
        // view.
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("https://example.org/b", tab.getDataString());

        assertEquals("true", web.exec(NAV, "openPDF", "[\"https://example.org/c.pdf\"]").value);
        assertEquals(LoadPDFActivity.class.getName(), next(home).getComponent().getClassName());
    }

    @Test
    public void loginLogoutAndNotSupportedCustomerReachTheTabs() {
        Activity home = Flows.home();
        WebLayer first = WebLayer.of(home, MyDorvovexFragment.class);
        // startLogin starts the login screen for a result with request code 500 and answers
        // success without waiting for it.
        assertEquals("success", first.exec(NAV, "startLogin", "[]").value);
        ShadowActivity.IntentForResult login = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(500, login.requestCode);
        // the tab is busy with the login now
        WebLayer.Result again = first.exec(NAV, "startLogin", "[]");
        assertFalse(again.ok);
        assertEquals("Start login is not supported", again.value);

        // Logout is asked from the second tab, yet the intent is read from the same home activity.
        assertEquals("success", WebLayer.of(home, MyProductsFragment.class).exec(NAV, "startLogout", "[]").value);
        assertEquals(LogoutActivity.class.getName(), next(home).getComponent().getClassName());

        WebLayer help = WebLayer.of(home, HelpFragment.class);
        // This action answers the text true, not success, when it opens the block screen.
        assertEquals("true", help.exec(NAV, "openNotSupportedCustomerPage", "[]").value);
        assertEquals(SMEUserBlockActivity.class.getName(), next(home).getComponent().getClassName());
    }

    @Test
    public void openAppLaunchesOrOpensTheStoreAndCloseAppFinishes() {
        Activity home = Flows.home();
        WebLayer web = WebLayer.of(home, MyDorvovexFragment.class);
        String self = home.getPackageName();
        // The app's own package, with x as the second argument, relaunches this app at its splash
        // screen.
        assertTrue(web.exec(NAV, "openApp", "[\"" + self + "\",\"x\"]").ok);
        assertEquals(SplashActivity.class.getName(), next(home).getComponent().getClassName());

        // For a package that is not installed the store page is opened, started from the
        // application rather than from home, so it is read from the application's shadow.
        assertTrue(web.exec(NAV, "openApp", "[\"com.example.none\",\"none\"]").ok);
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.example.none", store.getDataString());

        WebLayer.Result missing = web.exec(NAV, "openApp", "[]");
        assertFalse(missing.ok);
        // The result carries the status as an int, so it is compared with the enum's ordinal.
        assertEquals(org.apache.cordova.PluginResult.Status.JSON_EXCEPTION.ordinal(), missing.status);

        // closeApp is only sent; the check is that home is finishing, not an answer.
        web.send(NAV, "closeApp", "[]");
        assertTrue(home.isFinishing());
    }

    /**
     * Pops the next intent the activity started, or null when none is left, so each call consumes
     * one.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
