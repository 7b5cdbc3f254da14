package com.dorvovex.loginsdk

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.dorvovex.loginsdk.biometric.BiometricAvailabilityHelper
import com.dorvovex.loginsdk.data.LoginSdkRequest
import com.dorvovex.loginsdk.data.LoginSdkResponse
import com.dorvovex.loginsdk.data.TokenClaims
import com.dorvovex.loginsdk.enumerations.Language
import com.dorvovex.loginsdk.enumerations.LoginCase
import com.dorvovex.loginsdk.enumerations.LoginSdkResult
import com.dorvovex.loginsdk.exception.BiometricLoginAlreadyActiveException
import com.dorvovex.loginsdk.exception.InvalidUrlException
import com.dorvovex.loginsdk.exception.InvalidUserNameException
import com.dorvovex.loginsdk.exception.LoginAlreadyRunningException
import com.dorvovex.loginsdk.exception.NetworkRequestException
import com.dorvovex.loginsdk.exception.NotInitializedException
import com.dorvovex.loginsdk.exception.SdkException
import com.dorvovex.loginsdk.exception.TokenInvalidGrantException
import com.dorvovex.loginsdk.exception.TokenResponseException
import com.dorvovex.loginsdk.exception.TokenSSOException
import com.dorvovex.loginsdk.exception.ValidationException
import com.dorvovex.loginsdk.helper.cookies.SdkCookieManager
import com.dorvovex.loginsdk.helper.localization.SystemLocaleProvider
import com.dorvovex.loginsdk.helper.logindata.LoginDataStorageManager
import com.dorvovex.loginsdk.helper.storage.StorageManager
import com.dorvovex.loginsdk.security.pkce.CodeVerifier
import com.dorvovex.loginsdk.webview.AuthTokenLoader
import java.util.ArrayDeque
import java.util.Date
import java.util.Deque
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * LoginSDK initializes the login application, where user can login, show biometric login, change passwords and others.
 */
object LoginSDK : CoroutineScope {

    /**
     * The current username stored in the device
     */
    @Volatile
    @JvmStatic
    var username: String? = null
        internal set

    /**
     * Current username provided by the user in the login application
     */
    @Volatile
    @JvmStatic
    var storedUsername: String? = null
        internal set

    /**
     * The current access token
     */
    @Volatile
    @JvmStatic
    internal var accessToken: String? = null

    /**
     * The current activity result
     */
    @Volatile
    @JvmStatic
    var result: LoginSdkResult? = null
        internal set

    /**
     * The current activity response
     */
    @Volatile
    @JvmStatic
    var response: LoginSdkResponse? = null
        internal set

    /**
     * This will contain the current authLevel after the login is completed
     */
    @Volatile
    @JvmStatic
    var currentAuthLevel: Long? = null
        internal set

    /**
     * This will contain the current idToken after the login is completed
     */
    @Volatile
    @JvmStatic
    var currentIdToken: String? = null
        internal set

    /**
     * This will contain the current idToken claims after the login is completed
     */
    @Volatile
    @JvmStatic
    var currentIdTokenClaims: TokenClaims? = null
        internal set

    /**
     * This will contain the current idToken expiration date after the login is completed
     */
    @Volatile
    @JvmStatic
    var currentIdTokenExpirationDate: Date? = null
        internal set

    /**
     * This indicates if the login activity is currently running
     */
    @Volatile
    internal var isActivityRunning: Boolean = false

    /**
     * This indicates if user has or not biometric login active (user will be recognized by the username from login username)
     */
    @Volatile
    @JvmStatic
    var biometricLoginActive: Boolean? = null
        internal set(value) {
            // Null writes are ignored, so once a value is known it can only be flipped between
            // true and false, never cleared back to null through this setter.
            if (value != null) field = value
        }

    /**
     * This Boolean is changed by user in settings, if he doesn't want to get biometric pop-up on every startup
     */
    @Volatile
    @JvmStatic
    var biometricsAskAgain: Boolean? = null
        internal set(value) {
            // Null writes are ignored for the same reason as biometricLoginActive: null means "not
            // yet known" and cannot be restored once a value is set.
            if (value != null) field = value
        }

    /**
     * This property validates if the device supports the Biometric Login Feature
     */
    @Volatile
    @JvmStatic
    var systemSupportsBiometrics: Boolean? = null
        internal set(value) {
            // Null writes are ignored, so a later failed check cannot wipe out a known sensor
            // state.
            if (value != null) field = value
        }

    /**
     * The forceNew flag of the latest access token request started through the login activity
     */
    @Volatile
    internal var forceNew: Boolean = false

    /**
     * The PKCE code challenge data of the current login
     */
    @Volatile
    internal var codeChallenge: CodeVerifier.CodeVerifierData? = null

    /**
     * The stored language, used by getLanguage()
     */
    @Volatile
    internal var storedLanguage: Language? = null

    /**
     * Starts as an empty request and is replaced by the loaded SDK defaults in
     * initWithContextBlocking.
     */
    @Volatile
    internal var sdkDefaultRequest: LoginSdkRequest = LoginSdkRequest()
        private set

    /**
     * Equals sdkDefaultRequest until setDefaults merges application values over it.
     */
    @Volatile
    internal var applicationDefaultRequest: LoginSdkRequest = sdkDefaultRequest
        private set

    /**
     * Current request that is being used in a login session.
     */
    @Volatile
    @JvmStatic
    var currentRequest: LoginSdkRequest = applicationDefaultRequest
        /**
         * Follows the application defaults until a login call merges a request into it.
         */
        private set

    /**
     * The case the login activity is started for.
     */
    @Volatile
    internal var loginCase: LoginCase = LoginCase.DEFAULT

    /**
     * The current LoginSDK version
     */
    @JvmField
    val sdkVersion = "1.1.11"

    /**
     * The current LoginSDK build date
     */
    @JvmField
    val sdkBuildDate = Date(1586336400000L)

    const val parentActivityPackageExtraName = "parentActivityPackageExtra"

    /**
     * The PKCE code verifier used for the login
     */
    internal val pkceCodeVerifier = CodeVerifier()

    /**
     * Callbacks of pending access token requests; only the first queued request starts a token check.
     */
    private val accessTokenRequestDeque: Deque<Pair<(String?) -> Unit, (Exception) -> Unit>> = ArrayDeque()

    /**
     * Indicates if the SDK has been initialized.
     */
    @Volatile
    @JvmStatic
    var isInitialized = false
        private set

    /**
     * A SupervisorJob keeps one failed child coroutine from cancelling the scope and every other
     * pending SDK coroutine.
     */
    private val job: CompletableJob = SupervisorJob()

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    /**
     * Indicates if the current login attempt is supporting the Biometric Login Feature (if it has a phone number, it won't support Biometric Login)
     *
     * @return Boolean? True or false if it supports Biometrics, or null if there's no username.
     * @exception NotInitializedException If the SDK has not been initialized yet
     */
    @JvmStatic
    fun getLoginSupportsBiometrics(): Boolean? {
        if (!isInitialized) {
            throw NotInitializedException(notInitializedMessage)
        }

        // Null when no username is stored; false when the username is only digits after removing
        // "/", "+", spaces and brackets.
        return username?.let { usernameIsPhoneNumber(it).not() }
    }

    /**
     * Sets the application defaults, which are merged over the SDK defaults and validated.
     *
     * @param request The defaults you want to set for the LoginSDK
     * @exception NotInitializedException If the SDK has not been initialized yet
     * @exception ValidationException If the merged request is not valid
     */
    @JvmStatic
    fun setDefaults(request: LoginSdkRequest) {
        if (!isInitialized) {
            throw NotInitializedException(notInitializedMessage)
        }

        updateApplicationDefaultRequest(request)
    }

    /**
     * Provides the latest values stored in the application defaults
     *
     * @return LoginSdkRequest The latest application defaults stored
     * @exception NotInitializedException If the SDK has not been initialized yet
     */
    @JvmStatic
    fun getDefaults(): LoginSdkRequest {
        if (!isInitialized) {
            throw NotInitializedException(notInitializedMessage)
        }
        return applicationDefaultRequest
    }

    /**
     * Initialize the SDK. This must be called before any other SDK function.
     * On the context, bring your active activity context or an application context should be enough.
     *
     * @param context The context of the activity or application
     * @param sdkReadyCallback The callback that is called when the SDK is ready to be used.
     */
    @JvmStatic
    fun initWithContext(context: Context, sdkReadyCallback: () -> Unit) {
        // The loading runs off the main thread, and the ready callback is posted back to Main only
        // after every load has finished.
        launch(Dispatchers.Default) {
            initWithContextBlocking(context)
            launch(Dispatchers.Main) {
                sdkReadyCallback()
            }
        }
    }

    /**
     * Initialize the SDK blocking, follow the docs in [initWithContext] for more information.
     *
     * @param context The context of the activity or application
     */
    internal fun initWithContextBlocking(context: Context) {
        SdkCookieManager.enableCookiesBeforeWebView()

        StorageManager.loadBooleanStates(context)
        StorageManager.loadUsername(context)
        StorageManager.loadPkce(context)
        StorageManager.loadResults(context)
        StorageManager.loadLanguage(context)

        // The three requests are reset in this order so that each points at the freshly loaded SDK
        // defaults.
        sdkDefaultRequest = LoginSdkRequest.loadSDKDefaultRequest(context)
        applicationDefaultRequest = sdkDefaultRequest
        currentRequest = applicationDefaultRequest
        // Set last: because the flag is volatile, another thread that sees true also sees the
        // loaded state written before it.
        isInitialized = true
    }

    /**
     * Logs in the LoginSDK using the defaults stored in the SDK or an optional keychain (complete or partial).
     *
     * @param request The [LoginSdkRequest] to use for the login.
     * @param requestCode The code the result should have, and it will return for when it is done. For parsing or processing, read the documentation for onActivityResult.
     * @param parentActivity The current activity that needs a result from this login attempt (it should implement the onActivityResult function).
     * @exception NotInitializedException If the SDK has not been initialized yet
     * @exception ValidationException If one of the arguments is missing
     * @exception LoginAlreadyRunningException If there is another login currently running.
     */
    @JvmStatic
    fun doLogin(request: LoginSdkRequest, requestCode: Int, parentActivity: Activity) {
        if (!isInitialized) {
            throw NotInitializedException(notInitializedMessage)
        }

        applicationDefaultRequest.validate()
        // Merges over the application defaults, so values from an earlier session's currentRequest
        // are not carried into a new login.
        updateCurrentRequest(applicationDefaultRequest, request, parentActivity)
        loginCase = LoginCase.DEFAULT
        startActivity(requestCode, parentActivity)
    }

    /**
     * The stepUp login case will request an additional level of authentication for the user.
     * The request is merged over the current request.
     *
     * @param request The [LoginSdkRequest] to use for the login.
     * @exception NotInitializedException If the SDK has not been initialized yet
     * @exception ValidationException If one of the keychains arguments is missing
     * @exception LoginAlreadyRunningException If there is another login currently running.
     */
    @JvmStatic
    fun stepUpLogin(request: LoginSdkRequest, requestCode: Int, parentActivity: Activity) {
        if (!isInitialized) {
            throw NotInitializedException(notInitializedMessage)
        }

        applicationDefaultRequest.validate()
        // Unlike doLogin, this merges over currentRequest, so the step-up keeps the values of the
        // session being raised.
        updateCurrentRequest(currentRequest, request, parentActivity)
        loginCase = LoginCase.STEPUP
        startActivity(requestCode, parentActivity)
    }

    /**
     * Use this function to activate or deactivate the BiometricLogin feature for the specific username provided.
     *
     * @param active Whether the biometric login should be activated or not.
     * @param request The [LoginSdkRequest] to use for the biometric login process. If the username is null, it will use the current request's username.
     * It accepts partial or complete keychain, which will be merged before attempting BiometricLogin.
     * @exception NotInitializedException If the SDK has not been initialized yet
     * @exception ValidationException If one of the keychains arguments is missing.
     * @exception InvalidUserNameException If a phone number username is used.
     * @exception BiometricLoginAlreadyActiveException If activating while biometric login is already active.
     * @exception LoginAlreadyRunningException If there is another login currently running.
     */
    @JvmStatic
    fun setBiometricLoginActive(active: Boolean, request: LoginSdkRequest, requestCode: Int, parentActivity: Activity) {
        if (!isInitialized) {
            throw NotInitializedException(notInitializedMessage)
        }

        applicationDefaultRequest.validate()

        // The passed request's username wins; the current request's username is the fallback.
        val username = request.username ?: currentRequest.username

        if (username?.let { usernameIsPhoneNumber(it) } == true) {
            throw InvalidUserNameException()
        }

        // When neither request names a user, the stored device username is checked instead. A
        // missing one is tested as "", which has no digits, so it is not rejected.
        if (username.isNullOrEmpty() && usernameIsPhoneNumber(this.username ?: "")) {
            throw InvalidUserNameException()
        }

        // Only a second activation is refused; deactivation is allowed whatever the current state,
        // including null.
        if (active && biometricLoginActive == true) {
            throw BiometricLoginAlreadyActiveException()
        }

        updateCurrentRequest(applicationDefaultRequest, request, parentActivity)

        loginCase = if (active) {
            LoginCase.SETTINGSACTIVATE
        } else {
            LoginCase.SETTINGSDEACTIVATE
        }

        startActivity(requestCode, parentActivity)
    }

    /**
     * Starts the login activity for the logout case.
     *
     * @param request The [LoginSdkRequest] to use for logging out.
     * @exception NotInitializedException If the SDK has not been initialized yet
     * @exception ValidationException If one of the arguments is missing
     * @exception LoginAlreadyRunningException If there is another login currently running.
     */
    @JvmStatic
    fun logout(request: LoginSdkRequest, requestCode: Int, parentActivity: Activity) {
        if (!isInitialized) {
            throw NotInitializedException(notInitializedMessage)
        }

        applicationDefaultRequest.validate()
        updateCurrentRequest(applicationDefaultRequest, request, parentActivity)
        loginCase = LoginCase.LOGOUT
        startActivity(requestCode, parentActivity)
    }

    /**
     * Starts the login activity for the reset case, which resets the stored values.
     *
     * @exception NotInitializedException If the SDK has not been initialized yet
     * @exception LoginAlreadyRunningException If there is another login currently running.
     */
    @JvmStatic
    fun resetAll(requestCode: Int, parentActivity: Activity) {
        // No validation and no request merge: the reset runs with whatever currentRequest already
        // holds.
        if (!isInitialized) {
            throw NotInitializedException(notInitializedMessage)
        }

        loginCase = LoginCase.RESETALL
        startActivity(requestCode, parentActivity)
    }

    /**
     * Gets the access_token, requiring login attempts if needed, or returning the current accessToken already stored.
     *
     * @param forceNew Stored as [LoginSDK.forceNew] for the login activity.
     * @param requestCode The code the result should have, and it will return for when it is done. For parsing or processing, read the documentation for onActivityResult.
     * @param parentActivity The current activity that needs a result from this login attempt (it should implement the onActivityResult function).
     * @exception NotInitializedException If the SDK has not been initialized yet
     * @exception ValidationException If one of the arguments is missing
     * @exception LoginAlreadyRunningException If there is another login currently running.
     */
    @JvmStatic
    @JvmOverloads
    fun getAccessToken(forceNew: Boolean = false, requestCode: Int, parentActivity: Activity) {
        if (!isInitialized) {
            throw NotInitializedException(notInitializedMessage)
        }
        applicationDefaultRequest.validate()
        // This variant leaves currentRequest untouched; forceNew is only stored for the login
        // activity to read.
        this.forceNew = forceNew
        loginCase = LoginCase.GETNEWREFRESHTOKEN
        startActivity(requestCode, parentActivity)
    }

    /**
     * Gets the access_token, requiring login attempts if needed, or returning the current accessToken already stored.
     *
     * @param forceNew Passed to the token check.
     * @param context Application or activity context
     * @param callback Result access token callback
     * @param failedCallback Result error exception callback
     * @exception NotInitializedException If the SDK has not been initialized yet
     * @exception ValidationException If one of the arguments is missing
     */
    @JvmStatic
    @JvmOverloads
    fun getAccessToken(forceNew: Boolean = false, context: Context, callback: (String?) -> Unit, failedCallback: (Exception) -> Unit) {

        if (!isInitialized) {
            throw NotInitializedException(notInitializedMessage)
        }
        applicationDefaultRequest.validate()

        // A check is already in flight, so this caller is only queued and will be answered by that
        // check's result. The first caller's own entry stays in the deque until the result
        // arrives, so later callers take this branch.
        // The deque is shared with the coroutine that drains it, so it is only touched under its
        // lock.
        synchronized(accessTokenRequestDeque) {
            if (accessTokenRequestDeque.isNotEmpty()) {
                accessTokenRequestDeque.addLast(callback to failedCallback)
                return
            }
            accessTokenRequestDeque.addLast(callback to failedCallback)
        }

        launch(Dispatchers.Default) {
            try {
                try {
                    // A null token counts as success: every queued callback receives null, not an
                    // error.
                    val token = AuthTokenLoader.checkTokensAsync(forceNew)

                    if (token == null) {
                        // State is persisted on every outcome, success or failure, before any
                        // callback runs.
                        storeValues(context)
                        synchronized(accessTokenRequestDeque) {
                            while (accessTokenRequestDeque.isNotEmpty()) {
                                val callbacks = accessTokenRequestDeque.removeFirst()
                                // Each callback is posted to Main separately, so callers always
                                // run on the main thread, in queue order.
                                launch(Dispatchers.Main) {
                                    callbacks.first.invoke(null)
                                }
                            }
                        }
                    } else {
                        storeValues(context)
                        synchronized(accessTokenRequestDeque) {
                            while (accessTokenRequestDeque.isNotEmpty()) {
                                val callbacks = accessTokenRequestDeque.removeFirst()
                                launch(Dispatchers.Main) {
                                    callbacks.first.invoke(token)
                                }
                            }
                        }
                    }
                } catch (e: NetworkRequestException) {
                    storeValues(context)
                    synchronized(accessTokenRequestDeque) {
                        while (accessTokenRequestDeque.isNotEmpty()) {
                            val callbacks = accessTokenRequestDeque.removeFirst()
                            launch(Dispatchers.Main) {
                                callbacks.second.invoke(e)
                            }
                        }
                    }
                } catch (e: TokenResponseException) {
                    storeValues(context)
                    synchronized(accessTokenRequestDeque) {
                        while (accessTokenRequestDeque.isNotEmpty()) {
                            val callbacks = accessTokenRequestDeque.removeFirst()
                            launch(Dispatchers.Main) {
                                callbacks.second.invoke(e)
                            }
                        }
                    }
                } catch (e: TokenSSOException) {
                    storeValues(context)
                    synchronized(accessTokenRequestDeque) {
                        while (accessTokenRequestDeque.isNotEmpty()) {
                            val callbacks = accessTokenRequestDeque.removeFirst()
                            launch(Dispatchers.Main) {
                                callbacks.second.invoke(e)
                            }
                        }
                    }
                } catch (e: InvalidUrlException) {
                    storeValues(context)
                    synchronized(accessTokenRequestDeque) {
                        while (accessTokenRequestDeque.isNotEmpty()) {
                            val callbacks = accessTokenRequestDeque.removeFirst()
                            launch(Dispatchers.Main) {
                                callbacks.second.invoke(e)
                            }
                        }
                    }
                } catch (e: TokenInvalidGrantException) {
                    storeValues(context)
                    synchronized(accessTokenRequestDeque) {
                        while (accessTokenRequestDeque.isNotEmpty()) {
                            val callbacks = accessTokenRequestDeque.removeFirst()
                            launch(Dispatchers.Main) {
                                callbacks.second.invoke(e)
                            }
                        }
                    }
                } catch (e: ValidationException) {
                    storeValues(context)
                    synchronized(accessTokenRequestDeque) {
                        while (accessTokenRequestDeque.isNotEmpty()) {
                            val callbacks = accessTokenRequestDeque.removeFirst()
                            launch(Dispatchers.Main) {
                                callbacks.second.invoke(e)
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Exception types not caught above are wrapped in SdkException; the SDK's own
                    // exception types are passed on unchanged.
                    storeValues(context)
                    val sdkException = SdkException(e)
                    synchronized(accessTokenRequestDeque) {
                        while (accessTokenRequestDeque.isNotEmpty()) {
                            val callbacks = accessTokenRequestDeque.removeFirst()
                            launch(Dispatchers.Main) {
                                callbacks.second.invoke(sdkException)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Reached only if a handler above throws, for example storeValues. The waiting
                // callers get the error as SdkException through the SDK's own scope, because the
                // cancel below also cancels the Main callbacks this coroutine has launched.
                val sdkException = SdkException(e)
                synchronized(accessTokenRequestDeque) {
                    while (accessTokenRequestDeque.isNotEmpty()) {
                        val callbacks = accessTokenRequestDeque.removeFirst()
                        this@LoginSDK.launch(Dispatchers.Main) {
                            callbacks.second.invoke(sdkException)
                        }
                    }
                }
                cancel(e.message ?: "", e)
            }

        }

    }

    /**
     * Verify if the system supports biometrics and updates SDK [systemSupportsBiometrics] value
     *
     * @param context Application or activity context
     * @exception NotInitializedException If the SDK has not been initialized yet
     */
    @JvmStatic
    fun updateBiometricSupported(context: Context) {
        if (!isInitialized) {
            throw NotInitializedException(notInitializedMessage)
        }
        systemSupportsBiometrics = BiometricAvailabilityHelper.isBiometricSensorAvailable(context)
    }

    /**
     * Set the language that will be used by the SDK
     * @param language The language that the SDK will use
     * @param context The context of the application
     */
    @JvmStatic
    fun setLanguage(language: Language, context: Context) {
        if (!isInitialized) {
            throw NotInitializedException(notInitializedMessage)
        }
        storedLanguage = language
        StorageManager.storeLanguage(context)
    }

    /**
     * Provides the current language
     *
     * @return The language that the SDK will use
     */
    @JvmStatic
    fun getLanguage(): Language {
        if (!isInitialized) {
            throw NotInitializedException(notInitializedMessage)
        }
        // Precedence: language chosen through setLanguage, then the application default, then the
        // system locale, and English as the last fallback.
        return storedLanguage ?: applicationDefaultRequest.language ?: SystemLocaleProvider.getSystemLanguageOrNull()
        ?: Language.EN
    }

    /**
     * Returns an array of all languages supported
     *
     * @return An array of all languages supported
     */
    @JvmStatic
    fun getSdkSupportedLanguages(): Array<Language> {
        if (!isInitialized) {
            throw NotInitializedException(notInitializedMessage)
        }
        return Language.values()
    }

    internal fun updateCurrentRequest(internalRequest: LoginSdkRequest, request: LoginSdkRequest, context: Context) {
        val systemLanguage = SystemLocaleProvider.getSystemLanguageOrNull()
        // Reloads the persisted language first, so a language saved through setLanguage takes part
        // in the merge.
        StorageManager.loadLanguage(context)
        val mergedRequest = internalRequest.merge(request, storedLanguage, systemLanguage)
        mergedRequest.validate()
        currentRequest = mergedRequest
    }

    internal fun updateApplicationDefaultRequest(request: LoginSdkRequest) {
        val oldDefaults = applicationDefaultRequest
        val mergedRequest = sdkDefaultRequest.merge(request)
        mergedRequest.validate()
        // currentRequest adopts the new defaults only while it still equals the SDK defaults or
        // the previous application defaults (compared with ==). A request merged for a session is
        // left alone.
        if (currentRequest == sdkDefaultRequest || currentRequest == oldDefaults) {
            currentRequest = mergedRequest
        }
        applicationDefaultRequest = mergedRequest
    }

    /**
     * Removes "/", "+", spaces and brackets, then requires one or more digits. For example, "+1
     * (23) 45" becomes "12345" and matches, "a123" does not match, and "" does not match.
     */
    internal fun usernameIsPhoneNumber(username: String): Boolean {
        val substituteRegex = Regex("[/+ ()]")
        val substituted = username.replace(substituteRegex, "")
        val phoneRegex = Regex("^\\d+$")
        return substituted.matches(phoneRegex)
    }

    /**
     * Unlike initWithContextBlocking, this also reloads LoginDataStorageManager.
     */
    internal fun loadValues(context: Context) {
        StorageManager.loadBooleanStates(context)
        StorageManager.loadUsername(context)
        StorageManager.loadPkce(context)
        StorageManager.loadResults(context)
        StorageManager.loadLanguage(context)
        LoginDataStorageManager.load(context)
    }

    /**
     * Writes the same groups that loadValues reads, except LoginDataStorageManager.
     */
    internal fun storeValues(context: Context) {
        StorageManager.storeBooleanStates(context)
        StorageManager.storeUsername(context)
        StorageManager.storePkce(context)
        StorageManager.storeResults(context)
        StorageManager.storeLanguage(context)
    }

    private fun startActivity(requestCode: Int, activity: Activity) {
        // Only one login activity may be open at a time. This method sets the flag but never
        // clears it.
        if (!isActivityRunning) {
            isActivityRunning = true

            val intent = Intent(activity, LoginActivity::class.java)
            // The extra is the package name plus the class name relative to it. For example,
            // "com.example.app" and "ui.MainActivity" give "com.example.app.ui.MainActivity".
            intent.putExtra(parentActivityPackageExtraName, "${activity.packageName}.${activity.localClassName}")
            // CLEAR_TOP together with SINGLE_TOP reuses a LoginActivity already in the task and
            // removes the activities above it, instead of stacking a second instance.
            intent.flags = (Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            activity.startActivityForResult(intent, requestCode)
        } else {
            throw LoginAlreadyRunningException(alreadyRunningMessage)
        }
    }

    private const val alreadyRunningMessage =
        "The login is already running."
    private const val notInitializedMessage =
        "The SDK has not been initialized yet. Please call the initWithContext function first and wait for it's callback to be called."
}
