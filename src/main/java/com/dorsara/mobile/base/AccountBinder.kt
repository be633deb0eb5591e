package com.dorsara.mobile.base

import android.content.Intent
import android.net.Uri
import com.dorsara.assistlib.network.HttpClient
import com.dorsara.mobile.netmodel.BaseNetBean
import com.dorsara.mobile.netmodel.QrCodeLoginResBean
import com.dorsara.mobile.util.ZTAppUtil
import okhttp3.Request

/**
 * Logs the account uid in where a scanned login QR code was shown: the QR's one-time code, the uid
 * and the dynamic password go to the server. A refused code is broadcast as
 * "QrCodeScannerLoginQRFail", which the password page turns into the failure page.
 */
object AccountBinder {
    fun bind(qrCode: String, uid: String?) {
        val params = mutableMapOf<String, Any>()
        params["qrcode"] = Uri.parse(qrCode).getQueryParameter("qrcode") ?: ""
        params["uid"] = uid ?: ""
        params["passwd"] = ZTAppUtil.generateNewDorratec(GammApplication.getAppContext())
        HttpClient.getInstance().params(params).url("https://service.example/qrcode/login")
                .enqueue(object : BaseNetCallback<BaseNetBean<QrCodeLoginResBean>>() {
                    override fun onSuccess(request: Request?, bean: BaseNetBean<QrCodeLoginResBean>?): Boolean {
                        if (!super.onSuccess(request, bean)) return false
                        GammApplication.showToast(bean?.msg ?: "扫码登录成功")
                        return true
                    }

                    override fun onError(request: Request?, code: Int, msg: String?) {
                        super.onError(request, code, msg)
                        GammApplication.getAppContext()?.sendBroadcast(Intent("QrCodeScannerLoginQRFail"))
                    }

                    override fun onFailure(request: Request?, e: Throwable?) {
                        super.onFailure(request, e)
                        GammApplication.showToast("扫码登录失败")
                    }
                })
    }
}
