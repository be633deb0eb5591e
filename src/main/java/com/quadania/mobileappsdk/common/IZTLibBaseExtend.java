/*
 * Supplies default, overridable SDK behaviour. Sharing and the share UI are sent by reflection to
 * plugin classes, and exceptions from the main share path and the share UI path are caught and
 * logged. The screenshot helper crops the window's decor view below the status bar and writes the
 * crop as a PNG into the external cache directory, returning its path or null. Account binding and
 * local notifications pass straight to ZTBaseUtils. The static permission and privacy helpers post
 * their dialogs onto the UI thread of the activity held by IZTLibBase.getInstance().
 */
package com.quadania.mobileappsdk.common;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.annotation.Keep;
import android.util.Log;
import android.view.View;

import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.sdk.ZTBuriedPoint;
import com.quadania.mobileappsdk.sdk.permission.GAPermissionManager;
import com.quadania.mobileappsdk.sdk.permission.GAPrivacyDialog;
import com.quadania.mobileappsdk.sharesdk.GAShareParams;
import com.quadania.mobileappsdk.sharesdk.GAShareType;
import com.quadania.mobileappsdk.utils.FileUtils;
import com.quadania.mobileappsdk.utils.ReflectUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

@Keep
public abstract class IZTLibBaseExtend {
    public void share(Activity activity, int platform, GAShareParams shareParams, int type) {
        GiantSDKLog.getInstance().d(IZTLibBase.TAG, " base share type = " + type);
        // Upload-type shares go to the screen-recording module's shareRecordVideo, which gets only
        // the platform and params, not the activity; this branch sits outside the try block below.
        if (type == GAShareType.GAShareTypeUploadShare) {
            ReflectUtils.reflect("com.quadania.mobileappsdk.record.ScreenRecord").method("shareRecordVideo", platform, shareParams);
            return;
        }
        try {
            // Every other type goes to the share SDK singleton, with the platform int first mapped
            // through GAShareType.getShareType; any exception thrown here is only logged.
            ReflectUtils.reflect("com.evvenia.gup.sharesdk.MShareSDK").method("getInstance").method("doShare",
                    activity, GAShareType.getShareType(platform), shareParams, type);
        } catch (Exception e) {

            ZTGiantCommonUtils.ZTLog.d(" no share plugin");

        }
    }

    public void shareWithUI(Activity activity, GAShareParams shareParams, int type) {
        GiantSDKLog.getInstance().d(IZTLibBase.TAG, " base shareWithUI type = " + type);
        try {
            ReflectUtils.reflect("com.evvenia.gup.sharesdk.ui.ShareUIDelegate").method("getInstance").method("shareWithUI",
                    activity, shareParams, type);
            // The success event, with result 0, is recorded only after the UI delegate call
            // returns; the catch records the same event with -1 and the exception message.
            ZTBuriedPoint.clientBuriedPoint8001(1, "20", 0, "shareWithUI|param:" + shareParams.toString()
                    + "|type:" + type);

        } catch (Exception e) {

            ZTGiantCommonUtils.ZTLog.d(" no share plugin ui ");
            ZTBuriedPoint.clientBuriedPoint8001(1, "20", -1,
                    String.format("shareWithUI exception|params:%s,exception:%s", shareParams.toString() + "|type:"
                            + type, e.getMessage()));
        }
    }

    public String screenshotShare(Activity activity, int x, int y, int width, int height) {
        try {
            Resources resources = activity.getResources();
            // The status bar height comes from the system dimension, so the crop can be kept below
            // it.
            int statusBar = resources.getDimensionPixelSize(resources.getIdentifier("status_bar_height", "dimen",
                    "android"));
            View view = activity.getWindow().getDecorView();
            // Building the drawing cache yields a bitmap of the whole window; the bounds-check
            // exits and the success path turn the cache off again.
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache();
            Bitmap bitmap = view.getDrawingCache();
            // A region whose right edge passes the bitmap is rejected with null: x=100 and
            // width=1000 on a 1080-wide bitmap gives 1100 > 1080.
            if (x + width > bitmap.getWidth()) {
                Log.e("base", "x=" + x + ",with=" + width + ",bitmap.with=" + bitmap.getWidth());
                Log.e("base", "x + width must be <= bitmap.width()");
                view.setDrawingCacheEnabled(false);
                return null;
            }
            if (y + height > bitmap.getHeight()) {
                Log.e("base", "y=" + y + ",height=" + height + ",bitmap.height=" + bitmap.getHeight());
                Log.e("base", "y + height must be <= bitmap.height()");
                view.setDrawingCacheEnabled(false);
                return null;
            }
            // When y falls inside the status bar, the top moves down to the bar's edge and the
            // height shrinks to keep the bottom at y+height: statusBar=60, y=20, height=500 gives
            // top 60 and a crop height of 460.
            int top = y <= statusBar ? statusBar : y;
            Bitmap b = bitmap.createBitmap(bitmap, x, top, width, y + height - top);
            // The file name is fixed, so each screenshot overwrites the previous one.
            String imgPath = activity.getExternalCacheDir().getPath() + "/marsShare.png";
            if (!FileUtils.isFileExists(imgPath)) {
                FileUtils.createOrExistsFile(imgPath);
            }
            Log.i("", "imagePath=" + imgPath);
            File tempFile = new File(imgPath);
            FileOutputStream fos = new FileOutputStream(tempFile);
            try {
                // PNG is lossless, so the quality value of 90 does not change the output.
                b.compress(Bitmap.CompressFormat.PNG, 90, fos);
                fos.flush();
            } finally {
                // Closing in finally releases the stream even when compress or flush throws.
                fos.close();
            }
            view.setDrawingCacheEnabled(false);
            return imgPath;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public void bindAccount(String token){
        ZTBaseUtils.bindAccount(token);
    }
    public void bindLocalNotification(Map<String,String> info){
        ZTBaseUtils.addLocalNotification(info);

    }
    /**
     * Any Throwable from the notice lookup is swallowed, so callers get no failure signal.
     */
    public static void getNoticeInfo(final Map<String, String> data){
        try {
            ZTBaseUtils.getNoticeInfo(data);
        }catch (Throwable ignored){

        }

    }
    /**
     * 显示权限面板view
     */
    public static void showPermissionView(final Map<String, String> data) {
        try {
            // Dialogs must be shown on the UI thread, so the work is posted to the stored
            // activity; a null activity throws here, and that is caught and printed.
            IZTLibBase.getInstance().mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GAPermissionManager.showPermissionView(data);
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示隐私权限弹框
     */
    public static void getPrivacy(final Map<String, String> data) {
        try {
            IZTLibBase.getInstance().mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {

                        // Failures inside the runnable are caught here, because the outer catch
                        // cannot see exceptions raised later on the UI thread.
                        GAPrivacyDialog mPrivacyDialog = new GAPrivacyDialog(IZTLibBase.getInstance().getContext());
                        mPrivacyDialog.show();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The default has no top activity and returns null; subclasses can override it.
     */
    public String getTopActivity(){
        return null;
    }
}
