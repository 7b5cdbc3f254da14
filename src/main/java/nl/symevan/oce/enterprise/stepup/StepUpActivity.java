/*
 * Reads a step-up level from the intent, starts step-up on the shared login client, and passes the
 * outcome back to its caller as its own result. RESULT_OK passes through. Any other result becomes
 * the client's error ordinal, or LOGIN_DISMISSED's ordinal when the client has no error. The
 * activity then finishes.
 */
package nl.symevan.oce.enterprise.stepup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import nl.symevan.oce.enterprise.LoginClient;
import nl.symevan.oce.enterprise.R;
import nl.symevan.oce.enterprise.ServiceProvider;
import nl.symevan.oce.enterprise.analytics.AnalyticsAwareActivity;
import nl.symevan.oce.enterprise.login.LoginCodes;
import nl.symevan.oce.enterprise.login.sdk.LoginSdkErrors;

public class StepUpActivity extends AnalyticsAwareActivity {

    private LoginClient loginClient;
    /**
     * RouterImpl.showStepUp writes the level under this key.
     */
    public static String RAL_KEY = "ralKey";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stepup);
        initAuthClient();
        // Without extras, or without this key, the level stays 0.
        int ral = 0;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            ral = bundle.getInt(RAL_KEY, 0);
        }
        // As in LogoutActivity, the step-up does not start when isRestored() returns true.
        if (loginClient != null && !isRestored()) {
            loginClient.startStepUp(this, ral);
        }
    }

    private void initAuthClient() {
        loginClient = ServiceProvider.getLoginClient();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LoginSdkErrors error = loginClient.getError();
        if (requestCode == LoginCodes.START_STEP_UP_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK);
            } else if (error != null) {
                // The result code is the enum ordinal, so reordering LoginSdkErrors changes the
                // codes that callers see. For example, the third constant yields 2.
                setResult(error.ordinal());
            } else {
                setResult(LoginSdkErrors.LOGIN_DISMISSED.ordinal());
            }
            // Results under other request codes leave the activity open.
            finish();
        }
    }
}
