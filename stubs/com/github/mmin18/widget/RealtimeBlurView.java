/*
 * Stand-in for the RealtimeBlurView library (not served by any registry): instead of blurring
 * what lies behind it, it covers it with a translucent white overlay.
 */
package com.github.mmin18.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class RealtimeBlurView extends View {
    public RealtimeBlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.argb(0xCC, 0xFF, 0xFF, 0xFF));
    }
}
