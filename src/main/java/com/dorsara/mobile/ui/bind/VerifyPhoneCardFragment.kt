/*
 * Checks a phone security code. The finish button set up in onCreateView trims the typed text,
 * stops with a prompt when it is empty, and otherwise calls verifyPhoneDorratec. That method shows
 * loading, posts the code with a new dorratec, and then either closes the host activity with a
 * result or dismisses loading on a rejected or failed request. The view cache is cleared each time
 * the view is destroyed.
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
import com.dorsara.mobile.widget.RippleLinearView
import okhttp3.Request
import org.jetbrains.anko.sdk25.coroutines.onClick
import java.util.HashMap
import java.util.LinkedHashMap

/**
 * Screen that checks a phone dorratec code. It sends the typed code as old_passwd with a newly
 * generated dorratec, and on success returns RESULT_OK with the uid to the host activity.
 */
class VerifyPhoneCardFragment : BaseFragment() {

    private var viewCache: HashMap<Any, Any>? = null

    override fun onToolbarMenuItemClick(item: MenuItem) {
    }

    override fun onNavigationClick() {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout is inflated with a null parent, so the container's layout parameters are not
        // applied to the root view.
        val view = inflater.inflate(R.layout.gamm_verify_phone_mibao_view, null)
        setupToolbar(view, "手机密保验证", R.color.c10, R.color.c7, R.drawable.gamm_toolbar_back_black)
        val finish = view?.findViewById<RippleLinearView>(ResourceIds.Id.gammVerifyPhoneMibaoFinish)
        finish?.onClick {
            val phoneMibao = view.findViewById<EditText>(ResourceIds.Id.gammVerifyPhoneMibao)
            // Because of the trim, input made only of spaces counts as empty and shows the prompt
            // instead of sending a request.
            val content = phoneMibao.getText().toString().trim()
            if (TextUtils.isEmpty(content)) {
                toast.show("请输入您的手机密保")
                return@onClick
            }
            verifyPhoneDorratec(content)
        }
        return view
    }

    fun verifyPhoneDorratec(phoneMibao: String) {
        showLoading()
        // A LinkedHashMap iterates in insertion order, so old_passwd comes before passwd.
        val params = LinkedHashMap<String, Any>()
        params["old_passwd"] = phoneMibao
        // A new dorratec is generated on each call, so every tap of the finish button sends a
        // different value.
        val dorratec = ZTAppUtil.generateNewDorratec(activity)
        params["passwd"] = dorratec
        HttpClient.getInstance().params(params).url("https://api.example/account/verify-dorratec").enqueue(object : BaseNetCallback<BindAccountResBean>() {
            override fun onSuccess(request: Request?, bean: BindAccountResBean?): Boolean {
                // When the base callback rejects the response, loading is dismissed and the screen
                // stays open for another try.
                if (!super.onSuccess(request, bean)) {
                    dismissLoading()
                    return false
                }
                // If the activity check fails, no result is set and the host is not finished, yet
                // true is still returned.
                if (ActivityChecker.checkActivity(activity)) {
                    LoginInterceptorManager.setIntercept(true)
                    val intent = Intent()
                    // Only the first data entry's uid is returned. A null bean or a null or empty
                    // data list puts a null extra.
                    intent.putExtra(SafetyVerifyFragment.dataKey, bean?.data?.firstOrNull()?.uid)
                    hostActivity.setResult(Activity.RESULT_OK, intent)
                    hostActivity.finish()
                }
                return true
            }

            // Like onFailure below, the base handler runs first and then loading is dismissed so
            // the user can try again.
            override fun onError(request: Request?, code: Int, message: String?) {
                super.onError(request, code, message)
                dismissLoading()
            }

            override fun onFailure(request: Request?, e: Throwable?) {
                super.onFailure(request, e)
                dismissLoading()
            }
        })
    }

    override fun initData() {
        backgroundRes = R.color.c7
    }

    override fun clearCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }
}
