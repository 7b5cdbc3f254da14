/*
 * A single test covers AnalyticsUtility's JSON-to-map conversion, the general information it adds
 * to a JSON object, and the state that trackTab records.
 */
package nl.symevan.oce.enterprise.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.adobe.marketing.mobile.MobileCore;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsMapsTest {

    @Test
    public void contextDataMaps() throws Exception {
        // Every value becomes its string form: the number 2 becomes "2", the array its JSON text,
        // JSON null "null"; input that does not parse gives an empty map.
        Map<String, String> data = AnalyticsUtility.mapData("{\"page\":\"help\",\"n\":2,\"tags\":[\"a\"],\"x\":null}");
        assertEquals(Map.of("page", "help", "n", "2", "tags", "[\"a\"]", "x", "null"), data);
        assertTrue(AnalyticsUtility.mapData("not json").isEmpty());

        Application app = RuntimeEnvironment.getApplication();
        // "en" is the language expected under the test's default locale; input that does not parse
        // comes back unchanged.
        assertEquals("en", new JSONObject(AnalyticsUtility.addGeneralInformation("{}", app)).getString("language"));
        assertEquals("not json", AnalyticsUtility.addGeneralInformation("not json", app));

        AnalyticsUtility.trackTab("msa_help", null);
        // The last tracked state is the one trackTab just recorded; with a null second argument it
        // carries no "path" key.
        List<Map.Entry<String, Map<String, String>>> states = MobileCore.getTrackedStates();
        Map<String, String> tab = states.get(states.size() - 1).getValue();
        assertEquals("msa_help", tab.get("event_label"));
        assertEquals("tab", tab.get("event_category"));
        assertFalse(tab.containsKey("path"));
    }
}
