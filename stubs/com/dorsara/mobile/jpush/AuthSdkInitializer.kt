/*
 * Stand-in for the start of the JPush push and authentication SDK (a push and sign-in service,
 * not served): the app starts it with the Application; there is no service to join on this machine.
 */
package com.dorsara.mobile.jpush

import android.app.Application

object AuthSdkInitializer {
    fun init(app: Application) {
    }
}
