/*
 * Runs the runtime permission request for the names that Permission found denied. onCreate reads
 * the options and denied names from the intent and shows GAPermissionDialog, whose dismissal
 * triggers the system request. A grant is reported through the static callback, and then the
 * activity finishes. A denial shows a dialog whose buttons either report onDenied and finish, or
 * open the app's settings page, after which the request is made again.
 */
package com.dorsara.assistlib.permissionservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.annotation.Nullable;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Iterator;

public class PermissionActivity extends Activity {
    static final String DENIED_PERMISSIONS_KEY = "DENIED_PERM_KEY";
    private static final int REQUEST_CODE = 65536;
    private static final int SETTING_CODE = 65537;
    private PermissionOptions options = new PermissionOptions();
    private ArrayList<String> deniedPermissions = new ArrayList<>();
    /**
     * Set by Permission.permission before this activity starts. It may be null, in which case
     * results are not reported.
     */
    public static PermissionCallback callback;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {//第一次启动Activity
        super.onCreate(savedInstanceState);
        // The activity's own window lets touches pass through, while the explanation and denial
        // dialogs have their own windows and stay interactive.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        Intent intent = getIntent();
        if (intent != null) {
            options = intent.getParcelableExtra("OPTION_KEY");
            deniedPermissions = intent.getStringArrayListExtra(DENIED_PERMISSIONS_KEY);
        }
        // The request starts from the dialog's dismiss callback. It happens whether the user
        // confirms or the dialog closes itself because no permission has an explanation.
        GAPermissionDialog dialog = new GAPermissionDialog(this, deniedPermissions, new GAPermissionDialog.DismissCallBack() {
            @Override
            public void dismiss() {
                requestDenied();
            }
        });
        dialog.show();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            options = intent.getParcelableExtra("OPTION_KEY");
            deniedPermissions = intent.getStringArrayListExtra(DENIED_PERMISSIONS_KEY);
        }
        requestDenied();
    }

    private void requestDenied() {
        for (String deniedPermission : deniedPermissions) {
            boolean can = ActivityCompat.shouldShowRequestPermissionRationale(this, deniedPermission);
            if (can) {
                break;
            }
        }
        // All denied permissions are requested together in a single call.
        ActivityCompat.requestPermissions(this, deniedPermissions.toArray(new String[deniedPermissions.size()]), REQUEST_CODE);
    }

    private void showDeniedDialog(final String[] permissions) {
        // Without options there are no texts to show, so the activity finishes without calling the
        // callback.
        if (options == null) {
            finish();
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(options.getDeniedMessage())
                .setCancelable(false)
                .setNegativeButton(options.getDeniedCloseBtn(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onDenied(permissions);
                        }
                        finish();
                    }
                }).setPositiveButton(options.getDeniedSettingBtn(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openSettings();
                    }
                }).show();
    }

    private static boolean allGranted(int[] grantResults) {
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CODE) {
            // Every result must be granted; if any one is denied, the denial dialog is shown. An
            // empty result array, as when the request is interrupted, counts as denied.
            if (allGranted(grantResults)) {
                if (callback != null) {
                    callback.onGranted(permissions);
                }
                finish();
            } else {
                showDeniedDialog(permissions);
            }
        }
    }

    /**
     * Falls back to the general application list when the per-app details screen cannot be opened.
     * If that also fails, nothing happens and the activity remains.
     */
    private void openSettings() {
        try {
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, SETTING_CODE);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();

            try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                startActivityForResult(intent, SETTING_CODE);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from settings requests the permissions again whatever the result code, which
        // can lead to another denial dialog. Any other request code finishes the activity.
        if (requestCode == SETTING_CODE) {
            requestDenied();
        } else {
            finish();
        }
    }

}
