/*
 * Builds tappable "get code" views that check a phone number or email address and then post a send
 * request. On success they start a 60-second countdown on the view's first child TextView. All
 * views share the instance's verifyView, countDownTimer and loadingDialog fields. A tap does
 * nothing while the current timer reports counting down. onFailure and onError clear that flag so
 * the user can retry, onFinish dismisses the loading dialog, and cancelCountDown drops the timer.
 */
package com.dorsara.mobile.widget.common

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import com.dorsara.assistlib.common.ActivityChecker
import com.dorsara.assistlib.network.HttpClient
import com.dorsara.assistlib.network.callback.RequestCallback
import com.dorsara.mobile.R
import com.dorsara.mobile.base.BaseNetCallback
import com.dorsara.mobile.base.GammApplication
import com.dorsara.mobile.base.LoadingDialog
import com.dorsara.mobile.netmodel.BaseNetBean
import com.dorsara.mobile.util.ClipboardHelper
import com.dorsara.mobile.widget.VerifyCountDownTimer

import org.jetbrains.anko.matchParent
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

import okhttp3.Request

/**
 * 获取验证码的控件
 */
class VerifyCodeWidget {
    /**
     * Each create method overwrites this field, so getVerifyView returns only the most recently
     * built view.
     */
    private var verifyView: ViewGroup? = null
    /**
     * Stays null until the first successful send and is replaced on each later success. Every
     * create method checks its isCountingDown flag before acting on a tap.
     */
    private var countDownTimer: VerifyCountDownTimer? = null
    /**
     * A new dialog is made only when the last activity passes the check. If it fails, onFinish
     * dismisses whatever dialog this field still holds.
     */
    private var loadingDialog: LoadingDialog? = null

    /**
     * Reads the EditText at tap time, so edits made after creation are used. With phone true it
     * sends an SMS with type "0" and the callback. With phone false it sends an email code with
     * uid, and the callback is not used.
     */
    fun createCompactVerifyView(context: Context, text: EditText?, phone: Boolean, uid: String?, callback: SaiVerifyCodeCallback?): ViewGroup {
        val view = context.verticalLayout {
            textView("获取验证码") {
                textSize = 12f
                textColor = context.resources.getColor(R.color.login133_edt_txt_color_get_code)
                gravity = Gravity.CENTER_HORIZONTAL
            }.lparams(matchParent, wrapContent)
        }
        // A null timer counts as idle, because this?.isCountingDown() == true is false for null.
        // The first tap always reaches validation.
        view.onClick {
            with(countDownTimer) {
                when (this?.isCountingDown() == true) {
                    true -> {
                        // 倒计时中，不重复获取
                    }
                    else -> {
                        // A null EditText or null text becomes "", which shows the empty-input
                        // toast instead of sending.
                        var phoneNum = text?.text?.toString()?.trim() ?: ""
                        // 获取验证码
                        if (phone) {
                            // 手机
                            when {
                                TextUtils.isEmpty(phoneNum) -> GammApplication.showToast("手机号码不能为空")
                                !ClipboardHelper.isMobilePhone(phoneNum) -> GammApplication.showToast("非法手机号码")
                                else -> sendSmsCode(view, phoneNum, "0", callback)
                            }
                        } else {
                            // 邮箱
                            when {
                                TextUtils.isEmpty(phoneNum) -> GammApplication.showToast("邮箱不能为空")
                                !ClipboardHelper.isEmail(phoneNum) -> GammApplication.showToast("非法邮箱号码")
                                else -> sendEmailCode(view, phoneNum, uid)
                            }
                        }
                    }
                }
            }
        }
        verifyView = view
        return view
    }

    /**
     * 创建获取验证码的View
     * @param phone : false ： 显示为邮箱验证码      true ： 显示为手机验证码
     */
    fun createPhoneOrMailView(context: Context, text: EditText?, phone: Boolean, uid: String? = "", callback: SaiVerifyCodeCallback? = null): ViewGroup {
        // Follows the same flow as createCompactVerifyView but at 13sp, using color c1, with the
        // label filling the parent in both directions.
        val view = context.verticalLayout {
            textView("获取验证码") {
                    textSize = 13f
                    textColor = context.resources.getColor(R.color.c1)
                    gravity = Gravity.CENTER_VERTICAL
                }.lparams(matchParent, matchParent)
        }
        view.onClick {
            with(countDownTimer) {
                when (this?.isCountingDown() == true) {
                    true -> {
                        // 倒计时中，不重复获取
                    }
                    else -> {
                        // Here toString() is called on a nullable Editable, so a null EditText
                        // gives the string "null". That string is not empty, so it skips the empty
                        // check and then fails the format check.
                        var phoneNum = text?.text.toString().trim()
                        // 获取验证码
                        if (phone) {
                            // 手机
                            when {
                                TextUtils.isEmpty(phoneNum) -> GammApplication.showToast("手机号码不能为空")
                                !ClipboardHelper.isMobilePhone(phoneNum) -> GammApplication.showToast("非法手机号码")
                                else -> sendSmsCode(view, phoneNum, "0", callback)
                            }
                        } else {
                            // 邮箱
                            when {
                                TextUtils.isEmpty(phoneNum) -> GammApplication.showToast("邮箱不能为空")
                                !ClipboardHelper.isEmail(phoneNum) -> GammApplication.showToast("非法邮箱号码")
                                else -> sendEmailCode(view, phoneNum, uid)
                            }
                        }
                    }
                }
            }
        }
        verifyView = view
        return view
    }

    /**
     * The number is fixed when the view is built, so every tap validates and sends the same value.
     */
    fun createPhoneVerifyView(context: Context, phone: String?, callback: SaiVerifyCodeCallback?): ViewGroup {
        val view = context.verticalLayout {
            textView("获取验证码") {
                textSize = 13f
                textColor = context.resources.getColor(R.color.c1)
                gravity = Gravity.CENTER_VERTICAL
            }.lparams(matchParent, matchParent)
        }
        view.onClick {
            with(countDownTimer) {
                when (this?.isCountingDown() == true) {
                    true -> {
                        // 倒计时中，不重复获取
                    }
                    else -> {
                        // This flags an existing timer once the number passes the checks. A null timer
                        // is not touched, since it only exists after a successful send.

                        // 获取验证码
                        when {
                            TextUtils.isEmpty(phone) -> GammApplication.showToast("手机号码不能为空")
                            !ClipboardHelper.isMobilePhone(phone ?: "") -> GammApplication.showToast("非法手机号码")
                            else -> {
                                countDownTimer?.setCountingDown(true)
                                sendSmsCode(view, phone ?: "", "0", callback)
                            }
                        }
                    }
                }
            }
        }
        verifyView = view
        return view
    }

    /**
     * The address is fixed when the view is built, and "0" is passed as the uid to sendEmailCode.
     * Before sending, the existing timer is flagged as counting down, the same way as the phone
     * variant.
     */
    fun createEmailVerifyView(context: Context, mail: String?): ViewGroup {
        val view = context.verticalLayout {
            textView("获取验证码") {
                    textSize = 13f
                    textColor = context.resources.getColor(R.color.c1)
                    gravity = Gravity.CENTER_VERTICAL
                }.lparams(matchParent, matchParent)
        }
        view.onClick {
            with(countDownTimer) {
                when (this?.isCountingDown() == true) {
                    true -> {
                        // 倒计时中，不重复获取
                    }
                    else -> {
                        // 获取验证码
                        when {
                            TextUtils.isEmpty(mail) -> GammApplication.showToast("邮箱不能为空")
                            !ClipboardHelper.isEmail(mail ?: "") -> GammApplication.showToast("非法邮箱号码")
                            else -> {
                                countDownTimer?.setCountingDown(true)
                                sendEmailCode(view, mail ?: "", "0")
                            }
                        }
                    }
                }
            }
        }
        verifyView = view
        return view
    }

    /**
     * The verifyView parameter shadows the field. The countdown drives the first child of the view
     * passed in, not necessarily the stored one.
     */
    fun sendSmsCode(verifyView: ViewGroup?, phone: String, type: String, callback: SaiVerifyCodeCallback?) {
        if (ActivityChecker.checkActivity(GammApplication.lastActivityRef()?.get())) {
            loadingDialog = LoadingDialog(GammApplication.lastActivityRef()?.get()!!)
            loadingDialog?.show()
        }
        val params = mutableMapOf<String, Any>()
        params["phone"] = phone
        params["type"] = type

        // BaseNetCallback's own onSuccess decides whether the response counts as success before
        // any timer is created.
        HttpClient.getInstance().params(params).url("https://api.service.example/device/send-mpcode").enqueue(object : BaseNetCallback<BaseNetBean<Any>>() {
            override fun onSuccess(request: Request?, t: BaseNetBean<Any>): Boolean {
                // On a rejected response, no timer starts and this path does not reset the flag.
                if (!super.onSuccess(request, t)) {
                    return false
                }

                // Child 0 must be the TextView added by the create methods. A null view yields a
                // null label, but a child of another type throws ClassCastException. The arguments
                // 60 * 1000 and 1000 give a 60,000 ms run ticking every 1,000 ms, about 60 ticks.
                countDownTimer = VerifyCountDownTimer(verifyView?.getChildAt(0) as TextView?, 60 * 1000, 1000, callback)
                countDownTimer?.start()

                GammApplication.showToast("短信发送成功，请尽快使用。")
                return true
            }

            override fun onFailure(request: Request?, e: Throwable?) {
                super.onFailure(request, e)

                // Clears the flag set before sending so the next tap can try again. When no timer
                // exists yet, nothing is changed.
                countDownTimer?.setCountingDown(false)
            }

            override fun onError(request: Request?, code: Int, message: String?) {
                super.onError(request, code, message)
                countDownTimer?.setCountingDown(false)
            }
            // Runs after both success and failure, so the dialog closes either way.
            // isExecuteOnSuccess is only passed through to super.
            override fun onFinish(request: Request?, isExecuteOnSuccess: Boolean) {
                super.onFinish(request, isExecuteOnSuccess)
                loadingDialog?.dismiss()
            }
        })
    }

    /**
     * Shows the loading dialog under the same activity check as sendSmsCode. The request always
     * carries scenario "1", and a null uid is sent as "".
     */
    fun sendEmailCode(verifyView: ViewGroup?, mail: String, uid: String?) {
        if (ActivityChecker.checkActivity(GammApplication.lastActivityRef()?.get())) {
            loadingDialog = LoadingDialog(GammApplication.lastActivityRef()?.get()!!)
            loadingDialog?.show()
        }

        val params = mutableMapOf<String, Any>()
        params["email"] = mail
        params["uid"] = uid ?: ""
        params["scenario"] = "1"

        HttpClient.getInstance().params(params).url("https://api.service.example/email/send").enqueue(object : BaseNetCallback<BaseNetBean<Any>>() {
            override fun onSuccess(request: Request?, t: BaseNetBean<Any>): Boolean {
                if (!super.onSuccess(request, t)) {
                    return false
                }

                // No SaiVerifyCodeCallback is handed over here, so the email countdown runs
                // without one.
                countDownTimer = VerifyCountDownTimer(verifyView?.getChildAt(0) as TextView?, 60 * 1000, 1000)
                countDownTimer?.start()

                GammApplication.showToast("邮箱验证码发送成功，请尽快使用。")

                return true
            }

            override fun onFailure(request: Request?, e: Throwable?) {
                super.onFailure(request, e)

                countDownTimer?.setCountingDown(false)
            }

            override fun onError(request: Request?, code: Int, message: String?) {
                // Resets the flag just like onFailure, so a server-side error also unblocks the
                // next tap.
                super.onError(request, code, message)
                countDownTimer?.setCountingDown(false)
            }

            override fun onFinish(request: Request?, isExecuteOnSuccess: Boolean) {
                super.onFinish(request, isExecuteOnSuccess)
                loadingDialog?.dismiss()
            }
        })
    }

    fun getVerifyView(): ViewGroup? {
        return verifyView
    }

    fun getLoadingDialog(): LoadingDialog? {
        return loadingDialog
    }

    /**
     * Together with setCountDownTimer, this lets callers read or replace the timer that gates
     * taps. Setting a timer that is still counting down blocks new sends.
     */
    fun getCountDownTimer(): VerifyCountDownTimer? {
        return countDownTimer
    }

    fun setCountDownTimer(timer: VerifyCountDownTimer?) {
        countDownTimer = timer
    }

    /**
     * Cancels the timer and then nulls it, so the next tap passes the counting-down check. When no
     * timer exists, this does nothing.
     */
    fun cancelCountDown() {
        countDownTimer?.let {
            it.cancel()
            countDownTimer = null
        }
    }

    /**
     * Only sendSmsCode passes this to VerifyCountDownTimer. When doSai is invoked is decided by
     * that timer class.
     */
    interface SaiVerifyCodeCallback {
        // 传给倒计时的回调
        fun doSai()
    }
}
