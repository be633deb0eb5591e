package com.quadania.mobileappsdk.datasdk.data;

import android.os.Build;

import java.io.File;

public class GADCRootUtil {
    /** A test-keys build or an su binary in one of its usual places. */
    public static boolean isDeviceRooted() {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) return true;
        for (String path : new String[]{"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk"}) {
            if (new File(path).exists()) return true;
        }
        return false;
    }
}
