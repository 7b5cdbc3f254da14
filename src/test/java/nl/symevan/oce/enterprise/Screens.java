package nl.symevan.oce.enterprise;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app's screens under Robolectric as Android would: from the launcher, following each
 * activity that a screen starts while it finishes itself.
 */
public final class Screens {

    private Screens() { }

    /** Starts SplashActivity, as the launcher does, and returns the screen that stays. */
    public static Activity launchApp() {
        return follow(start(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)));
    }

    /** Creates, starts and resumes the activity that the intent names. */
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            ShadowLooper.idleMainLooper();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Follows the screens started by activities that finish themselves. */
    public static Activity follow(Activity activity) {
        Activity current = activity;
        Intent next;
        while (current.isFinishing() && (next = shadowOf(current).getNextStartedActivity()) != null) {
            current = start(next);
        }
        return current;
    }
}
