/*
 * Shows a title with confirm and cancel buttons in a dialog that back press and outside taps
 * cannot close, so each button reports to its own DialogCallback method before dismissing.
 */
package com.dorsara.mobile.ui.common

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dorsara.mobile.R
import com.dorsara.mobile.ResourceIds
import org.jetbrains.anko.sdk25.coroutines.onClick

class CommonTipsTwoDialog(context: Context) : Dialog(context) {
  private var hideCancel = false
  /**
   * title and callback are lateinit and read in onCreate, so both must be assigned before the
   * dialog is first shown.
   */
  lateinit var title: String
  lateinit var callback: DialogCallback

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.gamm_common_tips_dialog_view)
    setCanceledOnTouchOutside(false)
    setCancelable(false)
    findViewById<TextView>(ResourceIds.Id.gammCommonTitle).text = title
    findViewById<TextView>(ResourceIds.Id.gammCommonConfirm).onClick {
      callback.confirm()
      dismiss()
    }
    findViewById<TextView>(ResourceIds.Id.gammCommonCancel).onClick {
      callback.cancel()
      dismiss()
    }
    if (hideCancel) {
      findViewById<TextView>(ResourceIds.Id.gammCommonCancel).visibility = View.GONE
    }
  }

  interface DialogCallback {
    fun confirm()
    fun cancel()
  }
}
