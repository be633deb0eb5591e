package com.dorsara.mobile

/**
 * The code's names for the view ids of the layouts (each the R.id of the same name) and the
 * attributes of the widgets.
 */
object ResourceIds {
    object Id {
        const val gammToolbar = R.id.gammToolbar
        const val gammToolbarTitle = R.id.gammToolbarTitle
        const val gammLoading = R.id.gammLoading
        const val gammSplashCountdown = R.id.gammSplashCountdown
    }

    object WidgetAttrs {
        @JvmField
        val RippleView: IntArray = R.styleable.RippleView

        @JvmField
        val LockGestureView: IntArray = R.styleable.LockGestureView
    }
}
