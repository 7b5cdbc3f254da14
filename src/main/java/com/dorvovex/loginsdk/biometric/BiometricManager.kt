/*
 * Shows a biometric prompt for a username and passes its outcome to three callbacks supplied by
 * the caller. supportsBiometric checks the permission first and sensor availability second.
 * createAndShowBiometricPrompt cancels any prompt still held, builds a new prompt bound to the
 * activity with a fresh listener, and then authenticates with prompt info from
 * BiometricPromptBuilder. The single prompt field is shared state, and each call replaces it, so
 * at most one prompt is held at a time. All listener callbacks run on the one background executor
 * thread, not on the main thread.
 */
package com.dorvovex.loginsdk.biometric

import android.content.Context
import android.util.Log
import androidx.biometric.BiometricPrompt
import androidx.fragment.app.FragmentActivity
import com.dorvovex.loginsdk.helper.permissions.PermissionHelper
import java.util.concurrent.Executors

internal object BiometricManager {
    private const val TAG = "BiometricManager"
    /**
     * Holds the latest prompt so that the next call can cancel it before replacing it. It is null
     * until the first prompt is created.
     */
    private var biometricPrompt: BiometricPrompt? = null
    /**
     * One thread serves every prompt's callbacks.
     */
    private val executor = Executors.newSingleThreadExecutor()

    /**
     * Returns false as soon as the permission is missing, without querying the sensor. It returns
     * true only when both checks pass.
     */
    internal fun supportsBiometric(context: Context): Boolean {
        if (!PermissionHelper.hasBiometricPermission(context)) {
            return false
        }
        return BiometricAvailabilityHelper.isBiometricSensorAvailable(context)
    }

    internal fun createAndShowBiometricPrompt(
        activity: FragmentActivity,
        username: String,
        correctBiometricDataDetected: () -> Unit,
        incorrectBiometricDataDetected: () -> Unit,
        biometricPromptCanceled: (errorCode: Int) -> Unit
    ) {
        // Returns without showing anything or invoking any callback when the activity is finishing
        // or destroyed.
        if (activity.isDestroyed || activity.isFinishing) {
            Log.w(TAG, "activity already destroyed.")
            return
        }

        // Cancels the previous prompt before the field is overwritten. Its own listener may then
        // report the cancellation through the earlier caller's canceled callback.
        hideBiometricPrompt()

        createBiometricPrompt(
            activity,
            correctBiometricDataDetected,
            incorrectBiometricDataDetected,
            biometricPromptCanceled
        )

        showBiometricPrompt(activity, username)
    }

    private fun createBiometricPrompt(
        activity: FragmentActivity,
        correctBiometricDataDetected: () -> Unit,
        incorrectBiometricDataDetected: () -> Unit,
        biometricPromptCanceled: (errorCode: Int) -> Unit
    ) {
        biometricPrompt = BiometricPrompt(
            activity,
            executor,
            createBiometricListener(
                correctBiometricDataDetected,
                incorrectBiometricDataDetected,
                biometricPromptCanceled
            )
        )
    }

    private fun showBiometricPrompt(context: Context, username: String) {
        val info = BiometricPromptBuilder.build(context, username)

        // Called from createAndShowBiometricPrompt, the field was assigned just before, so the
        // null check does not skip authentication here.
        biometricPrompt?.authenticate(info)
    }

    private fun hideBiometricPrompt() {
        biometricPrompt?.cancelAuthentication()
    }

    private fun createBiometricListener(
        correctBiometricDataDetected: () -> Unit,
        incorrectBiometricDataDetected: () -> Unit,
        biometricPromptCanceled: (errorCode: Int) -> Unit
    ): BiometricPrompt.AuthenticationCallback {
        return object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                Log.d(TAG, "onAuthenticationSucceeded")
                super.onAuthenticationSucceeded(result)
                correctBiometricDataDetected.invoke()
            }

            /**
             * Fires for a biometric that is read but does not match. The prompt stays open, so
             * this can fire several times before success or an error.
             */
            override fun onAuthenticationFailed() {
                Log.d(TAG, "onAuthenticationFailed")
                super.onAuthenticationFailed()
                incorrectBiometricDataDetected.invoke()
            }

            /**
             * Terminal errors arrive here, including a press on the negative button or a
             * cancellation. Only the error code is passed on.
             */
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                Log.i(TAG, "biometricAuthentication Canceled. errorCode: $errorCode, errorString: $errString")
                super.onAuthenticationError(errorCode, errString)
                biometricPromptCanceled.invoke(errorCode)
            }
        }
    }
}
