package com.evvenia.gup.common;

import android.content.Context;
import android.os.SystemClock;
import android.widget.Toast;

/** The login pages' guards against double taps, and their toasts. */
public class FastClickFilter {
    private static final long MIN_INTERVAL = 500;
    private static long lastClick = -MIN_INTERVAL;

    /** Whether this tap comes within half a second of the last one that passed. */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClick < MIN_INTERVAL) return true;
        lastClick = now;
        return false;
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
