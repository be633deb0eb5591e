/*
 * Hosts a two-tab registration screen, with the phone account on tab 0 and the custom account on
 * tab 1, and submits whichever tab is showing. On creation it fetches ID-card history into a
 * shared cache. The toolbar's right button reads the current tab's form into a parameter map,
 * posts it, and shows a success dialog whose dismissal finishes the host activity. A loading
 * indicator is shown before the post and hidden again on every callback path.
 */
package com.dorsara.mobile.ui.account

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import com.dorsara.assistlib.common.ActivityChecker
import com.dorsara.assistlib.network.HttpClient
import com.dorsara.mobile.R
import com.dorsara.mobile.ResourceIds
import com.dorsara.mobile.base.BaseNetCallback
import com.dorsara.mobile.netmodel.BaseNetBean
import com.dorsara.mobile.netmodel.HistoryIdcardResBean

import okhttp3.Request

import org.jetbrains.anko.textColor
import org.jetbrains.anko.sdk25.coroutines.onClick

class AccountRegisterFragment : TabLayoutViewPagerFragment() {
    companion object {
        //临时缓存起来的历史身份证信息
        var historyIdcardItems: List<HistoryIdcardResBean.HistoryIdcardItemDataBean>? = mutableListOf<HistoryIdcardResBean.HistoryIdcardItemDataBean>()
    }

    /**
     * Both tab fragments are created once and reused by createFragment, so the click handler reads
     * the same instances the pager shows.
     */
    private val phoneRegisterFragment = AccountPhoneRegisterFragment()
    private val specialRegisterFragment = AccountSpecialRegisterFragment()

    override fun getPageCount() = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The title order must match the createFragment positions: 0 is phone, 1 is custom.
        titles = arrayOf("手机账号", "个性账号")
        //请求身份证历史
        loadHistoryIdcard()
    }

    fun loadHistoryIdcard() {
        val params = mutableMapOf<String, String>()
        // The request carries an empty parameter map.
        HttpClient.getInstance().params(params).url("https://api.example/user/history-idcard")
                .enqueue(object : BaseNetCallback<HistoryIdcardResBean?>() {
                    override fun onSuccess(request: Request?, bean: HistoryIdcardResBean?): Boolean {
                        // When the base callback rejects the response, the cache keeps its
                        // previous value.
                        if (!super.onSuccess(request, bean)) {
                            return false
                        }
                        historyIdcardItems = bean?.data?.firstOrNull()?.lists
                        return true
                    }
                })
    }

    override fun createFragment(position: Int): Fragment {
        // Any position other than 0 or 1 falls back to the phone fragment; getPageCount keeps
        // positions within 0 and 1.
        return when (position) {
            0 -> phoneRegisterFragment
            1 -> specialRegisterFragment
            else -> phoneRegisterFragment
        }
    }

    override fun bindViews(view: View?) {
        setupToolbar(view, "注册账号", R.color.c10, R.color.c7, R.drawable.gamm_toolbar_back_black)
        // The same right-side text view is looked up four times, and the safe calls skip each step
        // if it is missing.
        view?.findViewById<TextView>(ResourceIds.Id.gammToolbarRight)?.visibility = View.VISIBLE
        view?.findViewById<TextView>(ResourceIds.Id.gammToolbarRight)?.text = "注册"
        view?.findViewById<TextView>(ResourceIds.Id.gammToolbarRight)?.textColor =
                resources.getColor(R.color.c10)
        view?.findViewById<TextView>(ResourceIds.Id.gammToolbarRight)?.onClick {
            val pager = viewPager
            val map = mutableMapOf<String, Any>()
            // A null pager fails this check, so the custom tab's form is submitted instead.
            if (pager?.currentItem == 0) {
                // When collectInput returns null, nothing is sent; on this tab the phone number
                // also serves as the account name.
                getPhoneRegisterFragment().collectInput()?.apply {
                    // Null fields are sent as empty strings rather than being left out.
                    map["phone"] = phone ?: ""
                    map["password"] = passowrd ?: ""
                    map["account"] = phone ?: ""
                    map["mpcode"] = verifyCode ?: ""
                    map["tname"] = realName ?: ""
                    map["idcard"] = realNumber ?: ""

                    submitRegistration(map)
                }
            } else {
                getSpecialRegisterFragment().buildRegisterBean()?.apply {
                    map["phone"] = phone ?: ""
                    map["password"] = passowrd ?: ""
                    // Here the account is the custom name, not the phone number.
                    map["account"] = spcecial ?: ""
                    map["mpcode"] = verifyCode ?: ""
                    map["tname"] = realName ?: ""
                    map["idcard"] = realNumber ?: ""

                    submitRegistration(map)
                }
            }
        }
    }

    fun submitRegistration(params: MutableMap<String, Any>) {
        // Each callback path below hides this indicator again, whether the result is success,
        // rejection, error or failure.
        showLoading()
        HttpClient.getInstance().params(params).url("https://api.example/user/reg")
                .enqueue(object : BaseNetCallback<BaseNetBean<Any>>() {
                    override fun onSuccess(request: Request?, bean: BaseNetBean<Any>): Boolean {
                        if (!super.onSuccess(request, bean)) {
                            dismissLoading()
                            return false
                        }
                        dismissLoading()
                        // The dialog is shown only while the activity check passes; dismissing it
                        // by any route finishes the host activity.
                        if (ActivityChecker.checkActivity(activity)) {
                            AccountRegisterSuccessDialog(activity!!, object : AccountRegisterSuccessDialog.DismissCallback {
                                override fun onDismiss() {
                                    hostActivity.finish()
                                }
                            }).show()
                        }
                        return true
                    }

                    override fun onFailure(request: Request?, e: Throwable?) {
                        super.onFailure(request, e)
                        dismissLoading()
                    }

                    override fun onError(request: Request?, statusCode: Int, msg: String?) {
                        super.onError(request, statusCode, msg)
                        dismissLoading()
                    }
                })
    }

    /**
     * Returns the phone-tab fragment, which the click handler uses to collect tab 0 input.
     */
    fun getPhoneRegisterFragment() = phoneRegisterFragment

    fun getSpecialRegisterFragment() =specialRegisterFragment

    /**
     * Back navigation closes the whole host activity, not just this fragment.
     */
    override fun onNavigationClick() {
        hostActivity.finish()
    }

    override fun onToolbarMenuItemClick(item: MenuItem) {

    }

    override fun initData() {
        backgroundRes = R.color.c7
    }

}
