/*
 * Stand-in for Tencent XG push's manager (a push service, not served): there is no push channel
 * on this machine, so activity reports are accepted and nothing arrives.
 */
package com.tencent.android.tpush;

import android.app.Activity;

public class XGPushManager {
    public static void onActivityStoped(Activity activity) {
    }
}
