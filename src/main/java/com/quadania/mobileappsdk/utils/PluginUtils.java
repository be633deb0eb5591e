/*
 * Starts optional SDK plugins by looking up their classes by name through ReflectUtils, so a
 * plugin that is not bundled only produces a log line. doPlugin queues init on a CPU thread pool
 * from ThreadUtils. init starts each plugin in its own try block, in a fixed order: data, active,
 * share, push, ad, record.
 */
package com.quadania.mobileappsdk.utils;

import android.content.Context;
import android.util.Log;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTBaseUtils;
import com.quadania.mobileappsdk.common.ZTGiantTools;
import com.quadania.mobileappsdk.log.GiantSDKLog;

public class PluginUtils {
    private PluginUtils() {

    }

    /**
     * Returns immediately. init runs in the background, and onSuccess cancels the task and logs.
     */
    public static void doPlugin(Context context, String gameID, boolean islandscape) {
        ThreadUtils.executeByCpu(new ThreadUtils.SimpleTask<Void>() {
            @Override
            public Void doInBackground() throws Throwable {
                init(context, gameID, islandscape);
                return null;
            }

            @Override
            public void onSuccess(Void result) {
                cancel();
                GiantSDKLog.getInstance().d("doPlugin onSuccess");
            }
        });
    }


    public static void init(Context context, String gameID, boolean islandscape) {
        //数据日志加载
        try {
            // The data plugin starts only on mainland builds. It is the only step that uses the
            // passed context; the rest use IZTLibBase's context.
            if (!ZTGiantTools.isOverseas()) {
                ZTBaseUtils.initDataPlugin(context, gameID);
            }
        } catch (Exception e) {
            GiantSDKLog.getInstance().v("You Don't Have Data's Plugin" + e.getMessage());
        }

        //激活插件初始化
        try {
            ReflectUtils.reflect("com.quadania.mobileappsdk.activeplugin.ZTActive")
                    .method("getInstance")
                    .method("initWithGameId", IZTLibBase.getInstance().getContext(), gameID, islandscape);
            Log.d(IZTLibBase.TAG, "PluginUtils:active init");
        } catch (Exception e) {
            GiantSDKLog.getInstance().v(IZTLibBase.TAG, "You Don't Have Active's Plugin" + e.getMessage());
        }

        //分享初始化
        try {
            ReflectUtils.reflect("com.evvenia.gup.sharesdk.MShareSDK").method("initSdk", IZTLibBase.getInstance().getContext());
            Log.d(IZTLibBase.TAG, "PluginUtils:share init");
        } catch (Exception e) {
            GiantSDKLog.getInstance().v(IZTLibBase.TAG, "You Don't Have Share's Plugin " + e.getMessage());
        }

        //推送初始化
        try {
            // gameID and the platform must parse as decimal ints; a NumberFormatException here is
            // caught and logged as a missing push plugin. This block catches Throwable, while the
            // others catch only Exception.
            ReflectUtils.reflect("com.quadania.mobileappsdk.xgplugin.XGPush").method("getInstance").method("registerPush", Integer.valueOf(gameID), Integer.valueOf(IZTLibBase.getInstance().getPlatform()));
            Log.d(IZTLibBase.TAG, "PluginUtils:push init");
        } catch (Throwable e) {
            GiantSDKLog.getInstance().v(IZTLibBase.TAG, "You Don't Have Push's Plugin:" + e.getMessage());
        }

        //广告初始化
        try {
            ReflectUtils.reflect("com.quadania.mobileappsdk.adplugin.api.GiantAdApi").method("getInstance").method("init");
            Log.d(IZTLibBase.TAG, "PluginUtils:ad init");
        } catch (Exception e) {
            GiantSDKLog.getInstance().v("You Don't Have Ad's Plugin:" + e.getMessage());
        }

        //录屏插件初始化
        try {
            ReflectUtils.reflect("com.quadania.mobileappsdk.record.ScreenRecord").method("ScreenRecordInit");
            Log.d(IZTLibBase.TAG, "PluginUtils:record init");

        } catch (Exception e) {
            GiantSDKLog.getInstance().v("You Don't Have record's Plugin:" + e.getMessage());
        }
    }

    /**
     * Unlike init, nothing is caught here, so failures from lookup or invocation reach the caller.
     */
    public static void callfunction(String className, String functionName, Object... args) {
        ReflectUtils.reflect(className).method(functionName, args);
    }
}
