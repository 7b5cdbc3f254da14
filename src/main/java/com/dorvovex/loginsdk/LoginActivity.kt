/*
 * Runs the SDK's login screen. Before onCreate it makes sure LoginSDK is initialized and swaps in
 * a context whose resources use the stored language. continueSetUp then refreshes the shared
 * LoginSDK values and branches on LoginSDK.loginCase; most cases build a WebViewManager and show
 * the web login with one success callback and five error callbacks. On success a flow may open a
 * biometric prompt for the entered account, and it decides whether stored accounts are kept,
 * replaced or removed. Shared state lives in LoginSDK, and notifyParent and cancelLogin write the
 * result and stored values before finishing.
 */
package com.dorvovex.loginsdk

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.coroutineScope
import com.dorvovex.loginsdk.biometric.BiometricManager
import com.dorvovex.loginsdk.data.LoginSdkResponse
import com.dorvovex.loginsdk.data.UserAccount
import com.dorvovex.loginsdk.enumerations.LoginCase
import com.dorvovex.loginsdk.enumerations.LoginSdkError
import com.dorvovex.loginsdk.enumerations.LoginSdkResult
import com.dorvovex.loginsdk.helper.cookies.SdkCookieManager
import com.dorvovex.loginsdk.helper.loadingscreen.LoadingScreenManager
import com.dorvovex.loginsdk.helper.localization.SdkLocaleManager
import com.dorvovex.loginsdk.helper.logindata.LoginDataStorageManager
import com.dorvovex.loginsdk.helper.storage.StorageManager
import com.dorvovex.loginsdk.webview.WebViewManager
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * This class takes care of the whole Login Process.
 */
@Suppress("SpellCheckingInspection", "KDocUnresolvedReference")
internal class LoginActivity : AppCompatActivity() {
    companion object {
        private const val TAG: String = "LoginActivity"
    }

    // ============================================================== //
    // ================== Various Class Variables =================== //
    // ============================================================== //

    lateinit var webViewManager: WebViewManager

    /**
     * Filled in through the callback that setupWebViewManager hands to WebViewManager. While it is
     * non-null, back and up run it instead of dismissing the login. It is cleared in onDestroy so
     * the activity drops the lambda.
     */
    private var webViewBackAction: (() -> Unit)? = null

    // ============================================================== //
    // ============================================================== //
    // ============================================================== //

    // change Locale for the Activity
    override fun attachBaseContext(newBase: Context) {
        // attachBaseContext runs before onCreate, so the blocking init is used here. That way
        // LoginSDK can already answer getLanguage when updateBaseContextLocale builds the locale
        // below.
        if (!LoginSDK.isInitialized)
            LoginSDK.initWithContextBlocking(newBase)

        // The base context passed up is the locale-adjusted one, so every resource this activity
        // loads resolves in the stored language rather than the device language.
        super.attachBaseContext(
            updateBaseContextLocale(newBase)
        )
    }

    // ============================================================== //
    // ======================= Override Functions =================== //
    // ============================================================== //

    override fun onCreate(savedInstanceState: Bundle?) {
        // setContentView must run before continueSetUp, because setupWebViewManager and onDestroy
        // look up sdk_webview, sdk_background and the progress bar by id in this layout.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sdk_login_activity)

        // The resulting up arrow arrives in onOptionsItemSelected as android.R.id.home and is
        // treated like the back button.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // attachBaseContext has normally initialized the SDK already. This branch only covers a
        // still-uninitialized SDK and passes continueSetUp as the completion callback of
        // initWithContext.
        if (!LoginSDK.isInitialized)
            LoginSDK.initWithContext(this) {
                continueSetUp()
            }
        continueSetUp()
    }

    override fun getSupportParentActivityIntent(): Intent { // if we were called from some parent activity, return to it
        // The parent is given as a fully qualified class name in an intent extra and resolved with
        // Class.forName. When the extra is missing, or the class cannot be loaded, the activity's
        // own intent is returned instead.
        return intent.getStringExtra(LoginSDK.parentActivityPackageExtraName)?.let { parentActivityClassName ->
            try {
                Intent(this, Class.forName(parentActivityClassName))
            } catch (e: ClassNotFoundException) {
                e.printStackTrace()
                intent
            }
        } ?: intent
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up and back share backOrUpPressed. A true result means no web view back action was
        // pending, so the login ends as LoginDismissed. The menu event is consumed in both cases.
        return if (item.itemId == android.R.id.home) { // up button pressed
            if (backOrUpPressed()) {
                cancelLogin(LoginSdkError.LoginDismissed())
            }
            true
        } else super.onOptionsItemSelected(item)
    }

    /**
     * super is never called, so the system back press does not finish the activity by itself. The
     * activity finishes only through cancelLogin once the web view has no back step left.
     */
    override fun onBackPressed() {
        if (backOrUpPressed()) {
            cancelLogin(LoginSdkError.LoginDismissed())
        }
    }

    override fun onDestroy() {
        webViewBackAction = null
        // webViewManager stays unset when setup returns early (locale change, SETTINGSDEACTIVATE,
        // the GETNEWREFRESHTOKEN coroutine path unless it resumes the login) or throws. In that
        // case the WebView is taken from the layout and destroyed directly.
        if (this::webViewManager.isInitialized) {
            // The manager's WebView is destroyed before the background container's children are
            // removed.
            webViewManager.destroy()
            findViewById<ConstraintLayout>(R.id.sdk_background).removeAllViews()
        } else {
            val webView = findViewById<LollipopFixedWebView>(R.id.sdk_webview)

            findViewById<ConstraintLayout>(R.id.sdk_background).removeAllViews()
            webView?.destroy()
        }

        super.onDestroy()
    }

    // ============================================================== //
    // ========================= Help Functions ===================== //
    // ============================================================== //

    private fun updateBaseContextLocale(context: Context): Context {
        // The stored language is loaded into LoginSDK first so that getLanguage returns it. For
        // example, languageCode "de" and countryCode "AT" give Locale("de", "AT").
        // Locale.setDefault changes the default for the whole process, not just this activity.
        StorageManager.loadLanguage(context)
        val language = LoginSDK.getLanguage()
        val newLocale = Locale(language.languageCode, language.countryCode)
        Locale.setDefault(newLocale)
        // From API 24 a new configuration context is created and returned. Older versions change
        // the existing resources in place and return the same context.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            updateResourcesLocale(context, newLocale)
        else
            updateResourcesLocaleLegacy(context, newLocale)
    }

    @TargetApi(Build.VERSION_CODES.N)
    private fun updateResourcesLocale(context: Context, locale: Locale): Context {
        val configuration = context.resources.configuration
        configuration.setLocale(locale)
        return context.createConfigurationContext(configuration)
    }

    @Suppress("DEPRECATION")
    private fun updateResourcesLocaleLegacy(context: Context, locale: Locale): Context {
        val resources = context.resources
        val configuration = resources.configuration
        configuration.locale = locale
        resources.updateConfiguration(configuration, resources.displayMetrics)
        return context
    }

    /**
     * The order matters. updateVariables must run first so the biometric flags and stored values
     * are current before any case reads them. Any exception there ends the login as SdkError.
     */
    private fun continueSetUp() {
        try {
            updateVariables()
        } catch (e: Exception) {
            Log.w(TAG, "failure on \"updateVariables()\"", e)
            cancelLogin(LoginSdkError.SdkError(e))
            return
        }

        // When SdkLocaleManager reports true, setup stops here without finishing or showing
        // anything.
        if (changeLocale()) {
            return
        }

        // Deactivating biometric login needs no web view. It switches the flag off, deletes the
        // stored accounts and finishes with a success result whose response is null. A failed
        // deletion ends as SdkError instead.
        if (LoginSDK.loginCase == LoginCase.SETTINGSDEACTIVATE) {
            LoginSDK.biometricLoginActive = false
            try {
                LoginDataStorageManager.removeStoredAccounts(this)
            } catch (e: Exception) {
                Log.w(TAG, "failure on \"LoginDataStorageManager.removeStoredAccounts(Context)\"", e)
                cancelLogin(LoginSdkError.SdkError(e))
                return
            }
            notifyParent(null)
            return
        }

        // The loading screen is shown on the main thread, then continueSetUpCoroutine runs on
        // Dispatchers.Default. Because the launch uses the lifecycle's coroutine scope, that work
        // is cancelled when the activity is destroyed.
        if (LoginSDK.loginCase === LoginCase.GETNEWREFRESHTOKEN) {
            LoadingScreenManager.showLoadingScreen(this)
            lifecycle.coroutineScope.launch(Dispatchers.Default) { continueSetUpCoroutine(this@LoginActivity) }
            return
        }

        // Both calls share one try block, so a failure while building the manager or starting a
        // case ends the login as SdkError.
        try {
            setupWebViewManager()
            startActualLogin()
        } catch (e: Exception) {
            Log.w(TAG, "failure on \"setupWebViewManager()\" or \"startActualLogin()\"", e)
            cancelLogin(LoginSdkError.SdkError(e))
        }
    }

    /**
     * The flags use !!, so a null systemSupportsBiometrics or biometricLoginActive throws here,
     * and continueSetUp turns that into SdkError. For example, with no biometric hardware and
     * biometricLoginActive true, the flag becomes false, the stored accounts are removed and the
     * new values are persisted.
     */
    private fun updateVariables() {
        LoginSDK.loadValues(this)
        LoginSDK.systemSupportsBiometrics = BiometricManager.supportsBiometric(this)

        if (LoginSDK.systemSupportsBiometrics!!.not()) {
            if (LoginSDK.biometricLoginActive!!) {
                LoginSDK.biometricLoginActive = false
                // remove stored accounts
                LoginDataStorageManager.removeStoredAccounts(this)
            }
        }

        LoginSDK.storeValues(this)
    }

    /**
     * The language is reloaded from storage on every call, so the locale check always uses the
     * persisted value.
     */
    private fun changeLocale(): Boolean {
        StorageManager.loadLanguage(this)
        return SdkLocaleManager.changeLocale(LoginSDK.getLanguage(), this)
    }

    /**
     * When a web view back action exists, it runs and false is returned, so the caller does not
     * dismiss. Otherwise values are persisted and true tells the caller to cancel.
     */
    private fun backOrUpPressed(): Boolean {
        webViewBackAction?.let {
            it()
            return false
        }

        // no webview back action, store values and leave
        LoginSDK.storeValues(this)
        return true
    }

    // set up the webView manager
    fun setupWebViewManager() {
        // The callback lets WebViewManager replace webViewBackAction at any time, including with
        // null, which changes what the next back or up press does.
        webViewManager = WebViewManager(
            this,
            findViewById(android.R.id.content),
            findViewById(R.id.sdk_webview),
            findViewById(R.id.sdk_web_view_progress_bar)
        ) { webViewBackAction = it }
    }

    /**
     * The loading screen is shown before dispatching. SETTINGSACTIVATE first clears all cookies
     * and hands control to StartActualLoginLambda. Any case not listed, including DEFAULT and the
     * biometric variants, falls through to startNormalLogin.
     */
    fun startActualLogin() {
        LoadingScreenManager.showLoadingScreen(this)

        when (LoginSDK.loginCase) {
            LoginCase.RESETALL -> startResetAll()
            LoginCase.LOGOUT -> startLogout()
            LoginCase.SETTINGSACTIVATE -> {
                SdkCookieManager.deleteAllCookies(StartActualLoginLambda(this))
            }
            LoginCase.STEPUP -> startStepUpLogin()
            LoginCase.GETNEWREFRESHTOKEN -> startGetNewRefreshTokenLogin()
            else -> startNormalLogin()
        }
    }

    // delete all cookies
    private fun startResetAll() {
        // Reset shows no web view here; after the cookies are deleted, control passes to
        // ResetAllLambda.
        SdkCookieManager.deleteAllCookies(ResetAllLambda(this))
    }

    // logout
    private fun startLogout() {
        // The handler objects follow the same order as the lambdas in the other flows: success,
        // network error, token error, invalid URL, invalid grant, validation error.
        webViewManager.showWebView(
            StartLogoutSuccessHandler(this),
            StartLogoutNetworkErrorHandler(this),
            StartLogoutTokenErrorHandler(this),
            StartLogoutInvalidUrlHandler(this),
            StartLogoutInvalidGrantHandler(this),
            StartLogoutValidationErrorHandler(this)
        )
    }

    /**
     * Public so outside handlers can call it. Cookies are deleted first, and finished is handed to
     * LogoutRemoveDataLambda.
     */
    fun logoutRemoveData(finished: () -> Unit) {
        SdkCookieManager.deleteAllCookies(LogoutRemoveDataLambda(this, finished))
    }

    // log the user in
    fun startSettingsCaseLogin() {
        // This flow hides the loading screen before showing the web view.
        LoadingScreenManager.hideLoadingScreen(this)
        webViewManager.showWebView(
            SettingsCaseLoginSuccessHandler(this),
            SettingsCaseLoginNetworkErrorHandler(this),
            SettingsCaseLoginTokenErrorHandler(this),
            SettingsCaseLoginInvalidUrlHandler(this),
            SettingsCaseLoginInvalidGrantHandler(this),
            SettingsCaseLoginValidationErrorHandler(this)
        )
    }

    private fun startStepUpLogin() {
        // loginCase is rewritten before the web view opens, and the success callback reads it
        // again when it fires. So STEPUPBIOMETRIC is chosen only when biometric login is on and an
        // account is stored.
        LoginSDK.loginCase = if (shouldStartBiometricLogin()) LoginCase.STEPUPBIOMETRIC else LoginCase.STEPUP

        webViewManager.showWebView(
            { lastUser, loginAccount, isBiometricActive, isBiometricAskAgain, showBiometricDialog ->
                if (showBiometricDialog) {

                    // Only the two values assigned above are expected here; any other loginCase at
                    // callback time throws a RuntimeException.
                    when (LoginSDK.loginCase) {
                        // When showBiometricDialog is true, loginAccount must be non-null or
                        // this throws.
                        LoginCase.STEPUP -> stepUpDefaultCaseBiometricDialog(loginAccount!!)
                        LoginCase.STEPUPBIOMETRIC -> stepUpBiometricCaseBiometricDialog(loginAccount!!, isBiometricActive)
                        else -> throw RuntimeException("how did this happen? loginCase: ${LoginSDK.loginCase.name}")
                    }
                } else {
                    if (loginAccount != null) {
                        // The login account is stored only when its password equals the last
                        // stored user's. A missing or different stored password removes all stored
                        // accounts.
                        if (loginAccount.password == lastUser?.password) {
                            // data stored matches what was entered
                            LoginDataStorageManager.store(this, loginAccount)
                        } else {
                            LoginDataStorageManager.removeStoredAccounts(this)
                        }
                    }
                    // LoginSDK.response is read when the callback fires, not when the web view is
                    // opened.
                    notifyParent(LoginSDK.response)
                }
            },
            {e -> cancelLogin(LoginSdkError.NetworkRequestError(e))},
            { cancelLogin(LoginSdkError.TokenResponseError()) },
            { cancelLogin(LoginSdkError.InvalidUrlError()) },
            { cancelLogin(LoginSdkError.TokenInvalidGrantError()) },
            { message -> cancelLogin(LoginSdkError.ValidationError(message)) }
        )

    }

    /**
     * The prompt is labelled with the account's username. The success handler also receives
     * isBiometricActive, and the second callback only posts a no-op runnable to the UI thread.
     */
    private fun stepUpBiometricCaseBiometricDialog(userAccount: UserAccount, isBiometricActive: Boolean?) {
        BiometricManager.createAndShowBiometricPrompt(
            this,
            userAccount.username,
            StepUpBiometricSuccess(this, isBiometricActive, userAccount),
            { runOnUiThread(StepUpBiometricNoopRunnable) },
            StepUpBiometricErrorHandler(this, userAccount)
        )
    }

    private fun stepUpDefaultCaseBiometricDialog(userAccount: UserAccount) {
        BiometricManager.createAndShowBiometricPrompt(
            this,
            userAccount.username,
            StepUpDefaultSuccess(this, userAccount),
            { runOnUiThread(StepUpDefaultNoopRunnable) },
            StepUpDefaultErrorHandler(this, userAccount)
        )
    }

    private fun startNormalLogin() {
        // Same selection as the step-up flow: DEFAULTBIOMETRIC when biometric login is active and
        // an account is stored, otherwise DEFAULT.
        LoginSDK.loginCase = if (shouldStartBiometricLogin()) LoginCase.DEFAULTBIOMETRIC else LoginCase.DEFAULT

        webViewManager.showWebView(
            { lastUser, loginAccount, isBiometricActive, isBiometricAskAgain, showBiometricDialog ->
                if (showBiometricDialog) {
                    when (LoginSDK.loginCase) {
                        LoginCase.DEFAULT -> normalDefaultCaseBiometricDialog(loginAccount!!, isBiometricActive, isBiometricAskAgain)
                        LoginCase.DEFAULTBIOMETRIC -> normalBiometricCaseBiometricDialog(loginAccount!!, isBiometricActive)
                        else -> throw RuntimeException("how did this happen? loginCase: ${LoginSDK.loginCase.name}")
                    }
                } else {
                    if (loginAccount != null) {
                        // If the entered password matches the last stored user's, the account is
                        // stored. Otherwise a phone-number username, or the same username with a
                        // new password, clears the stored accounts. For example, last user
                        // "user1"/"pw1" and login "user2"/"pw2" (not a phone number) leaves the
                        // stored accounts untouched.
                        if (loginAccount.password == lastUser?.password) {
                            // data stored matches what was entered
                            LoginDataStorageManager.store(this, loginAccount)
                        } else {
                            if (LoginSDK.usernameIsPhoneNumber(loginAccount.username)) {
                                LoginDataStorageManager.removeStoredAccounts(this)
                            } else if (loginAccount.username == lastUser?.username) {
                                // username matches but not the password
                                LoginDataStorageManager.removeStoredAccounts(this)
                            }
                        }
                    } else if (LoginSDK.usernameIsPhoneNumber("") || LoginSDK.systemSupportsBiometrics!!.not()) {
                        // no account: remove stored accounts for phone login or without biometric support
                        if (LoginSDK.loginCase === LoginCase.DEFAULT || LoginSDK.loginCase === LoginCase.DEFAULTBIOMETRIC) {
                            LoginDataStorageManager.removeStoredAccounts(this)
                        }
                    }
                    // Every branch above, including when no account came back, ends with a success
                    // result.
                    notifyParent(LoginSDK.response)
                }
            },
            {e -> cancelLogin(LoginSdkError.NetworkRequestError(e))},
            { cancelLogin(LoginSdkError.TokenResponseError()) },
            { cancelLogin(LoginSdkError.InvalidUrlError()) },
            { cancelLogin(LoginSdkError.TokenInvalidGrantError()) },
            { message -> cancelLogin(LoginSdkError.ValidationError(message)) }
        )
    }

    /**
     * biometricLoginActive is a nullable Boolean, and the check == true treats null as false. Both
     * conditions must hold.
     */
    private fun shouldStartBiometricLogin() = LoginSDK.biometricLoginActive == true && LoginDataStorageManager.hasStoredAccount(this)

    /**
     * The biometric variant passes isBiometricActive to its success handler, while the default
     * variant below also passes isBiometricAskAgain.
     */
    private fun normalBiometricCaseBiometricDialog(userAccount: UserAccount, isBiometricActive: Boolean?) {
        BiometricManager.createAndShowBiometricPrompt(
            this,
            userAccount.username,
            NormalBiometricCaseLambda(this, isBiometricActive, userAccount),
            { runOnUiThread(NormalBiometricCaseEmptyRunnable) },
            NormalBiometricCaseErrorHandler(this, userAccount)
        )
    }

    /**
     * Used when biometric login was not active at start. The success handler receives both flags
     * together with the account.
     */
    private fun normalDefaultCaseBiometricDialog(userAccount: UserAccount, isBiometricActive: Boolean?, isBiometricAskAgain: Boolean?) {
        BiometricManager.createAndShowBiometricPrompt(
            this,
            userAccount.username,
            NormalDefaultCaseLambda(this, isBiometricActive, isBiometricAskAgain, userAccount),
            { runOnUiThread(NormalDefaultCaseEmptyRunnable) },
            NormalDefaultCaseErrorHandler(this, userAccount)
        )
    }

    private fun startGetNewRefreshTokenLogin() {
        // Same selection rule as the normal and step-up flows, but it yields the refresh-token
        // cases GETNEWREFRESHTOKEN or GETNEWREFRESHTOKENBIOMETRIC.
        LoginSDK.loginCase = if (shouldStartBiometricLogin()) LoginCase.GETNEWREFRESHTOKENBIOMETRIC else LoginCase.GETNEWREFRESHTOKEN

        webViewManager.showWebView(
            { lastUser, loginAccount, isBiometricActive, isBiometricAskAgain, showBiometricDialog ->
                if (showBiometricDialog) {
                    // As in the other flows, a loginCase other than the two set above throws a
                    // RuntimeException.
                    when (LoginSDK.loginCase) {
                        LoginCase.GETNEWREFRESHTOKEN -> getNewRefreshTokenDefaultCaseBiometricDialog(loginAccount!!, isBiometricActive, isBiometricAskAgain)
                        LoginCase.GETNEWREFRESHTOKENBIOMETRIC -> getNewRefreshTokenBiometricCaseBiometricDialog(loginAccount!!, isBiometricActive)
                        else -> throw RuntimeException("how did this happen? loginCase: ${LoginSDK.loginCase.name}")
                    }
                } else {
                    // Unlike the normal and step-up flows, the login account is stored without
                    // comparing passwords.
                    if (loginAccount != null) {
                        LoginDataStorageManager.store(this, loginAccount)
                    } else if (LoginSDK.usernameIsPhoneNumber("") || LoginSDK.systemSupportsBiometrics!!.not()) {
                        // no account: remove stored accounts for phone login or without biometric support
                        if (LoginSDK.loginCase === LoginCase.GETNEWREFRESHTOKEN || LoginSDK.loginCase === LoginCase.GETNEWREFRESHTOKENBIOMETRIC) {
                            LoginDataStorageManager.removeStoredAccounts(this)
                        }
                    }
                    notifyParent(LoginSDK.response)
                }
            },
            {e -> cancelLogin(LoginSdkError.NetworkRequestError(e))},
            { cancelLogin(LoginSdkError.TokenResponseError()) },
            { cancelLogin(LoginSdkError.InvalidUrlError()) },
            { cancelLogin(LoginSdkError.TokenInvalidGrantError()) },
            { message -> cancelLogin(LoginSdkError.ValidationError(message)) }
        )
    }

    /**
     * Success is handled by GetNewRefreshTokenBiometricSuccess with the account and
     * isBiometricActive; errors go to GetNewRefreshTokenBiometricErrorHandler.
     */
    private fun getNewRefreshTokenBiometricCaseBiometricDialog(userAccount: UserAccount, isBiometricActive: Boolean?) {
        BiometricManager.createAndShowBiometricPrompt(
            this,
            userAccount.username,
            GetNewRefreshTokenBiometricSuccess(this, isBiometricActive, userAccount),
            { runOnUiThread(GetNewRefreshTokenBiometricNoopRunnable) },
            GetNewRefreshTokenBiometricErrorHandler(this, userAccount)
        )
    }

    /**
     * Like the normal default case, the success handler also receives isBiometricAskAgain.
     */
    private fun getNewRefreshTokenDefaultCaseBiometricDialog(userAccount: UserAccount, isBiometricActive: Boolean?, isBiometricAskAgain: Boolean?) {
        BiometricManager.createAndShowBiometricPrompt(
            this,
            userAccount.username,
            GetNewRefreshTokenDefaultSuccess(this, isBiometricActive, isBiometricAskAgain, userAccount),
            { runOnUiThread(GetNewRefreshTokenDefaultNoopRunnable) },
            GetNewRefreshTokenDefaultErrorHandler(this, userAccount)
        )
    }

    /**
     * The response travels through LoginSDK.result, not the returned Intent, which is empty.
     * Values are stored and isActivityRunning is cleared before finish so callers see the final
     * state.
     */
    fun notifyParent(response: LoginSdkResponse?) {
        LoginSDK.result = LoginSdkResult.Success(response)
        LoginSDK.storeValues(this)
        LoginSDK.isActivityRunning = false
        // The Intent is empty; RESULT_OK only tells the caller to read LoginSDK.result.
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }

    // back button, dismiss
    fun cancelLogin(error: LoginSdkError) {
        // Mirrors notifyParent: the error is wrapped in Failure, values are persisted and the
        // running flag is cleared before finish, so a caller that checks LoginSDK.result sees the
        // failure.
        LoginSDK.result = LoginSdkResult.Failure(error)
        LoginSDK.storeValues(this)
        LoginSDK.isActivityRunning = false
        // No data Intent is attached; the error is available only through LoginSDK.result.
        setResult(Activity.RESULT_CANCELED)
        finish()
    }


}
