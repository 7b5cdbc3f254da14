/*
 * Starts the login flow and turns its outcome into this activity's result. onCreate begins the
 * login, and onActivityResult maps the result of the login request code to RESULT_OK or to an
 * error ordinal, then finishes.
 */
package nl.symevan.oce.enterprise.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import nl.symevan.oce.enterprise.LoginClient;
import nl.symevan.oce.enterprise.R;
import nl.symevan.oce.enterprise.ServiceProvider;
import nl.symevan.oce.enterprise.analytics.AnalyticsAwareActivity;
import nl.symevan.oce.enterprise.login.sdk.LoginSdkErrors;

public class LoginActivity extends AnalyticsAwareActivity {
    private LoginClient loginClient;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        initAuthClient();
        // Login starts only on a fresh create, not when isRestored() reports a restore.
        if (loginClient != null && !isRestored()) {
            loginClient.login(this);
        }
    }

    private void initAuthClient() {
        loginClient = ServiceProvider.getLoginClient();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LoginSdkErrors loginSdkError = loginClient.getError();

        if (requestCode == LoginCodes.LOGIN_REQUEST_CODE) {

            if (resultCode == Activity.RESULT_OK) {
                setResult(RESULT_OK);
            } else {
                if (loginSdkError != null) {
                    // The error's ordinal becomes the result code; for example, NETWORK_REQUEST
                    // gives 2. With no error held, LOGIN_DISMISSED gives 0.
                    setResult(loginSdkError.ordinal());
                } else {
                    setResult(LoginSdkErrors.LOGIN_DISMISSED.ordinal());
                }
            }

            finish();
        }
    }
}
