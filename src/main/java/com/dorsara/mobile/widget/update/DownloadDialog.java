/*
 * Shows a full-screen, non-cancelable dialog that downloads and installs an app update, with the
 * button label doubling as its state. Tapping the start label begins a download through
 * AppDownloadManager. Progress callbacks then raise the bar and relabel the button on success or
 * failure. A tap on either of those labels goes to installApk, which installs or retries based on
 * the last reported status.
 */
package com.dorsara.mobile.widget.update;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsara.mobile.base.GammApplication;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.datasdk.internal.GADCNetWork;

@Keep
public class DownloadDialog extends Dialog {

    public static final String TAG = "GAPermissionDialog";

    private ProgressBar gamm_progress;
    private ImageView gamm_btn_close;
    private TextView gamm_update;
    private AnimationDrawable animationDrawable;
    private boolean isHideClose = false;
    private AppDownloadManager downloadManager;
    private int mCurrentStatus;
    private long mCompleteDownLoadId;
    /**
     * Used for resource lookups and to build the download manager.
     */
    private Context context;

    /**
     * Back presses and outside taps can't close it. Only the close button does, and isHideClose
     * removes that too.
     */
    public DownloadDialog(Context context, boolean isHideClose) {
        super(context);
        this.context = context;
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // 设置背景透明
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        Log.i(TAG, "DownloadDialog: 1");
        this.isHideClose = isHideClose;

        Log.i(TAG, "DownloadDialog: 2");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // The layout and each view are found by resource name at runtime through ResourceUtil.
        setContentView(ResourceUtil.getLayoutId(context, "gamm_dialog_download_version"));
        gamm_progress = findViewById(ResourceUtil.getId(context, "gamm_progress"));
        gamm_btn_close = findViewById(ResourceUtil.getId(context, "gamm_btn_close"));
        gamm_btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadDialog.super.dismiss();
            }
        });
        if (isHideClose)
            gamm_btn_close.setVisibility(View.GONE);
        gamm_update = findViewById(ResourceUtil.getId(context, "gamm_update"));
        gamm_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The visible label is the only record of which step the dialog is in. The success
                // and failure labels both route to installApk, which decides from mCurrentStatus.
                if (TextUtils.equals(gamm_update.getText().toString(), "立即更新")) {
                    gamm_progress.setProgress(0);
                    // Observers are registered after enqueueing, so the first change already
                    // queries the new id rather than id 0.
                    downloadManager.startDownload(GammApplication.Companion.getPendingUrl(), "示例应用", "下载新版本");
                    downloadManager.registerObservers();
                } else if (TextUtils.equals(gamm_update.getText().toString(), "下载成功，点击安装")
                        || TextUtils.equals(gamm_update.getText().toString(), "下载失败，点击重试")) {
                    installApk();
                }

            }
        });
        // Created after the click listeners are set; this is safe because no click can arrive
        // before onCreate returns.
        downloadManager = new AppDownloadManager(context);
        downloadManager.setUpdateListener(new AppDownloadManager.OnUpdateListener() {
            @Override
            public void update(int bytesDownloaded, int bytesTotal, int status, long id) {
                Log.d(TAG, "DownloadManager: ===STATUS=== " + status);
                // Saved for installApk, which chooses between install and retry from these values.
                mCurrentStatus = status;
                mCompleteDownLoadId = id;
                switch (status) {
                    // 下载成功
                    case DownloadManager.STATUS_SUCCESSFUL: {
                        gamm_progress.setProgress(100);
                        gamm_update.setText("下载成功，点击安装");
                        break;
                    }
                    // 下载失败，检测网络重新下载
                    case DownloadManager.STATUS_FAILED: {
                        gamm_update.setText("下载失败，点击重试");
                        break;
                    }
                    // 正在下载
                    case DownloadManager.STATUS_RUNNING: {
                        // Example: 1,536,000 of 6,144,000 bytes gives 0.25 × 100 = 25. While the
                        // total is still unknown it is reported as -1, so the result is negative
                        // and the check below skips it.
                        int progress = Math.round((float) bytesDownloaded / (float) bytesTotal * 100);
                        // The bar only moves forward, so repeated or stale reports never pull it
                        // back.
                        if (progress > gamm_progress.getProgress()) {
                            gamm_progress.setProgress(progress);
                            gamm_update.setText("更新中");
                        }
                        break;
                    }
                }

            }
        });
    }

    /**
     * The network check gates only the retry; a finished download installs even offline. Any other
     * status, including the initial 0, does nothing, apart from the offline toast.
     */
    private void installApk() {

        if (mCurrentStatus == DownloadManager.STATUS_SUCCESSFUL || GADCNetWork.isConnected(context)) {
            switch (mCurrentStatus) {
                // 下载完成，点击安装
                case DownloadManager.STATUS_SUCCESSFUL:
                    // The id matches the manager's current download, because queryProgress reports
                    // that same id.
                    downloadManager.installApk(getContext() , mCompleteDownLoadId);
                    break;
                case DownloadManager.STATUS_FAILED:
                    gamm_progress.setProgress(0);
                    downloadManager.startDownload(GammApplication.Companion.getPendingUrl(), "示例应用", "下载新版本");
                    downloadManager.registerObservers();
                    break;
            }
        } else {
            Toast.makeText(getContext(), "请检查网络", Toast.LENGTH_LONG).show();
        }
    }
}
