package com.dorsara.mobile.thirdlogin

/** Where the result of a login goes in the app that asked for it. */
object ThirdLoginHelper {
    /** The callback activity's class name after the asking app's package name. */
    fun callbackActivityName() = ".gamm.GammCallbackActivity"
}
