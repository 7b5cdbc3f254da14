/*
 * Navigation contract that screens call to open other screens. Every method takes the activity to
 * start from, and some methods also take a URL, a level or a flag.
 */
package nl.symevan.oce.enterprise.routers;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

public interface Router {
    void showLogin(Activity activity);

    void showLogout(Activity activity);

    void showStepUp(int stepUpLevel, Activity activity);

    void showMain(Activity activity);

    void showTerms(Activity activity);

    void showWeb(String url, Activity activity);

    void reset(Activity activity);

    void showPDF(String url, boolean addAuthHeaders, Activity activity);

    void showSessionExpired(Activity activity);

    void showNewVersion(Activity activity);

    /**
     * Unlike the other methods, this one requires a FragmentActivity.
     */
    void showSMEBlock(FragmentActivity activity);

    void showExternalWeb(String url, Activity activity);
}
