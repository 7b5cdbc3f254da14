/*
 * One test launches the app twice in the same application: first with untouched settings, then
 * after setting the accepted-terms flag. Both launches depend on Screens.launchApp following each
 * screen that finishes itself on to the one that stays.
 */
package nl.symevan.oce.enterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Menu;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nl.symevan.oce.enterprise.tabs.HomeActivity;
import nl.symevan.oce.enterprise.terms.TermsActivity;
import nl.symevan.oce.enterprise.terms.TermsFragment;

/**
 * The start: the launcher's SplashActivity with the real OCEApplication shows the terms on a fresh
 * start and the home screen with its three tabs once the terms are accepted. Prints what it sees.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsTermsThenHomeOnceAccepted() {
        // The settings and services used below come from the app's own Application class, so the
        // test first checks that Robolectric built it.
        assertTrue(RuntimeEnvironment.getApplication() instanceof OCEApplication);

        Activity terms = Screens.launchApp();
        assertTrue(terms instanceof TermsActivity);
        // The fragment is found by the tag TermsFragment exposes; the cast fails if the fragment
        // under that tag is not a CordovaFragment.
        CordovaFragment fragment = (CordovaFragment) ((FragmentActivity) terms).getSupportFragmentManager()
                .findFragmentByTag(TermsFragment.getFragmentTag());
        assertNotNull(fragment.getAppView());
        System.out.println("Fresh start: " + terms.getClass().getSimpleName() + " showing its Cordova web view, page "
                + fragment.getPageId());

        // The second launch reads this flag, so it must be set before launchApp is called again.
        ServiceProvider.getSettings().setBool(Constants.OCE_SETTINGS_ACCEPTED_TOS, true, terms);
        Activity home = Screens.launchApp();
        assertTrue(home instanceof HomeActivity);
        Menu tabs = ((BottomNavigationView) home.findViewById(R.id.navBar)).getMenu();
        assertEquals(3, tabs.size());
        StringBuilder titles = new StringBuilder();
        // Joins the titles with ", ", e.g. titles A, B and C give "A, B, C".
        for (int i = 0; i < tabs.size(); i++) {
            titles.append(i == 0 ? "" : ", ").append(tabs.getItem(i).getTitle());
        }
        System.out.println("Terms accepted: " + home.getClass().getSimpleName() + " with tabs " + titles);
    }
}
