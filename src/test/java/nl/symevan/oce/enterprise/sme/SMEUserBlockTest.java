/*
 * Checks the screen shown to unsupported customers. The home tab's openNotSupportedCustomerPage
 * call opens SMEUserBlockActivity, whose fragment loads the notsupportedcustomertype page. Back
 * leaves the screen open. openExternalUrl hands links to a viewing app. startLogout opens
 * LogoutActivity and finishes the screen.
 */
package nl.symevan.oce.enterprise.sme;

import static nl.symevan.oce.enterprise.Flows.fragment;
import static nl.symevan.oce.enterprise.Flows.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nl.symevan.oce.enterprise.Flows;
import nl.symevan.oce.enterprise.Screens;
import nl.symevan.oce.enterprise.logout.LogoutActivity;
import nl.symevan.oce.enterprise.tabs.MyDorvovexFragment;

@RunWith(RobolectricTestRunner.class)
public class SMEUserBlockTest {

    @Test
    public void notSupportedCustomerIsBlocked() {
        Activity home = Flows.home();
        assertEquals("1", post(fragment(home, MyDorvovexFragment.class), "openNotSupportedCustomerPage"));
        Activity block = Screens.follow(home);
        assertTrue(block instanceof SMEUserBlockActivity);
        SMEUserBlockFragment page = fragment(block, SMEUserBlockFragment.class);
        assertTrue(Flows.js(page).contains("'notsupportedcustomertype'"));

        // Back must not finish this screen.
        block.onBackPressed();
        assertFalse(block.isFinishing());

        assertEquals("success", post(page, "openExternalUrl", "https://shop.example.org/business"));
        Intent browser = shadowOf(block).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://shop.example.org/business", browser.getDataString());
        // From here on Robolectric requires started intents to resolve, so a scheme no app handles
        // makes openExternalUrl answer null instead of success.
        shadowOf(block.getApplication()).checkActivities(true);
        assertNull(post(page, "openExternalUrl", "nosuchapp:open"));

        assertEquals("success", post(page, "startLogout"));
        assertEquals(LogoutActivity.class.getName(),
                shadowOf(block).getNextStartedActivity().getComponent().getClassName());
        // Logout replaces this screen rather than stacking on it.
        assertTrue(block.isFinishing());
    }
}
