/*
 * Shows a dimmed, cancelable registration confirmation dialog whose OK button dismisses it, and
 * every dismissal triggers the optional callback.
 */
package com.dorsara.mobile.ui.account

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.widget.TextView

import com.dorsara.mobile.R
import com.dorsara.mobile.ResourceIds

import org.jetbrains.anko.sdk25.coroutines.onClick

class AccountRegisterSuccessDialog(context: Activity, private val dismissCallback: DismissCallback?) : Dialog(context, R.style.GammDialogDimTheme) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.gamm_account_register_dialog_view)
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        findViewById<TextView>(ResourceIds.Id.gammPasswdOk)?.onClick {
            dismiss()
        }
    }

    override fun dismiss() {
        super.dismiss()
        // Runs after the window is dismissed; Dialog.cancel also goes through dismiss, so outside
        // touches and back presses fire it too.
        dismissCallback?.onDismiss()
    }

    interface DismissCallback {
        fun onDismiss()
    }
}
