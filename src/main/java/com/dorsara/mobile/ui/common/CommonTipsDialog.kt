/*
 * Shows a dimmed dialog with a title and confirm and cancel buttons, where only confirm notifies
 * the DialogCallback before closing. The optional hideCancel flag is stored by the secondary
 * constructor and read once in onCreate.
 */
package com.dorsara.mobile.ui.common

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dorsara.mobile.R
import com.dorsara.mobile.ResourceIds
import org.jetbrains.anko.sdk25.coroutines.onClick

class CommonTipsDialog(private val activity: Activity, private val title: String,
    val callback: DialogCallback) : Dialog(activity, R.style.GammDialogDimTheme) {
  private var hideCancel = false

  constructor(activity: Activity, title: String, callback: DialogCallback,
      hideCancel: Boolean) : this(activity, title, callback) {
    this.hideCancel = hideCancel
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.gamm_common_tips_dialog_view)
    setCanceledOnTouchOutside(true)
    setCancelable(true)
    findViewById<TextView>(ResourceIds.Id.gammCommonTitle).text = title
    findViewById<TextView>(ResourceIds.Id.gammCommonConfirm).onClick {
      callback.confirm()
      dismiss()
    }
    findViewById<TextView>(ResourceIds.Id.gammCommonCancel).onClick {
      dismiss()
    }
    // Overrides the setCancelable(true) above, so back press and outside taps no longer close the
    // dialog and confirm is the only exit.
    if (hideCancel) {
      setCancelable(false)
      findViewById<TextView>(ResourceIds.Id.gammCommonCancel).visibility = View.GONE
    }
  }

  interface DialogCallback {
    fun confirm()
  }
}
