/*
 * Calls OCEAnalyticsPlugin through the terms page's Cordova bridge and reads what reached
 * MobileCore. trackAction and trackState take a JSON array of a name and a JSON object string. The
 * plugin answers with the name and records the name with the object's fields plus devicename,
 * appversion and language. A call with an empty name is refused with an error text and adds no
 * tracked action.
 */
package oce.analytics.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.adobe.marketing.mobile.MobileCore;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nl.symevan.oce.enterprise.Screens;
import nl.symevan.oce.enterprise.ServiceProvider;
import nl.symevan.oce.enterprise.WebLayer;
import nl.symevan.oce.enterprise.terms.TermsFragment;

/** OCEAnalyticsPlugin through the terms page's Cordova bridge to the Adobe stand-in's MobileCore. */
@RunWith(RobolectricTestRunner.class)
public class OCEAnalyticsPluginTest {

    private static final String ANALYTICS = "OCEAnalyticsPlugin";

    @Test
    public void trackActionAndStateAddDeviceVersionLanguageAndReachMobileCore() {
        WebLayer web = WebLayer.of(Screens.launchApp(), TermsFragment.class);
        // The language is set after the page is up and must still appear in each event, so it is
        // read when the event is tracked.
        ServiceProvider.getSettings().setString("language", "it", web.view().getContext());

        // The second element is itself a JSON string, hence the double escaping; its button field
        // must arrive as its own value.
        WebLayer.Result action = web.exec(ANALYTICS, "trackAction", "[\"tap\",\"{\\\"button\\\":\\\"ok\\\"}\"]");
        assertTrue(action.ok);
        assertEquals("tap", action.value);
        checkLast(MobileCore.getTrackedActions(), "tap", "button", "ok", "it");

        assertEquals("page", web.exec(ANALYTICS, "trackState", "[\"page\",\"{\\\"p\\\":1}\"]").value);
        checkLast(MobileCore.getTrackedStates(), "page", "p", "1", "it");
    }

    @Test
    public void emptyNameOrDataGetsTheErrorText() {
        WebLayer web = WebLayer.of(Screens.launchApp(), TermsFragment.class);
        // Counted first, so the last check shows the refused call added no action.
        int actions = MobileCore.getTrackedActions().size();
        WebLayer.Result action = web.exec(ANALYTICS, "trackAction", "[\"\",\"{}\"]");
        assertFalse(action.ok);
        assertEquals("Unexpected name or data of the analytics event", action.value);
        WebLayer.Result state = web.exec(ANALYTICS, "trackState", "[\"\",\"{}\"]");
        assertEquals("Unexpected name or data of the analytics event", state.value);
        assertEquals(actions, MobileCore.getTrackedActions().size());
    }

    private static void checkLast(List<Map.Entry<String, Map<String, String>>> tracked, String name,
                                  String key, String value, String language) {
        // Only the newest entry is checked, so earlier tracking in the same run does not matter.
        Map.Entry<String, Map<String, String>> last = tracked.get(tracked.size() - 1);
        assertEquals(name, last.getKey());
        assertEquals(value, last.getValue().get(key));
        // devicename joins the platform's manufacturer and model with one space, and appversion
        // must read 10.0.4.
        assertEquals(Build.MANUFACTURER + " " + Build.MODEL, last.getValue().get("devicename"));
        assertEquals("10.0.4", last.getValue().get("appversion"));
        assertEquals(language, last.getValue().get("language"));
    }
}
