/*
 * Implements Router with explicit intents to the app's activities. It is Serializable so an
 * instance can travel in a Bundle, as SMEUserBlockActivity does. Logout, main, terms and SME block
 * finish the caller after starting the next screen, so back does not return to it. Login and
 * step-up use startActivityForResult with LoginCodes request codes, so the caller's
 * onActivityResult gets the outcome. Web, PDF, session-expired and new-version screens open on top
 * of the caller.
 */
package nl.symevan.oce.enterprise.routers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.FragmentActivity;

import java.io.Serializable;

import nl.symevan.oce.enterprise.errors.SessionExpiredActivity;
import nl.symevan.oce.enterprise.file.LoadPDFActivity;
import nl.symevan.oce.enterprise.login.LoginActivity;
import nl.symevan.oce.enterprise.login.LoginCodes;
import nl.symevan.oce.enterprise.logout.LogoutActivity;
import nl.symevan.oce.enterprise.sme.SMEUserBlockActivity;
import nl.symevan.oce.enterprise.stepup.StepUpActivity;
import nl.symevan.oce.enterprise.tabs.HomeActivity;
import nl.symevan.oce.enterprise.terms.TermsActivity;
import nl.symevan.oce.enterprise.updates.NewVersionActivity;
import nl.symevan.oce.enterprise.web.WebViewActivity;

public class RouterImpl implements Router, Serializable {

    @Override
    public void showLogin(Activity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        // The result comes back to the caller's onActivityResult under LOGIN_CODE.
        activity.startActivityForResult(intent, LoginCodes.LOGIN_CODE);
    }

    @Override
    public void showLogout(Activity activity) {
        activity.startActivity(new Intent(activity, LogoutActivity.class));
        activity.finish();
    }

    @Override
    public void showStepUp(int stepUpLevel, Activity activity) {
        Intent intent = new Intent(activity, StepUpActivity.class);
        // StepUpActivity reads this level with a default of 0 when the extra is absent.
        intent.putExtra(StepUpActivity.RAL_KEY, stepUpLevel);
        activity.startActivityForResult(intent, LoginCodes.START_STEP_UP_CODE);
    }

    @Override
    public void showMain(Activity activity) {
        activity.startActivity(new Intent(activity, HomeActivity.class));
        activity.finish();
    }

    @Override
    public void showTerms(Activity activity) {
        activity.startActivity(new Intent(activity, TermsActivity.class));
        activity.finish();
    }

    @Override
    public void showWeb(String url, Activity activity) {
        // A null or empty URL does nothing, with no error and no screen.
        if (url != null && url.length() > 0 && Uri.parse(url) != null) {
            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.putExtra("url", url);
            activity.startActivity(intent);
        }
    }

    @Override
    public void showExternalWeb(String url, Activity activity) {
        if (url != null && url.length() > 0 && Uri.parse(url) != null) {
            // Opens the URL in a Custom Tab instead of the in-app WebViewActivity.
            CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
            customTabsIntent.launchUrl(activity, Uri.parse(url));
        }
    }

    @Override
    public void reset(Activity activity) {
        // The intent is read before finish so the relaunch carries the same component and extras,
        // which recreates the current screen.
        Intent intent = activity.getIntent();
        activity.finish();
        activity.startActivity(intent);
    }

    @Override
    public void showPDF(String url, boolean addAuthHeaders, Activity activity) {
        if (url != null && url.length() > 0 && Uri.parse(url) != null) {
            Intent intent = new Intent(activity, LoadPDFActivity.class);
            intent.putExtra("url", url);
            // The flag travels as a boolean extra next to the URL for LoadPDFActivity.
            intent.putExtra("addAuthHeaders", addAuthHeaders);
            activity.startActivity(intent);
        }
    }

    @Override
    public void showSessionExpired(Activity activity) {
        // The caller is not finished, so this screen sits on top of it.
        activity.startActivity(new Intent(activity, SessionExpiredActivity.class));
    }

    @Override
    public void showNewVersion(Activity activity) {
        activity.startActivity(new Intent(activity, NewVersionActivity.class));
    }

    @Override
    public void showSMEBlock(FragmentActivity activity) {
        // The caller is finished, so the block screen replaces it.
        activity.startActivity(new Intent(activity, SMEUserBlockActivity.class));
        activity.finish();
    }
}
