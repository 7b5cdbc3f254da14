/*
 * Calls getDeviceInfo through the home tab's bridge and expects JSON with the fixed platform
 * Android, and with manufacturer and model equal to the Build fields of the running environment,
 * so the check holds for whatever device the test runs as.
 */
package oce.deviceinfo.plugin;

import static org.junit.Assert.assertEquals;

import android.os.Build;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nl.symevan.oce.enterprise.Flows;
import nl.symevan.oce.enterprise.WebLayer;
import nl.symevan.oce.enterprise.tabs.MyDorvovexFragment;

/** OCEDeviceInfoPlugin through a home tab's Cordova bridge. */
@RunWith(RobolectricTestRunner.class)
public class OCEDeviceInfoPluginTest {

    @Test
    public void deviceInfoAnswersPlatformManufacturerAndModel() throws Exception {
        WebLayer web = WebLayer.of(Flows.home(), MyDorvovexFragment.class);
        JSONObject info = new JSONObject(web.exec("OCEDeviceInfoPlugin", "getDeviceInfo", "[]").value);
        assertEquals("Android", info.getString("platform"));
        assertEquals(Build.MANUFACTURER, info.getString("manufacturer"));
        assertEquals(Build.MODEL, info.getString("model"));
    }
}
