/*
 * Stand-in for Tencent XG push's settings (a push service, not served): the switches are kept,
 * and there is no phone maker's push channel, so its token is empty.
 */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
    static boolean debug;
    static boolean otherPush;

    public static void enableDebug(Context context, boolean enable) {
        debug = enable;
    }

    public static void enableOtherPush(Context context, boolean enable) {
        otherPush = enable;
    }

    public static String getOtherPushToken(Context context) {
        return "";
    }
}
