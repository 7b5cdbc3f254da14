package nl.symevan.oce.enterprise.updates;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import nl.symevan.oce.enterprise.R;

/**
 * Tells the user that an update is needed and opens the app's page in the store.
 */
public class NewVersionActivity extends AppCompatActivity {

    private static final String MARKET_URL = "market://details?id=";
    private static final String PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_version);

        findViewById(R.id.new_version_update).setOnClickListener(v -> openStorePage());
    }

    /**
     * Opens the store app; without one, the store page opens in the browser.
     */
    private void openStorePage() {
        String packageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_URL + packageName)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PLAY_STORE_URL + packageName)));
        }
    }
}
