/*
 * Shows a confirmation dialog whose confirm button stays locked behind a countdown, so the
 * callback can't fire from a hasty tap. onCreate waits one second, then starts a ConfirmCountdown,
 * which writes secondsLeft into the button label on each tick and enables the button on finish.
 */
package com.dorsara.mobile.ui.setting

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.Html
import com.dorsara.mobile.R
import kotlinx.android.synthetic.main.gamm_common_tips_dialog_view.*
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.textColor

/**
 * 忘记密码的再次确认
 */
class StartLockForgetDialog(context: Activity, callback: DialogCallback) : Dialog(context, R.style.GammDialogDimTheme) {
    var countDownTimer: CountDownTimer? = null
    private val handler = Handler(Looper.getMainLooper())
    private val message = "忘记密码将<b>清除本地数据</b>，<br/>同时将<b>重新验证手机号</b>，确定吗？"
    /**
     * Shared with ConfirmCountdown and never reset, so each dialog instance counts down from 5
     * only once.
     */
    var secondsLeft = 5
    val callback: DialogCallback = callback
    val hostActivity: Activity = context

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.gamm_common_tips_dialog_view)
        this.setCanceledOnTouchOutside(true)
        this.setCancelable(true)

        // The label and grey colour match secondsLeft, so the button already looks locked during
        // the one-second wait before ticking starts.
        gammCommonConfirm.text = "确认(5)"
        gammCommonConfirm.textColor = hostActivity.resources.getColor(R.color.c9)
        gammCommonConfirm.isEnabled = false
        gammCommonTitle.text = Html.fromHtml(message)

        // confirm stays disabled until the countdown has finished
        handler.postDelayed({
            countDownTimer = ConfirmCountdown(5000L, 1000)
            countDownTimer?.start()
        }, 1000)

        gammCommonConfirm.onClick {
            if (!gammCommonConfirm.isEnabled) {
                return@onClick
            }
            callback.confirm()
            dismiss()
        }

        gammCommonCancel.onClick {
            dismiss()
        }
    }

    override fun dismiss() {
        // Cancelling keeps onTick and onFinish from touching the button after the dialog is gone.
        handler.removeCallbacksAndMessages(null)
        countDownTimer?.cancel()
        countDownTimer = null
        super.dismiss()
    }

    inner class ConfirmCountdown(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {

        override fun onTick(millisUntilFinished: Long) {
            // Each tick lowers the shown number by one.
            secondsLeft--
            gammCommonConfirm.run {
                isEnabled = false
                text = "确认($secondsLeft)"
            }
        }

        override fun onFinish() {
            gammCommonConfirm.run {
                isEnabled = true
                text = "确认"
                // Switches from grey c9 to c1 to mark the button as usable.
                textColor = hostActivity.resources.getColor(R.color.c1)
            }
        }
    }

    interface DialogCallback {
        fun confirm()
    }
}
