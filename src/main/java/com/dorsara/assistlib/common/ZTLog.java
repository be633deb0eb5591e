package com.dorsara.assistlib.common;

import android.util.Log;

/**
 * Logcat wrapper behind one global switch: nothing is written until {@link #open(boolean)} turns
 * it on.
 */
public class ZTLog {
    private static boolean open = false;
    private static String tag = "ZTLog";

    public static void open(boolean isOpen) {
        open = isOpen;
    }

    public static boolean isOpen() {
        return open;
    }

    public static void tag(String newTag) {
        tag = newTag;
    }

    public static void d(String msg) {
        if (open) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        if (open) Log.i(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        if (open) Log.e(tag, String.valueOf(msg));
    }

    public static void w(String msg, String extra) {
        if (open) Log.w(tag, msg + extra);
    }
}
