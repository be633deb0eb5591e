/*
 * Shows an auto-login confirmation screen with two tabbed account lists and, when an account is
 * tapped, either posts an agreement for its uid or asks the server for a login code that is
 * returned to a calling app by Intent. readArguments sets the mode from the bundle, and
 * isThirdPartyLogin then decides the layout, where the list comes from, and what clicks, back and
 * navigation do. In one mode the list is fetched and results go through callbackToThirdApp. In the
 * other the list comes from parsed JSON, and leaving sends a refusal. The lists and clientInfo
 * fields feed refreshLists.
 */
package com.dorsara.mobile.ui.account

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.dorsara.assistlib.common.SharedPreferencesCompat
import com.dorsara.assistlib.network.HttpClient
import com.dorsara.assistlib.router.XRouter
import com.dorsara.mobile.R
import com.dorsara.mobile.base.BaseFragment
import com.dorsara.mobile.base.BaseNetCallback
import com.dorsara.mobile.base.ErrorCodes
import com.dorsara.mobile.base.GammApplication
import com.dorsara.mobile.netmodel.AccountAutoLoginResBean
import com.dorsara.mobile.netmodel.BaseNetBean
import com.dorsara.mobile.netmodel.InitResBean
import com.dorsara.mobile.netmodel.ThirdLoginCodeResBean
import com.dorsara.mobile.thirdlogin.ThirdLoginCodes
import com.dorsara.mobile.thirdlogin.ThirdLoginHelper
import com.dorsara.mobile.thirdlogin.ThirdLoginParser
import com.dorsara.mobile.util.ClipboardHelper
import com.dorsara.mobile.ui.bind.BindPhoneFragment
import com.google.gson.Gson
import okhttp3.Request

class AccountAutoLoginFragment : BaseFragment(), TabLayout.OnTabSelectedListener, ViewPager.OnPageChangeListener {

    /**
     * Bundle keys read by readArguments: loginTypeKey holds the mode, and jsonDataKey holds a
     * serialized AccountAutoLoginResBean that is used only when isThirdPartyLogin is false.
     */
    companion object {
        var loginTypeKey = "loginType"
        var jsonDataKey = "jsondata"
    }

    /**
     * Points to whichever of the two tab layouts onCreateView wired up for the current mode.
     */
    var tabLayout: TabLayout? = null
        private set
    private var viewPager: ViewPager? = null

    /**
     * Filled from the first data element of authResult; when it is null, updateClientInfoViews
     * shows "未知" in all three header texts.
     */
    private var clientInfo: AccountAutoLoginResBean.DataBean.ClientInfoBean? = null
    private var timeText: TextView? = null
    private var clientIpText: TextView? = null
    private var gameTypeText: TextView? = null
    private var layoutRoot1: View? = null
    private var layoutRoot2: View? = null

    /**
     * Set only in readArguments; if the JSON key is absent or fails isValidJson, the previous
     * value is kept, while a Gson exception resets it to null.
     */
    private var authResult: AccountAutoLoginResBean? = null

    //是否是第三方登录
    private val defaultLoginType = "0"
    /**
     * Starts as "0", so isThirdPartyLogin is true unless the bundle supplies a different
     * loginType.
     */
    private var loginType: String? = defaultLoginType

    /**
     * Order must match getFragment: index 0 is bindedFragment and index 1 is depositedFragment.
     */
    var tabTitles = arrayOf("已绑定", "已托管")
    /**
     * Both children are created once with the parent, and the pager adapter always hands back
     * these same instances, so listeners set in onCreate stay attached.
     */
    private var bindedFragment = AccountAutoLoginBindedFragment()
    private var depositedFragment = AccountAutoLoginDepositedFragment()

    /**
     * Shared list that is reset to an empty list at the start of each request, then replaced by
     * setLists or by authResult before refreshLists pushes it to the children.
     */
    private var lists: List<AccountAutoLoginResBean.DataBean.ListsBean>? = ArrayList()

    /**
     * Called from the account-list callback before refreshLists.
     */
    fun setLists(lists: List<AccountAutoLoginResBean.DataBean.ListsBean>?) {
        this.lists = lists
    }

    /**
     * Re-reads the bundle and reloads the same way as onActivityCreated; the layout roots chosen
     * in onCreateView are not re-evaluated here.
     */
    override fun onNewIntent(intent: Bundle?) {
        super.onNewIntent(intent)

        readArguments()
        if (isThirdPartyLogin) {
            requestAutoLoginAccounts()
        } else {
            // Only the first data element is used; empty or missing data gives null lists and null
            // clientInfo.
            lists = authResult?.data?.firstOrNull()?.lists
            clientInfo = authResult?.data?.firstOrNull()?.client_info
            refreshLists()
        }
    }

    /**
     * True exactly when loginType equals "0"; Bundle.getString with a default keeps loginType
     * non-null after readArguments.
     */
    val isThirdPartyLogin: Boolean
        get() = loginType.equals(defaultLoginType)

    fun readArguments() {
        val bundle = getBundle()
        // The containsKey guard means a bundle without the key leaves the earlier loginType in
        // place.
        if (bundle != null && bundle.containsKey(loginTypeKey)) {
            loginType = bundle.getString(loginTypeKey, defaultLoginType)
        }
        if (bundle != null && bundle.containsKey(jsonDataKey)) {
            val jsonData = bundle.getString(jsonDataKey, "")
            // Strings rejected by isValidJson skip parsing entirely, so authResult is not cleared
            // in that case.
            if (ClipboardHelper.isValidJson(jsonData)) {
                try {
                    authResult = Gson().fromJson(jsonData, AccountAutoLoginResBean::class.java)
                } catch (e: Exception) {
                    authResult = null
                }
            }
        }
        if (isThirdPartyLogin) {
            // Read before the activity null check; a missing token defaults to "".
            val token = SharedPreferencesCompat[activity, GammApplication.getDorratecTokenKey(), ""]
            if (activity == null) return
            // The URI comes from the host activity's launch Intent data, and thirdLoginParams is
            // filled only when that data is present.
            if (activity?.intent != null) {
                var uri: Uri? = null
                if (activity != null) {
                    if (activity?.intent != null) {
                        uri = activity?.intent?.data
                    }
                }
                if (uri != null) {
                    thirdLoginParams = ThirdLoginParser.parse(activity!!.intent.data)
                    // A stored token that is non-empty and not "0" ends here; for example, "" or
                    // "0" falls through to requestInit.
                    if (!TextUtils.isEmpty(token) && token != "0") {
                        return
                    }
                    requestInit()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs before onCreateView, so the mode is already known when the layout is chosen.
        readArguments()
        // Both children route a tapped uid the same way: to a login-code request in third-party
        // mode, otherwise to agreeAutoLogin.
        bindedFragment.loginListener = object : IAccountAutoLogin {
            override fun onAccountClicked(uid: Long) {
                if (isThirdPartyLogin) {
                    requestThirdLoginCode(uid.toString())
                } else {
                    agreeAutoLogin(uid.toString())
                }
            }


        }
        depositedFragment.listener = object : IAccountAutoLogin {
            override fun onAccountClicked(uid: Long) {
                if (isThirdPartyLogin) {
                    requestThirdLoginCode(uid.toString())
                } else {
                    agreeAutoLogin(uid.toString())
                }
            }


        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflated without a parent, so the root's own layout params from XML are not applied
        // against the container.
        val root = inflater.inflate(R.layout.gamm_account_auto_login_view, null)
        setupToolbar(root, "登录确认")
        layoutRoot1 = root.findViewById(R.id.gammAccountAutoLoginRoot1)
        layoutRoot2 = root.findViewById(R.id.gammAccountAutoLoginRoot2)
        // The mode decides which of the two layout roots is visible and which pager/tab pair gets
        // the adapter; the hidden pair stays unwired.
        if (!isThirdPartyLogin) {
            layoutRoot1?.visibility = View.VISIBLE
            layoutRoot2?.visibility = View.GONE
            viewPager = root.findViewById(R.id.gammAccountAutoLoginViewPager)
            tabLayout = root.findViewById(R.id.gammAccountAutoLoginTabLayout)


        } else {
            layoutRoot1?.visibility = View.GONE
            layoutRoot2?.visibility = View.VISIBLE
            viewPager = root.findViewById(R.id.gammAccountAutoLoginViewPager1)
            tabLayout = root.findViewById(R.id.gammAccountAutoLoginTabLayout1)

        }

        // The three header texts are looked up from the shared root, so both modes fill the same
        // views.
        timeText = root.findViewById(R.id.gammAccountAutoLoginTxtTop1)
        clientIpText = root.findViewById(R.id.gammAccountAutoLoginTxtTop2)
        gameTypeText = root.findViewById(R.id.gammAccountAutoLoginTxtTop3)


        viewPager?.addOnPageChangeListener(this)
        // Uses childFragmentManager because the pages are nested fragments; getCount comes from
        // getPageCount, so titles, items and count must stay in step.
        viewPager?.adapter = object : FragmentPagerAdapter(childFragmentManager) {

            override fun getPageTitle(position: Int): CharSequence {
                return tabTitles[position]
            }

            override fun getItem(position: Int): Fragment {
                return getFragment(position)
            }

            override fun getCount(): Int {
                return getPageCount()
            }
        }
        // The tab listener and setupWithViewPager both link tabs to pages; onTabSelected and
        // onPageSelected mirror each other, so either side drives the other.
        tabLayout?.addOnTabSelectedListener(this)
        tabLayout?.setupWithViewPager(viewPager)
        // 设置滑动TAB的时候下划线的宽度
        adjustTabPadding()

        return root
    }

    /**
     * Any index other than 0 or 1 falls back to bindedFragment.
     */
    fun getFragment(i: Int): Fragment {
        when (i) {
            0 -> return bindedFragment
            1 -> return depositedFragment
            else -> return bindedFragment
        }
    }

    /**
     * A null tab selects page 0.
     */
    override fun onTabSelected(tab: TabLayout.Tab?) {
        viewPager?.setCurrentItem(tab?.position ?: 0)
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {

    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {

    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        tabLayout?.getTabAt(position)?.select()
    }

    /**
     * Fixed at 2; a larger value would make getPageTitle index past tabTitles and throw.
     */
    fun getPageCount(): Int {
        return 2
    }




    override fun onToolbarMenuItemClick(item: MenuItem) {

    }

    /**
     * Posted to the tab layout so it runs after layout, when tabView.width is known; any failure,
     * including a missing "mTextView" field or a failed cast, is swallowed and the tabs keep their
     * default spacing.
     */
    private fun adjustTabPadding() {

        tabLayout?.post(object : Runnable {
            override fun run() {
                try {
                    // A null tabLayout makes this cast throw, which the catch below absorbs.
                    val mTabStrip = tabLayout?.getChildAt(0) as LinearLayout
                    for (i in 0 until mTabStrip.childCount) {
                        val tabView = mTabStrip.getChildAt(i)

                        //拿到tabView的mTextView属性
                        val mTextViewField = tabView.javaClass.getDeclaredField("mTextView")
                        mTextViewField.isAccessible = true

                        val mTextView = mTextViewField.get(tabView) as TextView

                        var width = mTextView.width
                        // Before the text has been laid out its width is 0, so it is measured
                        // unconstrained to get the natural text width.
                        if (width == 0) {
                            mTextView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                            width = mTextView.measuredWidth
                        }

                        // 左右间距设为tab宽度与文字宽度之差的三分之一
                        val params = tabView.layoutParams as LinearLayout.LayoutParams
                        // For example, a 300px tab with 120px of text gets (300 - 120) / 3 = 60px
                        // on each side; integer division drops any remainder.
                        val dp = (tabView.width - width) / 3
                        params.leftMargin = dp
                        params.rightMargin = dp
                        tabView.layoutParams = params
                    }

                } catch (e: Exception) {
                }

            }
        })
    }

    /**
     * Loads data here, after the views exist, so refreshLists can write into the header texts.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (isThirdPartyLogin) {
            requestAutoLoginAccounts()
        } else {
            lists = authResult?.data?.firstOrNull()?.lists
            clientInfo = authResult?.data?.firstOrNull()?.client_info
            refreshLists()
        }
    }

    /**
     * bindedFragment receives the list reference itself, while depositedFragment receives a new
     * mutable copy; a null list passes null to both.
     */
    fun refreshLists() {
        bindedFragment.itemList = lists
        depositedFragment.setAccountList(lists?.toMutableList())
        updateClientInfoViews()
    }

    fun updateClientInfoViews() {
        timeText?.text = clientInfo?.time ?: "未知"
        clientIpText?.text = clientInfo?.client_ip ?: "未知"
        gameTypeText?.text = clientInfo?.game_type ?: "未知"
    }

    /**
     * Clears lists first, so the failure and error paths refresh both children and the header with
     * an empty list.
     */
    fun requestAutoLoginAccounts() {
        showLoading()
        lists = ArrayList()
        val params = LinkedHashMap<String, Any>()
        HttpClient.getInstance().params(params).url("https://server.example/user/auth-accounts")
                .enqueue(object : BaseNetCallback<AccountAutoLoginResBean>() {
                    override fun onSuccess(request: Request?, bean: AccountAutoLoginResBean?): Boolean {
                        // When the base callback's check returns false, the children are not
                        // refreshed, and a toast is shown only for the autoLoginNotTriggered code,
                        // with a fixed text if msg is null.
                        if (!super.onSuccess(request, bean)) {
                            dismissLoading()
                            if (bean?.code == ErrorCodes.autoLoginNotTriggered) {
                                GammApplication.showToast(bean?.msg ?: "未触发自动登录请求")
                            }
                            return false
                        }
                        dismissLoading()
                        // Only the first data element's lists are taken; clientInfo is not updated
                        // by this response.
                        setLists(bean?.data?.firstOrNull()?.lists)
                        refreshLists()
                        return true
                    }

                    override fun onFailure(request: Request?, e: Throwable?) {
                        super.onFailure(request, e)
                        dismissLoading()
                        refreshLists()
                    }

                    override fun onError(request: Request?, i: Int, msg: String?) {
                        super.onError(request, i, msg)
                        dismissLoading()
                        refreshLists()
                    }
                })
    }

    /**
     * 同意自动登录
     */
    fun agreeAutoLogin(uid: String) {
        // Sends the tapped uid and finishes the host activity only on success; on rejection,
        // failure or error, only the loading indicator is dismissed and the screen stays open.
        showLoading()
        lists = ArrayList()
        val params = LinkedHashMap<String, Any>()
        params["uid"] = uid
        HttpClient.getInstance().params(params).url("https://server.example/auto-login/agree")
                .enqueue(object : BaseNetCallback<BaseNetBean<Any>>() {
                    override fun onSuccess(request: Request?, bean: BaseNetBean<Any>?): Boolean {
                        if (!super.onSuccess(request, bean)) {
                            dismissLoading()
                            return false
                        }
                        dismissLoading()
                        hostActivity?.finish()
                        return true
                    }

                    override fun onFailure(request: Request?, e: Throwable?) {
                        super.onFailure(request, e)
                        dismissLoading()
                    }

                    override fun onError(request: Request?, i: Int, msg: String?) {
                        super.onError(request, i, msg)
                        dismissLoading()
                    }
                })
    }

    /**
     * 拒绝自动登录
     */
    fun refuseAutoLogin() {
        // Sends no uid, and every outcome only dismisses loading; both callers finish the host
        // right after calling this, without waiting for the response.
        showLoading()
        lists = ArrayList()
        val params = LinkedHashMap<String, Any>()
        HttpClient.getInstance().params(params).url("https://server.example/auto-login/refuse")
                .enqueue(object : BaseNetCallback<BaseNetBean<Any>>() {
                    override fun onSuccess(request: Request?, bean: BaseNetBean<Any>?): Boolean {
                        if (!super.onSuccess(request, bean)) {
                            dismissLoading()
                            return false
                        }
                        dismissLoading()
                        return true
                    }

                    override fun onFailure(request: Request?, e: Throwable?) {
                        super.onFailure(request, e)
                        dismissLoading()
                    }

                    override fun onError(request: Request?, i: Int, msg: String?) {
                        super.onError(request, i, msg)
                        dismissLoading()
                    }
                })
    }

    //第三方传入的参数
    private var thirdLoginParams: Map<String, String> = LinkedHashMap()

    /**
     * Builds the request from thirdLoginParams, which readArguments parsed from the launch URI;
     * missing entries are sent as "". Each outcome writes one error code and message into the same
     * Intent and hands it to callbackToThirdApp.
     */
    fun requestThirdLoginCode(uid: String) {
        showLoading()

        val callback2ThirdAppIntent = Intent()

        val params = LinkedHashMap<String, Any>()
        params["app_id"] = thirdLoginParams["appId"] ?: ""
        params["uid"] = uid
        params["application_data"] = thirdLoginParams["application_data"] ?: ""
        params["redirect_uri"] = thirdLoginParams["redirect_uri"] ?: ""
        params["extra"] = thirdLoginParams["extra"] ?: ""
        HttpClient.getInstance().params(params).url("https://server.example/login23/code")
                .enqueue(object : BaseNetCallback<ThirdLoginCodeResBean>() {
                    // super.onSuccess is not called here, so the response code is checked
                    // directly.
                    override fun onSuccess(request: Request?, bean: ThirdLoginCodeResBean?): Boolean {
                        dismissLoading()
                        // Code 0 is success; the auth code and return URL come from the first data
                        // element and may be null.
                        if (bean?.code == 0) {//登录成功
                            callback2ThirdAppIntent.putExtra("_gamm_error_code_",
                                    ThirdLoginCodes.GammSDKSuccess.errorCode)
                            callback2ThirdAppIntent.putExtra("_gamm_error_msg_",
                                    ThirdLoginCodes.GammSDKSuccess.errorMsg)
                            //授权码
                            callback2ThirdAppIntent.putExtra("_gamm_auth_code_", bean?.data?.firstOrNull()?.code)
                            callback2ThirdAppIntent.putExtra("_gamm_return_url_", bean?.data?.firstOrNull()?.return_url)
                            callbackToThirdApp(callback2ThirdAppIntent)
                            return true
                        } else {//其他登录错误
                            callback2ThirdAppIntent.putExtra("_gamm_error_code_",
                                    ThirdLoginCodes.GammSDKErrCodeAuthDeny.errorCode)
                            callback2ThirdAppIntent.putExtra("_gamm_error_msg_",
                                    ThirdLoginCodes.GammSDKErrCodeAuthDeny.errorMsg)
                            callbackToThirdApp(callback2ThirdAppIntent)
                        }
                        return false
                    }

                    // Transport failure is reported with the send-failure code.
                    override fun onFailure(request: Request?, e: Throwable?) {
                        super.onFailure(request, e)
                        dismissLoading()
                        //网络错误
                        callback2ThirdAppIntent.putExtra("_gamm_error_code_",
                                ThirdLoginCodes.GammSDKErrCodeSentFail.errorCode)
                        callback2ThirdAppIntent.putExtra("_gamm_error_msg_",
                                ThirdLoginCodes.GammSDKErrCodeSentFail.errorMsg)
                        callbackToThirdApp(callback2ThirdAppIntent)
                    }

                    // Error callbacks are reported with the common error code.
                    override fun onError(request: Request?, i: Int, msg: String?) {
                        super.onError(request, i, msg)
                        dismissLoading()
                        //其他登录错误
                        callback2ThirdAppIntent.putExtra("_gamm_error_code_",
                                ThirdLoginCodes.GammSDKErrCodeCommon.errorCode)
                        callback2ThirdAppIntent.putExtra("_gamm_error_msg_",
                                ThirdLoginCodes.GammSDKErrCodeCommon.errorMsg)
                        callbackToThirdApp(callback2ThirdAppIntent)
                    }
                })
    }


    /**
     * Without a packageName, opens the return URL in a viewer when one exists and then finishes
     * the host; only the success path sets that URL, so error results with no package just finish.
     */
    fun callbackToThirdApp(result: Intent) {

        val thirdPartyPackage = thirdLoginParams["packageName"]
        if (thirdPartyPackage.isNullOrEmpty()) {
            Log.w("callback2ThirdApp", "packagename is null . open web")

            val webUrl = result.getStringExtra("_gamm_return_url_")
            if (!webUrl.isNullOrEmpty()) {
                val uri = Uri.parse(webUrl)
                startActivity(Intent(Intent.ACTION_VIEW, uri))
            }
            hostActivity.finish()
            return
        }
        // Builds an explicit component from the caller's package plus the suffix from
        // ThirdLoginHelper, and echoes the caller's type and state extras back with the result.
        val thirdPartyCallbackActivityClass = thirdPartyPackage + ThirdLoginHelper.callbackActivityName()
        result.action = Intent.ACTION_VIEW;
        result.setClassName(thirdPartyPackage, thirdPartyCallbackActivityClass);
        result.putExtra("_gamm_command_type_", thirdLoginParams["type"]);
        result.putExtra("_gamm_command_state_", thirdLoginParams["state"]);

        startActivity(result)
        hostActivity.finish()
    }

    /**
     * In third-party mode, reports a user cancel to the caller; otherwise, sends a refusal. The
     * host is finished in both branches.
     */
    override fun onNavigationClick() {
        if (isThirdPartyLogin) {
            val callback2ThirdAppIntent = Intent()
            callback2ThirdAppIntent.putExtra("_gamm_error_code_",
                    ThirdLoginCodes.GammSDKErrCodeUserCancel.errorCode)
            callback2ThirdAppIntent.putExtra("_gamm_error_msg_",
                    ThirdLoginCodes.GammSDKErrCodeUserCancel.errorMsg)
            callbackToThirdApp(callback2ThirdAppIntent)
            hostActivity.finish()
        } else {
            refuseAutoLogin()
            hostActivity.finish()
        }
    }

    /**
     * Runs only in third-party mode when no usable token is stored; the first data element's
     * device_id and md5_key are saved before sendDeviceInfo. No failure callbacks are overridden,
     * so a failure ends the chain here.
     */
    private fun requestInit() {
        val params = LinkedHashMap<String, Any>()
        params["app_version"] = GammApplication.versionName()
        HttpClient.getInstance().params(params).url("https://server.example/common/init").enqueue(object : BaseNetCallback<InitResBean>() {
            override fun onSuccess(request: Request?, bean: InitResBean?): Boolean {
                if (!super.onSuccess(request, bean)) {
                    return false
                }
                val data = bean?.data?.firstOrNull()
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
     * Reports the app version, device model and SDK level; only on success does it route to phone
     * binding with the third-login flag set, for request code 1000.
     */
    private fun sendDeviceInfo() {
        val params = LinkedHashMap<String, Any>()
        params["app_version"] = GammApplication.versionName()
        params["os"] = "android"
        params["c_model"] = Build.MODEL
        params["os_version"] = Build.VERSION.SDK_INT
        HttpClient.getInstance().params(params).url("https://server.example/device/info")
                .enqueue(object : BaseNetCallback<BaseNetBean<Any>>() {
                    override fun onSuccess(request: Request?, bean: BaseNetBean<Any>?): Boolean {
                        if (!super.onSuccess(request, bean)) {
                            return false
                        }
                        XRouter.Builder().from(this@AccountAutoLoginFragment).build()
                                .to("gamm://bindphone?" + BindPhoneFragment.THIRD_LOGIN + "=1")
                                .startForResult(1000)
                        return true
                    }
                })
    }

    /**
     * Sets the background colour resource used by the base fragment.
     */
    override fun initData() {
        backgroundRes = R.color.c2
    }

    /**
     * In third-party mode, reports a user cancel and returns false; otherwise, sends a refusal and
     * defers to the base handling.
     */
    override fun onBackPressed(): Boolean {

        if (isThirdPartyLogin) {
            val callback2ThirdAppIntent = Intent()
            callback2ThirdAppIntent.putExtra("_gamm_error_code_",
                    ThirdLoginCodes.GammSDKErrCodeUserCancel.errorCode)
            callback2ThirdAppIntent.putExtra("_gamm_error_msg_",
                    ThirdLoginCodes.GammSDKErrCodeUserCancel.errorMsg)
            callbackToThirdApp(callback2ThirdAppIntent)
            hostActivity.finish()
            return false
        } else {
            refuseAutoLogin()
            return super.onBackPressed()
        }
    }

}
