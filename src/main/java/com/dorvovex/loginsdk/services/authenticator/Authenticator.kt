/*
 * Supplies the account authenticator whose binder AuthenticatorService returns, so the framework
 * sends this account type's AccountManager requests to these overrides. Adding an account and
 * confirming credentials return a null bundle. Token, label, credential-update, feature and
 * property requests each throw UnsupportedOperationException.
 */
package com.dorvovex.loginsdk.services.authenticator

import android.accounts.AbstractAccountAuthenticator
import android.accounts.Account
import android.accounts.AccountAuthenticatorResponse
import android.content.Context
import android.os.Bundle

class Authenticator @JvmOverloads constructor(
  context: Context? = null
) :
  AbstractAccountAuthenticator(context) {
  override fun addAccount(
    response: AccountAuthenticatorResponse?,
    accountType: String?,
    authTokenType: String?,
    requiredFeatures: Array<String>?,
    options: Bundle?
  ): Bundle? {
    return null
  }

  override fun confirmCredentials(
    response: AccountAuthenticatorResponse?,
    account: Account?,
    options: Bundle?
  ): Bundle? {
    return null
  }

  override fun getAuthToken(
    response: AccountAuthenticatorResponse?,
    account: Account?,
    authTokenType: String?,
    options: Bundle?
  ): Bundle? {
    // Every token request that reaches this authenticator ends in this exception, so it never
    // produces a token.
    throw UnsupportedOperationException()
  }

  override fun getAuthTokenLabel(authTokenType: String?): String? {
    throw UnsupportedOperationException()
  }

  override fun updateCredentials(
    response: AccountAuthenticatorResponse?,
    account: Account?,
    authTokenType: String?,
    options: Bundle?
  ): Bundle? {
    throw UnsupportedOperationException()
  }

  override fun hasFeatures(
    response: AccountAuthenticatorResponse?,
    account: Account?,
    features: Array<out String>?
  ): Bundle? {
    throw UnsupportedOperationException()
  }

  override fun editProperties(response: AccountAuthenticatorResponse?, accountType: String?): Bundle? {
    throw UnsupportedOperationException()
  }
}
