package nl.symevan.oce.enterprise;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.fragment.app.Fragment;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowLooper;

/**
 * Plays the web layer's part for the screen tests: the PluginMessage that the oce.* plugins post
 * to a fragment's Cordova web view, or a plugin call through that web view's PluginManager.
 */
public final class Flows {

    private Flows() { }

    /** The home screen, as the launcher shows it once the terms are accepted. */
    public static Activity home() {
        ServiceProvider.getSettings().setBool(Constants.OCE_SETTINGS_ACCEPTED_TOS, true,
                RuntimeEnvironment.getApplication());
        return Screens.launchApp();
    }

    /**
     * FileProvider keeps each authority's roots in a static cache, but every test has its own
     * files dir: forgets them.
     */
    public static void forgetFileProviderRoots() throws ReflectiveOperationException {
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Installs an app that views PDFs. */
    public static ComponentName installPdfViewer() throws IntentFilter.MalformedMimeTypeException {
        ComponentName viewer = new ComponentName("org.example.pdf", "org.example.pdf.Viewer");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(viewer);
        IntentFilter pdf = new IntentFilter(Intent.ACTION_VIEW);
        pdf.addCategory(Intent.CATEGORY_DEFAULT);
        pdf.addDataType("application/pdf");
        packages.addIntentFilterForActivity(viewer, pdf);
        return viewer;
    }

    public static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Posts the message as a plugin does (webView.postMessage("ocePluginMessage", ...)). */
    public static Object post(CordovaFragment fragment, String event, Object... args) {
        Object answer = fragment.getAppView().postMessage(Constants.OCE_PLUGIN_MESSAGE,
                new PluginMessage(event, args.length == 0 ? null : new JSONArray(Arrays.asList(args))));
        ShadowLooper.idleMainLooper();
        return answer;
    }

    /** Calls a plugin as cordova.exec does from JavaScript. */
    public static void exec(CordovaFragment fragment, String service, String action, Object... args) {
        fragment.getAppView().getPluginManager().exec(service, action, "cb" + action,
                new JSONArray(Arrays.asList(args)).toString());
        ShadowLooper.idleMainLooper();
    }

    /** The last URL or script loaded into the fragment's web view. */
    public static String js(CordovaFragment fragment) {
        return fragment.getAppView().getUrl();
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }
}
