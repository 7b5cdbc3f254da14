package nl.symevan.oce.enterprise.updates;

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_version);

        findViewById(R.id.new_version_update).setOnClickListener(v -> openStorePage());
    }

    private void openStorePage() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_URL + getPackageName())));
    }
}
