/*
 * Binds an existing account by username and password inside a host activity. onCreate asks the
 * server whether a migration flow is open, and the reply either shows a migration link or moves
 * the register link. onCreateView builds the form and stores the view references that the
 * callbacks and bindAccount use later. bindAccount posts the credentials, then starts a
 * verification step under request 10001 and may open a redirect page under request 10000.
 * onActivityResult ends the flow: it records the login state, starts RemoteService and returns
 * RESULT_OK to the host. The migration callback touches migrateView and registerView, which are
 * assigned only in onCreateView.
 */
package com.dorsara.mobile.ui.bind

import android.app.Activity
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.dorsara.assistlib.common.ActivityChecker
import com.dorsara.assistlib.common.ZTDimen
import com.dorsara.assistlib.network.HttpClient
import com.dorsara.assistlib.router.XRouter
import com.dorsara.mobile.R
import com.dorsara.mobile.ResourceIds.Id
import com.dorsara.mobile.base.AccountConstants
import com.dorsara.mobile.base.BaseFragment
import com.dorsara.mobile.base.BaseNetCallback
import com.dorsara.mobile.base.GammApplication
import com.dorsara.mobile.base.SafetyVerifyFragment
import com.dorsara.mobile.base.ErrorCodes
import com.dorsara.mobile.netmodel.BindAccountResBean
import com.dorsara.mobile.netmodel.MigrateResBean
import com.dorsara.mobile.util.ZTAppUtil
import com.dorsara.mobile.ui.notification.RemoteService
import com.dorsara.mobile.widget.common.PasswordToggleWidget
import okhttp3.Request
import java.net.URLEncoder
import java.util.LinkedHashMap
import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * migrateView, registerView and protocolCheckbox can be read from outside but are set only here,
 * in onCreateView.
 */
class BindAccountFragment : BaseFragment() {
    private var usernameInput: EditText? = null
    private var passwordInput: EditText? = null
    var migrateView: TextView? = null
        private set
    var registerView: TextView? = null
        private set
    /**
     * Created in onCreate; onCreateView needs it to build the password toggle.
     */
    private var passwordHelper: PasswordToggleWidget? = null

    /**
     * The tag holds "1" for agreed and "0" for declined; bindAccount refuses to submit only on
     * "0".
     */
    var protocolCheckbox: ImageView? = null
        private set
    /**
     * Empty until onCreateView assigns a freshly generated value.
     */
    private var dorratec = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The request runs asynchronously, so its reply normally arrives after the views exist.
        checkMigrateStatus()
        passwordHelper = PasswordToggleWidget()
    }

    fun checkMigrateStatus() {
        // The map stays empty, so the status request sends no parameters.
        val params: MutableMap<String, Any> = LinkedHashMap()
        HttpClient.getInstance().params(params).url("https://app.example/migrate/is-start").enqueue(
            object : BaseNetCallback<MigrateResBean>() {
                override fun onSuccess(request: Request?, bean: MigrateResBean?): Boolean {
                    // A null bean, a missing code or a nonzero code returns false and leaves both
                    // links unchanged.
                    if (bean == null || bean.code == null || bean.code != 0) {
                        return false
                    }
                    // A missing or failing host activity ends the callback with true and no view
                    // changes.
                    if (activity == null) {
                        return true
                    }
                    if (!ActivityChecker.checkActivity(activity!!)) {
                        return true
                    }
                    if (bean.data != null) {
                        // Only the first item counts. For example, [{is_start:1,url:u}] shows the
                        // link, while [{is_start:0}] or an empty list falls through to the margin
                        // change.
                        val dataItem = bean.data!!.getOrNull(0)
                        if (dataItem != null &&
                            dataItem.`is_start` == 1
                        ) {
                            migrateView?.visibility = View.VISIBLE
                            migrateView?.onClick {
                                // The URL is read again at click time and URL-encoded so its own
                                // query characters stay inside the website parameter; request
                                // 10000 makes onActivityResult set RESULT_OK.
                                val redirectUrl = bean.data?.firstOrNull()?.url
                                XRouter.Builder().from(this@BindAccountFragment).build()
                                    .to("gamm://web?website=" + URLEncoder.encode(redirectUrl))
                                    .startForResult(10000)
                            }
                            return true
                        }
                    }
                    // No migration entry: adjust the register link's bottom margin
                    val layoutParams = registerView?.layoutParams as RelativeLayout.LayoutParams
                    // ZTDimen.dip2px turns the value 20 into pixels for the activity before it
                    // becomes the bottom margin.
                    layoutParams.bottomMargin = ZTDimen.dip2px(activity, 20f)
                    registerView?.layoutParams = layoutParams
                    return true
                }
            })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.gamm_bind_account_view, null)
        setupToolbar(
            view,
            "绑定账号",
            R.color.c10,
            R.color.c7,
            R.drawable.gamm_toolbar_back_black
        )
        // The right toolbar label serves as the submit button and calls bindAccount.
        view?.findViewById<TextView>(Id.gammToolbarRight)?.visibility = View.VISIBLE
        view?.findViewById<TextView>(Id.gammToolbarRight)?.text = "完成"
        view?.findViewById<TextView>(Id.gammToolbarRight)
            ?.setTextColor(resources.getColor(R.color.c10))
        view?.findViewById<TextView>(Id.gammToolbarRight)?.onClick { bindAccount() }
        view?.findViewById<TextView>(Id.gammBindForget)?.let {
            // Underlines the text so it reads as a link.
            it.paint?.flags = Paint.UNDERLINE_TEXT_FLAG
            it.paint?.isAntiAlias = true
            it.onClick {
                XRouter.Builder().from(this@BindAccountFragment).build()
                    .to("gamm://forgetpassword")
                    .go()
            }
        }
        // Cancelling closes the whole host activity without setting a result.
        view?.findViewById<TextView>(Id.gammBindUndo)?.onClick { hostActivity.finish() }
        view?.findViewById<TextView>(Id.gammBindRegister)?.onClick {
            XRouter.Builder().from(this@BindAccountFragment).build().to("gamm://register").go()
        }
        // These references are the ones bindAccount reads when submitting.
        usernameInput = view?.findViewById(Id.gammBindUserName)
        passwordInput = view?.findViewById(Id.gammBindPassword)
        migrateView = view?.findViewById(Id.gammBindMigrate)
        registerView = view?.findViewById(Id.gammBindRegister)

        protocolCheckbox = view?.findViewById(Id.gammBindProtocol)
        protocolCheckbox?.onClick {
            // The tag starts out null, and "null" is not "1", so the first tap sets "1" and shows
            // the agreed image; after that each tap swaps the tag between "1" and "0".
            if (protocolCheckbox?.tag.toString() == "1") {
                protocolCheckbox?.tag = "0"
                protocolCheckbox?.setBackgroundResource(R.drawable.gamm_disagree_register_protocal)
            } else {
                protocolCheckbox?.tag = "1"
                protocolCheckbox?.setBackgroundResource(R.drawable.gamm_agree_register_protocal)
            }
        }

        // Opens the protocol page through the web route; privacyUrl is handled the same way below.
        view?.findViewById<TextView>(Id.gammBindProtocolWeb)?.let {
            it.paint?.isAntiAlias = true
            it.onClick {
                XRouter.Builder().from(this@BindAccountFragment).build()
                    .to("gamm://web?website=" + ErrorCodes.protocolUrl())
                    .go()
            }
        }

        view?.findViewById<TextView>(Id.gammBindPrivacy)?.let {
            it.paint?.isAntiAlias = true
            it.onClick {
                XRouter.Builder().from(this@BindAccountFragment).build()
                    .to("gamm://web?website=" + ErrorCodes.privacyUrl())
                    .go()
            }
        }

        // A new dorratec value is generated each time the view is created.
        dorratec = ZTAppUtil.generateNewDorratec(activity)
        val passwordRoot: LinearLayout? = view?.findViewById(Id.gammBindPasswordRoot)
        // The toggle is inserted as child index 2, so the password root must already have at least
        // two children, or addView throws.
        passwordRoot?.addView(passwordHelper?.createToggleView(context!!, view.findViewById(
            Id.gammBindPassword)), 2)
        return view
    }

    fun bindAccount() {
        // Only an explicit "0" blocks submission; a null tag or "1" passes.
        if (protocolCheckbox != null && protocolCheckbox!!.tag != null && protocolCheckbox!!.tag == "0") {
            toast.show("请接受示例用户协议和隐私政策")
            return
        }
        // Surrounding spaces are trimmed, so an input of only spaces counts as empty and triggers
        // the toast below.
        val username = usernameInput?.text.toString().trim()
        val password = passwordInput?.text.toString().trim()
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            // Every callback path that ends the request is meant to pair this with dismissLoading.
            showLoading()

            val params: MutableMap<String, Any> = LinkedHashMap()
            params["username"] = username
            params["password"] = password
            HttpClient.getInstance().params(params).url("https://app.example/account/bind")
                .enqueue(object : BaseNetCallback<BindAccountResBean>() {
                    override fun onSuccess(request: Request?, binAccountBean: BindAccountResBean): Boolean {
                        // When the base class rejects the reply, the spinner is hidden and false
                        // is returned.
                        if (!super.onSuccess(request, binAccountBean)) {
                            dismissLoading()
                            return false
                        }
                        if (binAccountBean.data == null || binAccountBean.data!!.size < 1) {
                            toast.show("服务端数据异常！")
                            return false
                        }
                        // Only code 0 starts verification, using the first item's uid and request
                        // 10001, which onActivityResult handles.
                        if (binAccountBean.code != null && binAccountBean.code == 0) {
                            val uid = binAccountBean.data?.firstOrNull()?.uid
                            GammApplication.verifyType(
                                this@BindAccountFragment,
                                AccountConstants.accountType(),
                                uid.toString(),
                                10001
                            )
                        }
                        return true
                    }

                    override fun onSuccess(bindAccountBean: BindAccountResBean?) {
                        dismissLoading()
                        // When the first item has a non-empty redirect_url, it is opened encoded
                        // as a web page under request 10000.
                        if (bindAccountBean?.data != null && bindAccountBean?.data?.firstOrNull() != null) {
                            val redirectUrl = bindAccountBean?.data?.firstOrNull()?.redirect_url
                            if (!TextUtils.isEmpty(redirectUrl)) {
                                XRouter.Builder().from(this@BindAccountFragment).build()
                                    .to("gamm://web?website=" + URLEncoder.encode(
                                        bindAccountBean?.data?.firstOrNull()?.redirect_url))
                                    .startForResult(10000)
                            }
                        }
                    }

                    override fun onError(request: Request?, code: Int, msg: String?) {
                        // The base class handles the error first; the spinner is hidden
                        // afterwards.
                        super.onError(request, code, msg)
                        dismissLoading()
                    }

                    override fun onFailure(request: Request?, e: Throwable?) {
                        // The same order applies to transport failures: base handling first, then
                        // the spinner is hidden.
                        super.onFailure(request, e)
                        dismissLoading()
                    }
                })
        } else {
            toast.show("通行证账号或密码不能为空")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // An OK result for 1000 starts verification with the dataKey extra as its identifier,
        // under request 10001.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            GammApplication.verifyType(
                this,
                AccountConstants.accountType(),
                data?.getStringExtra(SafetyVerifyFragment.dataKey),
                10001
            )
        } else if (requestCode == 10000) {
            // The web page returns under 10000 for any result code; the host gets RESULT_OK but
            // stays open.
            hostActivity?.setResult(Activity.RESULT_OK)
        } else if (requestCode == 10001 && resultCode == Activity.RESULT_OK) {
            // A successful 10001 stores the uid from uidKey as the login state, starts
            // RemoteService with the application context, then closes the host with RESULT_OK.
            GammApplication.setLoginState(data?.getStringExtra(SafetyVerifyFragment.uidKey))
            GammApplication.getAppContext()?.startService(Intent(GammApplication.getAppContext(), RemoteService::class.java))
            hostActivity?.setResult(Activity.RESULT_OK)
            hostActivity?.finish()
        }
    }

    override fun onNavigationClick() {
        // The toolbar back arrow closes the host the same way cancel does.
        hostActivity?.finish()
    }

    override fun initData() {
        // Sets the page background colour used by the base fragment.
        backgroundRes = R.color.c7
    }

    /**
     * No menu items are handled.
     */
    override fun onToolbarMenuItemClick(item: MenuItem) {

    }
}
