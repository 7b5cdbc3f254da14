/*
 * Switches home tabs and checks the page events and analytics state that follow. Each tap clicks a
 * tab button and then draws the window for 60 frames, idling 16 ms before each, so the pager's
 * scroll settles. The test then reads the JavaScript each tab's fragment ran and the last state
 * MobileCore recorded.
 */
package nl.symevan.oce.enterprise.tabs;

import static nl.symevan.oce.enterprise.Flows.fragment;
import static nl.symevan.oce.enterprise.Flows.js;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.adobe.marketing.mobile.MobileCore;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import nl.symevan.oce.enterprise.Flows;
import nl.symevan.oce.enterprise.R;

@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {

    /**
     * Key of the newest tracked state; with nothing tracked the index is -1 and get throws.
     */
    private static String lastState() {
        List<Map.Entry<String, Map<String, String>>> states = MobileCore.getTrackedStates();
        return states.get(states.size() - 1).getKey();
    }

    private static void tap(Activity home, int id) {
        home.findViewById(id).performClick();
        // The pager scrolls as frames are drawn: draw the window frame by frame.
        View window = home.getWindow().getDecorView();
        // The canvas must match the laid-out window; 60 frames of 16 ms cover just under one
        // second of animation.
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 60; frame++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            window.draw(canvas);
        }
    }

    @Test
    public void tabsSwitchTrackAndAnswerSecondTap() {
        Activity home = Flows.home();
        MyDorvovexFragment first = fragment(home, MyDorvovexFragment.class);
        MyProductsFragment products = fragment(home, MyProductsFragment.class);
        // The first tab is visible at start, so its page has already been told it appeared.
        assertTrue(js(first).contains("'viewDidAppear', { detail: 'preWorld' }"));
        assertEquals("msa_myswisscom", lastState());

        tap(home, R.id.home_tab_myproducts);
        // Leaving a tab tells its page it disappeared before the new page is told it appeared.
        assertTrue(js(first).contains("'viewDidDisappear', { detail: 'preWorld' }"));
        assertTrue(js(products).contains("'viewDidAppear', { detail: 'products' }"));
        assertEquals("msa_myproducts", lastState());

        // Tapping the tab already shown does not switch pages; that page receives
        // onTabButtonTapped instead.
        tap(home, R.id.home_tab_myproducts);
        assertTrue(js(products).contains("'onTabButtonTapped',{ detail: { pageId: 'products' } }"));

        tap(home, R.id.home_tab_help);
        assertEquals("msa_help", lastState());
    }
}
