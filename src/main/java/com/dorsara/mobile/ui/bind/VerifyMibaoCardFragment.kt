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
import com.dorsara.mobile.widget.RippleLinearView
import okhttp3.Request
import org.jetbrains.anko.sdk25.coroutines.onClick
import java.util.HashMap
import java.util.LinkedHashMap

/**
 * Screen that checks a security-card answer. It shows the three cells given in the "coordinate"
 * argument, sends the typed answer with a newly generated dorratec, and on success returns
 * RESULT_OK with the uid to the host activity.
 */
class VerifyMibaoCardFragment : BaseFragment() {

    private var viewCache: HashMap<Any, Any>? = null

    override fun onToolbarMenuItemClick(item: MenuItem) {
    }

    override fun onNavigationClick() {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.gamm_verify_mibao_card_view, null)
        setupToolbar(view, "密保卡验证", R.color.c10, R.color.c7, R.drawable.gamm_toolbar_back_black)
        val coordinate = bundle.getString("coordinate", "")
        // Shorter strings would make subSequence throw, so they only raise a toast, and the cell
        // labels keep their layout text. Characters past the sixth are ignored.
        if (coordinate.length >= 6) {
            // The coordinate holds three two-character cells of the card
            view?.findViewById<TextView>(ResourceIds.Id.gammVerifyMibao1)?.text = coordinate.subSequence(0, 2)
            view?.findViewById<TextView>(ResourceIds.Id.gammVerifyMibao2)?.text = coordinate.subSequence(2, 4)
            view?.findViewById<TextView>(ResourceIds.Id.gammVerifyMibao3)?.text = coordinate.subSequence(4, 6)
        } else {
            toast.show("下发的密保卡坐标有误")
        }
        val finish = view?.findViewById<RippleLinearView>(ResourceIds.Id.gammVerifyMibaoCardFinish)
        finish?.onClick {
            val card = view.findViewById<EditText>(ResourceIds.Id.gammVerifyMibaoCard)
            // Trimming first means input of only spaces counts as empty and never reaches the
            // server.
            val content = card.getText().toString().trim()
            if (TextUtils.isEmpty(content)) {
                toast.show("请输入您的密保卡密码")
                return@onClick
            }
            verifyMibaoCard(content)
        }
        return view
    }

    fun verifyMibaoCard(phoneMibao: String) {
        showLoading()
        val params = LinkedHashMap<String, Any>()
        params["mt_passwd"] = phoneMibao
        // A dorratec is generated for every request, so each tap of the finish button sends a new
        // value.
        val dorratec = ZTAppUtil.generateNewDorratec(activity)
        params["passwd"] = dorratec
        HttpClient.getInstance().params(params).url("https://api.example/account/verify-mt").enqueue(object : BaseNetCallback<BindAccountResBean>() {
            override fun onSuccess(request: Request?, bean: BindAccountResBean?): Boolean {
                // When the base callback rejects the result, the spinner is hidden here. On the
                // accepted path it stays up until the host activity finishes.
                if (!super.onSuccess(request, bean)) {
                    dismissLoading()
                    return false
                }
                // The answer may arrive after the user has left. Then no result is set and the
                // host is not finished.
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

    /**
     * viewCache is never filled in this class, so clearing only drops earlier entries if any
     * exist.
     */
    override fun clearCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

}
