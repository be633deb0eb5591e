/*
 * Verifies the account's current email before it may be changed. onCreate immediately asks for a
 * code to be sent to email, then watches the input field. Once six characters are typed,
 * updateEmail submits the code, email and uid. The request's onFinish dismisses the dialog, and
 * dismiss reports the result by toast and through the AuthListener. A null email or uid is sent as
 * an empty string.
 */
package com.dorsara.mobile.ui.account

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

import com.dorsara.assistlib.network.HttpClient
import com.dorsara.mobile.R
import com.dorsara.mobile.ResourceIds
import com.dorsara.mobile.base.BaseNetCallback
import com.dorsara.mobile.base.GammApplication
import com.dorsara.mobile.netmodel.BaseNetBean

import okhttp3.Request

import java.util.LinkedHashMap

class OldEmailAuthDialog(context: Context) : Dialog(context), TextWatcher {

  var uid: String? = null
  var email: String? = null
  var listener: AuthListener? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.gamm_old_email_dialog_view)
    setCanceledOnTouchOutside(true)
    setCancelable(true)
    // Runs on every onCreate, so each creation of the dialog requests a new code using the email
    // set at that moment.
    sendCode()
    findViewById<EditText>(ResourceIds.Id.gammOldEmailAuth)?.addTextChangedListener(this)
  }

  fun sendCode() {
    val parameter = LinkedHashMap<String, Any>()
    parameter["email"] = email ?: ""
    parameter["uid"] = uid ?: ""
    parameter["scenario"] = "1"
    HttpClient.getInstance().params(parameter).url("https://api.example/email/send").enqueue(object : BaseNetCallback<BaseNetBean<Any>>() {
      override fun onSuccess(request: Request?, data: BaseNetBean<Any>): Boolean {
        if (!super.onSuccess(request, data)) {
          return false
        }
        GammApplication.showToast("邮箱验证码发送成功，请尽快使用。")
        return true
      }
    })
  }

  fun updateEmail() {
    val param = LinkedHashMap<String, Any>()
    // A missing field or no text yields an empty code.
    val code = findViewById<EditText>(ResourceIds.Id.gammOldEmailAuth)?.text?.toString()?.trim() ?: ""
    param["code"] = code
    param["email"] = email ?: ""
    param["uid"] = uid ?: ""
    HttpClient.getInstance().params(param).url("https://api.example/user/update-email").enqueue(object : BaseNetCallback<BaseNetBean<Any>>() {
      override fun onSuccess(request: Request?, data: BaseNetBean<Any>): Boolean {
        if (!super.onSuccess(request, data)) {
          return false
        }
        // This is the only place success is set, and it happens before onFinish calls dismiss, so
        // dismiss sees the result.
        success = true
        return true
      }

      // Dismisses whether or not the update succeeded, and success then decides which message is
      // shown.
      override fun onFinish(request: Request?, data: Boolean) {
        super.onFinish(request, data)
        if (isShowing) {
          dismiss()
        }
      }
    })
  }

  var success = false
  /**
   * Reports on every dismissal, including a cancel by back press or outside touch, where success
   * is still false, so the failure toast and callback(false) follow.
   */
  override fun dismiss() {
    super.dismiss()
    if (!success) {
      GammApplication.showToast("老邮箱验证失败，无法更换")
    } else {
      GammApplication.showToast("老邮箱验证成功")
    }
    listener?.callback(success)
  }

  override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    // the verification code has six characters
    if (s?.length == 6) {
      updateEmail()
    }
  }

  override fun afterTextChanged(s: Editable?) {
  }

  override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
  }

  interface AuthListener {
    fun callback(isSuccess: Boolean)
  }
}
