/*
 * Obtains access tokens over HttpURLConnection in two ways: a silent login that sends stored
 * cookies to the authorization URL and follows redirects by hand until one reaches the redirect
 * URI with a code, and a form POST to the token endpoint carrying that code or a refresh token.
 * checkTokensAsync picks between reusing the stored token, refreshing it, and the cookie login.
 * Redirects never happen automatically, because setDefaultConnectionProperties turns them off on
 * every connection it prepares. All state lives in the LoginSDK singleton: the requests, the
 * stored response and token, and the PKCE codeChallenge, which is created on first use and shared
 * by the login URL and the token request body.
 */
package com.dorvovex.loginsdk.webview

import android.util.Log
import com.google.gson.JsonSyntaxException
import com.dorvovex.loginsdk.LoginSDK
import com.dorvovex.loginsdk.data.LoginSdkRequest
import com.dorvovex.loginsdk.exception.InvalidUrlException
import com.dorvovex.loginsdk.exception.NetworkRequestException
import com.dorvovex.loginsdk.exception.TokenInvalidGrantException
import com.dorvovex.loginsdk.exception.TokenResponseException
import com.dorvovex.loginsdk.exception.TokenSSOException
import com.dorvovex.loginsdk.exception.ValidationException
import com.dorvovex.loginsdk.helper.cookies.SdkCookieManager
import com.dorvovex.loginsdk.helper.url.UrlBuilder
import com.dorvovex.loginsdk.security.token.TokenConverter
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.io.UnsupportedEncodingException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.ProtocolException
import java.net.URI
import java.net.URISyntaxException
import java.net.URL
import java.net.URLDecoder
import java.net.URLEncoder
import java.net.UnknownHostException
import java.util.Calendar
import java.util.TimeZone
import java.util.zip.GZIPInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Holds no state of its own besides the log tag; it reads LoginSDK fields and may set
 * LoginSDK.codeChallenge.
 */
internal object AuthTokenLoader {

    private const val TAG = "AuthTokenLoader"

    /**
     * Triggers a login in silent mode if possible by using the stored cookies.
     * The logged in token is loaded in a background thread
     */
    @Throws(ValidationException::class, InvalidUrlException::class, TokenSSOException::class, NetworkRequestException::class, TokenResponseException::class, TokenInvalidGrantException::class)
    internal suspend fun loadAuthTokenWithCookiesAsync(): String = withContext(Dispatchers.IO) {
        // Building the URL also creates the PKCE challenge if none exists yet, so the verifier
        // sent later in buildContent belongs to the same challenge object.
        val connection = createConnectionObject(createLoginUrlString())
        // A GET that carries the stored cookies, so the identity provider can answer with
        // redirects instead of a login form.
        setDefaultConnectionProperties(connection, "GET")
        // Returns the query parameters of the final redirect, including "code", which buildContent
        // turns into an authorization_code grant.
        val urlParams = readLoginResponse(connection)
        // true makes both the token URL and the request body use applicationDefaultRequest.
        return@withContext loadAuthTokenAsync(true, urlParams)
    }

    /**
     * The accessToken will be refreshed if
     * 1) The stored token expires within the next minute.
     * 2) The "forceNew" attribute is set to true
     */
    @Throws(ValidationException::class, InvalidUrlException::class, TokenSSOException::class, NetworkRequestException::class, TokenResponseException::class, TokenInvalidGrantException::class)
    internal suspend fun checkTokensAsync(forceNew: Boolean): String = withContext(Dispatchers.IO) {
        // A forced refresh skips the expiry check and goes straight to the refresh or login path.
        if (!forceNew) {
            // Use Calendar to get the current time in UTC
            val timeZone = TimeZone.getTimeZone("UTC")
            val calendar = Calendar.getInstance(timeZone)

            // Return the current token if not expired
            if (calendar.timeInMillis <= LoginSDK.response!!.expiresOn!! - 1000 * 60) {
                Log.v(TAG, "checkTokensAsync(): return stored accessToken. accessToken is empty: ${LoginSDK.accessToken.isNullOrEmpty()}")
                // The `!!` throws if no access token is stored even though the expiry check
                // passed.
                return@withContext LoginSDK.accessToken!!
            }
        }

        // Stored token is expired or a new one is forced, refresh token
        val urlParams: MutableMap<String, String> = mutableMapOf()

        // Check if a refresh token is available
        if (LoginSDK.response?.refreshToken == null) {
            // RefreshToken is not available, load a new one
            Log.v(TAG, "checkTokensAsync(): refreshToken is not available.")
            // Without a refresh token, the only way to get a token is the cookie-based login.
            return@withContext loadAuthTokenWithCookiesAsync()
        }

        // RefreshToken is available
        urlParams["refresh_token"] = LoginSDK.response!!.refreshToken!!
        // buildContent does not read this entry or client_id from the map; it takes them from the
        // request object. Only refresh_token selects the grant type.
        urlParams["redirect_uri"] = LoginSDK.applicationDefaultRequest.redirectUri!!
        urlParams["client_id"] = LoginSDK.applicationDefaultRequest.clientId!!
        // These failures fall through to the cookie login below; any other exception propagates to
        // the caller.
        try {
            return@withContext loadAuthTokenAsync(true, urlParams)
        } catch (e: InvalidUrlException) {
            Log.v(TAG, "checkTokensAsync(): loadingToken with RefreshToken failed. Start background login.", e)
        } catch (e: TokenResponseException) {
            Log.v(TAG, "checkTokensAsync(): loadingToken with RefreshToken failed. Start background login.", e)
        } catch (e: TokenInvalidGrantException) {
            Log.v(TAG, "checkTokensAsync(): loadingToken with RefreshToken failed. Start background login.", e)
        } catch (e: NetworkRequestException) {
            // An unresolvable host is rethrown, so no cookie login is attempted. Other network
            // failures fall through.
            if (e.cause is UnknownHostException) {
                // no background login when the host can't be resolved
                Log.v(TAG, "checkTokensAsync(): loadingToken with RefreshToken failed.", e)
                throw e
            }
            Log.v(TAG, "checkTokensAsync(): loadingToken with RefreshToken failed. Start background login.", e)
        }

        // Get login from IDP with cookies
        return@withContext loadAuthTokenWithCookiesAsync()
    }

    /**
     * Posts the form body, reads the reply (following redirects), rejects an invalid_grant reply,
     * and converts the rest with TokenConverter. The flag chooses between
     * applicationDefaultRequest and currentRequest for both the URL and the body.
     */
    @Throws(ValidationException::class, InvalidUrlException::class, NetworkRequestException::class, TokenResponseException::class, TokenInvalidGrantException::class)
    internal suspend fun loadAuthTokenAsync(isGetAccessTokenRequest: Boolean, urlParameters: Map<String, String>) : String = withContext(Dispatchers.IO) {
        val connection = createConnectionObject(createTokenRequestUrlString(isGetAccessTokenRequest))
        // Writing the body opens the connection, so readResponse must come after this call.
        sendRequest(isGetAccessTokenRequest, connection, urlParameters)
        val response = readResponse(connection)
        Log.v(TAG, "loadAuthTokenAsync(): response received, length: ${response.length}")
        // Also checks successful bodies: readResponse only checks for invalid_grant on error
        // streams.
        if (isInvalidGrant(response)) {
            throw TokenInvalidGrantException()
        }
        return@withContext convertToResponseObject(response)
    }

    @Throws(ValidationException::class, InvalidUrlException::class)
    fun createTokenRequestUrlString(isGetAccessTokenRequest: Boolean): String {
        return try {
            UrlBuilder.buildTokenUrl(if (isGetAccessTokenRequest) LoginSDK.applicationDefaultRequest else LoginSDK.currentRequest)
        } catch (e: URISyntaxException) {
            Log.e(TAG, "Token URL is invalid.", e)
            throw InvalidUrlException("Token URL is invalid.", e)
        }
    }

    @Throws(InvalidUrlException::class, IOException::class)
    fun createConnectionObject(uriString: String): HttpURLConnection {
        Log.v(TAG, "createConnectionObject(): uriString = $uriString")
        val url: URL = try {
            URL(uriString)
        } catch (e: MalformedURLException) {
            val message = "invalid url: $uriString"
            Log.w(TAG, message, e)
            throw InvalidUrlException(message, e)
        }

        // openConnection does not contact the server yet. Callers set the method and headers
        // before the first access to responseCode or outputStream, which opens the connection.
        return url.openConnection() as HttpURLConnection
    }

    @Throws(NetworkRequestException::class, TokenInvalidGrantException::class, TokenResponseException::class)
    fun readResponse(connection: HttpURLConnection): String {
        val inputStream = try {
            val responseCode = connection.responseCode
            when {
                responseCode == HttpURLConnection.HTTP_OK -> connection.inputStream
                responseCode == HttpURLConnection.HTTP_NOT_AUTHORITATIVE -> connection.inputStream
                isRedirectResponseCode(responseCode) -> followRedirect(connection)
                else -> connection.inputStream
            }
        } catch (e: IOException) {
            // Response code is an error code
            checkErrorStream(connection,"readResponse()",e)
        }
        if (inputStream == null) {
            val message = "url ${connection.url} didn't return anything."
            Log.w(TAG, message)
            throw TokenResponseException(message)
        }

        // This is List.contains, so a header value must equal "gzip" exactly. A combined value
        // such as "gzip, br" is read undecoded.
        val encoding = connection.headerFields["Content-Encoding"]
        return readResponse(inputStream, encoding?.contains("gzip") ?: false)
    }

    @Throws(NetworkRequestException::class)
    fun sendRequest(isGetAccessTokenRequest: Boolean, connection: HttpURLConnection, urlParameters: Map<String, String>) {
        // Must run before outputStream is touched: the method and headers can only be set before
        // the connection opens.
        setDefaultConnectionProperties(connection, "POST")
        connection.doOutput = true
        // The body is built before connecting, so an encoding failure happens before any network
        // traffic.
        val content = buildContent(isGetAccessTokenRequest, urlParameters)
        Log.v(TAG, "sendRequest(): sending request to url: ${connection.url}")
        val outputStream: OutputStream = try {
            connection.outputStream
        } catch (e: UnknownHostException) {
            val message = "couldn't connect to url: ${connection.url.toString()}"
            Log.w(TAG, message, e)
            throw NetworkRequestException(message, e)
        } catch (e: IOException) {
            val message = "couldn't connect to url: ${connection.url.toString()}"
            Log.w(TAG, message, e)
            throw NetworkRequestException(message, e)
        }
        // use closes the stream after writing. toByteArray encodes the body as UTF-8.
        outputStream.use {
            it.write(content.toByteArray())
        }
    }

    @Throws(UnsupportedEncodingException::class)
    private fun buildContent(isGetAccessTokenRequest: Boolean, urlParameters: Map<String, String>): String {
        // Creates the verifier only if the login URL step has not already done so. An existing
        // challenge is reused so the verifier matches the challenge sent at login.
        if (LoginSDK.codeChallenge == null) {
            // Make sure a code verifier exists
            LoginSDK.codeChallenge = LoginSDK.pkceCodeVerifier.generateCodeVerifier()
        }
        val codeVerifier = LoginSDK.codeChallenge!!.codeVerifier

        // mutableSetOf keeps insertion order, so the parameters join in the order they are added.
        val parameters: MutableSet<String> = mutableSetOf()

        if (urlParameters.containsKey("code")) {
            parameters.add("grant_type=authorization_code")
            parameters.add("code=${encode(urlParameters["code"])}")
        } else if (urlParameters.containsKey("refresh_token")) {
            parameters.add("grant_type=refresh_token")
            parameters.add("refresh_token=${encode(urlParameters["refresh_token"])}")
        }

        val request: LoginSdkRequest = if (isGetAccessTokenRequest) {
            LoginSDK.applicationDefaultRequest
        } else {
            LoginSDK.currentRequest
        }

        parameters.add("redirect_uri=${request.redirectUri}")
        parameters.add("code_verifier=$codeVerifier")
        parameters.add("client_id=${request.clientId}")
        // client_secret is sent only when it is non-null and non-empty.
        if (!request.clientSecret.isNullOrEmpty()) {
            parameters.add("client_secret=${request.clientSecret}")
        }

        return parameters.joinToString(separator = "&")
    }

    @Throws(UnsupportedEncodingException::class)
    private fun encode(value: String?): String = URLEncoder.encode(value!!, "UTF-8")

    @Throws(TokenResponseException::class)
    fun convertToResponseObject(response: String): String {
        try {
            return TokenConverter.convertTokenToResponse(response)
        } catch (e: JsonSyntaxException) {
            val message = "couldn't parse String: $response"
            Log.w(TAG, "convertToResponseObject(): $message", e)
            throw TokenResponseException(message, e)
        }
    }

    @Throws(IOException::class)
    private fun readResponse(inputStream: InputStream, isGzip: Boolean): String {
        inputStream.use { ips ->
            (if (isGzip) {
                GZIPInputStream(ips)
            } else ips).use { gipStream ->
                InputStreamReader(gipStream).use { isReader ->
                    BufferedReader(isReader).use { bReader ->
                        val sb = StringBuffer()
                        var line = bReader.readLine()
                        while (line != null) {
                            sb.append(line)
                            line = bReader.readLine()
                        }
                        return sb.toString()
                    }
                }
            }
        }
    }

    @Throws(NetworkRequestException::class, TokenInvalidGrantException::class)
    private fun followRedirect(previousConnection: HttpURLConnection): InputStream {
        val oldUrl = previousConnection.url
        val newUrlString = createNewUrl(oldUrl, previousConnection.getHeaderField("Location"))
        Log.v(TAG, "followRedirect(): newUrlString: $newUrlString")

        // Get the method for the new url
        val newRequestMethod = if (previousConnection.responseCode == HttpURLConnection.HTTP_SEE_OTHER) {
            // HTTP-303
            "GET"
        } else {
            // Other redirects keep the request method
            previousConnection.requestMethod
        }
        Log.v(TAG, "followRedirect(): newRequestMethod: $newRequestMethod")
        val connection = createConnectionObject(newUrlString)
        setDefaultConnectionProperties(connection, newRequestMethod)
        return try {
            val responseCode = connection.responseCode
            when {
                responseCode == HttpURLConnection.HTTP_OK -> connection.inputStream
                responseCode == HttpURLConnection.HTTP_NOT_AUTHORITATIVE -> connection.inputStream
                isRedirectResponseCode(responseCode) -> followRedirect(connection)
                else -> connection.inputStream
            }
        } catch (e: IOException) {
            checkErrorStream(connection,"followRedirect()",e)
        }
    }

    @Throws(NetworkRequestException::class, TokenInvalidGrantException::class)
    private fun checkErrorStream(connection: HttpURLConnection, sourceFunction: String, e: Exception): Nothing {
        if (connection.errorStream != null) {
            val encoding = connection.headerFields["Content-Encoding"]
            // The error body is decompressed under the same exact-"gzip" header rule as the
            // success path.
            val response = readResponse(connection.errorStream, encoding?.contains("gzip") ?: false)
            if (isInvalidGrant(response)) {
                Log.w(TAG, "$sourceFunction: is InvalidGrant: $response")
                throw TokenInvalidGrantException()
            }
            val message = "couldn't find Url: ${connection.url}"
            Log.w(TAG, "$sourceFunction: $message", e)
            throw NetworkRequestException(message, e)
        } else {
            val message = "couldn't find Url: ${connection.url}"
            Log.w(TAG, "$sourceFunction: $message", e)
            throw NetworkRequestException(message, e)
        }
    }

    /**
     * Matches a quoted "error" followed by an optional space, ":" or "=", another optional space
     * and a quoted "invalid_grant", with only the first letters case-insensitive. So {"error" :
     * "invalid_grant"} matches, but two spaces or "INVALID_GRANT" do not.
     */
    fun isInvalidGrant(response: String) : Boolean {
        val expectedErrorMessage = "\\\"[Ee]rror\\\" ?[:=] ?\\\"[Ii]nvalid_[Gg]rant\\\"".toRegex()
        return response.contains(expectedErrorMessage)
    }

    @Throws(ProtocolException::class)
    fun setDefaultConnectionProperties(connection: HttpURLConnection, useRequestMethod: String) {
        connection.requestMethod = useRequestMethod
        // Turning off automatic redirects lets each 3xx reach this object, so the login flow can
        // read the Location header that carries the code.
        connection.instanceFollowRedirects = false
        // Because Accept-Encoding is set explicitly, gzip bodies arrive compressed; readResponse
        // decompresses them itself.
        connection.setRequestProperty("Accept-Encoding", "gzip, deflate")

        // Any failure in the cookie lookup, or a null result, becomes an empty string. The Cookie
        // header is therefore always set, even when empty.
        val cookie = try {
            SdkCookieManager.loadCookie(connection.url.toString()) ?: ""
        } catch (e: Exception) {
            ""
        }
        Log.v(TAG, "url: ${connection.url}, cookie is empty: ${cookie.isEmpty()}")
        connection.setRequestProperty("Cookie", cookie)
    }

    @Throws(ValidationException::class, InvalidUrlException::class)
    fun createLoginUrlString(): String {
        if (LoginSDK.codeChallenge == null) {
            // Make sure a code verifier exists
            LoginSDK.codeChallenge = LoginSDK.pkceCodeVerifier.generateCodeVerifier()
        }

        return try {
            UrlBuilder.buildStartingUrl(LoginSDK.applicationDefaultRequest, LoginSDK.codeChallenge!!.challenge, LoginSDK.codeChallenge!!.challengeMethod)
        } catch (e: URISyntaxException) {
            val msg = "createLoginUrlString(): Login URL is invalid."
            Log.e(TAG, msg, e)
            throw InvalidUrlException("Login URL is invalid.", e)
        }
    }

    /**
     * A relative Location is resolved against the old URL: from path /a/b, "c" becomes /a/c on the
     * same host, and "/c" becomes /c. An absolute Location replaces the old URL entirely.
     */
    private fun createNewUrl(oldUrl: URL, location: String): String {
        val locationUri: URI = try {
            URI(location)
        } catch (e: URISyntaxException) {
            val message = "invalid location URI: $location"
            Log.e(TAG, "createNewUrl(): $message", e)
            throw InvalidUrlException(message, e)
        }

        val oldUri: URI = try {
            oldUrl.toURI()
        } catch (e: URISyntaxException) {
            val message = "old URL was not a URI: $oldUrl"
            Log.e(TAG, "createNewUrl(): $message", e)
            throw InvalidUrlException(message, e)
        }
        return oldUri.resolve(locationUri).toString()
    }

    @Throws(InvalidUrlException::class, TokenSSOException::class, NetworkRequestException::class)
    fun readLoginResponse(connection: HttpURLConnection): Map<String, String> {
        try {
            val responseCode = connection.responseCode

            if (!isRedirectResponseCode(responseCode)) {
                // this call needs to result in a redirect containing the authToken
                // otherwise this is an unexpected state of the login.
                val message = "login stopped too early. $responseCode ${connection.responseMessage}"
                Log.v(TAG, "readLoginResponse(): $message")
                throw TokenSSOException(message)
            }
            return followLoginRedirect(connection)
        } catch (e: IOException) {
            val message = "couldn't find url: ${connection.url}"
            Log.e(TAG, "readLoginResponse(): $message", e)
            throw NetworkRequestException(message, e)
        }
    }

    @Throws(InvalidUrlException::class, TokenSSOException::class, NetworkRequestException::class)
    private fun followLoginRedirect(previousConnection: HttpURLConnection): Map<String, String> {
        val locationUrlString = previousConnection.getHeaderField("Location")
        Log.v(TAG, "followLoginRedirect(): locationUrlString: $locationUrlString")

        if (locationUrlString.startsWith(LoginSDK.applicationDefaultRequest.redirectUri!!)) {
            if (locationUrlString.split("?")[1].contains("code=")) {
                // return the parameters
                return readLoginParameters(locationUrlString)
            } else if (locationUrlString.split("?")[1].contains("error=")) {
                // Error in login response
                val message = "login contained an error: urlParams: ${locationUrlString.split("?")[1]}"
                Log.e(TAG, "readLoginResponse(): $message")
                throw TokenSSOException(message)
            }
        }

        val oldUrl = previousConnection.url
        val newUrlString = createNewUrl(oldUrl, locationUrlString)
        Log.v(TAG, "followLoginRedirect(): newUrlString: $newUrlString")

        // Get the method for the new url
        val newRequestMethod = if (previousConnection.responseCode == HttpURLConnection.HTTP_SEE_OTHER) {
            // HTTP-303
            "GET"
        } else {
            // Other redirects keep the request method
            previousConnection.requestMethod
        }
        Log.v(TAG, "followLoginRedirect(): newRequestMethod: $newRequestMethod")
        // The new connection loads the cookies for its own URL, so each host in the chain receives
        // its own cookies.
        val connection = createConnectionObject(newUrlString)
        setDefaultConnectionProperties(connection, newRequestMethod)
        return readLoginResponse(connection)
    }

    @Throws(UnsupportedEncodingException::class)
    private fun readLoginParameters(url: String): Map<String, String> {
        Log.v(TAG, "readLoginParameters(): reading login parameters")
        val urlParams = url.split("?")[1].split("#")[0]
        val parameters : MutableMap<String, String> = mutableMapOf()
        urlParams.split("&").forEach {
            val param = it.split("=")
            // split always yields at least one element, so the 0 case never runs. Later duplicate
            // keys overwrite earlier ones.
            when(param.count()) {
                0 -> {
                }
                1 -> {
                    // A bare key such as "flag" maps to its own decoded text. An empty query
                    // therefore yields one entry, "" mapped to "".
                    parameters[param[0]] = URLDecoder.decode(param[0],"UTF-8")
                }
                2 -> {
                    parameters[param[0]] = URLDecoder.decode(param[1],"UTF-8")
                }
                else -> {
                    // Everything after the first "=" is rejoined, so values that contain "="
                    // survive. Keys themselves are never decoded.
                    parameters[param[0]] = URLDecoder.decode(param.drop(1).joinToString("="),"UTF-8")
                }
            }
        }
        Log.v(TAG, "readLoginParameters(): parameter keys: ${parameters.keys.joinToString(",")}")
        return parameters
    }

    // Any 3xx code from 300 to 308 counts as a redirect
    private fun isRedirectResponseCode(responseCode: Int): Boolean {
        // 304 is included, so it goes through the redirect paths, which read its Location header
        // like that of any other code in this list.
        return when (responseCode) {
            300, 301, 302, 303, 304, 305, 306, 307, 308 -> true
            else -> false
        }
    }
}
