package com.quadania.mobileappsdk.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;

public class ActivityUtils {
    /** Holds the page in the game's orientation, landscape or portrait, either way up. */
    public static void setRequestedOrientation(Activity activity, boolean isLandscape) {
        activity.setRequestedOrientation(isLandscape ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }
}
