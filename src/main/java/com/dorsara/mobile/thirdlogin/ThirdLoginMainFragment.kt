/*
 * Runs a third-party login screen: it reads the caller's parameters from the launching intent's
 * data, then either fetches the account linked to the requesting app or, when no token is stored,
 * requests init config, posts device info and routes to phone binding. The displayed account lives
 * in the shared authData field, filled by loadAccountInfo or by results from the switch and bind
 * screens in onActivityResult, while the UI toggles between a selected and an unselected account
 * layout. Pressing login asks the server for an auth code, and every outcome of that request, as
 * well as cancelling, ends in finishWithResult. That method hands an intent carrying error code,
 * message and any auth code back to the calling package, or opens a return URL, and then closes
 * the activity. Every screen opened for result uses request code 1000, the only code
 * onActivityResult handles.
 */
package com.dorsara.mobile.thirdlogin

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.dorsara.assistlib.common.SharedPreferencesCompat
import com.dorsara.assistlib.network.HttpClient
import com.dorsara.assistlib.router.XRouter
import com.dorsara.mobile.R
import com.dorsara.mobile.ResourceIds
import com.dorsara.mobile.base.BaseFragment
import com.dorsara.mobile.base.BaseNetCallback
import com.dorsara.mobile.base.GammApplication
import com.dorsara.mobile.netmodel.BaseNetBean
import com.dorsara.mobile.netmodel.InitResBean
import com.dorsara.mobile.netmodel.ThirdLoginAuthResBean
import com.dorsara.mobile.netmodel.ThirdLoginCodeResBean
import com.dorsara.mobile.ui.bind.BindPhoneFragment
import com.dorsara.mobile.widget.RippleLinearView
import com.dorsara.mobile.widget.RoundedImageView
import com.squareup.picasso.Picasso
import okhttp3.Request

class ThirdLoginMainFragment : BaseFragment() {

    /**
     * Key-value pairs parsed from the launching intent's data URI; the keys read here are appId,
     * application_data, redirect_uri, extra, packageName, type and state, and a missing key is
     * sent as an empty string.
     */
    private var params: Map<String, String> = mutableMapOf()

    /**
     * Account currently shown and whose uid is sent when requesting a code; starts as an empty
     * bean, is replaced by the first sns-info entry in loadAccountInfo, and is updated field by
     * field in onActivityResult.
     */
    var authData: ThirdLoginAuthResBean.ThirdLoginAuthDataBean? = ThirdLoginAuthResBean.ThirdLoginAuthDataBean()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val activity = this.activity!!
        val dataString = activity.intent.data
        // Parsed before either network path starts, because loadAccountInfo sends params["appId"].
        params = ThirdLoginParser.parse(dataString)
        val accountId = SharedPreferencesCompat.get(activity, GammApplication.getDorratecTokenKey(), "")
        // An empty stored token or the value "0" counts as not logged in, so the init, device-info
        // and bind-phone chain runs instead of fetching the linked account.
        if (TextUtils.isEmpty(accountId) || (accountId == "0"))
            loadInitConfig()
        else
            loadAccountInfo()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 1000 with RESULT_OK is handled; any other return leaves the screen
        // unchanged.
        if ((requestCode == 1000) && (resultCode == Activity.RESULT_OK)) {
            // A result without data reloads the account from the server; otherwise the bean under
            // accountExtraKey supplies show_account, uid and photo.
            if (data == null)
                loadAccountInfo()
            else {
                // This local shadows the field, which is why the field is reached through
                // this@ThirdLoginMainFragment below.
                val authData = data.getSerializableExtra(accountExtraKey) as ThirdLoginAuthResBean.ThirdLoginAuthDataBean?
                if (this@ThirdLoginMainFragment.authData == null)
                    this@ThirdLoginMainFragment.authData = ThirdLoginAuthResBean.ThirdLoginAuthDataBean()
                this@ThirdLoginMainFragment.authData?.show_account = authData?.show_account
                this@ThirdLoginMainFragment.authData?.uid = authData?.uid
                this@ThirdLoginMainFragment.authData?.photo = authData?.photo
                Picasso.get().load(this@ThirdLoginMainFragment.authData?.photo).placeholder(R.drawable.gamm_default_img).error(R.drawable.gamm_default_img).into(accountIconView)
                // app_icon is never copied from the returned bean, so if it or photo is missing,
                // sns-info is fetched again to fill both images; the text fields below are set at
                // once without waiting for that request.
                if (TextUtils.isEmpty(this@ThirdLoginMainFragment.authData?.photo) || TextUtils.isEmpty(this@ThirdLoginMainFragment.authData?.app_icon)) {
                    showLoading()
                    val requestParams: MutableMap<String, Any> = mutableMapOf()
                    requestParams["app_id"] = params["appId"] ?: ""
                    HttpClient.getInstance().params(requestParams).url("https://api.example/login23/sns-info").enqueue(object : BaseNetCallback<ThirdLoginAuthResBean>() {
                        override fun onSuccess(request: Request?, response: ThirdLoginAuthResBean?): Boolean {
                            dismissLoading()
                            if ((response?.code ?: "-1") != 0)
                                return false
                            // Only the first entry's photo and app_icon are taken; show_account
                            // and uid from the returned screen are kept.
                            val authData = response?.data?.getOrNull(0)
                            this@ThirdLoginMainFragment.authData?.photo = authData?.photo
                            this@ThirdLoginMainFragment.authData?.app_icon = authData?.app_icon
                            Picasso.get().load(this@ThirdLoginMainFragment.authData?.app_icon).placeholder(R.drawable.gamm_default_img).error(R.drawable.gamm_default_img).into(appIconView)
                            Picasso.get().load(this@ThirdLoginMainFragment.authData?.photo).placeholder(R.drawable.gamm_default_img).error(R.drawable.gamm_default_img).into(accountIconView)
                            return true
                        }

                        override fun onFailure(request: Request?, cause: Throwable?) {
                            super.onFailure(request, cause)
                            dismissLoading()
                        }

                        override fun onError(request: Request?, errorCode: Int, msg: String?) {
                            super.onError(request, errorCode, msg)
                            dismissLoading()
                        }
                    })
                }
                // Showing the selected layout also enables login, since the login click handler
                // checks that layout's visibility.
                accountView?.text = this@ThirdLoginMainFragment.authData?.show_account
                // The view's original text, captured in onCreateView, is the format string and uid
                // its argument; for example a layout text of "UID: %s" with uid "42" shows "UID:
                // 42", and reformatting later still starts from the original template.
                accountUidView?.text = String.format(accountUidTemplate ?: accountUidView?.text.toString(), this@ThirdLoginMainFragment.authData?.uid)
                loginButton?.setBackgroundResource(R.drawable.gamm_c2_bg)
                accountUnSelectedLayout?.visibility = View.GONE
                accountSelectedLayout?.visibility = View.VISIBLE
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.gamm_thirdphone_main_view, null)
        setupToolbar(root, "\u8d26\u53f7\u7ba1\u5bb6\u767b\u5f55", R.color.c4, R.color.c2, R.drawable.gamm_webview_close)
        accountView = root?.findViewById(ResourceIds.Id.gammThirdLoginAccount)
        accountUidView = root?.findViewById(ResourceIds.Id.gammThirdLoginAccountUid)
        // Read before any String.format call replaces the text, so the template stays available
        // for every later account change.
        accountUidTemplate = accountUidView?.text?.toString()
        loginButton = root?.findViewById(ResourceIds.Id.gammThirdLogin)
        accountSelectedLayout = root?.findViewById(ResourceIds.Id.gammThirdLoginAccountSelected)
        accountUnSelectedLayout = root?.findViewById(ResourceIds.Id.gammThirdLoginAccountUnSelected)
        accountIconView = root?.findViewById(ResourceIds.Id.gammThirdLoginAccountIcon)
        appNameView = root?.findViewById(ResourceIds.Id.gammThirdLoginAppName)
        appIconView = root?.findViewById(ResourceIds.Id.gammThirdLoginAppIcon)
        // Opens the switch screen with the current uid under CUR_UID; the chosen account comes
        // back through onActivityResult.
        root?.findViewById<View>(ResourceIds.Id.gammThirdLoginSwitch)?.setOnClickListener {
            XRouter.Builder().from(this@ThirdLoginMainFragment).build().to("gamm://thirdloginswitch?${ThirdLoginSwitchFragment.CUR_UID}=${authData?.uid}").startForResult(1000)
        }
        root?.findViewById<View>(ResourceIds.Id.gammThirdLogin)?.setOnClickListener {
            // Login does nothing until an account with a uid is shown in the selected layout.
            if (accountSelectedLayout?.visibility == View.VISIBLE)
                requestAuthCode()
        }
        return root
    }

    companion object {

        /**
         * Extra name under which the returned account bean is read in onActivityResult.
         */
        val accountExtraKey = "account"
    }

    var accountView: TextView? = null
    var accountUidView: TextView? = null
    private var accountUidTemplate: String? = null
    var loginButton: RippleLinearView? = null
    var accountSelectedLayout: RelativeLayout? = null
    var accountUnSelectedLayout: RelativeLayout? = null
    var accountIconView: RoundedImageView? = null
    var appNameView: TextView? = null
    var appIconView: ImageView? = null

    /**
     * Sends the app id, the shown uid and the caller's pass-through values to the code endpoint. A
     * non-zero code maps to AuthDeny, success to Success with the auth code and return URL,
     * onFailure to SentFail and onError to Common. Each callback dismisses the loading indicator
     * and calls finishWithResult.
     */
    fun requestAuthCode() {
        showLoading()
        // A single result intent is captured by all callbacks; only the callback that runs adds
        // its extras.
        val data = Intent()
        val requestParams: MutableMap<String, Any> = mutableMapOf()
        requestParams["app_id"] = params["appId"] ?: ""
        requestParams["uid"] = authData?.uid ?: ""
        requestParams["application_data"] = params["application_data"] ?: ""
        requestParams["redirect_uri"] = params["redirect_uri"] ?: ""
        requestParams["extra"] = params["extra"] ?: ""
        HttpClient.getInstance().params(requestParams).url("https://api.example/login23/code").enqueue(object : BaseNetCallback<ThirdLoginCodeResBean>() {
            override fun onSuccess(request: Request?, response: ThirdLoginCodeResBean?): Boolean {
                dismissLoading()
                if (response?.code != 0) {
                    data.putExtra("_gamm_error_code_", ThirdLoginCodes.GammSDKErrCodeAuthDeny.errorCode)
                    data.putExtra("_gamm_error_msg_", ThirdLoginCodes.GammSDKErrCodeAuthDeny.errorMsg)
                    finishWithResult(data)
                    return false
                }
                data.putExtra("_gamm_error_code_", ThirdLoginCodes.GammSDKSuccess.errorCode)
                data.putExtra("_gamm_error_msg_", ThirdLoginCodes.GammSDKSuccess.errorMsg)
                val codeData = response?.data
                // The auth code and return URL both come from the first entry of the response
                // data.
                data.putExtra("_gamm_auth_code_", codeData?.get(0)?.code)
                data.putExtra("_gamm_return_url_", codeData?.get(0)?.return_url)
                finishWithResult(data)
                return true
            }

            override fun onFailure(request: Request?, cause: Throwable?) {
                super.onFailure(request, cause)
                dismissLoading()
                data.putExtra("_gamm_error_code_", ThirdLoginCodes.GammSDKErrCodeSentFail.errorCode)
                data.putExtra("_gamm_error_msg_", ThirdLoginCodes.GammSDKErrCodeSentFail.errorMsg)
                finishWithResult(data)
            }

            override fun onError(request: Request?, errorCode: Int, msg: String?) {
                super.onError(request, errorCode, msg)
                dismissLoading()
                data.putExtra("_gamm_error_code_", ThirdLoginCodes.GammSDKErrCodeCommon.errorCode)
                data.putExtra("_gamm_error_msg_", ThirdLoginCodes.GammSDKErrCodeCommon.errorMsg)
                finishWithResult(data)
            }
        })
    }

    /**
     * Without a packageName the caller is treated as a web flow: the return URL is opened with
     * ACTION_VIEW if present, and the activity finishes. Only the success path stores
     * _gamm_return_url_, so error and cancel results simply close.
     */
    fun finishWithResult(data: Intent) {
        val packageName = params["packageName"]
        if (packageName.isNullOrEmpty()) {
            Log.w("callback2ThirdApp", "packagename is null . open web")
            val returnUrl = data.getStringExtra("_gamm_return_url_")
            if (!returnUrl.isNullOrEmpty()) {
                val uri = Uri.parse(returnUrl)
                startActivity(Intent(Intent.ACTION_VIEW, uri))
            }
            requireActivity().finish()
            return
        }
        // The target class is the caller's package name plus the helper's activity suffix; if the
        // caller declares no such activity, startActivity throws ActivityNotFoundException.
        var className = packageName + ThirdLoginHelper.callbackActivityName()
        data.action = Intent.ACTION_VIEW
        data.setClassName(packageName, className)
        // type and state are echoed back unchanged, so the caller can match the reply to its
        // request.
        data.putExtra("_gamm_command_type_", params["type"])
        data.putExtra("_gamm_command_state_", params["state"])
        startActivity(data)
        requireActivity().finish()
    }

    /**
     * Fetches the account bound for appId. An empty list, or a first entry whose uid is empty or
     * "0", shows the unselected layout with a grey button and opens the bind-account screen for
     * result. Otherwise it fills the names, images and uid and shows the selected layout.
     */
    fun loadAccountInfo() {
        showLoading()
        val requestParams: MutableMap<String, Any> = mutableMapOf()
        requestParams["app_id"] = params["appId"] ?: ""
        HttpClient.getInstance().params(requestParams).url("https://api.example/login23/sns-info").enqueue(object : BaseNetCallback<ThirdLoginAuthResBean>() {
            override fun onSuccess(request: Request?, response: ThirdLoginAuthResBean?): Boolean {
                dismissLoading()
                val data = response?.data
                if ((data == null) || data.isEmpty()) {
                    loginButton?.setBackgroundResource(R.drawable.gamm_c2_grey_bg)
                    accountUnSelectedLayout?.visibility = View.VISIBLE
                    accountSelectedLayout?.visibility = View.GONE
                    XRouter.Builder().from(this@ThirdLoginMainFragment).build().to("gamm://bindaccount").startForResult(1000)
                    return true
                }
                authData = data[0]
                if ((TextUtils.isEmpty(authData?.uid)) || authData?.uid.equals("0")) {
                    loginButton?.setBackgroundResource(R.drawable.gamm_c2_grey_bg)
                    accountUnSelectedLayout?.visibility = View.VISIBLE
                    accountSelectedLayout?.visibility = View.GONE
                    XRouter.Builder().from(this@ThirdLoginMainFragment).build().to("gamm://bindaccount").startForResult(1000)
                    return true
                }
                appNameView?.text = authData?.app_name
                // Empty strings become null because Picasso rejects an empty path with an
                // exception, while a null path only shows the placeholder.
                if (TextUtils.isEmpty(authData?.app_icon))
                    authData?.app_icon = null
                if (TextUtils.isEmpty(authData?.photo))
                    authData?.photo = null
                Picasso.get().load(authData?.app_icon).placeholder(R.drawable.gamm_default_img).error(R.drawable.gamm_default_img).into(appIconView)
                Picasso.get().load(authData?.photo).placeholder(R.drawable.gamm_default_img).error(R.drawable.gamm_default_img).into(accountIconView)
                accountView?.text = authData?.show_account
                accountUidView?.text = String.format(accountUidTemplate ?: accountUidView?.text.toString(), authData?.uid)
                loginButton?.setBackgroundResource(R.drawable.gamm_c2_bg)
                accountUnSelectedLayout?.visibility = View.GONE
                accountSelectedLayout?.visibility = View.VISIBLE
                return true
            }

            override fun onFailure(request: Request?, cause: Throwable?) {
                super.onFailure(request, cause)
                dismissLoading()
            }

            override fun onError(request: Request?, errorCode: Int, msg: String?) {
                super.onError(request, errorCode, msg)
                dismissLoading()
            }
        })
    }

    /**
     * Sends the app version to the init endpoint. On success it saves device_id and md5_key from
     * the first entry to shared preferences, and only then posts device info, so that request
     * follows the save.
     */
    private fun loadInitConfig() {
        val requestParams: MutableMap<String, Any> = mutableMapOf()
        requestParams["app_version"] = GammApplication.versionName()
        HttpClient.getInstance().params(requestParams).url("https://api.example/common/init").enqueue(object : BaseNetCallback<InitResBean>() {
            override fun onSuccess(request: Request?, response: InitResBean?): Boolean {
                // When the base callback reports failure, nothing is saved and the chain stops
                // here.
                if (!super.onSuccess(request, response))
                    return false
                val data = response?.data?.firstOrNull()
                SharedPreferencesCompat.newBuilder(GammApplication.getAppContext())
                        .put(GammApplication.getDeviceIdKey(), data?.device_id)
                        .put(GammApplication.getRandKeyName(), data?.md5_key)
                        .apply()
                sendDeviceInfo()
                return true
            }
        })
    }

    /**
     * Posts app version, OS name, device model and SDK level; on success it opens bind-phone with
     * THIRD_LOGIN=1, whose result arrives in onActivityResult under code 1000.
     */
    private fun sendDeviceInfo() {
        val requestParams: MutableMap<String, Any> = mutableMapOf()
        requestParams["app_version"] = GammApplication.versionName()
        requestParams["os"] = "android"
        requestParams["c_model"] = Build.MODEL
        requestParams["os_version"] = Build.VERSION.SDK_INT
        HttpClient.getInstance().params(requestParams).url("https://api.example/device/info").enqueue(object : BaseNetCallback<BaseNetBean<Any>>() {
            override fun onSuccess(request: Request?, response: BaseNetBean<Any>?): Boolean {
                if (!super.onSuccess(request, response))
                    return false
                XRouter.Builder().from(this@ThirdLoginMainFragment).build().to("gamm://bindphone?${BindPhoneFragment.THIRD_LOGIN}=1").startForResult(1000)
                return true
            }
        })
    }

    /**
     * Sets the fragment background to R.color.c2.
     */
    override fun initData() {
        backgroundRes = R.color.c2
    }

    /**
     * Back press reports a user-cancel result to the caller through finishWithResult.
     */
    override fun onBackPressed(): Boolean {
        val data = Intent()
        data.putExtra("_gamm_error_code_", ThirdLoginCodes.GammSDKErrCodeUserCancel.errorCode)
        data.putExtra("_gamm_error_msg_", ThirdLoginCodes.GammSDKErrCodeUserCancel.errorMsg)
        finishWithResult(data)
        requireActivity().finish()
        return false
    }

    override fun onToolbarMenuItemClick(item: MenuItem) {
    }

    /**
     * The toolbar navigation button sends the same user-cancel result as back.
     */
    override fun onNavigationClick() {
        val data = Intent()
        data.putExtra("_gamm_error_code_", ThirdLoginCodes.GammSDKErrCodeUserCancel.errorCode)
        data.putExtra("_gamm_error_msg_", ThirdLoginCodes.GammSDKErrCodeUserCancel.errorMsg)
        finishWithResult(data)
        requireActivity().finish()
    }
}
