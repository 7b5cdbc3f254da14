/*
 * Shows a full-screen session-expired notice whose title, description and close label are
 * translated into the stored language setting. The close button only finishes the activity.
 */
package nl.symevan.oce.enterprise.errors;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import nl.symevan.oce.enterprise.R;
import nl.symevan.oce.enterprise.ServiceProvider;
import nl.symevan.oce.enterprise.Translations;

public class SessionExpiredActivity extends AppCompatActivity {

	private Button closeButton;
	private TextView title;
	private TextView description;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_session_expired);

		// Read once in onCreate, so a language change only shows after the activity is recreated.
		String language = ServiceProvider.getSettings().getString("language", this);

		closeButton = findViewById(R.id.close);
		closeButton.setText(
				Translations.getLocalizedString(R.string.close, language, this));

		title = findViewById(R.id.session_expired_title);
		title.setText(
				Translations.getLocalizedString(R.string.session_expired_title, language, this));

		description = findViewById(R.id.session_expired_description);
		description.setText(
				Translations.getLocalizedString(R.string.session_expired_desc, language, this));

		closeButton.setOnClickListener((v)-> finish());
	}
}
