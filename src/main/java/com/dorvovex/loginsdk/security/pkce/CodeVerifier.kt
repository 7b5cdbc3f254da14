/*
 * Generates a PKCE code verifier from 64 random bytes and derives its challenge. It prefers a
 * SHA-256 digest and falls back to using the verifier itself as a plain challenge when SHA-256 is
 * unavailable.
 */
package com.dorvovex.loginsdk.security.pkce

import android.util.Base64
import android.util.Log
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom

/**
 * Provides access to specific classes, interfaces and
 * datatypes of the Proof Key for Code Exchange specification
 */
internal class CodeVerifier {
    data class CodeVerifierData(
        val codeVerifier: String,
        val challenge: String,
        val challengeMethod: String
    )

    private val CODE_CHALLENGE_METHOD_PLAIN = "plain"
    private val CODE_CHALLENGE_METHOD_S256 = "S256"

    private val CODE_VERIFIER_ENTROPY = 64
    /**
     * Uses the URL-safe alphabet with no padding or line breaks, so 64 bytes encode to exactly 86
     * characters, inside the 43 to 128 length range PKCE allows.
     */
    private val BASE64_ENCODE_SETTINGS = Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP
    private val random = SecureRandom()

    /**
     * Generates [value][CodeVerifierData.codeVerifier], [challenge][CodeVerifierData.challenge] and [challengeMethod][CodeVerifierData.challengeMethod].
     */
    internal fun generateCodeVerifier(): CodeVerifierData {
        val bytes = ByteArray(CODE_VERIFIER_ENTROPY)
        random.nextBytes(bytes)
        val codeVerifier = Base64.encodeToString(bytes, BASE64_ENCODE_SETTINGS)

        var challenge: String
        var challengeMethod: String
        try {
            val messageDigest = MessageDigest.getInstance("SHA-256")
            messageDigest.update(
                codeVerifier.toByteArray(Charset.forName("ISO_8859_1"))
            )

            // The 32-byte SHA-256 digest encodes to 43 characters.
            challenge = Base64.encodeToString(messageDigest.digest(), BASE64_ENCODE_SETTINGS)
            challengeMethod = CODE_CHALLENGE_METHOD_S256
        } catch (e: NoSuchAlgorithmException) {
            Log.w("CodeVerifier", "SHA-256 is not supported.", e)

            challenge = codeVerifier
            challengeMethod = CODE_CHALLENGE_METHOD_PLAIN
        }

        return CodeVerifierData(codeVerifier, challenge, challengeMethod)
    }

}
