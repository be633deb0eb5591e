package com.dorsara.mobile.widget.common

import android.content.Context
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.Gravity
import android.widget.EditText
import android.widget.TextView

/** A "显示"/"隐藏" switch beside a password field that shows or hides what was typed. */
class PasswordToggleWidget {
    fun createToggleView(context: Context, input: EditText?): TextView {
        val toggle = TextView(context)
        toggle.text = "显示"
        toggle.gravity = Gravity.CENTER
        toggle.setPadding(24, 0, 24, 0)
        input?.transformationMethod = PasswordTransformationMethod.getInstance()
        toggle.setOnClickListener {
            val hidden = input?.transformationMethod is PasswordTransformationMethod
            input?.transformationMethod = if (hidden) HideReturnsTransformationMethod.getInstance() else PasswordTransformationMethod.getInstance()
            toggle.text = if (hidden) "隐藏" else "显示"
            input?.setSelection(input.text.length)
        }
        return toggle
    }
}
