/*
 * Application entry point that saves itself as the shared context, then starts error reporting and
 * crash capture.
 */
package com.dorsara.mobile

import android.app.Application
import android.content.Context

import com.quadania.gupcrash.CrashCatcher

import report.ErrorReporter

class GammApp : Application() {
    override fun onCreate() {
        super.onCreate()
        // This is set before the reporters start, so applicationCtx is ready even if their setup
        // throws and the throw is ignored.
        applicationCtx = this
        try {
            ErrorReporter.init(getApplicationContext(), "YOUR_REPORT_APP_ID", false)
            //捕获本地异常 注意:此处AppID使用的是自己的应用ID
            CrashCatcher.getInstance().init(this, "YOUR_CRASH_APP_ID")
        } catch (t: Throwable) {
            // 忽略初始化异常
        }
    }

    companion object AppContextHolder {
        lateinit var applicationCtx: Context
    }
}
