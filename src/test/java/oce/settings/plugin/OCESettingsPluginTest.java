/*
 * Covers the settings plugin's key-value store on the home tab and its argument checks on the
 * terms page. Setting language stores the value and answers it back. The tab then reacts: the
 * bottom navigation titles turn French, which shows the didSetItem notice reached it. removeItem
 * clears the key both in the app settings and for getItem. Empty or missing keys and empty values
 * fail with fixed error texts.
 */
package oce.settings.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Menu;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nl.symevan.oce.enterprise.R;
import nl.symevan.oce.enterprise.Screens;
import nl.symevan.oce.enterprise.ServiceProvider;
import nl.symevan.oce.enterprise.Flows;
import nl.symevan.oce.enterprise.WebLayer;
import nl.symevan.oce.enterprise.tabs.MyDorvovexFragment;
import nl.symevan.oce.enterprise.terms.TermsFragment;

/** OCESettingsPlugin through the home tab's Cordova bridge. */
@RunWith(RobolectricTestRunner.class)
public class OCESettingsPluginTest {

    @Test
    public void setItemStoresAndPostsDidSetItemGetReadsRemoveRemoves() {
        Activity home = Flows.home();
        WebLayer web = WebLayer.of(home, MyDorvovexFragment.class);
        // The menu items are held so their titles can be read after setItem retitles them.
        Menu tabs = ((BottomNavigationView) home.findViewById(R.id.navBar)).getMenu();

        WebLayer.Result set = web.exec("OCESettingsPlugin", "setItem", "[\"language\",\"fr\"]");
        assertTrue(set.ok);
        assertEquals("fr", set.value);
        // didSetItem("language") reached the tab, which retitled the navigation in French
        assertEquals("Mon Dorvovex", tabs.getItem(0).getTitle().toString());
        assertEquals("Mes produits", tabs.getItem(1).getTitle().toString());
        assertEquals("Aide", tabs.getItem(2).getTitle().toString());
        assertEquals("fr", web.exec("OCESettingsPlugin", "getItem", "[\"language\"]").value);

        assertTrue(web.exec("OCESettingsPlugin", "removeItem", "[\"language\"]").ok);
        // Both the app's settings store and getItem answer null after removal, so the plugin reads
        // and writes the same store the app uses.
        assertNull(ServiceProvider.getSettings().getString("language", home));
        assertNull(web.exec("OCESettingsPlugin", "getItem", "[\"language\"]").value);
    }

    @Test
    public void emptyKeyOrValueGetsTheErrorText() {
        WebLayer web = WebLayer.of(Screens.launchApp(), TermsFragment.class);
        assertError("Key is not valid", web.exec("OCESettingsPlugin", "getItem", "[\"\"]"));
        // With no arguments at all, the key is checked first, so setItem reports the key rather
        // than the value.
        assertError("Key is not valid", web.exec("OCESettingsPlugin", "setItem", "[]"));
        assertError("Value is not valid", web.exec("OCESettingsPlugin", "setItem", "[\"k\",\"\"]"));
        assertError("Key is not valid", web.exec("OCESettingsPlugin", "removeItem", "[\"\"]"));
    }

    private static void assertError(String text, WebLayer.Result r) {
        assertFalse(r.ok);
        assertEquals(text, r.value);
    }
}
