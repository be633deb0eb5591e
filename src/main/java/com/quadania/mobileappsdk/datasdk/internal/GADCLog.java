package com.quadania.mobileappsdk.datasdk.internal;

import android.util.Log;

/** The data SDK's log: debug lines only when a game turned its debug on. */
public class GADCLog {
    private static final String TAG = "GiantSdkDC";
    public static volatile boolean debug;

    public static void d(String msg) {
        if (debug) Log.d(TAG, msg);
    }

    public static void d(Throwable t, String msg) {
        if (debug) Log.d(TAG, msg, t);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(Throwable t, String msg) {
        Log.e(TAG, msg, t);
    }
}
