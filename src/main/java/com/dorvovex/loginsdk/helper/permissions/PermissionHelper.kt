/*
 * Checks whether the app holds the biometric permission that the running Android version uses. It
 * picks the permission name from the API level and asks PermissionChecker whether that permission
 * is granted.
 */
package com.dorvovex.loginsdk.helper.permissions

import android.content.Context
import android.os.Build
import androidx.core.content.PermissionChecker

const val PERMISSION_USE_FINGERPRINT = "android.permission.USE_FINGERPRINT"
const val PERMISSION_USE_BIOMETRIC = "android.permission.USE_BIOMETRIC"

internal object PermissionHelper {

    internal fun hasBiometricPermission(ctx: Context): Boolean {
        // Branch order matters: API 28 and above checks USE_BIOMETRIC, API 23 to 27 checks
        // USE_FINGERPRINT, and below 23 the result is false with no check.
        return when {
            isBiometricSupported() -> isGranted(ctx, PERMISSION_USE_BIOMETRIC)
            isFingerprintSupported() -> isGranted(ctx, PERMISSION_USE_FINGERPRINT)
            else -> false
        }
    }

    private fun isBiometricSupported() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P

    private fun isFingerprintSupported() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

    private fun isGranted(ctx: Context, permission: String) =
        PermissionChecker.checkSelfPermission(ctx, permission) == PermissionChecker.PERMISSION_GRANTED
}
