/*
 * Stand-in for the BlurKit library (not served by any registry): the app only initialises it at
 * start, and nothing is blurred.
 */
package io.alterac.blurkit;

import android.content.Context;

public class BlurKit {
    public static void init(Context context) {
    }
}
