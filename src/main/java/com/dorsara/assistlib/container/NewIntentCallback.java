package com.dorsara.assistlib.container;

import android.os.Bundle;

/**
 * Activity 或 Fragment 在 onNewIntent() 被执行后，调用该方法回调 Intent 中有关数据
 */
public interface NewIntentCallback {
    /**
     * Receives the extras of the new Intent; the bundle may be whatever the caller passes.
     */
    void onNewIntent(Bundle bundle);
}
