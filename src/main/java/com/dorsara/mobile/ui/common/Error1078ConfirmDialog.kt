/*
 * Shows a fixed-layout dialog offering two choices, unbind and reconfirm, each forwarded to the
 * matching DialogCallback method before dismissing. Back press and outside taps cannot close it,
 * so one button must be chosen, and callback must be assigned before the dialog is shown.
 */
package com.dorsara.mobile.ui.common

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.dorsara.mobile.R
import com.dorsara.mobile.ResourceIds
import org.jetbrains.anko.sdk25.coroutines.onClick

class Error1078ConfirmDialog(context: Context) : Dialog(context) {
  lateinit var callback: DialogCallback

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.gamm_1078_tips_dialog_view)
    setCanceledOnTouchOutside(false)
    setCancelable(false)
    findViewById<TextView>(ResourceIds.Id.gamm1078Unbind).onClick {
      callback.unbind()
      dismiss()
    }
    findViewById<TextView>(ResourceIds.Id.gamm1078Reconfirm).onClick {
      callback.reconfirm()
      dismiss()
    }
  }

  interface DialogCallback {
    fun unbind()
    fun reconfirm()
  }
}
