package com.dorsara.mobile.base

import android.app.Activity
import android.app.Dialog
import android.widget.ProgressBar

/**
 * A spinner over the screen while a request runs.
 */
class LoadingDialog(activity: Activity) : Dialog(activity) {
    init {
        setContentView(ProgressBar(activity))
        setCanceledOnTouchOutside(false)
    }

    /**
     * Takes the spinner down as a cancel, which tells the dialog's cancel listener.
     */
    fun cancelLoading() = cancel()
}
