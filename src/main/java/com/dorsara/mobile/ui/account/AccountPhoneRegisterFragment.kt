/*
 * Builds a phone-number registration form and turns its input into a checked PhoneRegisterBean.
 * onCreate makes the password toggle and verification code widgets, and onCreateView inflates the
 * layout, finds the input fields and adds the widget views to their containers. An agreement
 * toggle keeps its accepted state in the ImageView's tag. collectInput reads that tag and the text
 * fields and returns a bean, or null after showing a toast. The verification code widget gets this
 * fragment as its callback, and doSai asks for confirmation before an SMS code is sent to the
 * entered number.
 */
package com.dorsara.mobile.ui.account

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dorsara.assistlib.common.ActivityChecker
import com.dorsara.assistlib.router.XRouter
import com.dorsara.mobile.R
import com.dorsara.mobile.base.BaseFragment
import com.dorsara.mobile.base.ErrorCodes
import com.dorsara.mobile.util.ClipboardHelper
import com.dorsara.mobile.ui.common.CommonTipsDialog
import com.dorsara.mobile.widget.common.PasswordToggleWidget
import com.dorsara.mobile.widget.common.VerifyCodeWidget
import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * PhoneRegisterFragment
 */
class AccountPhoneRegisterFragment :
        BaseFragment(),
        VerifyCodeWidget.SaiVerifyCodeCallback {

    var phoneNumber: EditText? = null
        private set

    private var password: EditText? = null

    private var verifyCode: EditText? = null

    private var realName: EditText? = null

    private var realNumber: EditText? = null

    private var passwordWidget: PasswordToggleWidget? = null

    private var verifyCodeWidget: VerifyCodeWidget? = null

    var protocolCheck: ImageView? = null
        private set

    fun getVerifyCodeWidget(): VerifyCodeWidget? {
        return verifyCodeWidget
    }

    /**
     * Only sets the background colour resource that the base fragment uses.
     */
    override fun initData() {
        backgroundRes = R.color.c7
    }

    override fun onToolbarMenuItemClick(item: MenuItem) {

    }

    override fun onNavigationClick() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The widgets are created here, before onCreateView, so their views can be added. They
        // belong to the fragment instance, so a recreated view reuses the same widgets.
        verifyCodeWidget = VerifyCodeWidget()
        passwordWidget = PasswordToggleWidget()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflating with a null parent means the root's layout params are not resolved against
        // container.
        var rootView = inflater.inflate(R.layout.gamm_account_phone_register_view, null)
        verifyCode = rootView?.findViewById<EditText>(R.id.gammRegisterPhoneVerifyCode)
        phoneNumber = rootView?.findViewById<EditText>(R.id.gammRegisterPhoneNumber)
        realName = rootView?.findViewById<EditText>(R.id.gammRegisterRealName)
        realNumber = rootView?.findViewById<EditText>(R.id.gammRegisterRealNumber)
        realName?.onClick {
            AccountRegisterFragment.historyIdcardItems?.isNotEmpty()
        }
        password = rootView?.findViewById<EditText>(R.id.gammRegisterPassword)
        protocolCheck = rootView?.findViewById<ImageView>(R.id.gammRegisterProtocol)
        // The tag holds the agreement state: "1" accepted, anything else not accepted
        protocolCheck?.onClick {
            if (protocolCheck?.tag.toString() == "1") {
                protocolCheck?.tag = "0"
                protocolCheck?.setBackgroundResource(R.drawable.gamm_disagree_register_protocal)
            } else {
                protocolCheck?.tag = "1"
                protocolCheck?.setBackgroundResource(R.drawable.gamm_agree_register_protocal)
            }
        }
        // Turns on anti-aliasing for the link text's paint. The privacy link below gets the same
        // setup.
        rootView?.findViewById<TextView>(R.id.gammRegisterProtocolWeb)?.paint?.isAntiAlias = true
        rootView?.findViewById<TextView>(R.id.gammRegisterProtocolWeb)?.onClick {
            // The target URL from ErrorCodes is joined onto the route string as is, without
            // encoding.
            XRouter.Builder().from(this@AccountPhoneRegisterFragment).build().to("gamm://web?website=" + ErrorCodes.protocolUrl()).go()
        }
        rootView?.findViewById<TextView>(R.id.gammRegisterPrivacy)?.paint?.isAntiAlias = true
        rootView?.findViewById<TextView>(R.id.gammRegisterPrivacy)?.onClick {
            XRouter.Builder().from(this@AccountPhoneRegisterFragment)
                    .build()
                    .to("gamm://web?website=" + ErrorCodes.privacyUrl())
                    .go()
        }
        // Index 2 puts the toggle after the container's first two children. With fewer than two
        // children, addView throws IndexOutOfBoundsException. context!! throws if the fragment is
        // not attached.
        rootView?.findViewById<LinearLayout>(R.id.gammRegisterPasswordRoot)?.addView(passwordWidget?.createToggleView(context!!, rootView?.findViewById<EditText>(R.id.gammRegisterPassword)), 2)
        // The widget gets the phone field and this fragment as its callback, so it can read the
        // number and call doSai.
        rootView?.findViewById<LinearLayout>(R.id.gammRegisterPhoneVerifyCodeRoot)?.addView(verifyCodeWidget?.createPhoneOrMailView(context!!, phoneNumber, true, "", this), 2)
        return rootView
    }

    override fun doSai() {
        // If ActivityChecker rejects the activity, no dialog is shown and no code is sent.
        if (ActivityChecker.checkActivity(activity)) {
            CommonTipsDialog(activity!!,
                    getString(R.string.gamm_sai_verify_code),
                    object : CommonTipsDialog.DialogCallback {
                        override fun confirm() {
                            // The number is read when confirm runs, so an edit made while the
                            // dialog is open is the one used.
                            verifyCodeWidget?.sendSmsCode(verifyCodeWidget?.getVerifyView(), phoneNumber?.text.toString(), "1", this@AccountPhoneRegisterFragment)
                        }
                    }
            ).show()
        }
    }

    data class PhoneRegisterBean(val phone: String?, val verifyCode: String?, val passowrd: String?, val realName: String?, val realNumber: String?) {
        override fun toString(): String {
            return "PhoneRegisterBean(phone=$phone, verifyCode=$verifyCode, passowrd=$passowrd, realName=$realName, realNumber=$realNumber)"
        }
    }

    /**
     * The checks run in order, and the first failure shows one toast and returns null. The order
     * is: agreement, empty phone/code/password, empty name/ID number, phone format, then password
     * length. For example, a valid form with the five-character password "abc12" passes every
     * check up to length, then returns null.
     */
    fun collectInput(): PhoneRegisterBean? {
        // Before the view exists, protocolCheck is null and the agreement check is skipped.
        if (protocolCheck != null) {
            // Only a tag of "1" lets the input through. A tag that was never set, before the first
            // tap, blocks registration.
            if (protocolCheck?.tag?.toString() != "1") {
                toast.show("请接受蓝鲸用户注册协议书")
                return null
            }
        }
        // A missing field becomes "" and fails the empty checks instead of throwing.
        val phone = phoneNumber?.text?.toString() ?: ""
        val verifyCode1 = verifyCode?.text?.toString() ?: ""
        val password1 = password?.text?.toString() ?: ""
        val realNameTemp = realName?.text?.toString() ?: ""
        val realNumberTemp = realNumber?.text?.toString() ?: ""
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(verifyCode1) || TextUtils.isEmpty(password1)) {
            toast.show("手机号、验证码和密码不能为空")
            return null
        } else if (TextUtils.isEmpty(realNameTemp) || TextUtils.isEmpty(realNumberTemp)) {
            toast.show("姓名，身份证号码不能为空")
            return null
        } else if (!ClipboardHelper.isMobilePhone(phone)) {
            toast.show("非法手机号码")
            return null
        } else if (password1.length < 6) {
            toast.show("密码长度至少6位")
            return null
        } else {
            return PhoneRegisterBean(phone, verifyCode1, password1, realNameTemp, realNumberTemp)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The cache is cleared after the base class has torn down the view.
        clearCache()
    }

    private var viewCache: HashMap<*, *>? = null

    override fun clearCache() {
        viewCache?.clear()
    }
}
