/*
 * Shows a recharge confirmation screen built from the fragment's argument bundle, and sends the
 * user on to Alipay or to a WeChat H5 payment page. onCreateView reads the arguments and starts an
 * asynchronous points-ratio request. Its RatioCallback fills the summary text when the response
 * arrives. A local isZhifubao flag is set by the two method rows and read by the confirm button.
 * That button calls createAlipayOrder, which leads to launchAlipay, or payWithWechatH5, which
 * routes to a web page. Both payment requests show a loading view and dismiss it in every callback
 * they override.
 */
package com.dorsara.mobile.ui.pay

import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.dorsara.assistlib.network.HttpClient
import com.dorsara.assistlib.router.XRouter
import com.dorsara.mobile.R
import com.dorsara.mobile.base.BaseFragment
import com.dorsara.mobile.base.BaseNetCallback
import com.dorsara.mobile.base.GammApplication
import com.dorsara.mobile.netmodel.PayOrderResBean
import com.dorsara.mobile.netmodel.PayRatioResBean
import com.dorsara.mobile.netmodel.WeiPayOrderResBean
import com.dorsara.mobile.ui.common.WebSiteFragment
import com.dorsara.mobile.ui.pay.alipay.AlipayPayer
import com.dorsara.mobile.ui.pay.alipay.PayResultDialog
import com.dorsara.mobile.util.AppUtils
import com.dorsara.mobile.widget.RippleLinearView
import com.google.gson.Gson

import okhttp3.Request

import org.jetbrains.anko.sdk25.coroutines.onClick

class PayConfirmFragment : BaseFragment() {

    /**
     * Argument keys read from the bundle in onCreateView; accountIdKey is declared but not read
     * there.
     */
    companion object {
        val accountIdKey = "accountId"
        val accountNameKey = "accountName"
        val gameIdKey = "gameId"
        val gameNameKey = "gameName"
        val zoneIdKey = "zoneId"
        val zoneNameKey = "zoneName"
        val roleIdKey = "roleId"
        val roleNameKey = "roleName"
        val payTypeKey = "payType"
        val amountKey = "amount"
        val accountUidKey = "accountUid"
    }

    /**
     * Receives the expected points for the amount; point is null when the response carries no
     * usable first entry.
     */
    interface RatioCallback{

        fun callback(point : Int?)
    }

    /**
     * Seven %s slots, filled in order: account name, type label, game, zone, role, amount and
     * points.
     */
    val fullInfoTemplate = """充值账号：<b><font color="#ff0000">%s</font></b><br/>
        充值类型：<b>%s</b><br/>
        游戏：%s<br/>
        游戏区：%s<br/>
        游戏角色：%s<br/>
        <font color="#0c9ded">充值金额：%s</font><br/>
        <font color="#0c9ded">预计所得星辰点：%s</font>"""

    /**
     * Four %s slots: account name, type label, amount and points.
     */
    val simpleInfoTemplate = """充值账号：<b><font color="#ff0000">%s</font></b><br/>
        充值类型：<b>%s</b><br/>
        <font color="#0c9ded">充值金额：%s</font><br/>
        <font color="#0c9ded">预计所得星辰点：%s</font>"""

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // Runs on every creation, so the debug flag is turned on whenever this screen is opened.
        GammApplication.setDebugFlag(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val contentView = inflater.inflate(R.layout.gamm_pay_confirm_view, null)
        setupToolbar(contentView, "充值中心")
        this.contentView = contentView
        val payType = bundle.getString(payTypeKey, "")
        // The uid sent with both payment requests comes from accountUidKey, not accountIdKey.
        val accountId = bundle.getString(accountUidKey, "")
        val accountName = bundle.getString(accountNameKey, "")
        val gameId = bundle.getString(gameIdKey, "")
        val gameName = bundle.getString(gameNameKey, "")
        val zoneId = bundle.getString(zoneIdKey, "")
        val zoneName = bundle.getString(zoneNameKey, "")
        val roleId = bundle.getString(roleIdKey, "")
        val roleName = bundle.getString(roleNameKey, "")
        // A trailing currency character is stripped so the server gets a bare number, for example
        // "30元" becomes "30"; an absent value stays "".
        val amount = bundle.getString(amountKey, "").let {

            when {

                it.contains("元") -> it.substring(0, it.length - 1)

                else -> it
            }
        }
        // The summary stays empty until this request succeeds, because the callback is only
        // invoked from onSuccess.
        fetchPointsRatio(amount, object : RatioCallback {

            override fun callback(point: Int?) {

                when {

                    // An empty payType selects the short summary, which has no game, zone or role
                    // lines.
                    TextUtils.isEmpty(payType) -> contentView?.findViewById<TextView>(R.id.gammPayInfo)?.apply {

                        text = Html.fromHtml(String.format(simpleInfoTemplate, accountName, "星辰点充", amount, point))
                    }

                    else -> contentView?.findViewById<TextView>(R.id.gammPayInfo)?.apply {

                        text = Html.fromHtml(String.format(fullInfoTemplate, accountName, "游戏直充", gameName, zoneName, roleName, amount, point))
                    }.let {

                        // The full info lists game, zone and role, so the info box grows to fit them
                        (contentView?.findViewById<FrameLayout>(R.id.gammPayInfoRoot)?.layoutParams as LinearLayout.LayoutParams).apply {

                            // The cast above requires gammPayInfoRoot to sit in a LinearLayout, or
                            // it throws. The extra height is added every time this callback runs,
                            // and reassigning the params below makes the view lay out again.
                            height += 206
                        }.let {

                            contentView.findViewById<FrameLayout>(R.id.gammPayInfoRoot)?.layoutParams = it
                        }
                    }
                }
            }
        })
        // Captured by the three click lambdas below; it starts as true, so Alipay is used unless
        // the WeChat row is tapped.
        var isZhifubao = true
        contentView?.findViewById<LinearLayout>(R.id.gammPayZhifubao)?.onClick{

            isZhifubao = true
            contentView.findViewById<LinearLayout>(R.id.gammPayZhifubao)?.let {

                // The second child of each row marks the selected method; tapping one row shows
                // its marker and hides the other's.
                it.getChildAt(1)?.visibility = View.VISIBLE
            }
            contentView.findViewById<LinearLayout>(R.id.gammPayWechat)?.let { wechat ->

                wechat.getChildAt(1)?.visibility = View.GONE
            }
        }
        contentView?.findViewById<LinearLayout>(R.id.gammPayWechat)?.onClick{

            isZhifubao = false
            contentView.findViewById<LinearLayout>(R.id.gammPayZhifubao)?.let {

                it.getChildAt(1)?.visibility = View.GONE
            }
            contentView.findViewById<LinearLayout>(R.id.gammPayWechat)?.let { wechat ->

                wechat.getChildAt(1)?.visibility = View.VISIBLE
            }
        }
        contentView?.findViewById<RippleLinearView>(R.id.gammPayDone)?.onClick{

            when{

                isZhifubao -> createAlipayOrder(amount, accountId, gameId, zoneId, roleId)

                // WeChat H5 pay is only attempted when the WeChat package is installed; otherwise
                // a toast is shown and no request is sent.
                AppUtils.checkAppExists("com.tencent.mm") -> payWithWechatH5(amount, accountId, gameId, zoneId, roleId)

                else -> toast.show("您未安装微信，无法支付！")
            }
        }
        return contentView
    }

    /**
     * Asks the server how many points the given RMB amount yields. The result goes to callback
     * only when the base onSuccess check passes.
     */
    fun fetchPointsRatio(amount : String, callback : RatioCallback){

        HttpClient.getInstance().params(mutableMapOf<String, Any>().apply {

            put("RMB", amount)

        }).url("https://portal.example/pay/get-points-by-rmb").enqueue(object : BaseNetCallback<PayRatioResBean>(){

            override fun onSuccess(request: Request?, bean: PayRatioResBean?) : Boolean {

                return when {

                    super.onSuccess(request, bean) -> {

                        // Unlike the payment requests, this one hides the loading layout rather
                        // than dismissing a loading dialog, and only on success.
                        hideLoadingLayout()
                        // Uses only the first data entry. bean, data or that entry being null, or
                        // an empty list, gives a null point.
                        callback.callback(bean?.data?.firstOrNull()?.points)
                        true
                    }

                    else -> false
                }
            }
        })
    }

    /**
     * Requests an H5 payment URL and opens it in the in-app web route with a Referer header
     * attached.
     */
    fun payWithWechatH5(amount : String, uid : String, gameId: String, zoneId: String, roleId: String){

        showLoading()

        HttpClient.getInstance().params(mutableMapOf<String, Any>().apply {

            put("money", amount)
            put("paytype", "wxpayh5")
            put("uid", uid)
            put("gameid", gameId)
            put("zoneid", zoneId)
            put("charid", roleId)

        }).url("https://portal.example/pay/wap-pay").enqueue(object : BaseNetCallback<WeiPayOrderResBean>(){

            override fun onSuccess(request: Request?, bean: WeiPayOrderResBean?): Boolean {

                return when {

                    super.onSuccess(request, bean) -> {

                        dismissLoading()
                        // Uses only the first data entry's pay_url; it goes into the route as is,
                        // without a null check.
                        bean?.data?.firstOrNull()?.pay_url.let { payUrl ->

                            HashMap<String, String>().apply {

                                put("Referer", "https://portal.example")
                            }.let {

                                Gson().toJson(it)
                            }.let {

                                // The route sends website, nativeKey=1 and headersKey, with
                                // "&991&" between each pair.
                                XRouter.Builder().from(this@PayConfirmFragment).build().to("gamm://web?website=${payUrl}&991&${WebSiteFragment.nativeKey}=1&991&${WebSiteFragment.headersKey}=${it}").go()
                            }
                        }
                        true
                    }

                    else -> {

                        dismissLoading()
                        false
                    }
                }
            }

            override fun onError(request: Request?, code: Int, msg: String?) {

                super.onError(request, code, msg)
                dismissLoading()
            }

            override fun onFailure(request: Request?, e: Throwable?) {

                super.onFailure(request, e)
                dismissLoading()
            }
        })
    }

    /**
     * Creates an order whose first data entry's query string is handed to the Alipay payer.
     */
    fun createAlipayOrder(amount : String, uid : String, gameId: String, zoneId: String, roleId: String){

        showLoading()
        HttpClient.getInstance().params(mutableMapOf<String, Any>().apply {

            put("money", amount)
            put("uid", uid)
            put("gameid", gameId)
            put("zoneid", zoneId)
            put("charid", roleId)

        }).url("https://portal.example/pay/create-order").enqueue(object : BaseNetCallback<PayOrderResBean>(){

            override fun onSuccess(request: Request?, bean: PayOrderResBean?): Boolean {

                return when {

                    super.onSuccess(request, bean) -> {

                        dismissLoading()
                        // A null bean, data or entry, or an empty data list, passes null on.
                        launchAlipay(bean?.data?.firstOrNull()?.query)
                        true
                    }

                    else -> {

                        dismissLoading()
                        false
                    }
                }
            }

            override fun onError(request: Request?, code: Int, msg: String?) {

                super.onError(request, code, msg)
                dismissLoading()
            }

            override fun onFailure(request: Request?, e: Throwable?) {

                super.onFailure(request, e)
                dismissLoading()
            }
        })
    }

    /**
     * payAgain re-launches with the same payUrl, so retrying reuses the existing order rather than
     * creating a new one.
     */
    fun launchAlipay(payUrl : String?){

        AlipayPayer(activity, payUrl).pay(object : PayResultDialog.DialogCallback{

            override fun payAgain() {

                launchAlipay(payUrl)
            }
        })
    }

    override fun onNavigationClick() {

        // Back navigation closes the whole host activity, not just this fragment.
        hostActivity.finish()
    }

    override fun onToolbarMenuItemClick(item: MenuItem) {


    }

    override fun initData() {

        // Sets the background colour resource through the base fragment's field.
        backgroundRes = R.color.c2
    }
}
