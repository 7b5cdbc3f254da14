/*
 * Checks the sysinfo plugin on the terms page. getBuildInfo answers a JSON array of exactly three
 * title/value pairs in the order Version, Build, BuildTime. getShopBannerData answers ok with an
 * empty string. It records an Adobe Target request for the given mbox, carrying the screen's pixel
 * width and height and the language en.
 */
package oce.sysinfo.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.adobe.marketing.mobile.Target;
import com.adobe.marketing.mobile.TargetRequest;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nl.symevan.oce.enterprise.Screens;
import nl.symevan.oce.enterprise.WebLayer;
import nl.symevan.oce.enterprise.sysinfo.SysInfo;
import nl.symevan.oce.enterprise.terms.TermsFragment;

/** OCESysInfoPlugin through the terms page's Cordova bridge; the banner comes from the Target stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OCESysInfoPluginTest {

    @Test
    public void buildInfoAnswersThreeTitleValuePairs() throws Exception {
        WebLayer web = WebLayer.of(Screens.launchApp(), TermsFragment.class);
        JSONArray info = new JSONArray(web.exec("OCESysInfoPlugin", "getBuildInfo", "[]").value);
        assertEquals(3, info.length());
        // Version and build number are fixed strings; the build time is taken from SysInfo so the
        // test does not depend on when it was built.
        String[][] pairs = {{"Version", "10.0.4"}, {"Build", "211000004"}, {"BuildTime", SysInfo.getBuildDate()}};
        for (int i = 0; i < 3; i++) {
            assertEquals(pairs[i][0], info.getJSONObject(i).getString("title"));
            assertEquals(pairs[i][1], info.getJSONObject(i).getString("value"));
        }
    }

    @Test
    public void shopBannerDataAnswersTargetContentForTheProfileKey() {
        Activity terms = Screens.launchApp();
        WebLayer web = WebLayer.of(terms, TermsFragment.class);
        WebLayer.Result banner = web.exec("OCESysInfoPlugin", "getShopBannerData", "[\"shopBanner\"]");
        assertTrue(banner.ok);
        // An ok answer with an empty string is what this call is expected to give here.
        assertEquals("", banner.value);

        List<TargetRequest> requests = Target.getRequests();
        // The newest recorded request is the one this call made.
        TargetRequest request = requests.get(requests.size() - 1);
        assertEquals("shopBanner", request.getMboxName());
        Map<String, String> sent = request.getTargetParameters().getParameters();
        DisplayMetrics screen = terms.getResources().getDisplayMetrics();
        // Width and height are sent as decimal strings of the display's pixel sizes.
        assertEquals(Integer.toString(screen.widthPixels), sent.get("app_mysc_width"));
        assertEquals(Integer.toString(screen.heightPixels), sent.get("app_mysc_height"));
        assertEquals("en", sent.get("app_mysc_language"));
    }
}
