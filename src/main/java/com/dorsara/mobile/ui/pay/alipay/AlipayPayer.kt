package com.dorsara.mobile.ui.pay.alipay

import android.app.Activity
import android.text.TextUtils
import app.dorsara.PayResult
import com.alipay.sdk.app.PayTask
import com.dorsara.assistlib.common.ActivityChecker
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Pays an Alipay order string through the Alipay SDK off the main thread and shows the outcome in
 * PayResultDialog ("9000" is paid; the dialog's retry asks the callback to pay again).
 */
class AlipayPayer(private val activity: Activity?, private val orderInfo: String?) {

    fun pay(callback: PayResultDialog.DialogCallback?) {
        val host = activity ?: return
        Single.fromCallable { PayResult(PayTask(host).pay(orderInfo ?: "", true)) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    if (ActivityChecker.checkActivity(host)) {
                        val status = result.resultStatus ?: ""
                        PayResultDialog(host, TextUtils.equals(status, "9000"), status, callback).show()
                    }
                }, { it.printStackTrace() })
    }
}
