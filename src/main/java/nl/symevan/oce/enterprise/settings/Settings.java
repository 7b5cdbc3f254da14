package nl.symevan.oce.enterprise.settings;

import android.content.Context;

/**
 * Each call takes a Context, so implementations need not keep one.
 */
public interface Settings {
    /**
     * Get the String value at the given key from SharedPreferences
     * @param key
     * @param context
     * @return
     */
    String getString(String key, Context context);

    /**
     * Set the String value at the given key in SharedPreferences
     * @param key
     * @param value
     * @param context
     */
    void setString(String key, String value, Context context);

    /**
     * Get the boolean value at the given key from SharedPreferences
     * @param key
     * @param context
     * @return
     */
    boolean getBool(String key, Context context);

    /**
     * Set the boolean value at the given key in SharedPreferences
     * @param key
     * @param value
     * @param context
     */
    void setBool(String key, boolean value, Context context);

    /**
     * Remove the String or boolean value at the given key from SharedPreferences
     * @param key
     * @param context
     */
    void remove(String key, Context context);
}
