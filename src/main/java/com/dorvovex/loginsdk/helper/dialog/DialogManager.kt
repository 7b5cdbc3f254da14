/*
 * Shows three modal confirmation dialogs about saving, overwriting or updating stored login
 * information, each built from its own layout on the activity's UI thread. Every method first
 * drops the request when the activity is finishing or destroyed. It then inflates the layout, puts
 * HTML-encoded usernames in bold into the text, wires the two buttons and shows a non-cancelable
 * dialog. Each button runs the caller's callback, then dismisses the dialog through the matching
 * field and sets that field to null. Only the store dialog passes a checkbox state to its
 * callbacks.
 */
package com.dorvovex.loginsdk.helper.dialog

import android.app.Activity
import android.app.AlertDialog
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import com.dorvovex.loginsdk.LoginSDK
import com.dorvovex.loginsdk.R
import com.dorvovex.loginsdk.enumerations.LoginCase
import com.dorvovex.loginsdk.helper.string.StringHelper

/**
 * This object is responsible for generating dialogs which are presented to the user
 */
internal object DialogManager {

    private const val TAG: String = "DialogManager"
    /**
     * Holds the store dialog from show until a button clears it. The button listeners are attached
     * before the dialog exists, so they must reach it through this field rather than through a
     * local.
     */
    private var storeLoginInformationDialog: AlertDialog? = null
    /**
     * Same role as storeLoginInformationDialog, for the overwrite dialog.
     */
    private var overwriteLoginInformationDialog: AlertDialog? = null
    /**
     * Same role as storeLoginInformationDialog, for the update dialog.
     */
    private var updateLoginInformationDialog: AlertDialog? = null

    /**
     * Creates a store login information dialog
     *
     * @param activity The current activity
     * @param positiveAction The positive action to do after pressing the positive button
     * @param negativeAction The negative action to do after pressing the negative button
     * @param username The username to display
     */
    internal fun createStoreLoginInformationDialog(
        activity: Activity,
        username: String,
        positiveAction: (doNotAskAgain: Boolean) -> Unit,
        negativeAction: (doNotAskAgain: Boolean) -> Unit
    ) {
        // Checked on the calling thread before anything is posted, because showing a dialog on a
        // finishing or destroyed activity fails. In that case the call only logs, and neither
        // callback ever runs.
        if (activity.isDestroyed || activity.isFinishing) {
            Log.w(TAG, "activity already destroyed.")
            return
        }
        // runOnUiThread runs the block at once when called on the main thread and otherwise posts
        // it. So the method may return before the dialog appears, and all view work stays on that
        // thread.
        activity.runOnUiThread {
            // A var because the checkbox listener below changes it and both button listeners read
            // it when clicked. The == true tests turn a null flag into false. For example, a
            // DEFAULT login whose request flag is null starts unchecked, and any case other than
            // DEFAULT or STEPUP starts false.
            var doNotAskAgain: Boolean =
                when (LoginSDK.loginCase) {
                    LoginCase.DEFAULT -> LoginSDK.currentRequest.biometricsNotAskAgainDefault == true
                    LoginCase.STEPUP -> LoginSDK.biometricsAskAgain == true
                    else -> false
                }
            val storeLoginInformationDialogBuilder = AlertDialog.Builder(activity)
            val layoutInflater: LayoutInflater = activity.layoutInflater

            val rootView = layoutInflater.inflate(
                R.layout.sdk_store_login_information_dialog,
                null
            )
            storeLoginInformationDialogBuilder.setView(rootView)

            val storeLoginInformationDialogContent =
                rootView.findViewById<TextView>(R.id.sdk_store_login_information_dialog_content)
            // The username is HTML-encoded before it is wrapped in the bold tag, because the
            // result is parsed into styled text. For example, "a<b" becomes "a&lt;b" and shows
            // literally instead of acting as markup.
            val text = activity.getString(
                R.string.sdk_store_login_information_dialog_content_text,
                "<b>${TextUtils.htmlEncode(username)}</b>"
            )
            storeLoginInformationDialogContent.text = StringHelper.createSpanned(text)

            rootView.findViewById<Button>(R.id.sdk_store_login_information_dialog_positive_button)
                .setOnClickListener {
                    Log.i(
                        TAG,
                        "AlertDialog positive button pressed"
                    )
                    // The callback runs before dismissal, so if it throws, the dialog stays open
                    // and the field keeps its value.
                    positiveAction(doNotAskAgain)
                    storeLoginInformationDialog?.dismiss()
                    storeLoginInformationDialog = null
                }

            rootView.findViewById<Button>(R.id.sdk_store_login_information_dialog_negative_button)
                .setOnClickListener {
                    Log.i(
                        TAG,
                        "AlertDialog negative button pressed"
                    )
                    negativeAction(doNotAskAgain)
                    storeLoginInformationDialog?.dismiss()
                    storeLoginInformationDialog = null
                }

            // The box starts from the computed default and writes every change back into
            // doNotAskAgain. The callbacks therefore receive whatever is ticked at the moment of
            // the click.
            rootView.findViewById<CheckBox>(R.id.sdk_store_login_information_dialog_check_box)
                .apply {
                    isChecked = doNotAskAgain
                    setOnCheckedChangeListener { _, isChecked ->
                        doNotAskAgain = isChecked
                    }
                }

            // Back press and outside taps do not close the dialog, so pressing one of the two
            // buttons, and thus running one callback, is the only way out.
            storeLoginInformationDialogBuilder.setCancelable(false)

            // Assigned before show() so the listeners, which read this field at click time, can
            // find the dialog. The !! cannot fail, because the field was set on this same thread
            // just before.
            storeLoginInformationDialog = storeLoginInformationDialogBuilder.create()
            storeLoginInformationDialog!!.show()
        }
    }

    /**
     * Creates an overwrite login information dialog
     *
     * @param activity The current activity
     * @param positiveAction The positive action to do after pressing the positive button
     * @param negativeAction The negative action to do after pressing the negative button
     * @param storedUserName The username which was stored on the device
     * @param username The username which was tried to store
     */
    internal fun createOverwriteLoginInformationDialog(
        activity: Activity,
        storedUserName: String,
        username: String,
        positiveAction: () -> Unit,
        negativeAction: () -> Unit
    ) {
        if (activity.isDestroyed || activity.isFinishing) {
            Log.w(TAG, "activity already destroyed.")
            return
        }
        activity.runOnUiThread {
            val overwriteLoginInformationDialogBuilder = AlertDialog.Builder(activity)
            val layoutInflater: LayoutInflater = activity.layoutInflater

            val rootView =
                layoutInflater.inflate(
                    R.layout.sdk_overwrite_login_information_dialog,
                    null
                )
            overwriteLoginInformationDialogBuilder.setView(rootView)

            val newUsernameTextField =
                rootView.findViewById<TextView>(R.id.sdk_overwrite_login_information_dialog_new_username)
            // Set as a plain String, so the text is not parsed as HTML and this username needs no
            // encoding.
            newUsernameTextField.text = username

            val overwriteLoginInformationDialogContentPart1 =
                rootView.findViewById<TextView>(R.id.sdk_overwrite_login_information_dialog_content_part_1)
            // Part 1 names the username already stored and part 2 the one being saved. Each is
            // encoded and made bold the same way as in the store dialog.
            val text1 = activity.getString(
                R.string.sdk_overwrite_login_information_dialog_content_text_part_1,
                "<b>${TextUtils.htmlEncode(storedUserName)}</b>"
            )
            overwriteLoginInformationDialogContentPart1.text = StringHelper.createSpanned(text1)

            val overwriteLoginInformationDialogContentPart2 =
                rootView.findViewById<TextView>(R.id.sdk_overwrite_login_information_dialog_content_part_2)
            val text2 = activity.getString(
                R.string.sdk_overwrite_login_information_dialog_content_text_part_2,
                "<b>${TextUtils.htmlEncode(username)}</b>"
            )
            overwriteLoginInformationDialogContentPart2.text = StringHelper.createSpanned(text2)

            rootView.findViewById<Button>(R.id.sdk_overwrite_login_information_dialog_positive_button)
                .setOnClickListener {
                    Log.i(
                        TAG,
                        "AlertDialog positive button pressed"
                    )
                    // Same order as in the store dialog: callback first, then dismiss and clear
                    // the field.
                    positiveAction()
                    overwriteLoginInformationDialog?.dismiss()
                    overwriteLoginInformationDialog = null
                }

            rootView.findViewById<Button>(R.id.sdk_overwrite_login_information_dialog_negative_button)
                .setOnClickListener {
                    Log.i(
                        TAG,
                        "AlertDialog negative button pressed"
                    )
                    negativeAction()
                    overwriteLoginInformationDialog?.dismiss()
                    overwriteLoginInformationDialog = null
                }

            // As with the store dialog, only the two buttons can close it.
            overwriteLoginInformationDialogBuilder.setCancelable(false)

            overwriteLoginInformationDialog = overwriteLoginInformationDialogBuilder.create()
            overwriteLoginInformationDialog!!.show()

        }
    }

    /**
     * Creates an update login information dialog
     *
     * @param activity The current activity
     * @param positiveAction The positive action to do after pressing the positive button
     * @param negativeAction The negative action to do after pressing the negative button
     * @param username The username
     */
    internal fun createUpdateLoginInformationDialog(
        activity: Activity,
        username: String,
        positiveAction: () -> Unit,
        negativeAction: () -> Unit
    ) {
        if (activity.isDestroyed || activity.isFinishing) {
            Log.w(TAG, "activity already destroyed.")
            return
        }
        activity.runOnUiThread {
            val updateLoginInformationDialogBuilder = AlertDialog.Builder(activity)
            val layoutInflater: LayoutInflater = activity.layoutInflater

            val rootView =
                layoutInflater.inflate(R.layout.sdk_update_login_information_dialog, null)
            updateLoginInformationDialogBuilder.setView(rootView)

            val updateLoginInformationDialogUsernameTextField =
                rootView.findViewById<TextView>(R.id.sdk_update_login_information_dialog_username)
            // The username appears twice: as plain text here and, encoded, inside the bold markup
            // of the content line below.
            updateLoginInformationDialogUsernameTextField.text = username

            val updateLoginInformationDialogContent =
                rootView.findViewById<TextView>(R.id.sdk_update_login_information_dialog_content)
            val text1 = activity.getString(
                R.string.sdk_update_login_information_dialog_content_text,
                "<b>${TextUtils.htmlEncode(username)}</b>"
            )
            updateLoginInformationDialogContent.text = StringHelper.createSpanned(text1)

            rootView.findViewById<Button>(R.id.sdk_update_login_information_dialog_positive_button)
                .setOnClickListener {
                    Log.i(
                        TAG,
                        "AlertDialog positive button pressed"
                    )
                    // These callbacks take no argument, because this dialog has no checkbox state
                    // to report.
                    positiveAction()
                    updateLoginInformationDialog?.dismiss()
                    updateLoginInformationDialog = null
                }

            rootView.findViewById<Button>(R.id.sdk_update_login_information_dialog_negative_button)
                .setOnClickListener {
                    Log.i(
                        TAG,
                        "AlertDialog negative button pressed"
                    )
                    negativeAction()
                    updateLoginInformationDialog?.dismiss()
                    updateLoginInformationDialog = null
                }

            updateLoginInformationDialogBuilder.setCancelable(false)

            // Replaces any earlier reference in this field. The listeners dismiss whatever the
            // field holds when a button is clicked.
            updateLoginInformationDialog = updateLoginInformationDialogBuilder.create()
            updateLoginInformationDialog!!.show()
        }
    }
}
