/*
 * Shows a form for delegating the account passed in the fragment arguments to another account, and
 * sends that offer over the network. onCreateView reads the uid and uidAccount arguments and shows
 * the conditions text with the account name. It also wires the done button to offerTrusteeship,
 * but only when the typed account is not blank. On a successful response, the host activity closes
 * with RESULT_OK.
 */
package com.dorsara.mobile.ui.deposit

import android.app.Activity
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.dorsara.assistlib.network.HttpClient
import com.dorsara.mobile.R
import com.dorsara.mobile.ResourceIds
import com.dorsara.mobile.base.BaseFragment
import com.dorsara.mobile.base.BaseNetCallback
import com.dorsara.mobile.netmodel.BaseNetBean
import com.dorsara.mobile.util.ZTAppUtil
import okhttp3.Request
import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * 委托给其他人
 */
class AccountDepositAddNewFragment : BaseFragment() {
    companion object {
        val uidKey = "uid"
        val uidAccountKey = "uidAccount"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val mView = inflater.inflate(R.layout.gamm_deposit_add_view, null)

        setupToolbar(mView, "添加被委托人")

        // A missing argument yields an empty string rather than null, so both values are always
        // non-null Strings.
        val uid = bundle.getString(uidKey, "")
        val uidAccount = bundle.getString(uidAccountKey, "")

        val tips = mView?.findViewById<TextView>(ResourceIds.Id.gammDepositAddTips)
        // String.format fills both %s slots with the same uidAccount, then Html.fromHtml turns the
        // b and font tags into styled text.
        tips?.text = Html.fromHtml(tipsFormat.format(uidAccount, uidAccount))

        val btn = mView?.findViewById<TextView>(ResourceIds.Id.gammDepositAddNewDone)
        btn?.onClick {
            val edit = mView.findViewById<EditText>(ResourceIds.Id.gammDepositAddNewEdit)
            val account = edit.text.toString().trim()
            // Because the text was trimmed first, input of only spaces, such as "   ", becomes ""
            // and gets the toast instead of a request.
            if (TextUtils.isEmpty(account)) {
                toast.show("请填写通信证账号")
                // This returns from the block passed to onClick only, not from onCreateView.
                return@onClick
            }

            offerTrusteeship(account, uid)
        }

        return mView
    }

    /**
     * Shows a loading indicator, then sends to_account, from_uid and passwd, in that insertion
     * order thanks to LinkedHashMap.
     */
    fun offerTrusteeship(account: String, uid: String) {
        showLoading()

        val params = LinkedHashMap<String, Any>()
        params["to_account"] = account
        params["from_uid"] = uid 
        // The value returned by ZTAppUtil.generateNewDorratec for this activity is sent as the
        // passwd parameter.
        val password = ZTAppUtil.generateNewDorratec(activity)
        params["passwd"] = password

        HttpClient.getInstance().params(params)
                .url("https://service.example/trusteeship/offer").enqueue(object : BaseNetCallback<BaseNetBean<Any>>() {
            override fun onSuccess(request: Request?, bean: BaseNetBean<Any>?): Boolean {
                // When the base callback rejects the response, the loading indicator is still
                // dismissed and false is returned, so the screen stays open.
                if (!super.onSuccess(request, bean)) {
                    dismissLoading()
                    return false
                }

                dismissLoading()
                toast.show("托管成功")
                // The result is set before finish so the activity that started this screen
                // receives RESULT_OK.
                hostActivity.setResult(Activity.RESULT_OK)
                hostActivity.finish()
                return true
            }
        })
    }
    
    override fun initData() {
        backgroundRes = R.color.c2
    }

    /**
     * Unlike the success path, leaving through the navigation button sets no result here.
     */
    override fun onNavigationClick() {
        hostActivity.finish()
    }

    override fun onToolbarMenuItemClick(item: MenuItem) {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
    
    /**
     * Property initializers run when the fragment is constructed, so this template is ready before
     * onCreateView uses it, despite being declared last.
     */
    private val tipsFormat = """被委托人成功托管您的账号<b><font color="#ff0000">%s</font></b>，需要具备下述条件：<br/>
        1、持有自己的星河通行证<br/>
        2、安装<b>星河账号管家</b>APP<br/>
        3、被托管人将自己的账号绑定到<b>星河账号管家</b><br/>
        4、被托管人知晓受托管账号<b><font color="#ff0000">%s</font></b>的游戏密码"""
}
