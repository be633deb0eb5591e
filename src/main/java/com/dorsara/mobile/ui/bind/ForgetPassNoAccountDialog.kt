/*
 * Shows a cancelable dialog from a fixed layout and reports each close to an optional
 * DismissCallback.
 */
package com.dorsara.mobile.ui.bind

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.widget.TextView

import com.dorsara.mobile.R
import com.dorsara.mobile.ResourceIds

import org.jetbrains.anko.sdk25.coroutines.onClick

class ForgetPassNoAccountDialog(context: Activity, private val dismissCallback: DismissCallback?) : Dialog(context, R.style.GammDialogDimTheme) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.gamm_forget_no_account_view)
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        // The block given to onClick calls dismiss, so closing from this view also notifies the
        // callback.
        findViewById<TextView>(ResourceIds.Id.gammPasswdOk).onClick {
            dismiss()
        }
    }

    /**
     * Outside touches and back presses cancel the dialog, and cancel ends in dismiss, so the
     * callback runs after every close; a null callback is skipped.
     */
    override fun dismiss() {
        super.dismiss()
        dismissCallback?.onDismiss()
    }

    interface DismissCallback {
        fun onDismiss()
    }
}
