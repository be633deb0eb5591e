/*
 * Runs a three-step password reset inside one fragment: look up the account, confirm an SMS code
 * sent to its phone, then submit a new password. The toolbar's right-hand button is the only
 * trigger, and its handler dispatches on step. Each step's request, when it succeeds, inflates the
 * next layout from a ViewStub and advances step. The lookup fills uid and phone, which later
 * requests reuse, so the steps must run in order. VerifyCodeWidget sends the codes and reaches
 * back through doSai, while PasswordToggleWidget adds visibility toggles to the password fields.
 */
package com.dorsara.mobile.ui.bind

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.dorsara.assistlib.common.ActivityChecker
import com.dorsara.assistlib.network.HttpClient
import com.dorsara.mobile.R
import com.dorsara.mobile.ResourceIds
import com.dorsara.mobile.base.BaseFragment
import com.dorsara.mobile.base.BaseNetCallback
import com.dorsara.mobile.netmodel.AccountExistResBean
import com.dorsara.mobile.netmodel.BaseNetBean
import com.dorsara.mobile.ui.common.CommonTipsDialog
import com.dorsara.mobile.widget.common.PasswordToggleWidget
import com.dorsara.mobile.widget.common.VerifyCodeWidget
import okhttp3.Request
import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * Implements SaiVerifyCodeCallback so that it can pass itself to the code widget, which then
 * reaches doSai.
 */
class ForgetPasswordFragment : BaseFragment(), VerifyCodeWidget.SaiVerifyCodeCallback {
    /**
     * Both widgets are built in onCreate, so they already exist when the step views are inflated
     * and attached.
     */
    var verifyCodeWidget: VerifyCodeWidget? = null
    private var passwordWidget: PasswordToggleWidget? = null

    private var nextButton: TextView? = null
    private var stepContainer: FrameLayout? = null

    var accountInput: EditText? = null
    private var phoneText: TextView? = null
    var verifyCodeInput: EditText? = null
    var newPasswordInput: EditText? = null
    var confirmPasswordInput: EditText? = null

    /**
     * The current screen, 1 to 3. Only the showStep methods set it; the toolbar handler and doSai
     * read it.
     */
    var step = 1
        private set
    /**
     * Both stay empty until the account lookup succeeds. uid is then sent by updatePassword, and
     * phone by verifyMpcode and doSai.
     */
    var uid: String? = ""
    var phone: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        verifyCodeWidget = VerifyCodeWidget()
        passwordWidget = PasswordToggleWidget()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.gamm_forget_password_view, null)
        setupToolbar(view, "忘记密码", R.color.c10, R.color.c7, R.drawable.gamm_toolbar_back_black)
        stepContainer = view?.findViewById(ResourceIds.Id.gammForgetRoot)
        nextButton = view?.findViewById(ResourceIds.Id.gammToolbarRight)
        nextButton?.visibility = View.VISIBLE
        nextButton?.text = "下一步"
        nextButton?.setTextColor(resources.getColor(R.color.c10))
        // A failed check shows a toast and returns through return@onClick with step unchanged.
        // Only a successful network callback moves the flow forward.
        nextButton?.onClick {
            when (step) {
                1 -> {
                    // An empty account field does nothing at all, not even a toast.
                    if (!TextUtils.isEmpty(accountInput?.text)) {
                        checkAccountExists(view, accountInput?.text.toString())
                    }


                }
                2 -> {
                    if (TextUtils.isEmpty(verifyCodeInput?.text)) {
                        toast.show("请输入短信验证码")
                        return@onClick
                    }
                    verifyMpcode(view, verifyCodeInput?.text.toString())
                }
                3 -> {
                    // The countdown is cancelled before validation runs, so even a rejected
                    // password attempt stops it.
                    verifyCodeWidget?.cancelCountDown()
                    val password = newPasswordInput?.text.toString().trim()
                    val confirmPassword = confirmPasswordInput?.text.toString().trim()
                    if (TextUtils.isEmpty(password) || TextUtils.isEmpty(confirmPassword)) {
                        toast.show("请输入新密码")
                        return@onClick
                    }

                    if (password != confirmPassword) {
                        toast.show("两次新密码不一致")
                        return@onClick
                    }
                    // The length is checked after trimming. For example, " 12345 " becomes "12345"
                    // with 5 characters and is rejected.
                    if (password.length < 6) {
                        toast.show("密码长度至少6位")
                        return@onClick
                    }
                    updatePassword(password)

                }
            }
        }
        // Step one is inflated at once, so the account field exists before the first click.
        showStepOne(view)
        return view
    }

    fun showStepOne(view: View?) {
        step = 1
        // A ViewStub replaces itself when inflated, so a second call finds null here and only
        // resets step and the field reference.
        val stub = view?.findViewById<ViewStub>(ResourceIds.Id.gammForgetPasswordStepOne)
        stub?.inflate()
        accountInput = view?.findViewById(ResourceIds.Id.gammForgetAccount)
    }

    fun showStepTwo(view: View?, showPhone: String?, verifyCodeKey: String?) {
        // If the fragment is detached, it returns before step changes, so the flow stays on step
        // one.
        val ctx = context ?: return
        step = 2
        // Removes the container's first child, which should be the previous step's layout, before
        // the next stub is inflated.
        stepContainer?.removeViewAt(0)
        val stub = view?.findViewById<ViewStub>(ResourceIds.Id.gammForgetPasswordStepTwo)
        stub?.inflate()

        phoneText = view?.findViewById(ResourceIds.Id.gammForgetPhone)
        phoneText?.let {
            // the layout text is a format pattern for the masked phone number
            var content = it.text.toString()
            // The text from the layout is used as the format pattern. If it has no placeholder,
            // showPhone is ignored and the text stays the same.
            content = String.format(content, showPhone)
            it.text = content
        }

        verifyCodeInput = view?.findViewById(ResourceIds.Id.gammForgetVerifyCode)
        val verifyCodeRoot = view?.findViewById<LinearLayout>(ResourceIds.Id.gammForgetVerifyCodeRoot)
        // The code view goes in at index 1 of the row, after the existing first child.
        verifyCodeRoot?.addView(verifyCodeWidget?.createPhoneVerifyView(ctx, verifyCodeKey, this), 1)
        // The first code is sent as soon as step two appears. The key passed in is the phone taken
        // from the lookup, and "0" marks this call apart from the "1" that doSai sends.
        verifyCodeWidget?.sendSmsCode(verifyCodeWidget?.getVerifyView(), verifyCodeKey ?: "", "0", this)
    }

    override fun doSai() {
        // The dialog is offered only while the activity is usable and the flow is still before
        // step three.
        if (ActivityChecker.checkActivity(activity) && step != 3) {
            CommonTipsDialog(activity!!, resources.getString(R.string.gamm_sai_verify_code),
                object : CommonTipsDialog.DialogCallback {
                    override fun confirm() {
                        // On confirm, the same widget sends again with the stored phone and flag
                        // "1".
                        verifyCodeWidget?.sendSmsCode(
                            verifyCodeWidget?.getVerifyView(),
                            phone ?: "",
                            "1",
                            this@ForgetPasswordFragment
                        )
                    }
                }).show()
        }
    }

    fun showStepThree(view: View?) {
        val ctx = context ?: return
        step = 3
        nextButton?.text = "完成"
        stepContainer?.removeViewAt(0)

        val stub = view?.findViewById<ViewStub>(ResourceIds.Id.gammForgetPasswordStepThree)
        stub?.inflate()

        newPasswordInput = view?.findViewById(ResourceIds.Id.gammForgetNewPass)
        // Each toggle is inserted at index 1 of its field's row, so each field gets its own toggle
        // view.
        view?.findViewById<LinearLayout>(ResourceIds.Id.gammForgetNewPassRoot)?.addView(
            passwordWidget?.createToggleView(ctx, newPasswordInput), 1)
        confirmPasswordInput = view?.findViewById(ResourceIds.Id.gammForgetNewPassConfirm)
        view?.findViewById<LinearLayout>(ResourceIds.Id.gammForgetNewPassConfirmRoot)?.addView(
            passwordWidget?.createToggleView(ctx, confirmPasswordInput), 1)
    }

    fun checkAccountExists(view: View?, account: String?) {
        showLoading()
        val paramMap = mutableMapOf<String, Any>()
        paramMap["account"] = account ?: ""
        HttpClient.getInstance()
            .params(paramMap)
            .url("https://service.example/user/exist")
            .enqueue(object : BaseNetCallback<AccountExistResBean>() {
                override fun onSuccess(request: Request?, bean: AccountExistResBean?): Boolean {
                    // The base callback decides whether the response counts as success. On false,
                    // only the loading indicator is hidden and step stays at one.
                    if (!super.onSuccess(request, bean)) {
                        dismissLoading()
                        return false
                    }
                    dismissLoading()
                    val size = bean?.data?.size ?: 0
                    // An empty or missing data list shows a dialog whose dismissal finishes the
                    // host activity. The call still returns true.
                    if (size < 1) {
                        if (ActivityChecker.checkActivity(activity)) {
                            ForgetPassNoAccountDialog(activity!!, object : ForgetPassNoAccountDialog.DismissCallback {
                                override fun onDismiss() {
                                    getHostActivity().finish()
                                }
                            }).show()
                        }

                        return true
                    }
                    // When several records match, only the first one supplies uid, phone and the
                    // masked number.
                    uid = bean?.data?.firstOrNull()?.uid
                    phone = bean?.data?.firstOrNull()?.phone
                    val showPhone = bean?.data?.firstOrNull()?.show_phone
                    showStepTwo(view, showPhone, phone)
                    return true
                }

                // Errors and failures only hide the loading indicator, so the user can press the
                // button again on the same step.
                override fun onError(request: Request?, code: Int, errorMsg: String?) {

                    super.onError(request, code, errorMsg)
                    dismissLoading()

                }

                override fun onFailure(request: Request?, e: Throwable?) {

                    super.onFailure(request, e)
                    dismissLoading()

                }
            })
    }

    fun verifyMpcode(view: View?, mpcode: String?) {
        showLoading()
        val paramMap = mutableMapOf<String, Any>()
        // A null code becomes an empty string, and the phone comes from the earlier lookup.
        paramMap["mpcode"] = mpcode ?: ""
        paramMap["phone"] = phone ?: ""
        HttpClient.getInstance()
            .params(paramMap)
            .url("https://service.example/device/verify-mpcode")
            .enqueue(object : BaseNetCallback<BaseNetBean<Any?>>() {
                override fun onSuccess(request: Request?, bean: BaseNetBean<Any?>?): Boolean {

                    if (!super.onSuccess(request, bean)) {
                        dismissLoading()
                        return false
                    }

                    dismissLoading()
                    // Once the server accepts the code, the view moves to the password screen.
                    showStepThree(view)
                    return true
                }

                override fun onError(request: Request?, code: Int, errorMsg: String?) {

                    super.onError(request, code, errorMsg)
                    dismissLoading()

                }

                override fun onFailure(request: Request?, e: Throwable?) {

                    super.onFailure(request, e)
                    dismissLoading()

                }
            })
    }

    fun updatePassword(password: String?) {
        showLoading()
        val paramMap = mutableMapOf<String, Any>()
        paramMap["password"] = password ?: ""
        // uid is the one the lookup stored. If that step never ran, an empty string is sent.
        paramMap["uid"] = uid ?: ""
        HttpClient.getInstance()
            .params(paramMap)
            .url("https://service.example/user/update-password")
            .enqueue(object : BaseNetCallback<BaseNetBean<Any?>>() {
                override fun onSuccess(request: Request?, bean: BaseNetBean<Any?>?): Boolean {

                    if (!super.onSuccess(request, bean)) {
                        dismissLoading()
                        return false
                    }

                    dismissLoading()
                    toast.show("密码修改成功")
                    // After a successful change, the whole host activity closes rather than
                    // returning to an earlier step.
                    getHostActivity()?.finish()
                    return true
                }

                override fun onError(request: Request?, code: Int, errorMsg: String?) {

                    super.onError(request, code, errorMsg)
                    dismissLoading()

                }

                override fun onFailure(request: Request?, e: Throwable?) {

                    super.onFailure(request, e)
                    dismissLoading()

                }
            })
    }

    /**
     * Back navigation closes the activity from any step and does not step backwards.
     */
    override fun onNavigationClick() {
        getHostActivity()?.finish()
    }

    override fun onToolbarMenuItemClick(item: MenuItem) {

    }

    override fun initData() {
        // initData sets only the background colour that the base fragment uses.
        backgroundRes = R.color.c7
    }
}
