package com.dorsara.mobile

/**
 * The code's camel-case names for the view ids of the layouts and the attributes of the widgets.
 */
object ResourceIds {
    object Id {
        const val gammToolbar = R.id.gamm_toolbar
        const val gammToolbarTitle = R.id.gamm_toolbar_title
        const val gammLoading = R.id.gamm_loading
    }

    object WidgetAttrs {
        @JvmField
        val RippleView: IntArray = R.styleable.RippleView
    }
}
