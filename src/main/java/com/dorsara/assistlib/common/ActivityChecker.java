package com.dorsara.assistlib.common;

import android.app.Activity;

/**
 * Tells whether an activity can still show dialogs and take navigation: it must exist and be
 * neither finishing nor destroyed.
 */
public class ActivityChecker {
    public static boolean checkActivity(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
