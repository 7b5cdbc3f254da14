package com.dorvovex.loginsdk.helper.url

import com.dorvovex.loginsdk.data.LoginSdkRequest
import com.dorvovex.loginsdk.exception.ValidationException
import java.net.URI
import java.net.URISyntaxException
import java.net.URLEncoder

internal object UrlBuilder {

    /**
     * Builds start login flow URL based on given [LoginSdkRequest]
     *
     * @param request access to all required request parameter
     * @param codeChallenge base64-encoded string of SHA_256 digest of the code verifier
     * @param challengeMethod can be S256 (SHA-256 digest) or plain (plain text of the code verifier)
     *
     * @return the login flow start URL
     */
    @Throws(ValidationException::class, URISyntaxException::class)
    internal fun buildStartingUrl(
        request: LoginSdkRequest,
        codeChallenge: String,
        challengeMethod: String
    ): String {

        // Runs before the non-null assertions below, which throw NullPointerException for any
        // field still null.
        request.validate()

        // URLEncoder turns spaces into '+', so scope is sent as openid+profile+offline_access and
        // the claims JSON is percent-encoded. The challenge values are appended unescaped because
        // CodeVerifier produces them in URL-safe Base64 without padding.
        var urlParameters = "redirect_uri=" + URLEncoder.encode(request.redirectUri!!, "UTF-8") +
                "&client_id=" + URLEncoder.encode(request.clientId!!, "UTF-8") +
                "&response_type=code" +
                "&scope=" + URLEncoder.encode("openid profile offline_access", "UTF-8") +
                "&claims=" + URLEncoder.encode(ClaimsBuilder.buildClaimsString(), "UTF-8") +
                "&RAL=" + URLEncoder.encode(request.minAuthLevel!!.toString(), "UTF-8") +
                "&RRL=" + URLEncoder.encode(request.minRegLevel!!.toString(), "UTF-8") +
                "&L=" + URLEncoder.encode(request.language!!.languageCode, "UTF-8") +
                "&code_challenge=" + codeChallenge +
                "&code_challenge_method=" + challengeMethod

        // Omitted entirely when keepLogin is null.
        request.keepLogin?.let {
            urlParameters += "&keepLogin=" + URLEncoder.encode(it.toString(), "UTF-8")
        }

        return buildStartingUrl(request.loginPageUri, urlParameters)
    }

    /**
     * Builds the start URL based on the [LoginSdkRequest.loginPageUri] jumbled up with additional generated query parameters.
     *
     * @param loginPageUri the given login page URL
     * @param generatedQueryParameters the additionally query parameters
     * @return the build start URL
     */
    private fun buildStartingUrl(loginPageUri: String?, generatedQueryParameters: String): String {
        // A null page URI parses as empty, so the result is only the query, such as
        // "?redirect_uri=...". Malformed input throws URISyntaxException.
        val uri = URI(loginPageUri ?: "")
        var combinedQuery = ""

        val loginPageUriQueryParameter = uri.rawQuery

        if (!loginPageUriQueryParameter.isNullOrEmpty()) {
            combinedQuery += loginPageUriQueryParameter
            // The separator is added only when both parts exist.
            if (generatedQueryParameters.isNotEmpty()) combinedQuery += "&"
        }

        if (generatedQueryParameters.isNotEmpty()) {
            combinedQuery += generatedQueryParameters
        }

        return buildNewUri(uri.scheme, uri.authority, uri.path, combinedQuery, uri.fragment)
    }

    /**
     * Builds additional logout query parameters based on [LoginSdkRequest.logoutUri].
     *
     *  There is currently no additional query parameter available.
     *
     * @param request given [LoginSdkRequest] available for parameter generation
     *
     * @return logout url for current login-sdk-request
     */
    @Throws(ValidationException::class, URISyntaxException::class)
    internal fun buildLogoutUrl(request: LoginSdkRequest): String {
        // Throws ValidationException before any URL is built.
        request.validate()

        // Stays empty, so the result is the logout URI rebuilt from its components.
        var urlParameters = ""

        return buildLogoutUrl(request.logoutUri, urlParameters)
    }

    /**
     * Builds the logout url based on the [LoginSdkRequest.logoutUri] jumbled up with additional generated query parameters.
     *
     * @param logoutUri the given logout page URL
     * @param generatedQueryParameters the additionally query parameters
     * @return the build logout URL
     */
    private fun buildLogoutUrl(logoutUri: String?, generatedQueryParameters: String): String {
        // Same handling as the login page URI: null becomes empty, and malformed input throws
        // URISyntaxException.
        val uri = URI(logoutUri ?: "")
        var combinedQuery = ""

        val logoutUriQueryParameter = uri.rawQuery

        if (!logoutUriQueryParameter.isNullOrEmpty()) {
            combinedQuery += logoutUriQueryParameter
            if (generatedQueryParameters.isNotEmpty()) combinedQuery += "&"
        }

        if (generatedQueryParameters.isNotEmpty()) {
            combinedQuery += generatedQueryParameters
        }

        return buildNewUri(uri.scheme, uri.authority, uri.path, combinedQuery, uri.fragment)
    }

    /**
     * Builds additional tokenIds request query parameters based on [LoginSdkRequest.tokenUri].
     *
     * There is currently no additional query parameter available.
     *
     * @param request given [LoginSdkRequest] available for parameter generation
     *
     * @return tokenIds url for current login-sdk-request
     */
    @Throws(ValidationException::class, URISyntaxException::class)
    internal fun buildTokenUrl(request: LoginSdkRequest): String {
        request.validate()

        // Stays empty, so the result is the token URI rebuilt from its components.
        var urlParameters = ""

        return buildTokenUrl(request.tokenUri, urlParameters)
    }

    /**
     * Builds the tokenIds request url based on the [LoginSdkRequest.tokenUri] jumbled up with additional generated query parameters.
     *
     * @param tokenUri the given token URL
     * @param generatedQueryParameters the additionally query parameters
     * @return the build token URL
     */
    private fun buildTokenUrl(tokenUri: String?, generatedQueryParameters: String): String {
        // Null becomes an empty URI here as well.
        val uri = URI(tokenUri ?: "")
        var combinedQuery = ""

        val tokenUriQueryParameter = uri.rawQuery

        if (!tokenUriQueryParameter.isNullOrEmpty()) {
            combinedQuery += tokenUriQueryParameter
            if (generatedQueryParameters.isNotEmpty()) combinedQuery += "&"
        }

        if (generatedQueryParameters.isNotEmpty()) {
            combinedQuery += generatedQueryParameters
        }

        return buildNewUri(uri.scheme, uri.authority, uri.path, combinedQuery, uri.fragment)
    }

    /**
     * Builds a new URI based on the given components
     *
     * @param scheme        the URI scheme used
     * @param authority     non empty authority
     * @param path          non empty path
     * @param query         non empty query
     * @param fragment      non empty fragment
     * @return the built URI
     */
    private fun buildNewUri(
        scheme: String?, authority: String?,
        path: String?, query: String?, fragment: String?
    ): String {
        val uri = StringBuilder("")

        if (!scheme.isNullOrEmpty()) uri.append("$scheme:")
        if (!authority.isNullOrEmpty()) uri.append("//$authority")
        if (!path.isNullOrEmpty()) uri.append(path)
        if (!query.isNullOrEmpty()) uri.append("?$query")
        if (!fragment.isNullOrEmpty()) uri.append("#$fragment")

        return uri.toString()
    }
}
