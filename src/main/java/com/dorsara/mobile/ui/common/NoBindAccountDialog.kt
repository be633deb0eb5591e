/*
 * Shows a cancelable, dimmed dialog that asks the user to bind an account. Confirming passes
 * control to the caller's DialogCallback and then closes the dialog. Declining or pressing back
 * clears GammApplication.defaultUrlFlag before closing, so only the confirm path leaves that flag
 * as it was.
 */
package com.dorsara.mobile.ui.common

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.TextView
import com.dorsara.mobile.R
import com.dorsara.mobile.ResourceIds
import com.dorsara.mobile.base.GammApplication

class NoBindAccountDialog(private val activity: Activity, val callback: DialogCallback) :
    Dialog(activity, R.style.GammDialogDimTheme) {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.gamm_nobind_view)
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        val gammBindRoot = findViewById<FrameLayout>(ResourceIds.Id.gammBindRoot)
        val params = gammBindRoot.layoutParams
        // The width is the screen width in raw pixels minus 40, so 1080 becomes 1040. The 40 is
        // not scaled by density.
        params.width = activity.resources.displayMetrics.widthPixels - 40
        gammBindRoot.layoutParams = params
        findViewById<TextView>(ResourceIds.Id.gammBinddo).setOnClickListener {
            callback.confirm()
            dismiss()
        }
        findViewById<TextView>(ResourceIds.Id.gammBindUndo).setOnClickListener {
            GammApplication.setDefaultUrlFlag(false)
            dismiss()
        }

    }

    override fun onBackPressed() {
        GammApplication.setDefaultUrlFlag(false)
        dismiss()
        super.onBackPressed()
    }

    interface DialogCallback {
        fun confirm()
    }
}
