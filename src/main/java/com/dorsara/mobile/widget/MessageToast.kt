package com.dorsara.mobile.widget

import android.content.Context
import android.graphics.Color
import android.widget.TextView
import android.widget.Toast

/**
 * The app's short message: a toast with the given text.
 */
class MessageToast(context: Context) {
    val context: Context = context.applicationContext

    fun show(message: String?) {
        Toast.makeText(context, message ?: "", Toast.LENGTH_SHORT).show()
    }
}

/** The message on the given background, with the icon before it. */
fun MessageToast.showWithIcon(icon: Int, background: Int, message: String?) {
    val text = TextView(context).apply {
        this.text = message
        setBackgroundResource(background)
        setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0)
        setTextColor(Color.WHITE)
        setPadding(24, 16, 24, 16)
    }
    Toast(context).apply { view = text; duration = Toast.LENGTH_SHORT }.show()
}
