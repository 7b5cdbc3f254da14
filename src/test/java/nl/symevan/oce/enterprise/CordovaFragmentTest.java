/*
 * Checks under Robolectric that the terms fragment's Cordova web view loads the launch page and
 * what a failed page load leads to. failLoad drives the WebView's client callbacks by hand and
 * then drains the main looper, so any work they post has run before the asserts. The error test
 * makes three failures in a row on one fragment and changes the errorUrl preference between them,
 * so each step depends on the preference the step before left behind.
 */
package nl.symevan.oce.enterprise;

import static nl.symevan.oce.enterprise.Flows.fragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Field;

import org.apache.cordova.CordovaWebViewImpl;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import nl.symevan.oce.enterprise.terms.TermsFragment;

@RunWith(RobolectricTestRunner.class)
public class CordovaFragmentTest {

    /**
     * The page Cordova is expected to load and the URL that failLoad reports as failing; the
     * dialog message asserted later is built from it.
     */
    private static final String PAGE = "file:///android_asset/www/index.html";

    /** The WebView reports a failed load to Cordova's web view client, which posts onReceivedError. */
    private static void failLoad(CordovaFragment page, int errorCode) {
        WebView view = (WebView) page.getAppView().getView();
        WebViewClient client = shadowOf(view).getWebViewClient();
        // The load is started before the error is reported, so the error arrives during a load
        // that has begun, as a WebView would report it.
        client.onPageStarted(view, PAGE, null);
        client.onReceivedError(view, errorCode, "net::ERR_FAILED", PAGE);
        // Runs what the error callback posted, so the caller's asserts see the error page or the
        // dialog.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void configLaunchUrlLoads() throws Exception {
        TermsFragment page = fragment(Screens.launchApp(), TermsFragment.class);
        // Cordova keeps the page it loaded (not the scripts run since) in loadedUrl.
        Field loaded = CordovaWebViewImpl.class.getDeclaredField("loadedUrl");
        loaded.setAccessible(true);
        assertEquals(PAGE, loaded.get(page.getAppView()));
    }

    @Test
    public void loadErrorShowsErrorPageOrDialog() {
        Activity terms = Screens.launchApp();
        TermsFragment page = fragment(terms, TermsFragment.class);

        // With no errorUrl set, a host lookup error is expected to bring up no dialog.
        failLoad(page, WebViewClient.ERROR_HOST_LOOKUP);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        page.getAppView().getPreferences().set("errorUrl", "file:///android_asset/www/error.html");
        // With errorUrl set, a connection error is expected to send the web view to that page,
        // again with no dialog.
        failLoad(page, WebViewClient.ERROR_CONNECT);
        assertEquals("file:///android_asset/www/error.html", page.getAppView().getUrl());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        page.getAppView().getPreferences().set("errorUrl", (String) null);
        failLoad(page, WebViewClient.ERROR_CONNECT);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("net::ERR_FAILED (" + PAGE + ")", shadowOf(dialog).getMessage().toString());
        assertEquals(View.GONE, page.getAppView().getView().getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's work runs on the looper, so it is idled before finishing is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(terms.isFinishing());
    }
}
