/*
 * Tests two paths from the first home tab: a token fatal error and a dismissed login. Each test
 * opens home and sets the language to en through OCESettingsPlugin, so dialog titles are in
 * English. startLogin posts the web call and takes the LoginActivity request, which must use code
 * 500. finish hands a result code back to home and runs the main looper, so the tab's result
 * handling is done before the next step.
 */
package nl.symevan.oce.enterprise.tabs;

import static nl.symevan.oce.enterprise.Flows.dialog;
import static nl.symevan.oce.enterprise.Flows.exec;
import static nl.symevan.oce.enterprise.Flows.fragment;
import static nl.symevan.oce.enterprise.Flows.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;

import nl.symevan.oce.enterprise.Flows;
import nl.symevan.oce.enterprise.R;
import nl.symevan.oce.enterprise.login.LoginActivity;
import nl.symevan.oce.enterprise.login.sdk.LoginSdkErrors;
import nl.symevan.oce.enterprise.logout.LogoutActivity;

/**
 * The visible tab's token fatal error, and the tab re-armed after a dismissed login (the real
 * sign-in flows are in TabLoginFlowTest).
 */
@RunWith(RobolectricTestRunner.class)
public class TabDialogsTest {

    private Activity home;
    private MyDorvovexFragment tab;

    @Before
    public void showHome() {
        home = Flows.home();
        tab = fragment(home, MyDorvovexFragment.class);
        // Dialog titles below are compared with English text, so the language is set before any
        // test.
        exec(tab, "OCESettingsPlugin", "setItem", "language", "en");
    }

    private IntentForResult startLogin() {
        assertEquals("success", post(tab, "startLogin"));
        IntentForResult login = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // Home expects the login result under request code 500; finish later routes the result
        // back through this same intent.
        assertEquals(500, login.requestCode);
        return login;
    }

    private void finish(IntentForResult started, int resultCode) {
        shadowOf(home).receiveResult(started.intent, resultCode, null);
        ShadowLooper.idleMainLooper();
    }

    private static String title(Dialog dialog) {
        // Reads the title view of the app's error dialog layout.
        return ((TextView) dialog.findViewById(R.id.dialog_error_title)).getText().toString();
    }

    private static void click(Dialog dialog, int button) {
        dialog.findViewById(button).performClick();
        // Idling lets the work posted by the click run before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void tokenFatalErrorLogsOut() {
        assertEquals("success", post(tab, "tokenFatalError"));
        Dialog dialog = dialog();
        assertEquals("You have been logged out", title(dialog));
        // The fatal-error dialog offers only the positive button; the negative one is hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.negative_button).getVisibility());

        // Confirming opens LogoutActivity and finishes home.
        click(dialog, R.id.positive_button);
        assertEquals(LogoutActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    /** doActivityResult: a dismissed login re-arms the tab, so a second startLogin opens the login again. */
    @Test
    public void dismissedLoginReArmsTab() {
        // The result code is the LOGIN_DISMISSED ordinal, the same code LoginClientImpl sets on a
        // login screen the user backs out of; startLogin asserts that a new LoginActivity starts.
        finish(startLogin(), LoginSdkErrors.LOGIN_DISMISSED.ordinal());
        startLogin();
    }
}
