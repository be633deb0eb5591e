/*
 * Stand-in for anko's layout builders (not served): a vertical LinearLayout built in code, text
 * views added to it and their layout sizes.
 */
package org.jetbrains.anko

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.widget.LinearLayout
import android.widget.TextView

open class _LinearLayout(context: Context) : LinearLayout(context) {
    fun <T : View> T.lparams(width: Int, height: Int): T {
        layoutParams = LinearLayout.LayoutParams(width, height)
        return this
    }
}

fun Context.verticalLayout(init: _LinearLayout.() -> Unit): LinearLayout =
        _LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            init()
        }

fun ViewManager.textView(text: CharSequence?, init: TextView.() -> Unit): TextView {
    val parent = this as ViewGroup
    val view = TextView(parent.context)
    view.text = text
    view.init()
    parent.addView(view)
    return view
}
