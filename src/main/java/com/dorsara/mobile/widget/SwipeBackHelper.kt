package com.dorsara.mobile.widget

import android.app.Activity
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.FrameLayout

/** Closes an activity when its content is swiped to the right from the left edge. */
class SwipeBackHelper(private val activity: Activity) {

    /** Puts the activity's content into a layer that follows the swipe. */
    fun attach(target: Activity) {
        val decor = target.window.decorView as ViewGroup
        val content = decor.getChildAt(0)
        decor.removeView(content)
        decor.addView(SwipeLayout().apply { addView(content) })
    }

    private inner class SwipeLayout : FrameLayout(activity) {
        private val edge = 24 * resources.displayMetrics.density
        private var startX = -1f

        override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
            if (event.actionMasked == MotionEvent.ACTION_DOWN) startX = if (event.x <= edge) event.x else -1f
            return startX >= 0 && event.actionMasked == MotionEvent.ACTION_MOVE
        }

        override fun onTouchEvent(event: MotionEvent): Boolean {
            if (startX < 0) return false
            val moved = Math.max(0f, event.x - startX)
            when (event.actionMasked) {
                MotionEvent.ACTION_MOVE -> getChildAt(0).translationX = moved
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    // past a third of the width the activity closes; short of it the content returns
                    if (event.actionMasked == MotionEvent.ACTION_UP && moved > width / 3) activity.finish()
                    else getChildAt(0).translationX = 0f
                    startX = -1f
                }
            }
            return true
        }
    }
}
