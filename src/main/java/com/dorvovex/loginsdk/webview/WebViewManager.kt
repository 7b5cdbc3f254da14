/*
 * Drives the login and logout pages inside one WebView and turns the page's redirect into a login
 * result for the host. The constructor wires a CustomWebViewClient, a CustomWebChromeClient and a
 * WebViewBridge, which page JavaScript reaches as "Android", and all three call back into this
 * manager. showWebView must run first: it stores the result callbacks, clears the captured
 * credentials and loads either the logout URL or the prepared login page. When the client reports
 * the redirect, loginSuccessful parses its query into urlParameterMap and starts
 * loginSuccessfulFlow. loginSuccessfulCases picks a branch from LoginSDK.loginCase and the stored
 * username, sometimes through a dialog, and each branch ends in loginFinished.
 */
package com.dorvovex.loginsdk.webview

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.os.Build
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.coroutineScope
import com.dorvovex.loginsdk.LoginSDK
import com.dorvovex.loginsdk.data.UserAccount
import com.dorvovex.loginsdk.enumerations.LoginCase
import com.dorvovex.loginsdk.exception.ValidationException
import com.dorvovex.loginsdk.helper.cookies.SdkCookieManager
import com.dorvovex.loginsdk.helper.dialog.DialogManager
import com.dorvovex.loginsdk.helper.loadingscreen.LoadingScreenManager
import com.dorvovex.loginsdk.helper.url.UrlBuilder
import java.net.URISyntaxException
import java.net.URLDecoder
import java.util.HashMap
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Having everything required for managing WebView related business is the main purpose of this class.
 *
 * @param activity the activity that is currently visible and runs the WebView
 * @param parentView the view in which the WebView is placed as a child
 * @param webView the WebView that is managed by this class
 * @param progressBar a progress bar attached to the given webview which will run until the progress reached the end or an error occurred.
 */
class WebViewManager(
    internal val activity: FragmentActivity, private val parentView: ViewGroup,
    internal val webView: WebView, internal val progressBar: ProgressBar,
    /**
     * Receives the back action of the WebView so that the hosting fragment can trigger it.
     */
    val setWebViewBack: (((() -> Unit)?) -> Unit)
) {
    companion object {
        private const val TAG = "WebViewManager"
    }

    /**
     * These callbacks stay null until showWebView replaces them, so any failure reported before
     * that call is dropped by the ?.invoke calls.
     */
    internal var failedToConnectCallback: ((cause: Throwable) -> Unit)? = null
    internal var failedToParseTokenCallback: (() -> Unit)? = null
    internal var invalidUriCallback: (() -> Unit)? = null
    internal var tokenInvalidGrantCallback: (() -> Unit)? = null
    internal var validationErrorCallback: ((cause: Throwable) -> Unit)? = null
    /**
     * Every result branch below ends in this callback, and the client's last constructor lambda
     * also calls it with all nulls and false.
     */
    private var loginFinished: ((lastUser: UserAccount?, loginAccount: UserAccount?, isBiometricActive: Boolean?,
                                  isBiometricAskAgain: Boolean?, showBiometricDialog: Boolean) -> Unit)? = null
    /**
     * setupWebViewForLogin sets this to a SetupLoginAction and the bridge runs it; after it runs,
     * the bridge clears shouldShowBiometricPrompt on the client.
     */
    internal var showBiometricCaseBiometricPrompt: (() -> Unit)? = null
    /**
     * Holds the parsed redirect query. The code branch of loginSuccessful merges into the existing
     * map, while both failure branches replace it with a fresh one.
     */
    internal var urlParameterMap: MutableMap<String, String> = HashMap()

    /**
     * Uses the first configured locale. Every username is lowercased with it, so it can be
     * compared for equality with LoginSDK.storedUsername.
     */
    private val locale: Locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        activity.resources.configuration.locales.get(0)
    } else {
        @Suppress("DEPRECATION")
        activity.resources.configuration.locale
    }

    /**
     * The page fills these through the bridge, and showWebView resets them. An empty username
     * means the page never sent one, and several result branches then return no account.
     */
    private var username: String = ""
    private var password: String = ""
    /**
     * showWebView resets this, and it is copied into every UserAccount built below.
     */
    internal var accessToken: String = ""

    internal var webViewClient: CustomWebViewClient
    private var webChromeClient: CustomWebChromeClient

    /**
     * Holds the pending coroutine that hides the progress bar, or null when none is waiting;
     * onProgressChanged checks it so that only one such job exists.
     */
    internal var hideProgressBarJob: Job? = null

    /**
     * Passed unchanged as the first argument of every loginFinished call. Its password is compared
     * with the freshly captured one to decide whether the update dialog is shown.
     */
    internal var lastStoredUser: UserAccount? = null

    init {
        // The client receives method references for opening links outside the app, toggling the
        // loading screen and handling the redirect; its last lambda reports a finished flow with
        // no account.
        webViewClient = CustomWebViewClient(
            webView,
            this::openExternally,
            this::setLoadingScreenState,
            this::loginSuccessful,
            { failedToConnectCallback?.invoke(it) },
            { loginFinished?.invoke(null, null, null, null, false) })
        // setWebViewBack is forwarded so that the hosting fragment can receive the back action the
        // chrome client provides.
        webChromeClient = CustomWebChromeClient(
            activity,
            parentView,
            this::openExternally,
            { setWebViewBack(it) },
            this::onProgressChanged
        )
        // The lambdas are passed in the order WebViewBridge takes them. Each JavaScript call from
        // the page either stores a credential, hides the loading screen or flips one of the
        // client's fill, autosubmit or prompt flags.
        val webViewBridge = WebViewBridge(
            { username = it.lowercase(locale) },
            { password = it },
            { setLoadingScreenState(false) },
            {
                showBiometricCaseBiometricPrompt?.invoke()
                // Cleared after the action runs, so the client does not show the prompt again for
                // this page.
                webViewClient.shouldShowBiometricPrompt = false
            },
            {
                // Turns off username filling and automatic submit together.
                webViewClient.fillUsername = false
                webViewClient.autosubmit = false
            },
            { webViewClient.fillPassword = false }
        )

        webView.apply {
            // JavaScript must be enabled for the "Android" bridge registered below to be reachable
            // from the page.
            settings.javaScriptEnabled = true
            settings.setSupportMultipleWindows(true)
            settings.javaScriptCanOpenWindowsAutomatically = true
            // With this mode an HTTPS page cannot load any HTTP subresource.
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            webViewClient = this@WebViewManager.webViewClient
            webChromeClient = this@WebViewManager.webChromeClient
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                SdkCookieManager.enableCookiesAfterWebView(this)
            addJavascriptInterface(webViewBridge, "Android")
            // Remote debugging of web contents is switched on only when the app is built
            // debuggable; the bitmask test is nonzero exactly when FLAG_DEBUGGABLE is set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
                0 != activity.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE
            ) {
                WebView.setWebContentsDebuggingEnabled(true)
            }
        }
    }

    /**
     * Detaches the WebView from its parent, destroys it and then lets the chrome client release
     * its own state. A destroyed WebView must not be used again.
     */
    internal fun destroy() {
        parentView.removeView(webView)
        webView.destroy()
        webChromeClient.destroy()
    }

    internal fun showWebView(
        loginFinished: (lastUser: UserAccount?, loginAccount: UserAccount?, isBiometricActive: Boolean?,
                        isBiometricAskAgain: Boolean?, showBiometricDialog: Boolean) -> Unit,
        failedToConnectCallback: (cause: Throwable) -> Unit,
        failedToParseTokenCallback: () -> Unit,
        invalidUriCallback: () -> Unit,
        tokenInvalidGrantCallback: () -> Unit,
        validationErrorCallback: (cause: Throwable) -> Unit
    ) {
        this.loginFinished = loginFinished
        this.failedToConnectCallback = failedToConnectCallback
        this.failedToParseTokenCallback = failedToParseTokenCallback
        this.invalidUriCallback = invalidUriCallback
        this.tokenInvalidGrantCallback = tokenInvalidGrantCallback
        this.validationErrorCallback = validationErrorCallback
        // Credentials from an earlier run are cleared so that a new result never carries them.
        username = ""
        password = ""
        accessToken = ""
        // LOGOUT loads the logout URL, and every other case goes through login setup.
        if (LoginSDK.loginCase == LoginCase.LOGOUT) {
            setupWebViewForLogout()
        } else {
            setupWebViewForLogin()
        }
    }

    private fun setupWebViewForLogout() {
        loadWebsiteForLogout()
    }

    /**
     * Build errors are not rethrown. They become validationErrorCallback or invalidUriCallback,
     * and no page is loaded.
     */
    private fun loadWebsiteForLogout() {
        try {
            val url = UrlBuilder.buildLogoutUrl(LoginSDK.currentRequest)
            webView.loadUrl(url)
        } catch (e: ValidationException) {
            validationErrorCallback?.invoke(e)
        } catch (e: URISyntaxException) {
            invalidUriCallback?.invoke()
        }
    }

    private fun setupWebViewForLogin() {
        // Biometric handling applies only to these three login cases.
        val biometricCase = when (LoginSDK.loginCase) {
            LoginCase.DEFAULTBIOMETRIC -> true
            LoginCase.STEPUPBIOMETRIC -> true
            LoginCase.GETNEWREFRESHTOKENBIOMETRIC -> true
            else -> false
        }
        // Example: the request has username "b", the stored username is "a" and the case is
        // DEFAULTBIOMETRIC. The names differ, but a stored name exists, so the flag is true. With
        // no stored name the flag is false whatever the case.
        webViewClient.shouldShowBiometricPrompt =
            if ((!LoginSDK.currentRequest.username.isNullOrEmpty()) &&
                LoginSDK.currentRequest.username?.lowercase(locale) == LoginSDK.storedUsername) {
                biometricCase
            } else {
                if (LoginSDK.storedUsername.isNullOrEmpty()) {
                    false
                } else {
                    biometricCase
                }
            }
        // A username given in the request wins, lowercased. Otherwise SETTINGSACTIVATE reuses
        // LoginSDK.username, biometric cases fall back to the stored name, and in all other cases
        // no username is prefilled.
        webViewClient.username = if (!LoginSDK.currentRequest.username.isNullOrEmpty()) {
            LoginSDK.currentRequest.username!!.lowercase(locale)
        } else {
            if (LoginSDK.loginCase == LoginCase.SETTINGSACTIVATE) {
                LoginSDK.username // happend when SettingsLogin is called
            } else if (biometricCase && !LoginSDK.storedUsername.isNullOrEmpty()) {
                LoginSDK.storedUsername
            } else {
                null
            }
        }
        // The field is read-only only when a username is prefilled and the request sets
        // usernameChangeable to false; a null value keeps the field editable.
        webViewClient.fillUsername = webViewClient.username != null
        webViewClient.readOnly = (!webViewClient.username.isNullOrEmpty()) &&
            LoginSDK.currentRequest.usernameChangeable == false
        // Biometric cases never autosubmit here; other cases submit as soon as a username is
        // prefilled.
        webViewClient.autosubmit = if (biometricCase) false else !webViewClient.username.isNullOrEmpty()
        webViewClient.password = null
        webViewClient.fillPassword = webViewClient.password != null
        // The password is filled only after the biometric prompt succeeded, and only if a stored
        // user with a password exists.
        showBiometricCaseBiometricPrompt = SetupLoginAction(this, biometricCase)
        // The page is loaded only after the cookie replacement completes.
        setLoadingScreenState(biometricCase)
        SetupCookieAction(this, biometricCase).invoke()
    }

    internal fun loadWebsiteForLogin(userAgentExtension: String) {
        // A code challenge is created only when none exists, so repeated loads reuse the same
        // challenge.
        if (LoginSDK.codeChallenge == null) {
            LoginSDK.codeChallenge = LoginSDK.pkceCodeVerifier.generateCodeVerifier()
        }
        // The two refresh-token cases build the URL from applicationDefaultRequest instead of the
        // current request.
        val activeRequest = when (LoginSDK.loginCase) {
            LoginCase.GETNEWREFRESHTOKEN -> LoginSDK.applicationDefaultRequest
            LoginCase.GETNEWREFRESHTOKENBIOMETRIC -> LoginSDK.applicationDefaultRequest
            else -> LoginSDK.currentRequest
        }

        // A bad URL or a failed validation is logged and reported through its callback, and the
        // early return skips the load.
        val url = try {
            UrlBuilder.buildStartingUrl(
                activeRequest, LoginSDK.codeChallenge!!.challenge, LoginSDK.codeChallenge!!.challengeMethod)
        } catch (e: URISyntaxException) {
            Log.e(TAG, "", e)
            invalidUriCallback?.invoke()
            return
        } catch (e: ValidationException) {
            Log.e(TAG, "", e)
            validationErrorCallback?.invoke(e)
            return
        }
        webView.run {
            // The extension is appended after a space to the default user agent, once per load.
            settings.userAgentString = "${WebSettings.getDefaultUserAgent(activity)} $userAgentExtension"
            loadUrl(url)
        }
    }

    /**
     * Asks the system to open the URL with ACTION_VIEW and always answers false to the caller.
     */
    private fun openExternally(url: String): Boolean {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        return false
    }

    /**
     * Posts the change to the UI thread, so bridge callbacks and background coroutines can call
     * this directly.
     */
    internal fun setLoadingScreenState(shouldBeVisible: Boolean) {
        activity.runOnUiThread {
            if (shouldBeVisible) {
                LoadingScreenManager.showLoadingScreen(activity)
            } else {
                LoadingScreenManager.hideLoadingScreen(activity)
            }
        }
    }

    /**
     * Progress values from 1 to 99 count as loading: the bar is shown and any pending hide is
     * cancelled. A value of 0 or 100 starts one hide job that waits up to 30 × 100 ms = 3 s and
     * then hides the bar on the main thread. Example: 100 arrives, then 40 arrives 250 ms later.
     * The 40 takes the else branch and cancels the job, so the bar stays visible.
     */
    private fun onProgressChanged(progress: Int) {
        progressBar.progress = progress
        if (1 > progress || 99 < progress) {
            // make sure only a single coroutine exists for this job
            if (hideProgressBarJob == null) {
                hideProgressBarJob = activity.lifecycle.coroutineScope.launch(Dispatchers.Default) {
                    // delay the progress bar a little so if it is still visible on the next page load or next intermediate step
                    // it is directly recognizable to the user that something is happening in the background
                    var counter = 0
                    while (counter < 30) {
                        counter++
                        delay(100)
                        if (progressBar.progress in 1..99) {
                            // loading started again, stop waiting
                            break
                        }
                    }
                    launch(Dispatchers.Main) {
                        progressBar.visibility = View.GONE
                    }
                    // Clearing the field lets the next 0 or 100 start a fresh job.
                    hideProgressBarJob = null
                }
            }
        } else {
            progressBar.visibility = View.VISIBLE
            hideProgressBarJob?.cancel()
            hideProgressBarJob = null
        }
    }

    /**
     * This function is only for internal use.
     *
     * @param url for which the login has completed
     * @return that the user is logged in or not
     */
    private fun loginSuccessful(url: String): Boolean {
        Log.i(TAG, "successful login detected")
        // The loading screen is raised before parsing, and this method does not hide it on any
        // path.
        setLoadingScreenState(true)
        val urlParameters = url.removePrefix(LoginSDK.currentRequest.redirectUri!! + '?')
        // "error=" is tested first, so a query containing both an error and a code counts as an
        // error.
        if (urlParameters.contains("error=")) {
            // an error was returned instead of an authorization code
            urlParameterMap = readUrlParameter(urlParameters, HashMap())
            return false
        } else if (urlParameters.contains("code=")) {
            // authorization code received
            urlParameterMap = readUrlParameter(urlParameters, urlParameterMap)
        } else {
            // neither code nor error, treat as failed
            urlParameterMap = readUrlParameter(urlParameters, HashMap())
            return false
        }
        // The captured username updates LoginSDK.username except in SETTINGSACTIVATE, whose
        // username already came from LoginSDK.username. An empty capture never overwrites it.
        if ((LoginSDK.loginCase != LoginCase.SETTINGSACTIVATE) && username.isNotEmpty()) {
            LoginSDK.username = username
        }
        // The rest of the flow runs in the activity's lifecycle scope on the Default dispatcher,
        // so this method returns true at once.
        activity.lifecycle.coroutineScope.launch(Dispatchers.Default) {
            loginSuccessfulFlow()
        }
        return true
    }

    /**
     * Unsupported biometrics or a phone-number username skips all case logic. Otherwise the branch
     * comes from loginCase and then from LoginSDK.storedUsername: null, equal to the captured
     * username, or different. Example: stored "a", captured "a" and STEPUP lead to
     * manageStepUpCaseWithSameUser. Both refresh-token cases reuse the DEFAULT handlers.
     * systemSupportsBiometrics must be set, or the !! throws.
     */
    internal fun loginSuccessfulCases() {
        if (!(LoginSDK.systemSupportsBiometrics!! &&
                !LoginSDK.usernameIsPhoneNumber(username))) {
            manageBiometricsNotSupported()
        } else if (LoginSDK.loginCase == LoginCase.DEFAULTBIOMETRIC) {
            when (LoginSDK.storedUsername) {
                null -> manageBiometricDefaultCaseWithNoUser()
                username -> manageBiometricDefaultCaseWithSameUser()
                else -> manageBiometricDefaultCaseWithDifferentUser()
            }
        } else if (LoginSDK.loginCase == LoginCase.STEPUPBIOMETRIC) {
            when (LoginSDK.storedUsername) {
                null -> manageBiometricStepUpCaseWithNoUser()
                username -> manageBiometricStepUpCaseWithSameUser()
                else -> manageBiometricStepUpCaseWithDifferentUser()
            }
        } else if (LoginSDK.loginCase == LoginCase.SETTINGSACTIVATE) {
            when (LoginSDK.storedUsername) {
                null -> manageSettingsCaseWithNoUser()
                username -> manageSettingsCaseWithSameUser()
                else -> manageSettingsCaseWithDifferentUser()
            }
        } else if (LoginSDK.loginCase == LoginCase.STEPUP) {
            when (LoginSDK.storedUsername) {
                null -> manageStepUpCaseWithNoUser()
                username -> manageStepUpCaseWithSameUser()
                else -> manageStepUpCaseWithDifferentUser()
            }
        } else if (LoginSDK.loginCase == LoginCase.DEFAULT) {
            when (LoginSDK.storedUsername) {
                null -> manageDefaultCaseWithNoUser()
                username -> manageDefaultCaseWithSameUser()
                else -> manageDefaultCaseWithDifferentUser()
            }
        } else if (LoginSDK.loginCase == LoginCase.GETNEWREFRESHTOKEN) {
            when (LoginSDK.storedUsername) {
                null -> manageDefaultCaseWithNoUser()
                username -> manageDefaultCaseWithSameUser()
                else -> manageDefaultCaseWithDifferentUser()
            }
        } else if (LoginSDK.loginCase == LoginCase.GETNEWREFRESHTOKENBIOMETRIC) {
            when (LoginSDK.storedUsername) {
                null -> manageDefaultCaseWithNoUser()
                username -> manageDefaultCaseWithSameUser()
                else -> manageDefaultCaseWithDifferentUser()
            }
        } else {
            // Any case not listed above, such as LOGOUT, ends here and throws.
            Log.wtf(TAG, "loginSuccessful(): else case of final when")
            throw NotImplementedError()
        }
    }

    /**
     * Drops everything after '#', splits the pairs on '&' and splits each pair on '='. Values are
     * URL-decoded as UTF-8; keys are not. Example: "a=1%2B2&b=x=y" gives a→"1+2" and b→"x=y". A
     * bare key with no '=' is stored with its own decoded text as the value. Entries are written
     * into the given map, replacing equal keys, and that same map is returned.
     */
    private fun readUrlParameter(urlParameters: String,
                                 parameterMap: MutableMap<String, String>): MutableMap<String, String> {
        urlParameters.split("#")[0]
            .split("&").forEach {
                val parts = it.split("=")
                if (parts.size == 1) {
                    parameterMap[parts[0]] = URLDecoder.decode(parts[0], "UTF-8")
                } else if (parts.size == 2) {
                    parameterMap[parts[0]] = URLDecoder.decode(parts[1], "UTF-8")
                } else if (parts.isNotEmpty()) {
                    // parameters have '=' in it. Provide them back as one string
                    parameterMap[parts[0]] = URLDecoder.decode(parts.drop(1).joinToString("="),"UTF-8")
                }
            }
        return parameterMap
    }

    /**
     * Turns biometric login off and reports no new account.
     */
    private fun manageBiometricsNotSupported() {
        LoginSDK.biometricLoginActive = false
        loginFinished?.invoke(lastStoredUser, null, null,
            null, false)
    }

    /**
     * The settings cases require a username from the page; an empty one throws. The result marks
     * biometrics active and asks for the biometric dialog.
     */
    private fun manageSettingsCaseWithNoUser() {
        if (username.isEmpty()) {
            Log.wtf(TAG, "settings case finished with cookies.")
            throw NotImplementedError()
        }
        loginFinished?.invoke(lastStoredUser,
            UserAccount(username, password, accessToken),
            true, null, true)
    }

    /**
     * When a stored user exists whose password differs from the captured one, the update dialog is
     * shown; otherwise the result matches the no-user case.
     */
    private fun manageSettingsCaseWithSameUser() {
        if (username.isEmpty()) {
            Log.wtf(TAG, "settings case finished with cookies.")
            throw NotImplementedError()
        }
        if (lastStoredUser != null && lastStoredUser?.password != password) {
            createUpdateLoginInformationDialog({ }, { })
        } else {
            loginFinished?.invoke(
                lastStoredUser,
                UserAccount(username, password, accessToken),
                true, null, true)
        }
    }

    /**
     * The overwrite dialog decides only showBiometricDialog; both answers report the new account
     * with biometrics active.
     */
    private fun manageSettingsCaseWithDifferentUser() {
        if (username.isEmpty()) {
            Log.wtf(TAG, "settings case finished with cookies.")
            throw NotImplementedError()
        }
        createOverwriteLoginInformationDialog(LoginSDK.storedUsername!!,
            {
                loginFinished?.invoke(lastStoredUser, UserAccount(username, password, accessToken),
                    true, null, true)
            },
            {
                loginFinished?.invoke(lastStoredUser, UserAccount(username, password, accessToken),
                    true, null, false)
            }
        )
    }

    /**
     * Step-up results pass null for both biometric flags. The account is null if the page sent no
     * username.
     */
    private fun manageStepUpCaseWithNoUser() {
        loginFinished?.invoke(
            lastStoredUser,
            getUserAccountOrNull(accessToken),
            null, null, false)
    }

    /**
     * With a changed password, the update dialog's answer sets showBiometricDialog and nothing
     * else.
     */
    private fun manageStepUpCaseWithSameUser() {
        if (lastStoredUser != null && lastStoredUser?.password != password) {
            createUpdateLoginInformationDialog(
                {
                    loginFinished?.invoke(
                        lastStoredUser,
                        getUserAccountOrNull(accessToken),
                        null, null, true)
                },
                {
                    loginFinished?.invoke(
                        lastStoredUser,
                        getUserAccountOrNull(accessToken),
                        null, null, false)
                }
            )
        } else {
            loginFinished?.invoke(
                lastStoredUser,
                getUserAccountOrNull(accessToken),
                null, null, false)
        }
    }

    private fun manageStepUpCaseWithDifferentUser() {
        loginFinished?.invoke(lastStoredUser,
            getUserAccountOrNull(accessToken),
            null, null, false)
    }

    /**
     * Checked in this order: with no captured username, no account is returned; when asking again,
     * the store dialog decides; otherwise biometricLoginActive decides whether the account is
     * returned with the biometric dialog. Both flags must be set, or the !! throws.
     */
    private fun manageDefaultCaseWithNoUser() {
        if (username.isEmpty()) {
            loginFinished?.invoke(lastStoredUser, null, null,
                null, false)
        } else if (LoginSDK.biometricsAskAgain!!) {
            createStoreLoginInformationDialog(
                {
                    // If biometrics can be used, the account is returned as active with the
                    // dialog. Otherwise asking and biometric login are both turned off, but the
                    // account is still returned.
                    if (LoginSDK.systemSupportsBiometrics!! &&
                        !LoginSDK.usernameIsPhoneNumber(username)) {
                        loginFinished?.invoke(lastStoredUser,
                            UserAccount(username, password, accessToken),
                            true, null, true)
                    } else {
                        LoginSDK.biometricsAskAgain = false
                        LoginSDK.biometricLoginActive = false
                        loginFinished?.invoke(
                            lastStoredUser,
                            UserAccount(username, password, accessToken),
                            null, null, false)
                    }
                },
                {
                    // The dialog's Boolean is inverted into biometricsAskAgain, so true stops
                    // future asks; no account is returned.
                    LoginSDK.biometricsAskAgain = !it
                    LoginSDK.biometricLoginActive = false
                    loginFinished?.invoke(lastStoredUser, null, null,
                        null, false)
                }
            )
        } else if (LoginSDK.biometricLoginActive!!) {
            loginFinished?.invoke(
                lastStoredUser,
                UserAccount(username, password, accessToken),
                null, null, true)
        } else {
            loginFinished?.invoke(lastStoredUser, null, null,
                null, false)
        }
    }

    /**
     * With a non-empty username the account is always returned. Only an active biometric login
     * with a changed password lets the update dialog choose showBiometricDialog.
     */
    private fun manageDefaultCaseWithSameUser() {
        if (username.isEmpty()) {
            loginFinished?.invoke(lastStoredUser, null, null,
                null, false)
        } else if (LoginSDK.biometricLoginActive!!) {
            if (lastStoredUser != null && lastStoredUser?.password != password) {
                createUpdateLoginInformationDialog(
                    {
                        loginFinished?.invoke(
                            lastStoredUser,
                            UserAccount(username, password, accessToken),
                            null, null, true)
                    },
                    {
                        loginFinished?.invoke(
                            lastStoredUser,
                            UserAccount(username, password, accessToken),
                            null, null, false)
                    }
                )
            } else {
                loginFinished?.invoke(lastStoredUser,
                    UserAccount(username,password, accessToken),
                    null, null, false)
            }
        } else {
            loginFinished?.invoke(lastStoredUser,
                UserAccount(username,password, accessToken),
                null, null, false)
        }
    }

    /**
     * Only confirming the overwrite returns the account, with showBiometricDialog true; declining
     * returns none.
     */
    private fun manageDefaultCaseWithDifferentUser() {
        if (username.isEmpty()) {
            loginFinished?.invoke(lastStoredUser, null, null,
                null, false)
        } else {
            createOverwriteLoginInformationDialog(LoginSDK.storedUsername!!,
                {
                    loginFinished?.invoke(lastStoredUser,
                        UserAccount(username, password, accessToken),
                        null, null, true)
                },
                {
                    loginFinished?.invoke(lastStoredUser, null, null,
                        null, false)
                }
            )
        }
    }

    /**
     * A biometric step-up with no stored user is treated as unreachable and throws.
     */
    private fun manageBiometricStepUpCaseWithNoUser() {
        Log.wtf(TAG, "biometric step up case called without a stored user")
        throw NotImplementedError()
    }

    private fun manageBiometricStepUpCaseWithSameUser() {
        if (lastStoredUser != null && lastStoredUser?.password != password) {
            createUpdateLoginInformationDialog(
                {
                    loginFinished?.invoke(
                        lastStoredUser,
                        getUserAccountOrNull(accessToken),
                        null, null, true)
                },
                {
                    loginFinished?.invoke(
                        lastStoredUser,
                        getUserAccountOrNull(accessToken),
                        null, null, false)
                }
            )
        } else {
            loginFinished?.invoke(
                lastStoredUser,
                getUserAccountOrNull(accessToken),
                null, null, false)
        }
    }

    private fun manageBiometricStepUpCaseWithDifferentUser() {
        loginFinished?.invoke(lastStoredUser,
            getUserAccountOrNull(accessToken),
            null, null, false)
    }

    private fun manageBiometricDefaultCaseWithNoUser() {
        Log.wtf(TAG, "BiometricDefault case called with no user")
        throw NotImplementedError()
    }

    /**
     * Sets biometricLoginActive itself. It is true without a password change; after the update
     * dialog it is true on accept and false on decline.
     */
    private fun manageBiometricDefaultCaseWithSameUser() {
        if (lastStoredUser != null && lastStoredUser?.password != password) {
            createUpdateLoginInformationDialog(
                {
                    LoginSDK.biometricLoginActive = true
                    loginFinished?.invoke(lastStoredUser,
                        getUserAccountOrNull(accessToken),
                        null, null, true)
                },
                {
                    LoginSDK.biometricLoginActive = false
                    loginFinished?.invoke(lastStoredUser,
                        getUserAccountOrNull(accessToken),
                        null, null, false)
                }
            )
        } else {
            LoginSDK.biometricLoginActive = true
            loginFinished?.invoke(lastStoredUser,
                getUserAccountOrNull(accessToken),
                null, null, false)
        }
    }

    /**
     * Follows the same rules as manageDefaultCaseWithDifferentUser.
     */
    private fun manageBiometricDefaultCaseWithDifferentUser() {
        if (username.isEmpty()) {
            loginFinished?.invoke(lastStoredUser, null, null,
                null, false)
        } else {
            createOverwriteLoginInformationDialog(LoginSDK.storedUsername!!,
                {
                    loginFinished?.invoke(lastStoredUser,
                        UserAccount(username, password, accessToken),
                        null, null, true)
                },
                {
                    loginFinished?.invoke(lastStoredUser, null, null,
                        null, false)
                }
            )
        }
    }

    /**
     * Builds the account from the captured username and password with the given token. Returns
     * null when no username arrived from the page.
     */
    private fun getUserAccountOrNull(accessToken: String): UserAccount? {
        return if (username.isNotEmpty()) {
            UserAccount(username, password, accessToken)
        } else {
            null
        }
    }

    private fun createStoreLoginInformationDialog(positiveAction: (Boolean) -> Unit,
                                                  negativeAction: (Boolean) -> Unit) {
        DialogManager.createStoreLoginInformationDialog(activity, username, positiveAction, negativeAction)
    }

    /**
     * The dialog receives the stored name first and the captured username second.
     */
    private fun createOverwriteLoginInformationDialog(storedUserName: String,
                                                      positiveAction: () -> Unit,
                                                      negativeAction: () -> Unit) {
        DialogManager.createOverwriteLoginInformationDialog(
            activity, storedUserName, username, positiveAction, negativeAction)
    }

    /**
     * Shows the update dialog with the stored name. Callers reach this only in same-user
     * branches, where the stored username equals the non-null username, so the !! holds.
     */
    private fun createUpdateLoginInformationDialog(positiveAction: () -> Unit,
                                                   negativeAction: () -> Unit) {
        DialogManager.createUpdateLoginInformationDialog(
            activity, LoginSDK.storedUsername!!, positiveAction, negativeAction)
    }

}
