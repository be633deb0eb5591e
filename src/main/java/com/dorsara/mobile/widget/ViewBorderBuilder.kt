package com.dorsara.mobile.widget

import android.graphics.drawable.GradientDrawable
import android.view.View

/** Builds a rounded background with a border and sets it on a view. */
class ViewBorderBuilder {
    private val drawable = GradientDrawable()
    private var borderColor = 0
    private var borderWidth = 0

    fun setBorderColor(color: Int) = apply { borderColor = color }

    fun setBorderWidth(width: Int) = apply { borderWidth = width }

    /** The colour inside the border. */
    fun setCornerColor(color: Int) = apply { drawable.setColor(color) }

    fun setCornerRadius(radius: Float) = apply { drawable.cornerRadius = radius }

    fun apply(view: View?) {
        drawable.setStroke(borderWidth, borderColor)
        view?.background = drawable
    }
}
