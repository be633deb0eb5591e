/*
 * Confirms an account by an SMS code sent to the phone number in the fragment's bundle. onCreate
 * reads the number and creates the code widget, and onCreateView builds the toolbar with a confirm
 * button, inserts the widget's view and sends the first code at once. doSai resends a code after
 * the user accepts a dialog. The confirm button posts the entered code, and success finishes the
 * host activity with RESULT_OK and a uid; back navigation finishes it with RESULT_CANCELED.
 */
package com.dorsara.mobile.ui.bind

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.dorsara.assistlib.common.ActivityChecker
import com.dorsara.assistlib.network.HttpClient
import com.dorsara.assistlib.router.LoginInterceptorManager
import com.dorsara.mobile.R
import com.dorsara.mobile.ResourceIds
import com.dorsara.mobile.base.BaseFragment
import com.dorsara.mobile.base.BaseNetCallback
import com.dorsara.mobile.base.SafetyVerifyFragment
import com.dorsara.mobile.netmodel.BindAccountResBean
import com.dorsara.mobile.util.ZTAppUtil
import com.dorsara.mobile.ui.common.CommonTipsDialog
import com.dorsara.mobile.widget.common.VerifyCodeWidget

import java.io.Serializable
import java.util.HashMap
import java.util.LinkedHashMap

import okhttp3.Request

import org.jetbrains.anko.textColor
import org.jetbrains.anko.sdk25.coroutines.onClick

class VerifyPhoneFragment: BaseFragment(), VerifyCodeWidget.SaiVerifyCodeCallback {

    /**
     * Created in onCreate, so it exists before onCreateView and doSai use it. Other classes can
     * read it but cannot replace it.
     */
    var verifyCodeWidget: VerifyCodeWidget? = null
        private set

    private var viewCache: HashMap<Int, View>? = null

    /**
     * Filled from the bundle key "mobile" in onCreate, or empty when the key is absent. It is used
     * for every code send.
     */
    private var mobile = ""

    companion object {
        private const val PHONE_KEY = "phone"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        verifyCodeWidget = VerifyCodeWidget()
        mobile = bundle.getString("mobile", "")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.gamm_verify_phone_view, null)

        setupToolbar(rootView, "手机号验证账号", R.color.c10, R.color.c7,
                R.drawable.gamm_toolbar_back_black)
        // Reads the same bundle key as mobile and is only used as the displayed phone text.
        val phoneStr = bundle.getString("mobile", "")
        rootView?.findViewById<TextView>(ResourceIds.Id.gammToolbarRight)?.visibility = View.VISIBLE
        rootView?.findViewById<TextView>(ResourceIds.Id.gammToolbarRight)?.text = "确定"
        rootView?.findViewById<TextView>(ResourceIds.Id.gammToolbarRight)?.let {
            it.textColor = resources.getColor(R.color.c10)
        }
        // The input is trimmed first, so blank input such as "  " becomes "" and shows a toast
        // without sending any request.
        rootView?.findViewById<TextView>(ResourceIds.Id.gammToolbarRight)?.onClick {
            rootView?.let { rootView ->
                val verifyCode = rootView.findViewById<EditText>(ResourceIds.Id.gammVerifyCode)
                val verifyCodeStr = verifyCode.text.toString().trim()
                if(!TextUtils.isEmpty(verifyCodeStr)) {
                    verifyMpCode(verifyCodeStr)
                }else {
                    toast.show("请输入短信验证码")
                }
            }


        }


        rootView?.findViewById<TextView>(ResourceIds.Id.gammVerifyPhoneText)?.text = phoneStr
        val addView = rootView?.findViewById<LinearLayout>(ResourceIds.Id.gammVerifyCodeRoot)
        addView?.let {
            // context!! throws if the fragment is detached. Index 2 puts the widget third among
            // the container's children, so the layout must already hold at least two children or
            // addView throws.
            val codeView = verifyCodeWidget?.createPhoneVerifyView(context!!, mobile, this)
            it.addView(codeView, 2)
        }
        // The first send passes "0", while a resend from doSai passes "1".
        verifyCodeWidget?.sendSmsCode(verifyCodeWidget!!.getVerifyView(), mobile, "0", this)
        return rootView
    }

    override fun doSai() {
        // The dialog is built on the activity only when checkActivity passes. Confirming it
        // resends the code to the same number.
        if(ActivityChecker.checkActivity(activity)) {
            CommonTipsDialog(activity!!, resources.getString(R.string.gamm_sai_verify_code), object : CommonTipsDialog.DialogCallback{
                override fun confirm() {
                    verifyCodeWidget?.sendSmsCode(verifyCodeWidget?.getVerifyView(), mobile, "1", this@VerifyPhoneFragment)
                }
            }).show()
        }
    }


    override fun onNavigationClick() {
        hostActivity.setResult(Activity.RESULT_CANCELED)
        hostActivity.finish()
    }


    override fun initData() {
        backgroundRes = R.color.c7
    }

    fun getMobile(): String {
        return mobile
    }

    fun verifyMpCode(mpCode: String) {
        showLoading()
        val urlParam = LinkedHashMap<String, Any>()
        urlParam["mpcode"] = mpCode
        // Sent as the passwd parameter next to the entered code. The request shows loading first,
        // and each callback path dismisses it.
        val encodeStr  = ZTAppUtil.generateNewDorratec(activity)
        urlParam["passwd"] = encodeStr

        HttpClient.getInstance()
                .params(urlParam)
                .url("https://gateway.example/account/verify-mpcode")
                .enqueue(object : BaseNetCallback<BindAccountResBean>(){
            override fun onSuccess(request: Request?, bindAccountBean: BindAccountResBean?): Boolean {
                // When the base callback rejects the response, loading is dismissed and no result
                // is set, so the screen stays open.
                if (!super.onSuccess(request, bindAccountBean)) {
                    dismissLoading()
                    return false
                }
                dismissLoading()

                if (ActivityChecker.checkActivity(activity)) {
                    // Any throwable from setIntercept is swallowed, so the result is still
                    // delivered.
                    try {
                        LoginInterceptorManager.setIntercept(true)
                    } catch (throwable: Throwable) {
                    }

                    val intent = Intent()
                    // Takes the uid of the first data element. It is null when data is missing or
                    // empty, and the extra is then stored as null.
                    intent.putExtra(SafetyVerifyFragment.uidKey, bindAccountBean?.data?.firstOrNull()?.uid as Serializable?)
                    hostActivity?.setResult(Activity.RESULT_OK, intent)
                    hostActivity?.finish()
                }

                return true
            }

            // Only the loading indicator is cleared here. The activity stays open, so the user can
            // try again.
            override fun onError(request: Request?, status: Int, info: String?) {
                super.onError(request, status, info)
                dismissLoading()
            }

            override fun onFailure(request: Request?, throwable: Throwable?) {
                super.onFailure(request, throwable)
                dismissLoading()
            }
        })
    }



    override fun onToolbarMenuItemClick(menuItem: MenuItem) {

    }

    override fun clearCache() {
        viewCache?.clear()
    }

    /**
     * The cache is cleared with the view, so nothing kept for it outlives the view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

}
