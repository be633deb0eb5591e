package com.dorsara.assistlib.container.safely;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * Starts an activity from a fragment, reporting instead of throwing when nothing can take the
 * intent or the fragment is not attached.
 */
public class SafeActivityStarter {
    public static boolean startActivitySafely(Fragment fragment, Intent intent) {
        try {
            fragment.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | IllegalStateException e) {
            return false;
        }
    }

    public static boolean startActivityForResultSafely(Fragment fragment, Intent intent, int requestCode) {
        try {
            fragment.startActivityForResult(intent, requestCode);
            return true;
        } catch (ActivityNotFoundException | IllegalStateException e) {
            return false;
        }
    }
}
