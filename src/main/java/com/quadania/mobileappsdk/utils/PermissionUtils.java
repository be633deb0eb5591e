package com.quadania.mobileappsdk.utils;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.quadania.mobileappsdk.common.IZTLibBase;

public class PermissionUtils {
    /** Whether the game holds every permission, a group counting as its permissions. */
    public static boolean isGranted(String[] permissions) {
        for (String permission : permissions) {
            for (String one : expand(permission)) {
                if (ContextCompat.checkSelfPermission(IZTLibBase.getInstance().getContext(), one) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    private static String[] expand(String permission) {
        switch (permission) {
            case "android.permission-group.STORAGE":
                return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            case "android.permission-group.PHONE":
                return new String[]{Manifest.permission.READ_PHONE_STATE};
            default:
                return new String[]{permission};
        }
    }
}
