/*
 * Stand-in for Tencent XG push's settings (a push service, not served): the switches change
 * nothing here, and there is no phone maker's push channel, so its token is empty.
 */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
    public static void enableDebug(Context context, boolean enable) {
    }

    public static void enableOtherPush(Context context, boolean enable) {
    }

    public static String getOtherPushToken(Context context) {
        return "";
    }
}
