/*
 * Checks UpdateUtils' version rules against the installed versionCode, and that the router's
 * new-version screen links to the store page. The first test reads the package's versionCode,
 * expects getVersions to split it into 10, 0 and 4, and asks isVersionImmediate about candidate
 * codes. The second starts the screen from home and clicks its update button.
 */
package nl.symevan.oce.enterprise.updates;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nl.symevan.oce.enterprise.Flows;
import nl.symevan.oce.enterprise.R;
import nl.symevan.oce.enterprise.Screens;
import nl.symevan.oce.enterprise.routers.RouterImpl;

/** UpdateUtils' version rules, and NewVersionActivity opened by the router from home. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    @Test
    public void immediateOnlyForNewerMajorOrFeature() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        // The parts must match the 10.0.4 appversion the analytics test reads.
        assertArrayEquals(new int[] {10, 0, 4}, UpdateUtils.getVersions(installed));
        // Two higher candidate codes count as immediate; 211000009 does not, and neither does the
        // installed code compared with itself.
        assertTrue(UpdateUtils.isVersionImmediate(211100000, installed));
        assertTrue(UpdateUtils.isVersionImmediate(211010000, installed));
        assertFalse(UpdateUtils.isVersionImmediate(211000009, installed));
        assertFalse(UpdateUtils.isVersionImmediate(installed, installed));
    }

    @Test
    public void newVersionOpensStorePage() {
        Activity home = Flows.home();
        // showNewVersion only starts the screen from home; Screens.start then creates it from that
        // intent.
        new RouterImpl().showNewVersion(home);
        Activity update = Screens.start(shadowOf(home).getNextStartedActivity());
        update.findViewById(R.id.new_version_update).performClick();
        // The update button opens a market URI for the app's own package.
        assertEquals("market://details?id=nl.symevan.oce.enterprise",
                shadowOf(update).getNextStartedActivity().getDataString());
    }
}
