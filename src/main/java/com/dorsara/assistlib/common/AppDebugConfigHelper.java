package com.dorsara.assistlib.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Follows the app's own debuggable flag: a debuggable build opens the library's log.
 */
public class AppDebugConfigHelper {
    public static void syncDebug(Context context) {
        ZTLog.open((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }
}
