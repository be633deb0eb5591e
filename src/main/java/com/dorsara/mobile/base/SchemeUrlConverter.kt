package com.dorsara.mobile.base

/** Turns a ztga:// link of the server's messages into the app's gamm:// route of the same name. */
object SchemeUrlConverter {
    fun convert(url: String?): String = url?.replaceFirst("ztga://", "gamm://") ?: ""
}
