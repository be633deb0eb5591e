/*
 * Collects an old password and a new one typed twice, checks them on the device, asks the user to
 * confirm, then sends them to the server. The done button's click handler runs its checks in a
 * fixed order and stops at the first failure with a toast, so only a fully checked pair reaches
 * the confirmation dialog, whose confirm callback calls submitPasswordReset. That method shows a
 * loading state and enqueues the request. On success the host activity finishes, and on any other
 * outcome loading is dismissed. One PasswordToggleWidget, created in onCreate, supplies a
 * show/hide toggle for each of the three password rows.
 */
package com.dorsara.mobile.ui.account

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.dorsara.assistlib.network.HttpClient
import com.dorsara.mobile.R
import com.dorsara.mobile.ResourceIds
import com.dorsara.mobile.base.BaseFragment
import com.dorsara.mobile.base.BaseNetCallback
import com.dorsara.mobile.netmodel.BaseNetBean
import com.dorsara.mobile.ui.common.CommonTipsDialog
import com.dorsara.mobile.widget.common.PasswordToggleWidget
import okhttp3.Request

class AccountResetPassword : BaseFragment() {

    companion object {
        /**
         * Bundle key for the account shown in the confirmation text; if the key is absent, the
         * text shows empty parentheses.
         */
        val uidKey = "uidAccount"
    }

    private var eyeToggleHelper: PasswordToggleWidget? = null

    override fun initData() {
        backgroundRes = R.color.c7
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Created here so it already exists when onCreateView builds the three toggles from it.
        eyeToggleHelper = PasswordToggleWidget()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.gamm_account_reset_password_view, null)
        setupToolbar(view, "重置密码", R.color.c10, R.color.c7, R.drawable.gamm_toolbar_back_black)

        view?.apply {
            findViewById<TextView>(ResourceIds.Id.gammRestPassDone)?.setOnClickListener {
                // All three values are trimmed, so input made only of spaces counts as empty, and
                // the length check counts characters after trimming: "  abc12 " becomes "abc12",
                // which has 5 characters and is rejected.
                val oldPassword = findViewById<EditText>(ResourceIds.Id.gammRestPassOld).text.toString().trim()
                val newPassword = findViewById<EditText>(ResourceIds.Id.gammRestPassNew).text.toString().trim()
                val newPasswordConfirm = findViewById<EditText>(ResourceIds.Id.gammRestPassNewConfirm).text.toString().trim()
                if (TextUtils.isEmpty(oldPassword)) {
                    toast.show("请输入旧密码")
                    return@setOnClickListener
                }
                if (TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(newPasswordConfirm)) {
                    toast.show("请输入新密码")
                    return@setOnClickListener
                }
                // The match check runs before the length check, so a short pair that does not
                // match shows the mismatch message, not the length message.
                if (newPassword != newPasswordConfirm) {
                    toast.show("两次新密码不一致")
                    return@setOnClickListener
                }
                if (newPassword.length < 6) {
                    toast.show("密码长度至少6位")
                    return@setOnClickListener
                }

                // The account is read at click time from the fragment's bundle, with an empty
                // string as the default.
                val usedAccount = bundle.getString(uidKey, "")
                val confirmText = "确定修改账号($usedAccount)的密码吗？"
                // The dialog's callback captures the checked values, so nothing is sent unless the
                // user confirms.
                CommonTipsDialog(activity!!, confirmText, object : CommonTipsDialog.DialogCallback {
                    override fun confirm() {
                        submitPasswordReset(oldPassword, newPassword)
                    }
                }).show()

            }
        }
        // Index 1 inserts each toggle as the second child of its row's LinearLayout. The context!!
        // here requires the fragment to be attached while the view is built.
        view?.apply {
            (findViewById<LinearLayout>(ResourceIds.Id.gammRestPassOldRoot))?.addView(eyeToggleHelper?.createToggleView(this@AccountResetPassword.context!!, findViewById(ResourceIds.Id.gammRestPassOld)), 1)
        }
        view?.apply {
            (findViewById<LinearLayout>(ResourceIds.Id.gammRestPassNewRoot))?.addView(eyeToggleHelper?.createToggleView(this@AccountResetPassword.context!!, findViewById(ResourceIds.Id.gammRestPassNew)), 1)
        }
        view?.apply {
            (findViewById<LinearLayout>(ResourceIds.Id.gammRestPassNewConfirmRoot))?.addView(eyeToggleHelper?.createToggleView(this@AccountResetPassword.context!!, findViewById(ResourceIds.Id.gammRestPassNewConfirm)), 1)
        }

        return view
    }

    fun submitPasswordReset(oldPass: String, newPass: String) {
        showLoading()

        val requestBody = mutableMapOf<String, Any>()
        // The server receives the new value as "password" and the current one as "old_password".
        requestBody.put("password", newPass)
        requestBody.put("old_password", oldPass)
        HttpClient
                .getInstance()
                .params(requestBody)
                .url("https://api.example/account/reset-password")
                .enqueue(object : BaseNetCallback<BaseNetBean<Any>?>() {

                    override fun onSuccess(request: Request?, bean: BaseNetBean<Any>?): Boolean {
                        // If the base callback rejects the response, only loading is dismissed and
                        // the screen stays open so the user can retry.
                        if (!super.onSuccess(request, bean)) {
                            dismissLoading()
                            return false
                        }
                        // On acceptance loading is not dismissed, because the host activity is
                        // finishing; the toast is shown afterwards.
                        hostActivity.finish()
                        toast.show("密码修改成功")
                        return true
                    }

                    // Failure and error both delegate to the base class first and then clear
                    // loading, so the spinner never stays after a failed request.
                    override fun onFailure(request: Request?, e: Throwable?) {
                        super.onFailure(request, e)
                        dismissLoading()
                    }

                    override fun onError(request: Request?, i: Int, s: String?) {
                        super.onError(request, i, s)
                        dismissLoading()
                    }
                })
    }

    override fun onToolbarMenuItemClick(item: MenuItem) {
    }

    override fun onNavigationClick() {
        hostActivity.finish()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
