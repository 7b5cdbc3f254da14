/*
 * Shows a non-cancelable error dialog in one of four presets: no internet, fatal error, fatal
 * error with logout, and no PDF viewer. Each static show method packs resource ids for the icon,
 * title, description and button labels into the fragment arguments, together with a ButtonConfig
 * ordinal. onCreateDialog reads them back, translates the texts into the stored "language" setting
 * and wires the buttons through initButtonClicks. Most buttons report the user's choice as a
 * LOGOUT, CANCEL or RETRY_LOGIN broadcast and then dismiss the dialog. Because everything travels
 * in the arguments, the dialog is rebuilt the same way when the fragment is recreated.
 */
package nl.symevan.oce.enterprise.errors;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.Objects;

import nl.symevan.oce.enterprise.R;
import nl.symevan.oce.enterprise.ServiceProvider;
import nl.symevan.oce.enterprise.Translations;

public class ErrorsDialogFragment extends DialogFragment {
	/**
	 * Broadcast actions sent by the button listeners; a receiver must filter on these exact
	 * strings to learn which button was pressed.
	 */
	public static final String LOGOUT = "LOGOUT";
	public static final String CANCEL = "CANCEL";
	public static final String RETRY_LOGIN = "RETRY_LOGIN";
	/**
	 * Every show method uses this same fragment tag.
	 */
	private static final String ERROR_DIALOG = "error_dialog";
	public static final String ICON = "icon";
	public static final String TITLE = "title";
	private static final String DESCRIPTION = "description";
	private static final String BUTTON_POS = "button_pos";
	private static final String BUTTON_NEG = "button_neg";
	private static final String BUTTON_CONFIG = "button_config";
	/**
	 * Stored in the Bundle as its ordinal, so the constant order must keep matching the cases in
	 * fromInteger; reordering constants would show one preset's layout with another preset's
	 * buttons.
	 */
	private enum ButtonConfig {
		NO_INTERNET_BUTTON_CONFIG,
		FATAL_ERROR_BUTTON_CONFIG,
		FATAL_LOGOUT_ERROR_BUTTON_CONFIG,
		NO_PDF_VIEWER_ERROR_CONFIG,
		UNKNOWN;

		/**
		 * Maps a stored ordinal back to a constant, for example 2 gives
		 * FATAL_LOGOUT_ERROR_BUTTON_CONFIG. Any other value, such as 4 or -1, gives UNKNOWN. A
		 * missing BUTTON_CONFIG argument reads as 0 from the Bundle and so gives
		 * NO_INTERNET_BUTTON_CONFIG.
		 */
		public static ButtonConfig fromInteger(int x) {
			switch(x) {
				case 0:
					return NO_INTERNET_BUTTON_CONFIG;
				case 1:
					return FATAL_ERROR_BUTTON_CONFIG;
				case 2:
					return FATAL_LOGOUT_ERROR_BUTTON_CONFIG;
				case 3:
					return NO_PDF_VIEWER_ERROR_CONFIG;
			}
			return UNKNOWN;
		}
	}

	/**
	 * The positive button retries the login and the negative button cancels; both labels are put
	 * in the arguments.
	 */
	public static void showNoInternetDialog(FragmentManager fragmentManager) {
		ErrorsDialogFragment dialog = new ErrorsDialogFragment();
		Bundle args = new Bundle();
		args.putInt(ICON, R.drawable.ic_transmitter);
		args.putInt(TITLE, R.string.no_internet_connection_title);
		args.putInt(DESCRIPTION, R.string.no_internet_connection_description);
		args.putInt(BUTTON_POS, R.string.no_internet_new_login);
		args.putInt(BUTTON_NEG, R.string.try_later);
		args.putInt(BUTTON_CONFIG, ButtonConfig.NO_INTERNET_BUTTON_CONFIG.ordinal());
		dialog.setArguments(args);
		dialog.show(fragmentManager, ERROR_DIALOG);
	}

	public static void showFatalDialog(FragmentManager fragmentManager) {
		ErrorsDialogFragment dialog = new ErrorsDialogFragment();
		Bundle args = new Bundle();
		args.putInt(ICON, R.drawable.ic_fatal_error);
		args.putInt(TITLE, R.string.fatal_error_title);
		args.putInt(DESCRIPTION, R.string.fatal_error_description);
		args.putInt(BUTTON_POS, R.string.no_internet_new_login);
		args.putInt(BUTTON_NEG, R.string.try_later);
		args.putInt(BUTTON_CONFIG, ButtonConfig.FATAL_ERROR_BUTTON_CONFIG.ordinal());
		dialog.setArguments(args);
		dialog.show(fragmentManager, ERROR_DIALOG);
	}

	/**
	 * No BUTTON_NEG label is stored, so onCreateDialog reads 0 for it; initButtonClicks then hides
	 * the negative button for this config.
	 */
	public static void showFatalLogoutDialog(FragmentManager fragmentManager) {
		ErrorsDialogFragment dialog = new ErrorsDialogFragment();
		Bundle args = new Bundle();
		args.putInt(ICON, R.drawable.ic_fatal_error);
		args.putInt(TITLE, R.string.fatal_error_logout_title);
		args.putInt(DESCRIPTION, R.string.fatal_error_logout_desc);
		args.putInt(BUTTON_POS, R.string.continue_button);
		args.putInt(BUTTON_CONFIG, ButtonConfig.FATAL_LOGOUT_ERROR_BUTTON_CONFIG.ordinal());
		dialog.setArguments(args);
		dialog.show(fragmentManager, ERROR_DIALOG);
	}

	/**
	 * Like the logout preset, it has only a positive button, but that button finishes the host
	 * activity instead of sending a broadcast.
	 */
	public static void showNoPDFViewerDialog(FragmentManager fragmentManager) {
		ErrorsDialogFragment dialog = new ErrorsDialogFragment();
		Bundle args = new Bundle();
		args.putInt(ICON, R.drawable.ic_information_circle);
		args.putInt(TITLE, R.string.no_pdf_viewer_title);
		args.putInt(DESCRIPTION, R.string.no_pdf_viewer_description);
		args.putInt(BUTTON_POS, R.string.continue_button);
		args.putInt(BUTTON_CONFIG, ButtonConfig.NO_PDF_VIEWER_ERROR_CONFIG.ordinal());
		dialog.setArguments(args);
		dialog.show(fragmentManager, ERROR_DIALOG);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		FragmentActivity activity = getActivity();
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
		Bundle args = getArguments();

		LayoutInflater inflater = LayoutInflater.from(activity);
		// Inflated without a parent because the AlertDialog takes ownership of the view through
		// setView.
		View dialogView = inflater.inflate(R.layout.dialog_error, null, false);
		// The language is read once per dialog creation and used for all four labels below.
		String language = ServiceProvider.getSettings().getString("language", activity);

		alertDialogBuilder.setView(dialogView);

		((ImageView) dialogView.findViewById(R.id.dialog_error_icon))
				.setImageResource(args.getInt(ICON));
		((TextView) dialogView.findViewById(R.id.dialog_error_title))
				.setText(Translations.getLocalizedString(args.getInt(TITLE),
						language,
						activity));

		((TextView) dialogView.findViewById(R.id.dialog_error_description))
				.setText(Translations.getLocalizedString(
						args.getInt(DESCRIPTION),
						language,
						activity));

		((Button) dialogView.findViewById(R.id.positive_button))
				.setText(Translations.getLocalizedString(
						args.getInt(BUTTON_POS),
						language,
						activity));

		((Button) dialogView.findViewById(R.id.negative_button))
				.setText(Translations.getLocalizedString(
						args.getInt(BUTTON_NEG),
						language,
						activity));

		// Listeners go on the buttons of the custom layout, not on AlertDialog's own buttons, so
		// each listener has to dismiss the dialog itself.
		initButtonClicks(dialogView, ButtonConfig.fromInteger(args.getInt(BUTTON_CONFIG)));
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.setCancelable(false);
		alertDialog.setCanceledOnTouchOutside(false);
		// Replaces the default window frame so the rounded drawable becomes the dialog's visible
		// shape.
		alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.rounded_white);
		// Swallow the back key so the dialog can only be left through its buttons
		alertDialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);

		return alertDialog;
	}

	/**
	 * FATAL_ERROR and NO_INTERNET share the retry/cancel pair, and the two single-button configs
	 * hide the negative button. UNKNOWN matches no case, so both buttons stay visible but have no
	 * listeners.
	 */
	private void initButtonClicks(View dialogView, ButtonConfig config) {
		Button buttonPositive = dialogView.findViewById(R.id.positive_button);
		Button buttonNegative = dialogView.findViewById(R.id.negative_button);

		switch (config) {
			case FATAL_ERROR_BUTTON_CONFIG:
			case NO_INTERNET_BUTTON_CONFIG:
				buttonPositive.setOnClickListener(new LoginListener());
				buttonNegative.setOnClickListener(new CloseOnClick());
				break;
			case FATAL_LOGOUT_ERROR_BUTTON_CONFIG:
				buttonPositive.setOnClickListener(new LogoutListener());
				buttonNegative.setVisibility(View.GONE);
				break;
			case NO_PDF_VIEWER_ERROR_CONFIG:
				buttonPositive.setOnClickListener(new PDFViewerListener());
				buttonNegative.setVisibility(View.GONE);
				break;
		}
	}

	/**
	 * Finishing the host activity also takes the dialog away. The null check covers a fragment
	 * that is already detached when the click arrives.
	 */
	private class PDFViewerListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			FragmentActivity activity = getActivity();
			if (activity != null) {
				activity.finish();
			}
		}
	}

	/**
	 * The broadcast is sent before dismiss while the fragment is still attached; requireNonNull
	 * throws NullPointerException if it is not.
	 */
	private class LogoutListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			notifyLogout();
			ErrorsDialogFragment.this.dismiss();
		}

		private void notifyLogout() {
			Intent intent = new Intent(LOGOUT);
			Objects.requireNonNull(getActivity()).sendBroadcast(intent);
		}
	}

	/**
	 * Sends CANCEL, then dismisses; it uses the same attachment requirement as the other
	 * broadcasting listeners.
	 */
	private class CloseOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			notifyCancel();
			ErrorsDialogFragment.this.dismiss();
		}

		private void notifyCancel() {
			Intent intent = new Intent(CANCEL);
			Objects.requireNonNull(getActivity()).sendBroadcast(intent);
		}

	}

	/**
	 * Sends RETRY_LOGIN, then dismisses; the receiver of the broadcast decides how the login is
	 * retried.
	 */
	private class LoginListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			notifyRetryLogin();
			ErrorsDialogFragment.this.dismiss();
		}

		private void notifyRetryLogin() {
			Intent intent = new Intent(RETRY_LOGIN);
			Objects.requireNonNull(getActivity()).sendBroadcast(intent);
		}
	}
}
