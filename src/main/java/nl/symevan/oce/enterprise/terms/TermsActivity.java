/*
 * Hosts the terms screen as a single TermsFragment in the layout's parent container. It either
 * reuses an instance found by tag or creates one with a RouterImpl under the "routerKey" argument,
 * and passes the activity's start and stop on to the fragment's custom hooks.
 */
package nl.symevan.oce.enterprise.terms;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import nl.symevan.oce.enterprise.R;
import nl.symevan.oce.enterprise.analytics.AnalyticsAwareActivity;
import nl.symevan.oce.enterprise.routers.RouterImpl;

public class TermsActivity extends AnalyticsAwareActivity {

    private TermsFragment termsFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tos);
        showFragment();
    }

    public void showFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragmentByTag = fragmentManager.findFragmentByTag(TermsFragment.getFragmentTag());

        // After a configuration change the fragment manager restores the fragment itself, so
        // looking it up by tag first avoids adding a second copy.
        if (fragmentByTag == null) {

            termsFragment = new TermsFragment();

            Bundle bundle = new Bundle();
            bundle.putSerializable("routerKey", new RouterImpl());

            termsFragment.setArguments(bundle);
            fragmentManager.beginTransaction()
                    .add(R.id.parent, termsFragment, TermsFragment.getFragmentTag())
                    .commit();
        } else if (fragmentByTag instanceof TermsFragment) {
            termsFragment = (TermsFragment) fragmentByTag;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Stays null if the tag matched a fragment of another type.
        if (termsFragment != null) {
            termsFragment.onCustomStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (termsFragment != null) {
            termsFragment.onCustomStop();
        }
    }

}
