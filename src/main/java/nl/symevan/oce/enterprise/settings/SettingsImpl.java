package nl.symevan.oce.enterprise.settings;

import android.content.Context;
import android.preference.PreferenceManager;

public class SettingsImpl implements Settings {

    /**
     * Get the String value at the given key from SharedPreferences
     *
     * @param key
     * @param context
     * @return
     */
    @Override
    public String getString(String key, Context context) {
        // A null or empty key reads as absent (null) without touching preferences.
        if (key == null || key.length() == 0) return null;
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
    }

    /**
     * Set the String value at the given key in SharedPreferences
     *
     * @param key
     * @param value
     * @param context
     */
    @Override
    public void setString(String key, String value, Context context) {
        // A null value is ignored and does not clear the key; use remove() for that.
        if (key == null || value == null) return;
        // apply() writes to disk asynchronously, but later reads already see the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * Get the boolean value at the given key from SharedPreferences
     *
     * @param key
     * @param context
     * @return
     */
    @Override
    public boolean getBool(String key, Context context) {
        // Callers cannot tell a missing key from a stored false.
        if (key == null || key.length() == 0) return false;
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }

    /**
     * Set the boolean value at the given key in SharedPreferences
     *
     * @param key
     * @param value
     * @param context
     */
    @Override
    public void setBool(String key, boolean value, Context context) {
        // Unlike the getters, an empty key is accepted here.
        if (key == null) return;
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Remove the String or boolean value at the given key from SharedPreferences
     *
     * @param key
     * @param context
     */
    @Override
    public void remove(String key, Context context) {
        if (key == null) return;
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(key).apply();
    }
}
