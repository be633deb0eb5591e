/*
 * Shows a cancelable dialog pinned full-width to the bottom of the screen with two options, and
 * reports the chosen one to an optional SelectedCallback. Each option calls the callback before
 * dismissing, so the callback runs while the dialog is still showing. With a null callback, a tap
 * only dismisses.
 */
package com.dorsara.mobile.ui.setting

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView

import com.dorsara.mobile.R
import com.dorsara.mobile.ResourceIds

import org.jetbrains.anko.sdk25.coroutines.onClick

class StartLockSettingDialog(context: Activity, val callback: SelectedCallback?) : Dialog(context, R.style.GammStartLockDialogTheme) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.gamm_start_lock_setting_dialog_view)

        setCanceledOnTouchOutside(true)
        setCancelable(true)

        val layoutParams = window?.attributes


        layoutParams?.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams?.height = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams?.gravity = Gravity.BOTTOM
        window.attributes = layoutParams

        findViewById<TextView>(ResourceIds.Id.gammStartLockReset)?.onClick {
            callback?.selected(0)
            dismiss()
        }

        findViewById<TextView>(ResourceIds.Id.gammStartLockDelete)?.onClick {
            callback?.selected(1)
            dismiss()
        }

    }



    /**
     * Receives 0 from the reset option and 1 from the delete option; this dialog sends no other
     * value.
     */
    interface SelectedCallback {
        fun selected(pos: Int)
    }
}
