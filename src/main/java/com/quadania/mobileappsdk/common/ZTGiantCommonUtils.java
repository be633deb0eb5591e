package com.quadania.mobileappsdk.common;

import android.content.Context;
import android.widget.Toast;

import com.quadania.mobileappsdk.log.GiantSDKLog;

/** The SDK's log and toasts. */
public class ZTGiantCommonUtils {
    public static class ZTLog {
        public static void d(String msg) {
            GiantSDKLog.getInstance().d(msg);
        }

        public static void d(String tag, String msg) {
            GiantSDKLog.getInstance().d(tag, msg);
        }

        public static void i(String tag, String msg) {
            GiantSDKLog.getInstance().i(tag, msg);
        }
    }

    public static class ZTToast {
        public static void showShort(Context context, String text) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }

        public static void showLong(Context context, String text) {
            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
        }
    }
}
