/*
 * Receives the permission names reported as granted or as denied.
 */
package com.dorsara.assistlib.permissionservice;

public interface PermissionCallback {
    void onGranted(String... permissions);
    void onDenied(String... permissions);
}
