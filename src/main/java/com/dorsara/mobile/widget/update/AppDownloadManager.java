/*
 * Downloads an update APK through the system DownloadManager to a fixed file in the app's external
 * downloads folder, reports its progress, and hands the finished file to the package installer.
 * startDownload enqueues the request and remembers its id. registerObservers then attaches two
 * things: a ContentObserver, each of whose changes runs queryProgress and pushes byte counts and
 * status to the OnUpdateListener, and a completion receiver. On Android 8.0 and later that
 * receiver starts InstallPermissionActivity when this app may not request package installs.
 * installApk builds a version-dependent URI for the same download id and starts the installer.
 */
package com.dorsara.mobile.widget.update;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.lang.ref.WeakReference;

public class AppDownloadManager {

    /**
     * Held weakly, yet every method dereferences it without a null check, so the caller must keep
     * the Context alive for as long as it uses this object.
     */
    private WeakReference<Context> contextRef;
    private DownloadManager downloadManager;
    /**
     * Zero until startDownload sets it. queryProgress filters by it and installApk acts only when
     * given this id, so a second startDownload leaves only the newest download tracked.
     */
    private long downloadId;
    private OnUpdateListener listener;
    private InstallPermissionReceiver receiver;
    private DownloadObserver observer;


    public AppDownloadManager(Context context) {
        this.contextRef = new WeakReference<>(context);
        this.downloadManager = (DownloadManager) contextRef.get().getSystemService(Context.DOWNLOAD_SERVICE);
        // The Handler binds to the constructing thread's Looper, so onChange and the listener run
        // there. Construct this object on a thread with a Looper, e.g. the main thread when the
        // listener touches views.
        observer = new DownloadObserver(new Handler());
        receiver = new InstallPermissionReceiver();

    }

    public void setUpdateListener(OnUpdateListener updateListener) {
        this.listener = updateListener;
    }

    public void startDownload(String url, String appName, String description) {
        // Clears an earlier copy at the fixed path that installApk, on Android 7.0 and later,
        // points the installer at.
        File adkFile = new File(contextRef.get().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "example_app.apk");
        if (adkFile.exists()) {
            adkFile.delete();
        }

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // 在通知栏中显示
        request.setTitle(appName);
        request.setDescription(description);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_ONLY_COMPLETION);
        request.setDestinationInExternalFilesDir(contextRef.get(), Environment.DIRECTORY_DOWNLOADS, "example_app.apk");
        request.setMimeType("application/vnd.android.package-archive");
        downloadId = downloadManager.enqueue(request);
    }


    public void registerObservers() {
        // Notifications for descendants are included, so the observer fires for any change under
        // the downloads URI; queryProgress then narrows the result to this download's id.
        contextRef.get().getContentResolver().registerContentObserver(Uri.parse("content://downloads/my_downloads"), true, observer);
        contextRef.get().registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }


    class DownloadObserver extends ContentObserver {

        public DownloadObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            queryProgress();
        }
    }


    private void queryProgress() {
        // The slots hold bytes so far, total bytes and status. They stay 0 when no row matches the
        // id, so the listener then gets status 0, which equals no DownloadManager status constant.
        int[] bytesAndStatus = new int[]{0, 0, 0};
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor cursor = null;
        try {
            cursor = downloadManager.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                //已经下载的字节数
                bytesAndStatus[0] = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                //总需下载的字节数
                bytesAndStatus[1] = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                //状态所在的列索引
                bytesAndStatus[2] = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
        } finally {
            // Closing in finally releases the cursor even when a column lookup throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        if (listener != null) {
            listener.update(bytesAndStatus[0], bytesAndStatus[1], bytesAndStatus[2], downloadId);
        }
        Log.i("AppDownloadManager", "下载进度：" + bytesAndStatus[0] + "/" + bytesAndStatus[1]);
    }

    /**
     * Receives one call per queryProgress run, on the Handler's thread, with byte counts, a
     * DownloadManager status and the tracked id.
     */
    public interface OnUpdateListener {
        void update(int bytesDownloaded, int bytesTotal, int status, long id);
    }

    class InstallPermissionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts on the completion broadcast alone; below Android 8.0, or when the app may
            // already request package installs, it does nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (!context.getPackageManager().canRequestPackageInstalls()) {
                    // The listener is stored before the activity is started; its success callback
                    // is empty and only a failure shows a toast.
                    InstallPermissionActivity.permissionListener = new AndroidOInstallPermissionListener() {
                        @Override
                        public void permissionSuccess() {
                        }

                        @Override
                        public void permissionFail() {
                            Toast.makeText(context, "授权失败，无法安装应用", Toast.LENGTH_LONG).show();
                        }
                    };
                    Intent intentInstall = new Intent(context, InstallPermissionActivity.class);
                    context.startActivity(intentInstall);
                }
            }
        }

    }

    /**
     * 安装apk文件
     */
    public void installApk(Context context, long downloadId) {
        Intent intent = new Intent();
        // 在service中开启activity必须设置flag
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);

        // Any id other than the current download is ignored and no activity starts.
        if (downloadId == this.downloadId) {
            Uri downloadFileUri = null;
            // The URI scheme depends on the version: the DownloadManager content URI before 6.0, a
            // file URI on 6.x, and a FileProvider content URI from 7.0 on, where apps targeting
            // 7.0 may not pass file URIs to other apps.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // Android 6.0 以前
                downloadFileUri = downloadManager.getUriForDownloadedFile(downloadId);
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                // Android 6.0 - 7.0
                File apkFile = getDownloadedFile(context, downloadId);
                downloadFileUri = Uri.fromFile(apkFile);
            } else {
                // Android 7.0 以后

                // apk下载的本地目录
                File downloadDir = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "example_app.apk");
                // The authority must match a FileProvider declared in the manifest whose paths
                // cover this folder, or getUriForFile fails.
                downloadFileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", downloadDir);
                // Android 7.0 以后开启临时访问
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            intent.setDataAndType(downloadFileUri, "application/vnd.android.package-archive");
            context.startActivity(intent);
            Log.i("AppDownloadManager", "installApk: ---------------------");
        }
    }

    /**
     * 根据downloadId获取已下载的文件
     */
    public static File getDownloadedFile(Context context, long downloadId) {
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        File file = null;
        // The result is null for id -1, for a download that is not found or not yet successful, or
        // when its local URI is empty.
        if (downloadId != -1) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
            Cursor cur = manager.query(query);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    String uriString = cur.getString(cur.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    if (!TextUtils.isEmpty(uriString)) {
                        file = new File(Uri.parse(uriString).getPath());
                    }
                }
                cur.close();
            }
        }
        return file;
    }


    /**
     * The completion receiver sets this on InstallPermissionActivity; only permissionFail has a
     * body, which shows a toast.
     */
    public interface AndroidOInstallPermissionListener {
        // 授权成功
        void permissionSuccess();

        // 授权失败
        void permissionFail();
    }


}
