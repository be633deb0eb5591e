/*
 * Checks a set of runtime permissions and reports the outcome through a PermissionCallback. It
 * starts PermissionActivity only for permissions that are declared in the manifest but not yet
 * granted. PermissionBuilder validates the context and permission names and packs them, together
 * with the denial dialog texts, into PermissionOptions. The callback reaches PermissionActivity
 * through that activity's static field, so only the callback from the most recent permission()
 * call is notified.
 */
package com.dorsara.assistlib.permissionservice;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.dorsara.assistlib.common.NoProguard;

import java.util.ArrayList;
import java.util.List;

/**
 * 用法
 * <pre>
 * //添加权限
 * final Permission permission = new Permission.PermissionBuilder()
 *                 .setContext(this)
 *                 .setPermissions(Manifest.permission.CALL_PHONE,
 *                                 Manifest.permission.WRITE_EXTERNAL_STORAGE)
 *                                 .build();
 * //检查权限
 * permission.permission(new PermissionCallback() {
 *      @Override
 *      public void onGranted(String... permissions) {
 *         goShare(context, shareInfo, platform);
 *      }
 *
 *      @Override
 *      public void onDenied(String... permissions) {
 *         Logger.e("onDenied ===> ", permissions);
 *         //自己可以根据业务需要做一些处理
 *      });
 * </pre>
 *
 */
public class Permission implements NoProguard {
    private PermissionOptions mOptions;
    private ArrayList<String> mDeniedPermissions = new ArrayList<>();
    /**
     * Static and shared across instances; each construction adds only the names not already
     * present, so it holds no repeats. It is only read with contains.
     */
    private static List<String> mManifestPermissions = new ArrayList<>();
    private Context activityContext;
    /**
     * The original context is kept for starting the activity; the application context is used for
     * package and permission lookups.
     */
    private Context mApplicationContext;

    private Permission(Context context, PermissionOptions options) {
        this.mOptions = options;
        this.activityContext = context;
        this.mApplicationContext = context.getApplicationContext();
        getManifestPermissions();
    }

    private void getManifestPermissions() {
        PackageInfo packageInfo = null;
        try {
            packageInfo = mApplicationContext.getPackageManager()
                    .getPackageInfo(mApplicationContext.getPackageName(), PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // If the package info cannot be read, nothing is added. With an empty list, every
        // requested permission then counts as undeclared.
        if (packageInfo == null) return;
        String[] permissions = packageInfo.requestedPermissions;
        if (permissions != null) {
            for (String permission : permissions) {
                if (!mManifestPermissions.contains(permission)) mManifestPermissions.add(permission);
            }
        }
    }

    public void permission(PermissionCallback callback) {
        // Stored before any branch, replacing the callback from any earlier call.
        // PermissionActivity reads this field when results arrive, so a request still in progress
        // reports to the newest callback.
        PermissionActivity.callback = callback;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {//判断sdk版本是否大于6.0
            // Before Android 6.0, permissions are granted at install time, so onGranted is called
            // at once, with no permission names.
            if (callback != null) callback.onGranted();
            return;
        }
        boolean hasAllGranted = true;
        // Cleared because the list is reused across calls on the same instance.
        mDeniedPermissions.clear();
        String[] mPermissions = mOptions.getPermissions();
        for (String mPermission : mPermissions) {
            // The first undeclared permission stops the check, and every requested permission is
            // reported as denied, including granted ones. Example: requesting CALL_PHONE and
            // WRITE_EXTERNAL_STORAGE with only CALL_PHONE in the manifest calls onDenied with
            // both.
            if (!mManifestPermissions.contains(mPermission)) {//权限没有添加到清单里面
                hasAllGranted = false;
                break;
            }
            int status = ContextCompat.checkSelfPermission(mApplicationContext, mPermission);
            if (status == PackageManager.PERMISSION_DENIED) {
                mDeniedPermissions.add(mPermission);
            }
        }
        if (!hasAllGranted) {//权限没有添加到清单里面
            if (callback != null) callback.onDenied(mPermissions);
            return;
        }
        if (mDeniedPermissions.isEmpty()) {//当前权限已经获取到权限
            if (callback != null) callback.onGranted(mPermissions);
            return;
        }
        // Only the denied subset is passed on. FLAG_ACTIVITY_NEW_TASK lets the start succeed when
        // the context is not an Activity.
        Intent intent = new Intent(activityContext, PermissionActivity.class);//请求权限
        intent.putExtra("OPTION_KEY", mOptions);
        intent.putStringArrayListExtra(PermissionActivity.DENIED_PERMISSIONS_KEY, mDeniedPermissions);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activityContext.startActivity(intent);
    }

    public static class PermissionBuilder {
        private String[] permissions;
        /**
         * The builder has no setters for these texts, so every Permission carries these defaults
         * into the denial dialog.
         */
        private String deniedMessage = "您拒绝权限申请，此功能将不能正常使用，您可以去设置页面重新授权。";
        private String deniedCloseBtn = "关闭";
        private String deniedSettingBtn = "设置权限";
        private Context context;

        public PermissionBuilder setContext(Context context) {
            this.context = context;
            return this;
        }

        public PermissionBuilder setPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public Permission build() {
            // Both checks run before anything else, so a Permission always has a context and at
            // least one permission name.
            if (context == null) throw new IllegalArgumentException("没有传入上下文");
            if (permissions == null || permissions.length == 0) throw new IllegalArgumentException("权限为空");
            PermissionOptions permissionOptions = new PermissionOptions();
            permissionOptions.setDeniedCloseBtn(deniedCloseBtn);
            permissionOptions.setDeniedMessage(deniedMessage);
            permissionOptions.setDeniedSettingBtn(deniedSettingBtn);
            permissionOptions.setPermissions(permissions);
            return new Permission(context, permissionOptions);
        }
    }
}
