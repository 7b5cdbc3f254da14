/*
 * Reports whether the device can authenticate with biometrics right now, using the AndroidX
 * biometric manager's check.
 */
package com.dorvovex.loginsdk.biometric

import android.content.Context

internal object BiometricAvailabilityHelper {
    internal fun isBiometricSensorAvailable(ctx: Context): Boolean {
        val manager = androidx.biometric.BiometricManager.from(ctx)

        return (manager.canAuthenticate() == androidx.biometric.BiometricManager.BIOMETRIC_SUCCESS)
    }
}
