/*
 * Holds a WeChat Pay order response whose payload carries one payment URL string, starting empty.
 */
package com.dorsara.mobile.netmodel

import com.dorsara.assistlib.common.NoProguard

/**
 * 微信支付下单
 */
class WeiPayOrderResBean : BaseNetBean<WeiPayOrderResBean.WeiPayOrderDataBean>() {
    class WeiPayOrderDataBean : NoProguard {
        var pay_url: String = ""
    }
}
