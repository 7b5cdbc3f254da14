/*
 * Hosts SMEUserBlockFragment in the parent container of the layout. It forwards its own start and
 * stop to the fragment through onCustomStart and onCustomStop. Back presses are ignored, so the
 * user leaves only through what the fragment offers, such as logout.
 */
package nl.symevan.oce.enterprise.sme;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import nl.symevan.oce.enterprise.R;
import nl.symevan.oce.enterprise.analytics.AnalyticsAwareActivity;
import nl.symevan.oce.enterprise.routers.RouterImpl;

public class SMEUserBlockActivity extends AnalyticsAwareActivity {

    private SMEUserBlockFragment smeUserBlockFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tos);
        showFragment();
    }

    public void showFragment() {
        FragmentManager fm = getSupportFragmentManager();

        // Looking up by tag reuses a fragment that the fragment manager already holds, so a
        // recreated activity does not add a second copy.
        Fragment fragment = fm.findFragmentByTag(SMEUserBlockFragment.getFragmentTag());
        if (fragment == null) {
            smeUserBlockFragment = new SMEUserBlockFragment();
            final Bundle frgBundle = new Bundle();
            // A RouterImpl goes in as a Serializable argument under "routerKey". Serializable
            // arguments survive recreation of the fragment.
            frgBundle.putSerializable("routerKey", new RouterImpl());
            smeUserBlockFragment.setArguments(frgBundle);
            fm.beginTransaction().add(R.id.parent, smeUserBlockFragment, SMEUserBlockFragment.getFragmentTag()).commit();
        } else if (fragment instanceof SMEUserBlockFragment) {
            smeUserBlockFragment = (SMEUserBlockFragment) fragment;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The field stays null if a fragment with that tag exists but is not an
        // SMEUserBlockFragment, and then nothing is forwarded.
        if (smeUserBlockFragment != null) {
            smeUserBlockFragment.onCustomStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (smeUserBlockFragment != null) {
            smeUserBlockFragment.onCustomStop();
        }
    }

    @Override
    public void onBackPressed() {
        // No going back from this screen
    }
}
