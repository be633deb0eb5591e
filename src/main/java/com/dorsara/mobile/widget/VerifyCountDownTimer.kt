package com.dorsara.mobile.widget

import android.os.CountDownTimer
import android.widget.TextView
import com.dorsara.mobile.widget.common.VerifyCodeWidget

/**
 * The resend countdown of a verify code label: "Ns后重新获取" each tick, the label back at the end;
 * while it counts the widget sends no new code.
 */
class VerifyCountDownTimer(private val label: TextView?, millisInFuture: Long, interval: Long,
                           private val callback: VerifyCodeWidget.SaiVerifyCodeCallback? = null)
    : CountDownTimer(millisInFuture, interval) {
    private var countingDown = false
    private val idleText = label?.text

    fun isCountingDown() = countingDown

    fun setCountingDown(counting: Boolean) {
        countingDown = counting
    }

    override fun onTick(millisUntilFinished: Long) {
        countingDown = true
        label?.text = "${millisUntilFinished / 1000}s后重新获取"
    }

    override fun onFinish() {
        countingDown = false
        label?.text = idleText
        callback?.doSai()
    }
}
