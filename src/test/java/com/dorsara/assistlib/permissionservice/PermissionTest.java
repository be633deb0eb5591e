package com.dorsara.assistlib.permissionservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionTest {

    @Test
    public void aRequestWithOneNameDeniedIsReportedDenied() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[][] reported = new String[2][];
        String[] names = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO"};
        new Permission.PermissionBuilder().setContext(activity).setPermissions(names).build()
                .permission(new PermissionCallback() {
                    public void onGranted(String... permissions) { reported[0] = permissions; }
                    public void onDenied(String... permissions) { reported[1] = permissions; }
                });
        PermissionActivity request = Robolectric.buildActivity(PermissionActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        request.onRequestPermissionsResult(65536, names,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(reported[0]);
        assertArrayEquals(names, reported[1]);
    }

    @Test
    public void aRequestTheNoticeHasNoTextForLeavesNoDialogOpen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new Permission.PermissionBuilder().setContext(activity).setPermissions("android.permission.READ_EXTERNAL_STORAGE").build()
                .permission(new PermissionCallback() {
                    public void onGranted(String... permissions) { }
                    public void onDenied(String... permissions) { }
                });
        Robolectric.buildActivity(PermissionActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
