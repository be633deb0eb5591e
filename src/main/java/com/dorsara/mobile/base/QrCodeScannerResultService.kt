/*
 * Handles a QR scan result and, for account QR codes, binds the scanned code to an account uid.
 * onHandleIntent parses the scanned contents from the intent on the IntentService worker thread
 * and reads an optional JSON account extra. handleScanResult decodes that extra when present and
 * binds straight to its from_uid. Without it, the method requests account info and binds to the
 * first entry's uid in the network callback. Codes that are not account QR codes only show a
 * toast, posted to the main thread.
 */
package com.dorsara.mobile.base

import android.app.Activity
import android.app.IntentService
import android.content.Intent
import android.text.TextUtils
import com.dorsara.assistlib.common.ThreadHandler
import com.dorsara.assistlib.common.ZTLog
import com.dorsara.assistlib.network.HttpClient
import com.dorsara.mobile.netmodel.AccountDepositReceiveResBean.TrusteeshipListItemDataBean
import com.dorsara.mobile.netmodel.AccountInfoResBean
import com.dorsara.mobile.util.ClipboardHelper
import com.google.gson.Gson
import com.google.zxing.integration.android.IntentIntegrator
import okhttp3.Request

class QrCodeScannerResultService :IntentService("_qrcode_scanner_result_") {
    /*
    * 解析扫码结果,附带的账号信息从intent中获取
    * */
    override fun onHandleIntent(intent: Intent?) {
        // The scan is parsed as a successful result; when parsing gives null, nothing is handled.
        val result = IntentIntegrator.parseActivityResult(49374,Activity.RESULT_OK,intent)
        ZTLog.i("qrcode result="+result?.contents)

        // The account extra is a JSON string under the key from getAccountExtraKey and may be
        // absent.
        val optionalData = intent?.getStringExtra(accountExtraKey)
        result?.let {
            handleScanResult(optionalData,it.contents)
        }

    }

    companion object {

        private var accountExtraKey = "account"

        fun getAccountExtraKey(): String = accountExtraKey

        fun handleScanResult(jsonExtra:String?, result: String) {
            ZTLog.i("onHandleQr result=$result")
            var from_uid: TrusteeshipListItemDataBean? =null
            // A null or empty extra leaves from_uid null, which leads to the account-info request
            // below; malformed JSON makes Gson throw.
            if (!TextUtils.isEmpty(jsonExtra)) {
                from_uid = Gson().fromJson(jsonExtra, TrusteeshipListItemDataBean::class.java)
            }
            //只处理账号二维码,然后修改绑定
            if (ClipboardHelper.isAccountQr(result)) {
                //没有附带账号信息时,先请求账号信息拿到uid
                if(from_uid==null) {
                    // The request is sent with an empty parameter map.
                    var params = mutableMapOf<String, Any>()
                    HttpClient.getInstance().params(params).url("https://app-server.example/account/info").enqueue(object : BaseNetCallback<AccountInfoResBean>() {
                        override fun onSuccess(request: Request?, bean: AccountInfoResBean?): Boolean {

                            // When the base callback rejects the response, a failure toast is
                            // shown and nothing is bound.
                            if (!super.onSuccess(request, bean)) {
                                GammApplication.showToast("扫码登录失败")
                                return false
                            }
                            // Uses the first entry's uid; a missing entry or uid binds nothing.
                            val uid = bean?.data?.firstOrNull()?.uid
                            if (uid == null) {
                                GammApplication.showToast("扫码登录失败")
                                return false
                            }
                            AccountBinder.bind(result,uid.toString())
                            return true
                        }
                    })
                }else{
                    // With account data supplied, the code is bound to its from_uid at once,
                    // without a network call.
                    AccountBinder.bind(result,from_uid.from_uid)
                }

            } else {
                // The toast is posted to the main thread because onHandleIntent calls this method
                // on the worker thread.
                ThreadHandler.getMain().execute { GammApplication.showToast("二维码不合法") }

            }

        }

    }

}
