package com.dorsara.mobile.base

import android.content.Context
import com.quadania.mobileappsdk.datasdk.api.GADCSDKApi

/**
 * The collection the server switches on at start-up (enable_data_collect): the data SDK follows
 * the app's activities from then on.
 */
object DataCollector {
    fun start(context: Context?) {
        val app = context ?: return
        GADCSDKApi.instance(app).hookApplicationCallbacks(app)
    }
}
