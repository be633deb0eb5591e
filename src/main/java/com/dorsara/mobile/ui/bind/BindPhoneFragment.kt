/*
 * Binds a phone number to the current device account, then routes the user onward. onCreateView
 * builds the form, injecting the widget's phone-or-mail view and wiring the toolbar confirm
 * button, which validates input and calls submitBindPhone. On a successful bind, the returned
 * credentials are stored and one of two paths is chosen from thirdLogin. Either the user goes to
 * the third-login switch screen, with the result relayed in onActivityResult, or the user goes
 * through queryUnboundAccounts, optionally into bindAccounts, and finally to goToMain. The
 * VerifyCodeWidget from onCreate calls back into doSai, which asks for confirmation before sending
 * an SMS code.
 */
package com.dorsara.mobile.ui.bind

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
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
import com.dorsara.assistlib.common.SharedPreferencesCompat
import com.dorsara.assistlib.container.RootFragment
import com.dorsara.assistlib.network.HttpClient
import com.dorsara.assistlib.router.XRouter
import com.dorsara.mobile.R
import com.dorsara.mobile.base.BaseFragment
import com.dorsara.mobile.base.BaseNetCallback
import com.dorsara.mobile.base.ErrorCodes
import com.dorsara.mobile.base.GammApplication
import com.dorsara.mobile.netmodel.BaseNetBean
import com.dorsara.mobile.netmodel.BindPhoneResBean
import com.dorsara.mobile.netmodel.UnBindAccountsResBean
import com.dorsara.mobile.security.Mibao
import com.dorsara.mobile.util.ClipboardHelper
import com.dorsara.mobile.util.ZTAppUtil
import com.dorsara.mobile.ui.common.CommonTipsDialog
import com.dorsara.mobile.widget.common.VerifyCodeWidget
import java.text.SimpleDateFormat
import java.util.LinkedHashMap
import java.util.TimeZone
import okhttp3.Request
import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * Implements the widget's callback so that the VerifyCodeWidget passed `this` in onCreateView can
 * call doSai.
 */
class BindPhoneFragment : BaseFragment(), VerifyCodeWidget.SaiVerifyCodeCallback {

    /**
     * Created in onCreate, so it already exists when onCreateView asks it for the phone-or-mail
     * view.
     */
    var verifyCodeWidget: VerifyCodeWidget? = null
        private set

    /**
     * Shared with doSai, which reads the number typed here when it sends the SMS code.
     */
    var phoneEditText: EditText? = null
        private set

    /**
     * Its tag holds the agreement state: "1" means agreed and "0" means declined. submitBindPhone
     * reads it.
     */
    var protocolView: ImageView? = null
        private set

    private var countDownTimer: CountDownTimer? = null

    /**
     * Read from the fragment bundle in onCreateView. An empty value sends a successful bind to
     * queryUnboundAccounts, and any other value sends it to the third-login switch screen.
     */
    var thirdLogin = ""
        private set

    companion object {
        val THIRD_LOGIN = "isThirdLogin"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        verifyCodeWidget = VerifyCodeWidget()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.gamm_bind_phone_view, null)
        setupToolbar(root, "绑定手机号", R.color.c10, R.color.c7, R.drawable.gamm_toolbar_back_black)
        // Missing key falls back to "", which selects the unbound-accounts path after binding.
        thirdLogin = bundle.getString(THIRD_LOGIN, "")
        root?.findViewById<TextView>(R.id.gammToolbarRight)?.visibility = View.VISIBLE
        root?.findViewById<TextView>(R.id.gammToolbarRight)?.text = "确定"
        root?.findViewById<TextView>(R.id.gammToolbarRight)?.setTextColor(resources.getColor(R.color.c10))
        root?.findViewById<TextView>(R.id.gammToolbarRight)?.onClick {
            // Both fields are trimmed, so input made only of spaces counts as empty and gives the
            // "cannot be empty" toast.
            val phone = root?.findViewById<EditText>(R.id.gammBindPhoneNumber)?.text.toString().trim()
            val code = root?.findViewById<EditText>(R.id.gammBindPhoneVerifyCode)?.text.toString().trim()
            if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(code)) {
                // Format is checked only once both fields are non-empty; an invalid number stops
                // here before any request is made.
                if (!ClipboardHelper.isMobilePhone(phone)) {
                    toast.show("非法手机号码")
                    return@onClick
                }
                try {
                    submitBindPhone(phone, code)
                } catch (throwable: Throwable) {
                    throwable.printStackTrace()
                }
            } else {
                toast.show("手机号码，或验证码不能为空")
            }
        }
        phoneEditText = root?.findViewById(R.id.gammBindPhoneNumber)
        // Inserts the widget's view at child index 2 of the phone row, so it sits between the
        // existing children rather than at the end.
        root?.findViewById<LinearLayout>(R.id.gammBindPhoneNumberRoot)?.addView(verifyCodeWidget?.createPhoneOrMailView(context!!, phoneEditText, true, "", this),2)
        protocolView = root?.findViewById(R.id.gammBindPhoneProtocol)
        protocolView?.onClick {
            // Toggles on each tap: tag "1" becomes "0" with the disagree drawable, and anything
            // else, including a null tag shown as "null", becomes "1" with the agree drawable.
            if(protocolView?.tag.toString() == "1"){
                protocolView?.tag = "0"
                protocolView?.setBackgroundResource(R.drawable.gamm_disagree_register_protocal)
            }else{
                protocolView?.tag = "1"
                protocolView?.setBackgroundResource(R.drawable.gamm_agree_register_protocal)
            }
        }
        root?.findViewById<TextView>(R.id.gammBindPhoneProtocolWeb)?.paint?.apply { isAntiAlias = true }
        root?.findViewById<TextView>(R.id.gammBindPhoneProtocolWeb)?.onClick {
            XRouter.Builder().from(this@BindPhoneFragment).build().to("gamm://web?website=${ErrorCodes.protocolUrl()}").go()
        }
        root?.findViewById<TextView>(R.id.gammBindPhonePrivacy)?.paint?.apply { isAntiAlias = true }
        root?.findViewById<TextView>(R.id.gammBindPhonePrivacy)?.onClick {
            XRouter.Builder().from(this@BindPhoneFragment).build().to("gamm://web?website=${ErrorCodes.privacyUrl()}").go()
        }
        return root
    }

    override fun onDestroy() {
        countDownTimer?.cancel()
        countDownTimer = null
        super.onDestroy()
    }

    override fun onNavigationClick() {
        hostActivity.finish()
    }

    override fun initData() {
        backgroundRes = R.color.c7
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Called by VerifyCodeWidget. It only shows the confirmation dialog while the activity passes
     * ActivityChecker, and the SMS code is sent only after confirm().
     */
    override fun doSai() {
        if (ActivityChecker.checkActivity(activity)) {
            CommonTipsDialog(activity!!, resources.getString(R.string.gamm_sai_verify_code), object : CommonTipsDialog.DialogCallback {
                override fun confirm() {
                    verifyCodeWidget?.sendSmsCode(verifyCodeWidget?.getVerifyView(), phoneEditText?.text.toString(), "1", this@BindPhoneFragment)
                }
            }).show()
        }
    }

    override fun onToolbarMenuItemClick(item: MenuItem) {

    }

    fun submitBindPhone(phone: String, code: String) {
        // Blocks submission only when the tag is exactly "0". A tag that was never set, which is
        // null, lets the request go ahead.
        if (protocolView?.tag != null && protocolView?.tag == "0") {
            toast.show("请接受星河用户协议和隐私政策")
            return
        }
        showLoading()
        val map = LinkedHashMap<String, Any>()
        // The same IP value is sent as a parameter and is also fed into Mibao.getKey, so both
        // describe one address.
        val ip = ClipboardHelper.getIpAddress()
        map["phone"] = phone
        map["mpcode"] = code
        map["ip"] = ip
        // Request key is derived from the client IP and the stored server time
        val time = SharedPreferencesCompat.getLong(activity, GammApplication.getMibaoTimeKey(), 0)
        val sdf = SimpleDateFormat("yyyyMMddHHmm")
        sdf.timeZone = TimeZone.getTimeZone("Asia/Shanghai")
        val mibao = Mibao.getKey(ip, sdf.format(time * 1000))
        map["key"] = mibao
        HttpClient.getInstance().params(map).url("https://api.service.example/device/bind-phone").enqueue(object : BaseNetCallback<BindPhoneResBean>() {
            override fun onSuccess(request: Request?, bindBean: BindPhoneResBean): Boolean {
                dismissLoading()
                // If the base callback rejects the response, the loading spinner is already
                // dismissed and nothing is stored or navigated.
                if (!super.onSuccess(request, bindBean)) {
                    return false
                }
                // Only the first data entry is used. A null or empty list leaves every stored
                // value null and passes null to setLoginState.
                val dataBean = bindBean.data?.firstOrNull()

                // Values are written before any navigation, so the screens opened next can read
                // the new credentials and phone.
                SharedPreferencesCompat.newBuilder(activity)
                        .put(GammApplication.getDorratecSnKey(), dataBean?.dorratec_sn)
                        .put(GammApplication.getDorratecTokenKey(), dataBean?.dorratec_token)
                        .put(GammApplication.getBindPhoneKey(), dataBean?.bind_phone)
                        .apply()

                GammApplication.setLoginState(dataBean?.default_uid)
                GammApplication.setLoginPhone(dataBean?.bind_phone ?: "")

                if (TextUtils.isEmpty(thirdLogin)) {
                    queryUnboundAccounts()
                } else {
                    // Request code 1000 is matched in onActivityResult, which relays the result to
                    // the host activity.
                    XRouter.Builder().from(this@BindPhoneFragment).build().to("gamm://thirdloginswitch").startForResult(1000)
                }
                return true
            }

            override fun onFailure(request: Request?, e: Throwable?) {
                super.onFailure(request, e)
                dismissLoading()
            }

            override fun onError(request: Request?, errorCode: Int, errorMsg: String?) {
                super.onError(request, errorCode, errorMsg)
                dismissLoading()
            }
        })
    }

    /**
     * Every outcome ends in goToMain except one: when the dialog is shown and the user selects
     * accounts, the flow continues through bindAccounts.
     */
    fun queryUnboundAccounts() {
        showLoading()
        val map = LinkedHashMap<String, Any>()
        map["account_type"] = 1
        HttpClient.getInstance().params(map).url("https://api.service.example/account/unbounded-lists").enqueue(object : BaseNetCallback<UnBindAccountsResBean>() {
            override fun onSuccess(request: Request?, unBindBean: UnBindAccountsResBean): Boolean {
                dismissLoading()
                if (!super.onSuccess(request, unBindBean)) {
                    goToMain()
                    return false
                }
                // The dialog needs a non-empty first list, a live activity and, checked next, a
                // positive limit_nums. For example, lists of 3 with limit_nums 0 skip the dialog
                // and go straight to goToMain.
                if (unBindBean.data?.firstOrNull()?.lists != null && unBindBean.data?.firstOrNull()?.lists?.isNotEmpty() == true && ActivityChecker.checkActivity(activity)) {
                    if ((unBindBean.data?.firstOrNull()?.limit_nums ?: 0) > 0) {
                        UnBindAccountDialog(activity!!, false, unBindBean.data?.firstOrNull()?.lists, unBindBean.data?.firstOrNull()?.limit_nums
                                ?: 0, object : UnBindAccountDialog.SelectedCallback {
                            override fun selected(uids: String) {
                                if (ActivityChecker.checkActivity(activity)) {
                                    bindAccounts(uids)
                                }
                            }

                            override fun cancel() {
                                goToMain()
                            }
                        }).show()
                        // Returns without goToMain so the dialog stays open; navigation then comes
                        // from selected() via bindAccounts or from cancel().
                        return true
                    }
                }
                goToMain()
                return true
            }

            override fun onFailure(request: Request?, e: Throwable?) {
                super.onFailure(request, e)
                goToMain()
            }

            override fun onError(request: Request?, errorCode: Int, errorMsg: String?) {
                super.onError(request, errorCode, errorMsg)
                goToMain()
            }

        })
    }

    /**
     * Does not check the response: onFinish runs goToMain whether success is true or false.
     */
    fun bindAccounts(uids: String) {
        val map = LinkedHashMap<String, Any>()
        map["uids"] = uids
        // Generated fresh on each call from the application context, not from anything the user
        // typed.
        map["passwd"] = ZTAppUtil.generateNewDorratec(GammApplication.getAppContext())
        showLoading()
        HttpClient.getInstance().params(map).url("https://api.service.example/account/bind-list-phone").enqueue(object : BaseNetCallback<BaseNetBean<Any>>() {
            override fun onFinish(request: Request?, success: Boolean) {
                super.onFinish(request, success)
                goToMain()
            }
        })
    }

    /**
     * Also dismisses loading, so callers that showed the spinner need no separate dismiss. When
     * the activity fails ActivityChecker, the spinner is still dismissed but no navigation
     * happens.
     */
    private fun goToMain() {
        dismissLoading()
        if (ActivityChecker.checkActivity(activity)) {
            XRouter.Builder().from(this).build().to("gamm://main").go()
            hostActivity?.finish()
        }
    }

    /**
     * Only request code 1000 is handled; it passes the switch screen's data through as RESULT_OK,
     * whatever resultCode was returned.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 1000) {
            hostActivity.setResult(Activity.RESULT_OK, data)
            hostActivity.finish()
        }
    }
}
