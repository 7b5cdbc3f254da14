/*
 * Sets up services for the whole process at startup. It starts App Center crash and analytics
 * reporting, then fills ServiceProvider with the settings, URL whitelist, AdobeLaunchImpl, login
 * client and file downloader that screens read, and clears any pending CodePush install.
 * Package-private factory methods create several of these dependencies.
 */
package nl.symevan.oce.enterprise;

import android.app.Application;

import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;
import com.microsoft.cordova.CodePushPreferences;

import nl.symevan.oce.enterprise.adobe.AdobeLaunchImpl;
import nl.symevan.oce.enterprise.file.FileDownloaderImpl;
import nl.symevan.oce.enterprise.login.sdk.LoginClientImpl;
import nl.symevan.oce.enterprise.settings.SettingsImpl;
import nl.symevan.oce.enterprise.whitelist.WhiteListURL;

public class OCEApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        // Created before crash reporting starts, then handed to ServiceProvider in init.
        AdobeLaunchImpl adobeLaunch = new AdobeLaunchImpl(this);

        // Runs before init, so reporting is already active while the services are built.
        configureCrashReportingTool();

        init(adobeLaunch);
    }

    private void init(AdobeLaunchImpl adobeLaunch) {
        // Set static service provider classes
        ServiceProvider.initialize(new SettingsImpl(), getWhiteListURL(), adobeLaunch,
                getLoginClient(), new FileDownloaderImpl(this));

        // Clear pending CodePush install
        getCodePushPreferences().clearPendingInstall();
    }


    CodePushPreferences getCodePushPreferences() {
        return new CodePushPreferences(this);
    }

    LoginClientImpl getLoginClient() {
        return new LoginClientImpl(this);
    }

    WhiteListURL getWhiteListURL() {
        return new WhiteListURL(R.raw.whitelist, this);
    }

    private void configureCrashReportingTool() {
        AppCenter.start(this, getString(R.string.crash_key),
                Crashes.class, Analytics.class);
    }

}
