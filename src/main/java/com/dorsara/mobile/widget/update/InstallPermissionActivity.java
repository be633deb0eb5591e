package com.dorsara.mobile.widget.update;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

/**
 * Asks the user, in the system settings, to let this app install the downloaded update (Android
 * 8 and later), and tells permissionListener whether it may.
 */
public class InstallPermissionActivity extends Activity {
    private static final int REQUEST_INSTALL = 1;

    public static AppDownloadManager.AndroidOInstallPermissionListener permissionListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                    Uri.parse("package:" + getPackageName())), REQUEST_INSTALL);
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_INSTALL && permissionListener != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && getPackageManager().canRequestPackageInstalls()) {
                permissionListener.permissionSuccess();
            } else {
                permissionListener.permissionFail();
            }
            permissionListener = null;
        }
        finish();
    }
}
