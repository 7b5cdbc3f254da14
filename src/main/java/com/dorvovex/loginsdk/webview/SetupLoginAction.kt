/*
 * A callable action that shows the biometric prompt for LoginSDK.storedUsername and steers the
 * login WebView by the outcome. On success it reloads the stored login data, injects the username
 * into the page, clicks the login or continue button and sets the WebViewClient flags for password
 * filling and auto-submit. On cancel it clears those flags, logs or handles the error code, drops
 * the login case to its non-biometric form, refills the username and hides the loading screen.
 * Each callback hops back onto the UI thread before it touches the WebView or the manager's state.
 */
package com.dorvovex.loginsdk.webview

import android.util.Log
import android.widget.Toast
import androidx.biometric.BiometricPrompt
import com.dorvovex.loginsdk.LoginSDK
import com.dorvovex.loginsdk.R
import com.dorvovex.loginsdk.biometric.BiometricManager
import com.dorvovex.loginsdk.enumerations.LoginCase
import com.dorvovex.loginsdk.helper.logindata.LoginDataStorageManager

internal class SetupLoginAction(private val manager: WebViewManager, private val isBiometricCase: Boolean): () -> Unit {
    override fun invoke() {
        // invoke requires LoginSDK.storedUsername to be set, since the !! below throws when it is
        // null.
        manager.activity.runOnUiThread {
            BiometricManager.createAndShowBiometricPrompt(
                activity = manager.activity,
                username = LoginSDK.storedUsername!!,
                correctBiometricDataDetected = {
                    manager.activity.runOnUiThread {
                        // The user is reloaded from storage here so that the injected username and
                        // the password handed to the client at 65 come from the same record.
                        manager.lastStoredUser = LoginDataStorageManager.load(manager.activity)

                        // Escaped for use inside a single-quoted JavaScript string
                        val username = manager.lastStoredUser?.username?.replace("\\", "\\\\")?.replace("\"", "\\\"")?.replace("'", "\\'")
                        manager.webView.post {
                            // The script fills the username only into a visible INPUT. It then
                            // clicks at most one button: anmelden if it is usable, otherwise
                            // continueButton. The null callback discards the script's result.
                            manager.webView.evaluateJavascript(
                                    """
										var usernameField = document.getElementById('username');
										var anmeldenButton = document.getElementById('anmelden');
										var continueButtonNew = document.getElementById('continueButton');
										if (usernameField && usernameField.type != "hidden" && usernameField.tagName == "INPUT") {
											var x = usernameField.value = '$username';
										}
										if (anmeldenButton && anmeldenButton.type != "hidden" && !anmeldenButton.disabled && ((anmeldenButton.tagName == "INPUT") || (anmeldenButton.tagName == "BUTTON"))) {
											anmeldenButton.click();
										} else if (continueButtonNew && continueButtonNew.type != "hidden" && !continueButtonNew.disabled && ((continueButtonNew.tagName == "INPUT") || (continueButtonNew.tagName == "BUTTON"))) {
											continueButtonNew.click();
										}
									""", null)
                        }
                        // This block already runs on the UI thread, so these flag assignments
                        // finish before the posted script runs and triggers the next page.
                        manager.webViewClient.autosubmit = isBiometricCase
                        manager.webViewClient.password = manager.lastStoredUser?.password
                        // Password filling is enabled only when a stored password exists; with no
                        // stored user, password is null and fillPassword becomes false.
                        manager.webViewClient.fillPassword = (manager.webViewClient.password != null)
                    }
                },
                incorrectBiometricDataDetected = {
                    manager.activity.runOnUiThread {
                    }
                },
                biometricPromptCanceled = { errorCode: Int ->
                    manager.activity.runOnUiThread {
                        // On any cancel, all three client flags are cleared, so the client neither
                        // fills nor submits anything on its own.
                        manager.webViewClient.autosubmit = false
                        manager.webViewClient.fillUsername = false
                        manager.webViewClient.fillPassword = false
                        // Only the else branch changes state; the other codes are just logged.
                        when (errorCode) {
                            BiometricPrompt.ERROR_NEGATIVE_BUTTON, BiometricPrompt.ERROR_USER_CANCELED -> {
                                Log.i("WebViewManager", "biometrics canceled by user")
                            }
                            BiometricPrompt.ERROR_LOCKOUT, BiometricPrompt.ERROR_TIMEOUT -> {
                                Log.i("WebViewManager", "biometrics canceled because of user error")
                            }
                            BiometricPrompt.ERROR_CANCELED -> {
                                Log.i("WebViewManager", "biometrics canceled")
                            }
                            else -> {
                                // Every code not listed above counts as a system cancel. It shows
                                // a toast and switches off both the biometric login and biometric
                                // support in the global LoginSDK state.
                                Log.i("WebViewManager", "biometrics canceled by system")
                                Toast.makeText(manager.activity, manager.activity.getString(R.string.sdk_biometric_prompt_canceled_by_system), Toast.LENGTH_SHORT).show()
                                LoginSDK.biometricLoginActive = false
                                LoginSDK.systemSupportsBiometrics = false
                            }
                        }
                        // Each biometric case maps to its plain counterpart, for example
                        // STEPUPBIOMETRIC to STEPUP. All other cases stay unchanged.
                        LoginSDK.loginCase = when (LoginSDK.loginCase) {
                            LoginCase.DEFAULTBIOMETRIC -> {
                                LoginCase.DEFAULT
                            }
                            LoginCase.STEPUPBIOMETRIC -> {
                                LoginCase.STEPUP
                            }
                            LoginCase.GETNEWREFRESHTOKENBIOMETRIC -> {
                                LoginCase.GETNEWREFRESHTOKEN
                            }
                            else -> {
                                LoginSDK.loginCase
                            }
                        }
                        manager.webView.post {
                            // Escaped for use inside a single-quoted JavaScript string
                            val username = manager.webViewClient.username?.replace("\\", "\\\\")?.replace("'", "\\'") ?: ""
                            manager.webView.evaluateJavascript("""
										var usernameField = document.getElementById('username');
										if (usernameField && usernameField.type != "hidden" && usernameField.tagName == "INPUT") {
											var x = usernameField.value = '$username';
										}
									""", null)
                        }
                        // Clearing the pending prompt and hiding the loading screen leaves the
                        // login page visible for entry without biometrics.
                        manager.showBiometricCaseBiometricPrompt = null
                        manager.setLoadingScreenState(shouldBeVisible = false)
                    }
                },
            )
        }
    }
}
