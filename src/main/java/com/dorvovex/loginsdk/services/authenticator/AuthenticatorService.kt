package com.dorvovex.loginsdk.services.authenticator

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * Service to handle Account authentication. It instantiates the authenticator
 * and returns its IBinder.
 */
class AuthenticatorService : Service() {

  private lateinit var authenticator: Authenticator

  override fun onCreate() {
    authenticator = Authenticator(this)
  }

  /**
   * Relies on onCreate having set the lateinit field. Android calls onCreate before onBind.
   */
  override fun onBind(intent: Intent?): IBinder? = authenticator.iBinder
}
