/*
 * Shows an ID-card entry screen and sends the trimmed number, together with a generated passwd
 * value, to a verification endpoint. A loading indicator is shown before the request. It is
 * dismissed on error, on failure, or when the base callback rejects the response. On acceptance
 * the login state is set to true, and the first returned uid is sent back to the container
 * activity under SafetyVerifyFragment's data key before that activity finishes. Empty input never
 * reaches the network and only shows a toast.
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

/**
 * @desc 身份证验证页
 */
class VerifyIdCardFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.gamm_verify_idcard_view,null)
        setupToolbar(view, "身份证验证", R.color.c10,R.color.c7,R.drawable.gamm_toolbar_back_black)
        view?.findViewById<RippleLinearView>(ResourceIds.Id.gammVerifyIdCardFinish)?.onClick {
            val idCard = view.findViewById<EditText>(ResourceIds.Id.gammVerifyIdCard).text.toString().trim()
            if(TextUtils.isEmpty(idCard)){
                toast.show("请输入身份证号")
            }else{
                verifyIdCard(idCard)
            }
        }
        return view
    }

    /**
     * Callers must be on a fragment with an attached activity, because that activity is passed to
     * ZTAppUtil to build the passwd parameter.
     */
    fun verifyIdCard(idCard:String){
        showLoading()
        val params = LinkedHashMap<String,Any>()
        params["idcard"] = idCard
        params["passwd"] = ZTAppUtil.generateNewDorratec(activity)
        HttpClient.getInstance()
            .params(params)
            .url("https://app-server.example/account/verify-idcard")
            .enqueue(object: BaseNetCallback<BindAccountResBean>(){
                override fun onSuccess(req: Request?, t: BindAccountResBean?): Boolean {
                    // Handles the response only when the base callback's onSuccess returns true.
                    // Returning false after dismissing the loading indicator passes the result
                    // back unhandled.
                    if(super.onSuccess(req, t)){
                        // Skips touching the login state and the container when the activity check
                        // fails, so a late response does nothing to the UI.
                        if(ActivityChecker.checkActivity(activity)){
                            LoginInterceptorManager.setIntercept(true)
                            val intent = Intent()
                            // Only the uid of the first entry in data is returned. It is null when
                            // t or data is null.
                            intent.putExtra(SafetyVerifyFragment.dataKey,t?.data?.firstOrNull()?.uid)
                            hostActivity?.setResult(Activity.RESULT_OK,intent)
                            hostActivity?.finish()
                        }
                        return true
                    }else{
                        dismissLoading()
                    }
                    return false
                }

                override fun onError(req: Request?, httpStatus: Int, errorMsg: String?) {
                    super.onError(req, httpStatus, errorMsg)
                    dismissLoading()
                }

                override fun onFailure(req: Request?, e: Throwable?) {
                    super.onFailure(req, e)
                    dismissLoading()
                }
            })
    }

    /**
     * The toolbar menu and navigation clicks are deliberately left as no-ops on this screen.
     */
    override fun onToolbarMenuItemClick(item: MenuItem) {
    }

    override fun onNavigationClick() {
    }

    /**
     * Only sets the page background and loads no data.
     */
    override fun initData() {
        backgroundRes = R.color.c7
    }
}
