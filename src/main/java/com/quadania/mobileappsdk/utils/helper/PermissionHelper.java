package com.quadania.mobileappsdk.utils.helper;

import android.Manifest;

import com.dorsara.assistlib.permissionservice.Permission;
import com.dorsara.assistlib.permissionservice.PermissionCallback;
import com.quadania.mobileappsdk.common.IZTLibBase;

/** Asks the player for permissions through the permission page, and tells the answer. */
public class PermissionHelper {
    public interface OnPermissionGrantedListener {
        void onPermissionGranted();
    }

    public interface OnPermissionDeniedListener {
        void onPermissionDenied();
    }

    public static void requestStorage(final OnPermissionGrantedListener granted, final OnPermissionDeniedListener denied) {
        new Permission.PermissionBuilder().setContext(IZTLibBase.getInstance().getContext())
                .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .build().permission(new PermissionCallback() {
                    @Override
                    public void onGranted(String... permissions) {
                        granted.onPermissionGranted();
                    }

                    @Override
                    public void onDenied(String... permissions) {
                        denied.onPermissionDenied();
                    }
                });
    }
}
