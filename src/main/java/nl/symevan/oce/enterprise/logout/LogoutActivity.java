/*
 * Shows the logout layout, asks the shared login client to log out, and moves to the home screen
 * once the logout request returns a result.
 */
package nl.symevan.oce.enterprise.logout;

import android.content.Intent;
import android.os.Bundle;

import nl.symevan.oce.enterprise.LoginClient;
import nl.symevan.oce.enterprise.R;
import nl.symevan.oce.enterprise.ServiceProvider;
import nl.symevan.oce.enterprise.analytics.AnalyticsAwareActivity;
import nl.symevan.oce.enterprise.login.LoginCodes;
import nl.symevan.oce.enterprise.routers.Router;
import nl.symevan.oce.enterprise.routers.RouterImpl;

public class LogoutActivity extends AnalyticsAwareActivity {

    private LoginClient loginClient;
    private Router router;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logout);
        router = new RouterImpl();
        initAuthClient();
        // Logout starts only when ServiceProvider supplied a client and isRestored() returns
        // false. Otherwise the screen just shows its layout and waits.
        if (loginClient != null && !isRestored()) {
            loginClient.logout(this);
        }
    }

    private void initAuthClient() {
        loginClient = ServiceProvider.getLoginClient();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is checked, so any result code leads to the home screen.
        // RouterImpl.showMain also finishes this activity.
        if (requestCode == LoginCodes.LOGOUT_REQUEST_CODE) {
            router.showMain(this);
        }
    }
}
