/*
 * Hosts a three-page pager for phone, email and real-name verification and drives submission from
 * a toolbar confirm button. onCreate parses account data from the fragment's bundle into a
 * companion field, which is cleared again in onDestroy. On confirm, the code checks the current
 * page: an already verified page just closes the host activity, otherwise the page's input is
 * posted to the server. On success, GammApplication.verifyType is called with request code 1000,
 * 1001 or 1002, and the matching branch of onActivityResult marks that page as authed.
 * resultPending records that a submission happened, so back and navigation close with RESULT_OK.
 */
package com.dorsara.mobile.ui.account

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import com.dorsara.assistlib.network.HttpClient
import com.dorsara.mobile.R
import com.dorsara.mobile.base.BaseNetCallback
import com.dorsara.mobile.base.GammApplication
import com.dorsara.mobile.base.AccountConstants
import com.dorsara.mobile.netmodel.AccountInfoResBean
import com.dorsara.mobile.netmodel.BaseNetBean
import com.dorsara.mobile.netmodel.UpdateIdcardResBean
import com.google.gson.Gson
import okhttp3.Request
import org.jetbrains.anko.sdk25.coroutines.onClick

class AccountAuthFragment : TabLayoutViewPagerFragment() {
    companion object {
        /**
         * Bundle key whose value is the account data as JSON, read in onCreate.
         */
        val accountInfoKey = "accountInfo"
        /**
         * Lives on the class, not the instance; set from the bundle in onCreate and nulled in
         * onDestroy. Its uid goes with each submission, and its idcard decides whether confirm on
         * the real-name page just closes.
         */
        var accountData: AccountInfoResBean.AccountInfoDataBean? = null
            private set
    }

    /**
     * createFragment hands out these same fields, so later authed() calls reach the instances the
     * pager shows.
     */
    private val phoneAuthFragment = AccountPhoneAuthFragment()

    val emailAuthFragment = AccountEmailAuthFragment()
    val realNameAuthFragment = AccountRealNameAuthFragment()

    /**
     * Set true before each submission and when closing from an already verified real-name page;
     * read by onBackPressed and onNavigationClick.
     */
    fun setResultPending(resultPending: Boolean) {
        this.resultPending = resultPending
    }

    val phoneAuthPage: AccountPhoneAuthFragment
        get() = phoneAuthFragment

    private var resultPending = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        GammApplication.setAuthMode(true)
        titles = arrayOf("手机认证", "邮箱认证", "实名认证")
        // A missing or empty value leaves accountData untouched, which is null after an earlier
        // instance's onDestroy.
        val saveData = bundle.getString(accountInfoKey, "")
        if (!TextUtils.isEmpty(saveData)) {
            var gson = Gson()
            accountData = gson.fromJson(saveData, AccountInfoResBean.AccountInfoDataBean::class.java)
        }
    }

    /**
     * Must stay equal to the number of titles and the cases in createFragment.
     */
    override fun getPageCount(): Int {
        return 3
    }

    /**
     * Any position outside 0..2 falls back to the phone page.
     */
    override fun createFragment(position: Int): Fragment {
        return when (position) {
            0 -> phoneAuthFragment
            1 -> emailAuthFragment
            2 -> realNameAuthFragment
            else -> phoneAuthFragment
        }
    }

    override fun bindViews(view: View?) {
        setupToolbar(view, "信息认证", R.color.c10, R.color.c7, R.drawable.gamm_toolbar_back_black)
        view?.findViewById<TextView>(R.id.gammToolbarRight)?.visibility = View.VISIBLE
        view?.findViewById<TextView>(R.id.gammToolbarRight)?.text = "确认"
        view?.findViewById<TextView>(R.id.gammToolbarRight)?.setTextColor(resources.getColor(R.color.c10))
        view?.findViewById<TextView>(R.id.gammToolbarRight)?.onClick {
            if (viewPager?.currentItem == 2) {
                // A non-empty idcard means real-name data already exists, so nothing is posted and
                // the activity closes with RESULT_OK.
                if (!TextUtils.isEmpty(accountData?.idcard)) {
                    //已有实名信息 返回到详情页
                    setResultPending(true)
                    hostActivity.setResult(Activity.RESULT_OK)
                    hostActivity?.finish()
                } else {
                    // A null result from the page leaves the screen open with nothing sent.
                    var authBean = realNameAuthFragment?.collectAuthInput()
                    authBean?.let {
                        //提交第三个子Fragment
                        setResultPending(true)
                        submitIdcardAuth(authBean)
                    }
                }
            } else if (viewPager?.currentItem == 1) {
                // When the unauthenticated form is not shown, the activity closes with RESULT_OK
                // and resultPending is not changed.
                if (!emailAuthFragment.isUnAuthShowing()) {
                    //返回到详情页
                    hostActivity.setResult(Activity.RESULT_OK)
                    hostActivity?.finish()
                } else {
                    var authBean = emailAuthFragment?.getAuthInput()
                    authBean?.let {
                        //提交第二个子Fragment
                        setResultPending(true)
                        submitEmailAuth(authBean)
                    }
                }
            } else if (viewPager?.currentItem == 0) {
                // Unlike the other pages, this close sets no result here.
                if (!phoneAuthPage.isPhoneAuthFormShown()) {
                    //返回到详情页
                    hostActivity?.finish()
                } else {
                    var authBean = phoneAuthPage?.collectAuthInput()
                    authBean?.let {
                        //提交第一个子Fragment
                        setResultPending(true)
                        submitPhoneAuth(authBean)
                    }
                }
            }
        }
    }

    /**
     * nameOrEmail is sent as new_phone and idOrCode as mpcode; a null bean sends both as empty
     * strings.
     */
    fun submitPhoneAuth(authBean: AuthBean?) {
        showLoading()
        val map = mutableMapOf<String, Any>()
        map["mpcode"] = authBean?.idOrCode ?: ""
        map["new_phone"] = authBean?.nameOrEmail ?: ""
        HttpClient.getInstance().params(map).url("https://api-host.example/user/auth-phone")
                .enqueue(object : BaseNetCallback<BaseNetBean<Any>>() {
                    override fun onSuccess(request: Request?, t: BaseNetBean<Any>): Boolean {
                        // A false result from the base callback ends the flow here: the spinner is
                        // hidden and verifyType is not reached.
                        if (!super.onSuccess(request, t)) {
                            dismissLoading()
                            return false
                        }
                        // Request code 1000 is the one onActivityResult checks to mark the phone
                        // page authed; a null uid becomes "".
                        dismissLoading()
                        //验证成功 自动跳转到下一页
                        GammApplication.verifyType(
                                this@AccountAuthFragment,
                                AccountConstants.phoneKey,
                                accountData?.uid?.toString() ?: "",
                                1000
                        )
                        return true
                    }

                    // Failure and error only hide the spinner after base handling; resultPending
                    // stays true, so leaving still reports RESULT_OK.
                    override fun onFailure(request: Request?, e: Throwable?) {
                        super.onFailure(request, e)
                        dismissLoading()
                    }

                    override fun onError(request: Request?, code: Int, msg: String?) {
                        super.onError(request, code, msg)
                        dismissLoading()
                    }
                })
    }

    /**
     * Same flow as the phone submission, but it posts code, email and uid, and verifies with
     * request code 1001.
     */
    fun submitEmailAuth(authBean: AuthBean?) {
        showLoading()
        val map = mutableMapOf<String, Any>()
        map["code"] = authBean?.idOrCode ?: ""
        map["email"] = authBean?.nameOrEmail ?: ""
        map["uid"] = accountData?.uid ?: ""
        HttpClient.getInstance().params(map).url("https://api-host.example/user/update-email")
                .enqueue(object : BaseNetCallback<BaseNetBean<Any>>() {
                    override fun onSuccess(request: Request?, t: BaseNetBean<Any>): Boolean {
                        if (!super.onSuccess(request, t)) {
                            dismissLoading()
                            return false
                        }
                        dismissLoading()
                        //验证成功 自动跳转到下一页
                        GammApplication.verifyType(
                                this@AccountAuthFragment,
                                AccountConstants.emailKey,
                                accountData?.uid?.toString() ?: "",
                                1001
                        )
                        return true
                    }

                    override fun onFailure(request: Request?, e: Throwable?) {
                        super.onFailure(request, e)
                        dismissLoading()
                    }

                    override fun onError(request: Request?, code: Int, msg: String?) {
                        super.onError(request, code, msg)
                        dismissLoading()
                    }
                })
    }

    /**
     * Kept from a successful id-card response so the 1002 branch of onActivityResult can pass its
     * first data entry to the real-name page.
     */
    private var idcardResult: UpdateIdcardResBean? = null

    fun setIdcardResult(upIdCardResult: UpdateIdcardResBean?) {
        this.idcardResult = upIdCardResult
    }

    /**
     * Posts id number, name, historyUid (empty unless the page set it) and uid, then verifies with
     * request code 1002.
     */
    fun submitIdcardAuth(authBean: AuthBean?) {
        showLoading()
        val map = mutableMapOf<String, Any>()
        map["idcard"] = authBean?.idOrCode ?: ""
        map["tname"] = authBean?.nameOrEmail ?: ""
        map["history_uid"] = authBean?.historyUid ?: ""
        map["uid"] = accountData?.uid ?: ""
        HttpClient.getInstance().params(map).url("https://api-host.example/user/update-idcard")
                .enqueue(object : BaseNetCallback<UpdateIdcardResBean>() {
                    override fun onSuccess(request: Request?, bean: UpdateIdcardResBean?): Boolean {
                        if (!super.onSuccess(request, bean)) {
                            dismissLoading()
                            return false
                        }
                        dismissLoading()
                        //验证成功 自动跳转到下一页
                        setIdcardResult(bean)
                        GammApplication.verifyType(
                                this@AccountAuthFragment,
                                AccountConstants.idcardKey,
                                accountData?.uid?.toString() ?: "",
                                1002
                        )
                        return true
                    }

                    override fun onFailure(request: Request?, e: Throwable?) {
                        super.onFailure(request, e)
                        dismissLoading()
                    }

                    override fun onError(request: Request?, code: Int, msg: String?) {
                        super.onError(request, code, msg)
                        dismissLoading()
                    }
                })
    }

    interface AuthedCallback {
        /**
         * The id-card data defaults to null, so pages without it can call authed() with no
         * argument.
         */
        fun authed(idCard: UpdateIdcardResBean.UpdateIdcardDataBean? = null)
    }

    /**
     * One bean serves all three pages: nameOrEmail holds the phone number, email or name, and
     * idOrCode holds the code or id number. historyUid is var and is sent only by
     * submitIdcardAuth.
     */
    data class AuthBean(val nameOrEmail: String, val idOrCode: String, var historyUid: String = "")

    /**
     * Codes match the verifyType calls above; any result other than RESULT_OK is ignored and the
     * page stays unverified.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            toast.show("手机验证成功")
            phoneAuthFragment?.authed()
        } else if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            toast.show("邮箱验证成功")
            //邮箱验证成功
            emailAuthFragment?.authed()
        } else if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
            toast.show("身份验证成功")
            //实名验证成功
            realNameAuthFragment.authed(idcardResult?.data?.firstOrNull())
        }
    }

    override fun onToolbarMenuItemClick(item: MenuItem) {
    }

    override fun onDestroy() {
        // Cleared before super so a later instance only sees account data its own bundle supplies.
        accountData = null
        super.onDestroy()
    }

    override fun onBackPressed(): Boolean {
        // RESULT_OK is set only after a submission or a verified real-name close; otherwise the
        // activity finishes with whatever result it already had.
        if (resultPending) {
            hostActivity.setResult(Activity.RESULT_OK)
        }
        hostActivity.finish()
        return false
    }

    override fun onNavigationClick() {
        // Same result rule as onBackPressed, for the toolbar navigation icon.
        if (resultPending) {
            hostActivity.setResult(Activity.RESULT_OK)
        }
        hostActivity.finish()
    }

    override fun initData() {
        // Background colour matches the toolbar colour used in bindViews.
        backgroundRes = R.color.c7
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
