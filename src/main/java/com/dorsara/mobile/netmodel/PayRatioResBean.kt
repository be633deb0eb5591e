/*
 * Holds a response whose payload carries one integer points value, defaulting to 0.
 */
package com.dorsara.mobile.netmodel

import com.dorsara.assistlib.common.NoProguard

/**
 * 充值比率
 */
class PayRatioResBean : BaseNetBean<PayRatioResBean.PayRatioDataBean>() {
    class PayRatioDataBean : NoProguard {
        var points: Int = 0
    }
}
