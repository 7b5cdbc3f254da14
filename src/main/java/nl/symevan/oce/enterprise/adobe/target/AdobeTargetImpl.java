/*
 * Wraps Adobe Target content requests around one shared map of device parameters that goes with
 * every request. The constructor registers the Target extension and builds that map while the
 * screen fields are still zero. initializeScreenParams later overwrites the screen entries from an
 * activity's display metrics, and isInitialized reports whether all three came out positive. Each
 * retrieveLocationContent call writes the current language into the same map and sends a single
 * request for the named location, passing through the default content and the callback.
 */
package nl.symevan.oce.enterprise.adobe.target;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

import com.adobe.marketing.mobile.AdobeCallback;
import com.adobe.marketing.mobile.InvalidInitException;
import com.adobe.marketing.mobile.Target;
import com.adobe.marketing.mobile.TargetParameters;
import com.adobe.marketing.mobile.TargetRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import nl.symevan.oce.enterprise.ServiceProvider;
import nl.symevan.oce.enterprise.settings.Settings;
import nl.symevan.oce.enterprise.target.AdobeTarget;

/**
 * Implementation class for Adobe Target.
 */
public class AdobeTargetImpl implements AdobeTarget {
    private final Context mApplicationContext;
    /**
     * A single map, built once and then changed both by initializeScreenParams and by every
     * content request, so values persist between calls.
     */
    private final Map<String, String> maps;
    /**
     * These three screen fields are zero until initializeScreenParams runs; isInitialized relies
     * on that.
     */
    private int mWidth;
    private int mHeight;
    private int mDensityDpi;

    static final String ANDROID = "android";
    static final String APP_MYSC_VERSION = "app_mysc_version";
    static final String APP_MYSC_MANUFACTURER = "app_mysc_manufacturer";
    static final String APP_MYSC_MODEL = "app_mysc_model";
    static final String APP_MYSC_OS = "app_mysc_os";
    static final String APP_MYSC_OS_VERSION = "app_mysc_os_version";
    static final String APP_MYSC_WIDTH = "app_mysc_width";
    static final String APP_MYSC_HEIGHT = "app_mysc_height";
    static final String APP_MYSC_PIXEL_RATIO = "app_mysc_pixel_ratio";
    static final String APP_MYSC_LANGUAGE = "app_mysc_language";

    /**
     * InvalidInitException from the extension registration is passed up to the caller, and
     * AdobeLaunchImpl catches it.
     */
    public AdobeTargetImpl(@NonNull final Context applicationContext) throws InvalidInitException {
        mApplicationContext = applicationContext;
        Target.registerExtension();
        // Built while the screen fields are zero, so the width, height and pixel-ratio entries
        // start as "0".
        maps = getMapsOfParameters();
    }

    @Override
    public void retrieveLocationContent(@NonNull String name, @NonNull String defaultContent, @NonNull AdobeCallback<String> callback) {
        Objects.requireNonNull(name);
        Objects.requireNonNull(defaultContent);
        Objects.requireNonNull(callback);
        // The language is read again on every request, so a changed setting shows up on the next
        // call.
        addLanguage(maps);
        TargetParameters targetParameters = new TargetParameters.Builder().parameters(maps).build();
        TargetRequest targetRequest = new TargetRequest(name, targetParameters, defaultContent, callback);
        List<TargetRequest> targetRequests = new ArrayList<>();
        targetRequests.add(targetRequest);
        // The same parameters go on the single request and on the batch call as a whole.
        Target.retrieveLocationContent(targetRequests, targetParameters);
    }

    @Override
    public void initializeScreenParams(@NonNull final Activity activity){
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        // Density times DENSITY_DEFAULT (160) gives dots per inch. For example, 2.75 gives 440,
        // and 1.33 gives 212.8, which the cast truncates to 212.
        mDensityDpi = (int) (displayMetrics.density * DisplayMetrics.DENSITY_DEFAULT);
        mWidth = displayMetrics.widthPixels;
        mHeight = displayMetrics.heightPixels;
        // The parameter map is built before the screen is known, so refresh its screen values
        maps.put(APP_MYSC_WIDTH, Integer.toString(mWidth));
        maps.put(APP_MYSC_HEIGHT, Integer.toString(mHeight));
        maps.put(APP_MYSC_PIXEL_RATIO, Integer.toString(mDensityDpi));
    }

    @Override
    public boolean isInitialized() {
        // A fresh instance returns false because all three fields are zero. It turns true only
        // after metrics with positive values are applied.
        return mWidth > 0 && mHeight > 0 && mDensityDpi > 0;
    }


    Map<String,String> getMapsOfParameters() {
        Map<String,String> map = new HashMap<>();
        map.put(APP_MYSC_VERSION, "1.5.2");
        map.put(APP_MYSC_MANUFACTURER, Build.MANUFACTURER);
        map.put(APP_MYSC_MODEL, Build.MODEL);
        map.put(APP_MYSC_OS, ANDROID);
        // The SDK level is stored as decimal text; for example, level 33 becomes "33".
        map.put(APP_MYSC_OS_VERSION, String.valueOf(Build.VERSION.SDK_INT));
        map.put(APP_MYSC_WIDTH, Integer.toString(mWidth));
        map.put(APP_MYSC_HEIGHT, Integer.toString(mHeight));
        map.put(APP_MYSC_PIXEL_RATIO, Integer.toString(mDensityDpi));
        return map;
    }

    /**
     * Uses the "language" setting when both Settings and its value are non-null, and otherwise
     * falls back to "en".
     */
    private void addLanguage(final Map<String,String> map) {
        Settings settings = ServiceProvider.getSettings();
        if (settings != null) {
            String language = settings.getString("language", mApplicationContext);
            if(language != null) {
                map.put(APP_MYSC_LANGUAGE, language);
            }
            else {
                setDefaultLanguage(map);
            }
        }
        else {
            setDefaultLanguage(map);
        }
    }

    private void setDefaultLanguage(final Map<String,String> map) {
        map.put(APP_MYSC_LANGUAGE, "en");
    }
}
