package com.dorsara.assistlib.refresh;

import android.view.View;

public class ViewScrollUtil {
    /**
     * True when the content can still scroll towards its top.
     */
    public static boolean canScrollUp(View view) {
        return view.canScrollVertically(-1);
    }

    /**
     * True when the content can still scroll towards its bottom.
     */
    public static boolean canScrollDown(View view) {
        return view.canScrollVertically(1);
    }
}
