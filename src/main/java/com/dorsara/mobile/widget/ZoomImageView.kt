package com.dorsara.mobile.widget

import android.content.Context
import android.graphics.Matrix
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.widget.ImageView

/** An image that two fingers zoom between its own size and four times that. */
class ZoomImageView(context: Context, attrs: AttributeSet? = null) : ImageView(context, attrs) {
    private var scale = 1f
    private val detector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(d: ScaleGestureDetector): Boolean {
            scale = Math.max(1f, Math.min(4f, scale * d.scaleFactor))
            imageMatrix = Matrix().apply { setScale(scale, scale, d.focusX, d.focusY) }
            return true
        }
    })

    init {
        scaleType = ScaleType.MATRIX
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        detector.onTouchEvent(event)
        return true
    }
}
