package com.quadania.mobileappsdk.log;

import android.content.Context;
import android.util.Log;

/**
 * The SDK's log: written to logcat while debugging is on, under the given tag or the host app's
 * package name.
 */
public class GiantSDKLog {
    private static final GiantSDKLog INSTANCE = new GiantSDKLog();
    private boolean debug = false;
    private String defaultTag = "GiantSDK";

    public static GiantSDKLog getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        defaultTag = context.getPackageName();
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void d(String msg) {
        d(defaultTag, msg);
    }

    public void d(String tag, String msg) {
        if (debug) Log.d(tag, String.valueOf(msg));
    }

    public void i(String msg) {
        i(defaultTag, msg);
    }

    public void i(String tag, String msg) {
        if (debug) Log.i(tag, String.valueOf(msg));
    }

    public void v(String msg) {
        v(defaultTag, msg);
    }

    public void v(String tag, String msg) {
        if (debug) Log.v(tag, String.valueOf(msg));
    }

    public void e(String tag, String msg) {
        if (debug) Log.e(tag, String.valueOf(msg));
    }
}
