package nl.symevan.oce.enterprise.terms;

import static nl.symevan.oce.enterprise.Flows.fragment;
import static nl.symevan.oce.enterprise.Flows.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nl.symevan.oce.enterprise.Constants;
import nl.symevan.oce.enterprise.Screens;
import nl.symevan.oce.enterprise.ServiceProvider;
import nl.symevan.oce.enterprise.tabs.HomeActivity;

@RunWith(RobolectricTestRunner.class)
public class TermsFlowTest {

    @Test
    public void acceptAndCloseOnboardingLeadHomeForGood() {
        Activity terms = Screens.launchApp();
        TermsFragment page = fragment(terms, TermsFragment.class);

        assertEquals("success", post(page, "acceptTOS"));
        assertTrue(ServiceProvider.getSettings().getBool(Constants.OCE_SETTINGS_ACCEPTED_TOS, terms));
        assertEquals("success", post(page, "closeOnboarding"));
        assertTrue(Screens.follow(terms) instanceof HomeActivity);

        assertTrue(Screens.launchApp() instanceof HomeActivity);
    }
}
