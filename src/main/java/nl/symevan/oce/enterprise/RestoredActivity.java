package nl.symevan.oce.enterprise;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/**
 * Activity that can tell if it's a new instance or it has been restored from a recreation.
 */

public class RestoredActivity extends FragmentActivity {

    private final String RESTORED_KEY = "RESTORED_KEY";
    private boolean restored = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            restored = savedInstanceState.getBoolean(RESTORED_KEY, false);
        } else {
            restored = false;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Written on every save, so any instance recreated from saved state reads true, and a
        // fresh start reads false.
        outState.putBoolean(RESTORED_KEY, true);
        super.onSaveInstanceState(outState);
    }

    public boolean isRestored() {
        return restored;
    }
}
