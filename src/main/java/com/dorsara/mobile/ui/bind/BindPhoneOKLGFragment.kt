/*
 * Runs a phone-binding screen where the user enters a phone number and an SMS code, and the
 * confirm button checks them and posts a bind request signed with a key built from the device IP
 * and a stored time. On success, the returned values go to preferences and the login state. After
 * that, a normal login asks for accounts still lacking a phone and may show a selection dialog
 * whose choice posts a second request, while a third-party login opens a switch screen for request
 * 1000. Most exits of the unbound-accounts flow end in navigateToMain, which opens the main route
 * and finishes the host activity.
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
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.dorsara.assistlib.common.ActivityChecker
import com.dorsara.assistlib.common.SharedPreferencesCompat
import com.dorsara.assistlib.network.HttpClient
import com.dorsara.assistlib.router.XRouter
import com.dorsara.mobile.R
import com.dorsara.mobile.ResourceIds
import com.dorsara.mobile.base.BaseFragment
import com.dorsara.mobile.base.BaseNetCallback
import com.dorsara.mobile.base.GammApplication
import com.dorsara.mobile.netmodel.BaseNetBean
import com.dorsara.mobile.netmodel.BindPhoneResBean
import com.dorsara.mobile.netmodel.UnBindAccountsResBean
import com.dorsara.mobile.security.Mibao
import com.dorsara.mobile.util.ClipboardHelper
import com.dorsara.mobile.util.ZTAppUtil
import com.dorsara.mobile.ui.common.CommonTipsDialog
import com.dorsara.mobile.widget.common.VerifyCodeWidget
import okhttp3.Request
import org.jetbrains.anko.sdk25.coroutines.onClick
import java.text.SimpleDateFormat
import java.util.TimeZone

/**
 * 绑定手机号
 */
class BindPhoneOKLGFragment : BaseFragment(), VerifyCodeWidget.SaiVerifyCodeCallback {
    companion object {
        /**
         * Bundle key read in onCreateView; any non-empty value sends a successful bind to the
         * third-party switch screen instead of the unbound-accounts query.
         */
        val THIRD_LOGIN = "isThirdLogin"
    }

    /**
     * Built in onCreate so it already exists when onCreateView asks it for the code-input view;
     * doSai also uses it to send the SMS code.
     */
    var verifyCodeWidget: VerifyCodeWidget? = null
    /**
     * Assigned in onCreateView after the confirm listener is set; the listener reads it only on
     * click, by which time it is filled.
     */
    var phoneEditText: EditText? = null
    var verifyCodeEditText: EditText? = null
    private var countDownTimer: CountDownTimer? = null
    /**
     * Empty means a normal login; filled from the THIRD_LOGIN argument.
     */
    var thirdLogin: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        verifyCodeWidget = VerifyCodeWidget()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.gamm_bind_phone_view_133, null)
        setupToolbar(view, "", R.color.c10, R.color.login133_background, R.drawable.gamm_toolbar_back_dark1)
        // Falls back to an empty string when the argument is absent, which selects the normal path
        // after binding.
        thirdLogin = bundle.getString(THIRD_LOGIN, "")
        // The toolbar's right text gets a label and colour but stays hidden.
        view?.findViewById<TextView>(ResourceIds.Id.gammToolbarRight)?.visibility = View.GONE
        view?.findViewById<TextView>(ResourceIds.Id.gammToolbarRight)?.text = "确定"
        view?.findViewById<TextView>(ResourceIds.Id.gammToolbarRight)?.setTextColor(resources.getColor(R.color.c10))
        // Empty fields are checked before the phone format, so a blank number reports the
        // empty-field message, not the invalid-number one.
        view?.findViewById<Button>(ResourceIds.Id.gamm133BindPhoneConfirm)?.onClick {
            // On a null field, text.toString() yields "null", which is not empty and then fails
            // the phone-format check.
            val phoneNum = phoneEditText?.text.toString().trim()
            val verifyCode = verifyCodeEditText?.text.toString().trim()
            var err = ""
            if (TextUtils.isEmpty(phoneNum) || TextUtils.isEmpty(verifyCode)) {
                err = "手机号码，或验证码不能为空"
            } else if (!ClipboardHelper.isMobilePhone(phoneNum)) {
                err = "非法手机号码"
            }
            if (!TextUtils.isEmpty(err)) {
                toast.show(err)
            } else {
                // Anything thrown while building or enqueueing the request is printed and
                // swallowed, so it does not escape the click handler.
                try {
                    submitBindPhone(phoneNum, verifyCode)
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        }

        phoneEditText = view?.findViewById(ResourceIds.Id.gamm133BindPhoneNumber) as EditText?
        verifyCodeEditText = view?.findViewById(ResourceIds.Id.gamm133BindPhoneVerifyCode) as EditText?


        view?.findViewById<LinearLayout>(ResourceIds.Id.gamm133BindPhoneVerifyCodeRoot)?.addView(verifyCodeWidget?.createPhoneOrMailView(context!!, phoneEditText, true, "", this))
        // While focused, the field's bottom line takes the light text colour; when focus leaves,
        // it goes back to the button colour.
        phoneEditText?.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    view.findViewById<View>(ResourceIds.Id.gamm133BindPhoneNumberBottomLine).setBackgroundColor(resources.getColor(R.color.login133_txt_background_light))
                } else {
                    view.findViewById<View>(ResourceIds.Id.gamm133BindPhoneNumberBottomLine).setBackgroundColor(resources.getColor(R.color.login133_btn_background_light))
                }
            }
        })

        // Same focus styling, applied to the code field's own bottom line.
        verifyCodeEditText?.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    view.findViewById<View>(ResourceIds.Id.gamm133BindPhoneVerifyCodeBottomLine).setBackgroundColor(resources.getColor(R.color.login133_txt_background_light))
                } else {
                    view.findViewById<View>(ResourceIds.Id.gamm133BindPhoneVerifyCodeBottomLine).setBackgroundColor(resources.getColor(R.color.login133_btn_background_light))
                }
            }
        })

        return view
    }

    /**
     * The dialog shows only while the activity passes ActivityChecker; confirming sends the code
     * for the untrimmed phone text with "1" as the type argument and this fragment as callback.
     */
    override fun doSai() {
        if (ActivityChecker.checkActivity(activity)) {
            CommonTipsDialog(activity!!, resources.getString(R.string.gamm_sai_verify_code), object : CommonTipsDialog.DialogCallback {
                override fun confirm() {
                    verifyCodeWidget?.sendSmsCode(verifyCodeWidget?.getVerifyView(), phoneEditText?.text.toString(), "1", this@BindPhoneOKLGFragment)
                }
            }).show()
        }
    }

    /** 提交绑定手机号请求  */
    fun submitBindPhone(phone: String, verifyCode: String) {
        // Each of the three overridden callbacks below dismisses this loading indicator.
        showLoading()
        val params = mutableMapOf<String, Any?>()
        val ip = ClipboardHelper.getIpAddress()
        params["phone"] = phone
        params["mpcode"] = verifyCode
        params["ip"] = ip
        // The stored time is in seconds, hence the multiplication by 1000 for the millisecond
        // formatter; it is 0 when absent.
        val time = SharedPreferencesCompat.getLong(activity, GammApplication.getMibaoTimeKey(), 0)
        val fmt = SimpleDateFormat("yyyyMMddHHmm")
        // A fixed zone keeps the minute-precision string independent of the device's own zone
        // setting.
        fmt.timeZone = TimeZone.getTimeZone("Asia/Shanghai")
        val timeStr = fmt.format(time * 1000)
        // The key uses the same ip value that is sent in params["ip"].
        val key = Mibao.getKey(ip, timeStr)
        params["key"] = key
        HttpClient.getInstance().params(params).url("https://api.example/device/bind-phone").enqueue(object : BaseNetCallback<BindPhoneResBean>() {
            override fun onSuccess(request: Request?, bindBean: BindPhoneResBean): Boolean {
                dismissLoading()
                // If the base callback rejects the response, nothing is stored and no navigation
                // happens; the user stays on this screen.
                if (!super.onSuccess(request, bindBean)) return false
                // Only the first data entry is read; a null or empty data leaves every stored
                // value null.
                val detail = bindBean.data?.firstOrNull()
                // Dorratec values and the bound phone are persisted before navigation so the next
                // screen can read them from preferences.
                SharedPreferencesCompat.newBuilder(activity)
                        .put(GammApplication.getDorratecSnKey(), detail?.dorratec_sn)
                        .put(GammApplication.getDorratecTokenKey(), detail?.dorratec_token)
                        .put(GammApplication.getBindPhoneKey(), detail?.bind_phone)
                        .apply()
                // Login state takes the default uid, which may be null, while the login phone
                // falls back to an empty string.
                GammApplication.setLoginState(detail?.default_uid)
                GammApplication.setLoginPhone(detail?.bind_phone ?: "")
                // The thirdLogin flag picks the route: empty goes to the unbound-accounts query,
                // and anything else starts the switch screen with request code 1000, which
                // onActivityResult handles.
                if (TextUtils.isEmpty(thirdLogin)) {
                    //1. 如果有绑定什么的，就把看看还有什么其他账号没有绑定过，有的话就去展示下，让选中哪些账号进去绑定
                    //2. 如果账号全部绑定过，那就直接进入游戏即可
                    queryUnboundAccounts()
                } else {
                    // 进入第三方登录切换页面
                    XRouter.Builder().from(this@BindPhoneOKLGFragment).build().to("gamm://thirdloginswitch").startForResult(1000)
                }
                return true
            }

            // Transport failures and server errors only dismiss loading, so the user can edit the
            // fields and submit again.
            override fun onFailure(request: Request?, e: Throwable?) {
                super.onFailure(request, e)
                dismissLoading()
            }

            override fun onError(request: Request?, code: Int, message: String?) {
                super.onError(request, code, message)
                dismissLoading()
            }
        })
    }

    /** 查询未绑定手机的账号  */

    fun queryUnboundAccounts() {
        // Unlike the bind request, each failure path here still leaves the screen by navigating to
        // main.
        showLoading()
        val params = mutableMapOf<String, Any?>()
        params["account_type"] = 1
        HttpClient.getInstance().params(params).url("https://api.example/account/unbounded-lists").enqueue(object : BaseNetCallback<UnBindAccountsResBean>() {
            override fun onSuccess(request: Request?, unBindBean: UnBindAccountsResBean): Boolean {
                dismissLoading()
                if (!super.onSuccess(request, unBindBean)) {
                    navigateToMain()
                    return false
                }

                // Only the first data entry is read; a missing or empty list skips the dialog.
                if (unBindBean.data?.firstOrNull()?.lists == null || unBindBean.data?.firstOrNull()?.lists.isNullOrEmpty()) {
                    navigateToMain()
                    return true
                }

                // limit_nums must be positive for the dialog to appear; for example, three listed
                // accounts with a limit of 0 go straight to main.
                val size = unBindBean.data?.firstOrNull()?.limit_nums ?: 0
                if (size <= 0) {
                    navigateToMain()
                    return true
                }
                // If the activity check fails here, the fall-through navigateToMain runs, which
                // itself only dismisses loading when the activity is gone.
                if (ActivityChecker.checkActivity(activity)) {
                    // From here the dialog owns the next step: a selection posts the chosen uids,
                    // and cancel goes to main.
                    UnBindAccountDialog(activity!!, false, unBindBean.data?.firstOrNull()?.lists, unBindBean.data?.firstOrNull()?.limit_nums ?: 0, object : UnBindAccountDialog.SelectedCallback {
                        override fun selected(uids: String) {
                            // If the activity is gone when a selection is made, nothing further
                            // happens.
                            if (ActivityChecker.checkActivity(activity)) {
                                unbindAccounts(uids)
                            }
                        }

                        override fun cancel() {
                            navigateToMain()
                        }

                    }).show()
                    return true
                }
                navigateToMain()
                return true
            }

            override fun onFailure(request: Request?, e: Throwable?) {
                super.onFailure(request, e)
                navigateToMain()
            }

            override fun onError(request: Request?, code: Int, message: String?) {
                super.onError(request, code, message)
                navigateToMain()
            }
        })
    }

    /** 绑定手机号  */
    fun unbindAccounts(uids: String) {
        val params = mutableMapOf<String, Any?>()
        params["uids"] = uids
        // passwd comes from ZTAppUtil.generateNewDorratec with the application context, not from
        // user input.
        params["passwd"] = ZTAppUtil.generateNewDorratec(GammApplication.getAppContext())
        showLoading()
        HttpClient.getInstance().params(params).url("https://api.example/account/bind-list-phone").enqueue(object : BaseNetCallback<BaseNetBean<Any>>() {
            // Navigation happens in onFinish whatever the success flag says, so the request's
            // outcome is not checked.
            override fun onFinish(request: Request?, success: Boolean) {
                super.onFinish(request, success)
                navigateToMain()
            }
        })
    }

    /**
     * Loading is dismissed first, even when the activity check then fails and no navigation
     * happens.
     */
    private fun navigateToMain() {
        dismissLoading()
        if (ActivityChecker.checkActivity(activity)) {
            val builder = XRouter.Builder().from(this@BindPhoneOKLGFragment).build().to("gamm://main")
            // The main route starts before the host finishes, so this screen is removed once main
            // is on its way.
            builder.go()
            getHostActivity()?.finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The switch screen's result data goes straight back to the host's caller with RESULT_OK,
        // whatever resultCode it returned; other request codes are ignored.
        if (requestCode == 1000) {
            hostActivity.setResult(Activity.RESULT_OK, data)
            hostActivity.finish()
            return
        }
    }

    override fun onDestroy() {
        // Stops any running timer before the fragment is torn down.
        countDownTimer?.cancel()
        countDownTimer = null
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onToolbarMenuItemClick(item: MenuItem) {
    }

    /**
     * The toolbar back arrow finishes the host directly, without setting a result.
     */
    override fun onNavigationClick() {
        hostActivity.finish()
    }

    override fun initData() {
        // Uses the same colour resource given to setupToolbar as its background in onCreateView.
        backgroundRes = R.color.login133_background
    }

}
