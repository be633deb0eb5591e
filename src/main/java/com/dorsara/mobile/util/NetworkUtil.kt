package com.dorsara.mobile.util

import android.content.Context
import android.net.ConnectivityManager
import com.dorsara.mobile.base.GammApplication

object NetworkUtil {
    /** Whether the device has a connected network now. */
    fun isConnected(): Boolean {
        val manager = GammApplication.getAppContext()?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return manager?.activeNetworkInfo?.isConnected == true
    }
}
