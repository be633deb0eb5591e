/*
 * Stand-in for the parts of anko (not served by any registry) that the app calls: view
 * properties as settable extensions, the layout-size constants and dip.
 */
@file:JvmName("Sdk25PropertiesKt")
package org.jetbrains.anko

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

const val matchParent: Int = ViewGroup.LayoutParams.MATCH_PARENT
const val wrapContent: Int = ViewGroup.LayoutParams.WRAP_CONTENT

/**
 * Density-independent pixels in pixels.
 */
fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()

var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)

var View.backgroundResource: Int
    @Deprecated("write only", level = DeprecationLevel.ERROR) get() = throw UnsupportedOperationException()
    set(value) = setBackgroundResource(value)

var View.backgroundDrawable: Drawable?
    get() = background
    set(value) = setBackground(value)

var ImageView.imageResource: Int
    @Deprecated("write only", level = DeprecationLevel.ERROR) get() = throw UnsupportedOperationException()
    set(value) = setImageResource(value)
