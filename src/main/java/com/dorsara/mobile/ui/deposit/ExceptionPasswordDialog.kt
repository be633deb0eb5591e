package com.dorsara.mobile.ui.deposit

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.widget.TextView
import com.dorsara.mobile.R

/** Shows the dynamic password of an account entrusted to the user. */
class ExceptionPasswordDialog(context: Activity, private val password: String) : Dialog(context, R.style.GammDialogDimTheme) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(context).apply {
            id = R.id.gammDepositPassword
            text = "动态密码：$password"
            textSize = 20f
            setPadding(48, 48, 48, 48)
        })
        setCanceledOnTouchOutside(true)
    }
}
