/*
 * Stores Italian as the language through the settings plugin, as the web layer would, then checks
 * that the session-expired screen uses it for its texts and that its close button finishes that
 * screen.
 */
package nl.symevan.oce.enterprise.errors;

import static nl.symevan.oce.enterprise.Flows.exec;
import static nl.symevan.oce.enterprise.Flows.fragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nl.symevan.oce.enterprise.Flows;
import nl.symevan.oce.enterprise.R;
import nl.symevan.oce.enterprise.Screens;
import nl.symevan.oce.enterprise.routers.RouterImpl;
import nl.symevan.oce.enterprise.tabs.MyDorvovexFragment;

@RunWith(RobolectricTestRunner.class)
public class SessionExpiredTest {

    @Test
    public void sessionExpiredSpeaksStoredLanguageAndCloses() {
        Activity home = Flows.home();
        exec(fragment(home, MyDorvovexFragment.class), "OCESettingsPlugin", "setItem", "language", "it");
        // Showing the screen only starts a new activity, so home is expected to stay open.
        new RouterImpl().showSessionExpired(home);
        assertFalse(home.isFinishing());

        // Robolectric only records the started intent, so the test starts that activity itself.
        Activity expired = Screens.start(shadowOf(home).getNextStartedActivity());
        assertEquals("Sessione scaduta", ((TextView) expired.findViewById(R.id.session_expired_title)).getText().toString());
        TextView close = expired.findViewById(R.id.close);
        assertEquals("Chiudi", close.getText().toString());
        close.performClick();
        assertTrue(expired.isFinishing());
    }
}
