package com.dorsara.mobile.thirdlogin

import android.net.Uri

/** Reads the login request that another app sends in its gamm://thirdlogin link. */
object ThirdLoginParser {
    /** Each query parameter of the link (appId, application_data, redirect_uri, extra, packageName, type, state). */
    fun parse(uri: Uri?): Map<String, String> {
        val params = LinkedHashMap<String, String>()
        uri?.queryParameterNames?.forEach { params[it] = uri.getQueryParameter(it) ?: "" }
        return params
    }
}
