package com.dorvovex.loginsdk.data

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.dorvovex.loginsdk.enumerations.Language
import com.dorvovex.loginsdk.exception.ValidationException
import com.dorvovex.loginsdk.helper.config.ConfigHelper
import java.util.Properties

/**
 * Parameter container of request parameters for the login SDK.
 *
 * @property loginPageUri Base address of the login page.
 * @property redirectUri Address that is returned when login is done.
 * @property tokenUri Address used to request an access token after SSO login was successful.
 * @property logoutUri Address used to logout of SSO.
 * @property clientId Identification of the client app.
 * @property clientSecret Optional client secret.
 * @property minAuthLevel Minimum authentication level required.
 * @property minRegLevel Minimum registration level required.
 * @property language Language to set on the login page.
 * @property username Default username to pre-fill on the login page.
 * @property usernameChangeable Identification of whether the user is allowed to change the username.
 * @property keepLogin Identification of whether to enable or disable the keep-login functionality or leave it as the user configured it.
 *
 * @property biometricsNotAskAgainDefault Default value for "don't ask again for biometrics" checking on the login page.
 * @property ignoreDefaults Identification of whether to ignore default SDK config properties and only use what is passed to the request.
 */
data class LoginSdkRequest(
    @SerializedName("loginPageUri")
    var loginPageUri: String? = null,
    @SerializedName("redirectUri")
    var redirectUri: String? = null,
    @SerializedName("tokenUri")
    var tokenUri: String? = null,
    @SerializedName("logoutUri")
    var logoutUri: String? = null,
    @SerializedName("clientId")
    var clientId: String? = null,
    @SerializedName("clientSecret")
    var clientSecret: String? = null,
    @SerializedName("minAuthLevel")
    var minAuthLevel: Int? = null,
    @SerializedName("minRegLevel")
    var minRegLevel: Int? = null,
    @SerializedName("language")
    var language: Language? = null,
    @SerializedName("username")
    var username: String? = null,
    @SerializedName("usernameChangeable")
    var usernameChangeable: Boolean? = null,
    @SerializedName("keepLogin")
    var keepLogin: Boolean? = null,
    @SerializedName("biometricsNotAskAgainDefault")
    var biometricsNotAskAgainDefault: Boolean? = null,
    @SerializedName("ignoreDefaults")
    var ignoreDefaults: Boolean = false,
) {

    /**
     * Merges [this] request (configuration) with the passed [request].
     *
     * @param request Request to be merged with.
     * @param storedLanguage Previously stored language.
     * @param systemLanguage Currently set system language.
     *
     * @return Merged request object
     */
    internal fun merge(
        request: LoginSdkRequest,
        storedLanguage: Language? = null,
        systemLanguage: Language? = null,
    ): LoginSdkRequest {
        // When the caller sets ignoreDefaults, this object's values are dropped entirely. Only
        // language still falls back, to the stored and then the system language, skipping this
        // object's language.
        if (request.ignoreDefaults) {
            return request.copy(language = request.language ?: storedLanguage ?: systemLanguage)
        }

        // A non-null value in request always wins and null inherits from this object. For language
        // the order is request, then stored, then this object's value, then system, so a stored
        // choice overrides the configured one. The result keeps this object's ignoreDefaults, not
        // request's.
        return LoginSdkRequest(
            loginPageUri = request.loginPageUri ?: loginPageUri,
            redirectUri = request.redirectUri ?: redirectUri,
            tokenUri = request.tokenUri ?: tokenUri,
            logoutUri = request.logoutUri ?: logoutUri,
            clientId = request.clientId ?: clientId,
            clientSecret = request.clientSecret ?: clientSecret,
            minAuthLevel = request.minAuthLevel ?: minAuthLevel,
            minRegLevel = request.minRegLevel ?: minRegLevel,
            language = request.language ?: storedLanguage ?: language ?: systemLanguage,
            username = request.username ?: username,
            usernameChangeable = request.usernameChangeable ?: usernameChangeable,
            keepLogin = request.keepLogin ?: keepLogin,
            biometricsNotAskAgainDefault = request.biometricsNotAskAgainDefault ?: biometricsNotAskAgainDefault,
            ignoreDefaults = ignoreDefaults,
        )
    }

    /**
     * Validates the request and fills out default values for non-mandatory parameters.
     */
    internal fun validate() {
        // All missing names are gathered first so that a single exception reports every one, e.g.
        // "Missing parameters: tokenUri, clientId".
        val missingParameters = arrayListOf<String>()

        // An empty string counts as missing, the same as null.
        if (loginPageUri.isNullOrEmpty()) {
            missingParameters.add("loginPageUri")
        }
        if (redirectUri.isNullOrEmpty()) {
            missingParameters.add("redirectUri")
        }
        if (tokenUri.isNullOrEmpty()) {
            missingParameters.add("tokenUri")
        }
        if (logoutUri.isNullOrEmpty()) {
            missingParameters.add("logoutUri")
        }
        if (clientId.isNullOrEmpty()) {
            missingParameters.add("clientId")
        }

        if (missingParameters.any()) {
            throw ValidationException("Missing parameters: ${missingParameters.joinToString(", ")}")
        }

        // Defaults are written into this object only after validation passes. clientSecret,
        // username and the boolean flags stay null if unset.
        minAuthLevel = minAuthLevel ?: 31
        minRegLevel = minRegLevel ?: 0
        language = language ?: Language.EN
    }

    companion object {

        /**
         * Loads SDK default request from the [ConfigHelper].
         *
         * @param context Application context.
         *
         * @return New [LoginSdkRequest] containing the default request values to/of the SDK.
         */
        internal fun loadSDKDefaultRequest(context: Context): LoginSdkRequest {
            val config = ConfigHelper.getConfig(context)
            // A non-numeric level value makes toInt() throw NumberFormatException here.
            // toBoolean() yields true only for "true" in any letter case, so any other present
            // text becomes false rather than null.
            return LoginSdkRequest(
                loginPageUri = config.getProperty("login_page_uri"),
                redirectUri = config.getProperty("redirect_uri"),
                tokenUri = config.getProperty("token_uri"),
                logoutUri = config.getProperty("logout_uri"),
                clientId = config.getProperty("client_id"),
                clientSecret = config.getProperty("client_secret"),
                minAuthLevel = config.getProperty("min_auth_level")?.toInt(),
                minRegLevel = config.getProperty("min_reg_level")?.toInt(),
                language = getLanguage(config),
                username = config.getProperty("username"),
                usernameChangeable = config.getProperty("username_changeable")?.toBoolean(),
                keepLogin = config.getProperty("keep_login")?.toBoolean(),
                biometricsNotAskAgainDefault = config.getProperty("biometrics_not_ask_again_default")?.toBoolean(),
                ignoreDefaults = config.getProperty("ignore_defaults")?.toBoolean() ?: false,
            )
        }

        private fun getLanguage(config: Properties): Language? {
            val languageStr = config.getProperty("language")
            var language: Language? = null

            // A missing or unknown language leaves null, so merge can fall back to the stored or
            // system language.
            languageStr?.let {
                try {
                    // valueOf needs the exact enum constant name and is case-sensitive. Any
                    // mismatch throws and is swallowed.
                    language = Language.valueOf(languageStr)
                } catch (e: IllegalArgumentException) {}
            }

            return language
        }
    }
}
