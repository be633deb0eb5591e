/*
 * Shows the outcome of a payment in a dim-themed dialog. onCreate picks the failed or success
 * layout from success and writes the result code into the failed-message view. On failure, the
 * retry action dismisses the dialog and then asks the optional DialogCallback to pay again, while
 * the cancel and OK actions only dismiss.
 */
package com.dorsara.mobile.ui.pay.alipay

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.widget.TextView
import com.dorsara.mobile.R
import com.dorsara.mobile.ResourceIds.Id
import com.dorsara.mobile.widget.RippleLinearView
import org.jetbrains.anko.sdk25.coroutines.onClick

class PayResultDialog(context: Activity, private val success: Boolean, private val code: String, val callback: DialogCallback?) : Dialog(context, R.style.GammDialogDimTheme) {

    private val activity: Activity = context

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(if (!success) R.layout.gamm_pay_result_failed_dialog_view else R.layout.gamm_pay_result_success_dialog_view)
        setCanceledOnTouchOutside(true)
        setCancelable(true)

        // "8000": the payment result is still being confirmed
        if (code == "8000") {
            findViewById<TextView>(Id.gammPayResultFailedMsg)?.text = "支付结果确认中(8000)"
        } else {
            // The view's existing layout text serves as the format pattern, with code as its
            // argument; if the view is not found, the safe calls skip the assignment.
            findViewById<TextView>(Id.gammPayResultFailedMsg)?.text = String.format(findViewById<TextView>(Id.gammPayResultFailedMsg)?.text.toString(), code)
        }

        if (!success) {
            findViewById<RippleLinearView>(Id.gammPayResultAgain).onClick {
                dismiss()
                // Dismissal comes before the callback, so the dialog is closed when payAgain
                // begins; with a null callback, retry behaves like cancel.
                callback?.payAgain()
            }
            findViewById<RippleLinearView>(Id.gammPayResultCancel).onClick {
                dismiss()
            }
        } else {
            findViewById<RippleLinearView>(Id.gammPayResultOk).onClick {
                dismiss()
            }
        }
    }

    interface DialogCallback {
        fun payAgain()
    }
}
