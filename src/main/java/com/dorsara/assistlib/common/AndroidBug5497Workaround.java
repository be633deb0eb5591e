/*
 * Keeps a view's height equal to the bottom edge of the window's visible display frame, so the
 * view shrinks when that frame shrinks and grows back afterwards. A global layout listener on the
 * view runs on each layout pass. It resizes the view only when the bottom has changed, then calls
 * the optional callback.
 */
package com.dorsara.assistlib.common;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * 解决AndroidBug5497
 */
public class AndroidBug5497Workaround {
    // To use this class, invoke assistActivity() with the view whose height should follow the visible window area.
    private   View mChildOfContent;
    /**
     * Starts at 0, so the first layout pass with a non-zero bottom always applies a height.
     */
    private int usableHeightPrevious;
    private ViewGroup.LayoutParams frameLayoutParams;


    public static void assistActivity (View view , LayoutCallback callback) {
        new AndroidBug5497Workaround(view,callback);
    }

    private AndroidBug5497Workaround(View content , final LayoutCallback callback) {

        if(content!=null){
            mChildOfContent = content;
            mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    possiblyResizeChildOfContent();
                    if (callback != null)
                        callback.relayout();
                }
            });
            frameLayoutParams = mChildOfContent.getLayoutParams();
        }

    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        // Example: the bottom moves from 1920 to 1100, so the height becomes 1100 and one layout
        // is requested; the next pass sees 1100 again and requests nothing.
        if (usableHeightNow != usableHeightPrevious) {
            frameLayoutParams.height = usableHeightNow;
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        // bottom edge of the visible window area, which shrinks when the keyboard is shown
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        return r.bottom ;
    }
    public interface LayoutCallback {
        public void relayout();

    }


}
