package com.dorsara.mobile.widget.gesture

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Vibrator
import android.view.View
import android.view.animation.AnimationUtils

/** One of LockView's nine nodes, numbered 1 to 9 row by row. */
class LockNodeView(context: Context, val number: Int, private val baseSrc: Drawable?, private val pressedSrc: Drawable?) : View(context) {
    private var nodeSelected = false

    init {
        background = baseSrc
    }

    /** The node's centre in LockView's coordinates, where the lines join. */
    val centerX: Float
        get() = (left + right) / 2f

    val centerY: Float
        get() = (top + bottom) / 2f

    fun isNodeSelected() = nodeSelected

    /** Selects or resets the node; a node selected by the finger itself may vibrate. */
    fun setState(selected: Boolean, isMiddle: Boolean, anim: Int?, vibrator: Vibrator? = null, vibrateTime: Int? = 0) {
        nodeSelected = selected
        background = if (selected) pressedSrc else baseSrc
        if (selected && (anim ?: 0) != 0) {
            startAnimation(AnimationUtils.loadAnimation(context, anim!!))
        }
        if (selected && !isMiddle && (vibrateTime ?: 0) > 0) {
            vibrator?.vibrate(vibrateTime!!.toLong())
        }
    }

    fun showError(errorSrc: Drawable?, anim: Int?) {
        background = errorSrc
        clearAnimation()
    }
}
