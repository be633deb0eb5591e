package com.dorsara.mobile.util

import android.content.pm.PackageManager
import com.dorsara.mobile.base.GammApplication

object AppUtils {
    /** Whether the app of this package is installed, such as WeChat before paying through it. */
    @JvmStatic
    fun checkAppExists(packageName: String): Boolean = try {
        GammApplication.getAppContext()?.packageManager?.getPackageInfo(packageName, 0) != null
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
