/*
 * Collects the inputs for a special-account registration and validates them into a
 * SpecialRegisterBean. onCreate builds the password and verify-code widgets, and onCreateView then
 * inserts their views into the inflated layout and wires the listeners. Moving focus away from a
 * non-empty account field triggers checkAccountExists, which shows an in-progress state and
 * switches it to a result when the server answers. The protocol checkbox keeps its agreed state in
 * its view tag, and buildRegisterBean reads that tag. buildRegisterBean returns null after showing
 * a toast at the first failed check.
 */
package com.dorsara.mobile.ui.account

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dorsara.assistlib.common.ActivityChecker
import com.dorsara.assistlib.network.HttpClient
import com.dorsara.assistlib.router.XRouter
import com.dorsara.mobile.R
import com.dorsara.mobile.ResourceIds
import com.dorsara.mobile.base.BaseFragment
import com.dorsara.mobile.base.BaseNetCallback
import com.dorsara.mobile.base.ErrorCodes
import com.dorsara.mobile.netmodel.AccountExistResBean
import com.dorsara.mobile.ui.common.CommonTipsDialog
import com.dorsara.mobile.util.ClipboardHelper
import com.dorsara.mobile.widget.common.PasswordToggleWidget
import com.dorsara.mobile.widget.common.VerifyCodeWidget
import com.dorsara.mobile.widget.showWithIcon
import okhttp3.Request
import org.jetbrains.anko.sdk25.coroutines.onClick
import java.util.LinkedHashMap

/**
 * 注册——个性资料界面
 */
class AccountSpecialRegisterFragment : BaseFragment(), VerifyCodeWidget.SaiVerifyCodeCallback {

    /**
     * code widget
     */
    var verifyCodeWidget: VerifyCodeWidget? = null

    /**
     * password widget
     */
    var passwordWidget: PasswordToggleWidget? = null

    /**
     * 账号输入框
     */
    var accountInput: EditText? = null

    /**
     * 密码输入框
     */
    var passwordInput: EditText? = null

    /**
     * 手机号输入框
     */
    var phoneInput: EditText? = null

    /**
     * 验证码输入框
     */
    var verifyCodeInput: EditText? = null

    /**
     * 协议勾选
     */
    var protocolCheckbox: ImageView? = null

    /**
     * 账号检测进度条
     */
    var loadingLayout2: FrameLayout? = null

    /**
     * 真实姓名
     */
    var realNameInput: EditText? = null

    /**
     * 身份证
     */
    var realNumberInput: EditText? = null

    /**
     * Fragment lifecycle runs onCreate before onCreateView, so both widgets already exist when
     * onCreateView adds their views to the layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        verifyCodeWidget = VerifyCodeWidget()
        passwordWidget = PasswordToggleWidget()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout is inflated with a null parent, so layout params declared on its root element
        // are not applied.
        val root = inflater.inflate(R.layout.gamm_account_specail_register_view, null)
        loadingLayout2 = root?.findViewById(ResourceIds.Id.gammRegisterSpecialAccountCheckLoading)
        accountInput = root?.findViewById(ResourceIds.Id.gammRegisterSpecialAccount)
        realNameInput = root?.findViewById(ResourceIds.Id.gammRegisterRealName)
        realNumberInput = root?.findViewById(ResourceIds.Id.gammRegisterRealNumber)
        realNameInput?.onClick {
            AccountRegisterFragment.historyIdcardItems?.isNotEmpty()
        }
        // The existence check runs only when the account field loses focus while holding text, and
        // each such focus loss sends a new request.
        accountInput?.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                // check account
                if (!TextUtils.isEmpty(accountInput?.text)) {
                    checkAccountExists()
                }
            }
        }
        passwordInput = root?.findViewById(ResourceIds.Id.gammRegisterSpecialPassword)
        phoneInput = root?.findViewById(ResourceIds.Id.gammRegisterSpecialNumber)
        verifyCodeInput = root?.findViewById(ResourceIds.Id.gammRegisterSpecialVerifyCode)
        protocolCheckbox = root?.findViewById(ResourceIds.Id.gammRegisterProtocol2)
        // The tag holds the agreed state: "1" means agreed and "0" means not agreed. Any tag other
        // than "1", including no tag at all, flips to "1" on click.
        protocolCheckbox?.onClick {
            if (protocolCheckbox?.tag.toString() == "1") {
                protocolCheckbox?.tag = "0"
                protocolCheckbox?.setBackgroundResource(R.drawable.gamm_disagree_register_protocal)
            } else {
                protocolCheckbox?.tag = "1"
                protocolCheckbox?.setBackgroundResource(R.drawable.gamm_agree_register_protocal)
            }
        }
        root?.findViewById<TextView>(ResourceIds.Id.gammRegisterProtocolWeb2)?.let {
            it.paint?.isAntiAlias = true
        }
        // Opens the protocol page through XRouter, with the page address from ErrorCodes passed as
        // the website query parameter.
        root?.findViewById<TextView>(ResourceIds.Id.gammRegisterProtocolWeb2)?.onClick {
            XRouter.Builder().from(this@AccountSpecialRegisterFragment).build()
                .to("gamm://web?website=${ErrorCodes.protocolUrl()}")
                .go()
        }
        root?.findViewById<TextView>(ResourceIds.Id.gammRegisterPrivacy2)?.let {
            it.paint?.isAntiAlias = true
        }
        root?.findViewById<TextView>(ResourceIds.Id.gammRegisterPrivacy2)?.onClick {
            XRouter.Builder().from(this@AccountSpecialRegisterFragment).build()
                .to("gamm://web?website=${ErrorCodes.privacyUrl()}")
                .go()
        }
        // password widget
        root?.findViewById<LinearLayout>(ResourceIds.Id.gammRegisterSpecialPasswordRoot)?.let {
            // addView inserts the toggle view at child index 2, so the password root must already
            // hold at least two children or ViewGroup throws.
            it.addView(
                passwordWidget?.createToggleView(
                    this.context!!,
                    root.findViewById(ResourceIds.Id.gammRegisterSpecialPassword)
                ), 2
            )
        }
        // verify code widget
        root?.findViewById<LinearLayout>(ResourceIds.Id.gammRegisterSpecialVerifyCodeRoot)?.let {
            // Passing this as the callback lets the widget call back into doSai. The phone field
            // is handed over as the number source.
            it.addView(
                verifyCodeWidget?.createPhoneOrMailView(
                    this.context!!,
                    phoneInput,
                    true, "",
                    this
                ), 2
            )
        }
        return root
    }

    /**
     * Does nothing unless ActivityChecker accepts the activity. After the user confirms the
     * dialog, it asks the widget to send an SMS code to the phone field's current text.
     */
    override fun doSai() {
        if (ActivityChecker.checkActivity(activity)) {
            CommonTipsDialog(
                activity!!,
                resources.getString(R.string.gamm_sai_verify_code),
                object : CommonTipsDialog.DialogCallback {
                    override fun confirm() {
                        verifyCodeWidget?.sendSmsCode(verifyCodeWidget?.getVerifyView(), phoneInput?.text.toString(), "1", this@AccountSpecialRegisterFragment)
                    }
                }
            ).show()
        }
    }

    /**
     * 检测账号
     */
    fun checkAccountExists() {
        // Shows the layout's first child and hides the second while the request is pending.
        loadingLayout2?.visibility = View.VISIBLE
        loadingLayout2?.getChildAt(0)?.visibility = View.VISIBLE
        loadingLayout2?.getChildAt(1)?.visibility = View.GONE
        val request = LinkedHashMap<String, Any>()
        // A null field yields an empty account, though the focus listener only calls this when the
        // field has text.
        val account = accountInput?.text?.toString() ?: ""
        request["account"] = account
        // 查询账号是否已注册
        HttpClient.getInstance().params(request).url("https://account.example/user/exist")
            .enqueue(object : BaseNetCallback<AccountExistResBean>() {
                override fun onSuccess(request: Request?, body: AccountExistResBean?): Boolean {
                    // When the base callback rejects the response, it shows an error toast and
                    // hides the whole indicator, then returns false.
                    if (!super.onSuccess(request, body)) {
                        toast.show("服务端错误")
                        loadingLayout2?.visibility = View.GONE
                        return false
                    }
                    // A non-empty data list means the account is taken. A null body or null list
                    // counts as size 0, so the account is treated as available.
                    if ((body?.data?.size ?: 0) > 0) {
                        // 账号已经注册
                        loadingLayout2?.visibility = View.GONE
                        toast.showWithIcon(R.drawable.gamm_account_check_failed, R.drawable.gamm_toast_black_bg, "该账号已注册")
                    } else {
                        // For an available account, the first child is hidden and the second is
                        // shown, and the layout stays visible.
                        loadingLayout2?.visibility = View.VISIBLE
                        loadingLayout2?.getChildAt(0)?.visibility = View.GONE
                        loadingLayout2?.getChildAt(1)?.visibility = View.VISIBLE
                    }
                    return true
                }
            })
    }

    /**
     * 创建注册
     */
    fun buildRegisterBean(): SpecialRegisterBean? {
        // Only a tag of exactly "0" blocks registration, so an untouched checkbox with no tag
        // passes this check.
        if (protocolCheckbox?.tag == "0") {
            toast.show("请接受示例用户注册协议书")
            return null
        }
        val account = accountInput?.text?.toString() ?: ""
        val password = passwordInput?.text?.toString() ?: ""
        val phone = phoneInput?.text?.toString() ?: ""
        val verifyCode = verifyCodeInput?.text?.toString() ?: ""
        val realName = realNameInput?.text?.toString() ?: ""
        val realNumber = realNumberInput?.text?.toString() ?: ""
        // The infix or evaluates every operand. Any one empty field among account, phone, code and
        // password fails the check with a single combined toast.
        if (TextUtils.isEmpty(account) or TextUtils.isEmpty(phone) or TextUtils.isEmpty(verifyCode)
            or TextUtils.isEmpty(password)
        ) {
            toast.show("个性账号、密码、手机号、验证码不能为空")
            return null
        }
        if (TextUtils.isEmpty(realName) or TextUtils.isEmpty(realNumber)) {
            toast.show("姓名，身份证号码不能为空")
            return null
        }
        // The phone format is checked only after all fields are known to be non-empty.
        if (!ClipboardHelper.isMobilePhone(phone)) {
            toast.show("非法手机号码")
            return null
        }
        // The check counts characters, so "abc12" (5) is rejected and "abc123" (6) passes.
        if (password.length < 6) {
            toast.show("密码长度至少6位")
            return null
        }
        // The arguments are passed by position, so the order must match the SpecialRegisterBean
        // constructor: account, password, phone, code, name, ID number.
        return SpecialRegisterBean(account, password, phone, verifyCode, realName, realNumber)
    }

    /**
     * Every field is nullable, but buildRegisterBean only ever passes non-null strings that have
     * passed validation.
     */
    data class SpecialRegisterBean(
        val spcecial: String?,
        val passowrd: String?,
        val phone: String?,
        val verifyCode: String?,
        val realName: String?,
        val realNumber: String?
    ) {}

    /**
     * Sets the background colour resource that BaseFragment uses for this screen.
     */
    override fun initData() {
        backgroundRes = R.color.c7
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Left empty, so menu item taps on this screen have no effect.
     */
    override fun onToolbarMenuItemClick(item: MenuItem) {
    }

    /**
     * Left empty, so navigation taps are not handled here.
     */
    override fun onNavigationClick() {
    }

}
