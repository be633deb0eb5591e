package com.dorsara.mobile.widget

import android.content.Context
import android.widget.Toast

/**
 * The app's short message: a toast with the given text.
 */
class MessageToast(context: Context) {
    private val context: Context = context.applicationContext

    fun show(message: String?) {
        Toast.makeText(context, message ?: "", Toast.LENGTH_SHORT).show()
    }
}
