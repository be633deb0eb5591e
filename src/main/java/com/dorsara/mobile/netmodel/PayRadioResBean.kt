/*
 * Holds a response whose payload wraps a nullable list of items, each pairing an integer point
 * value with an integer fee, both defaulting to 0.
 */
package com.dorsara.mobile.netmodel

import com.dorsara.assistlib.common.NoProguard
import java.io.Serializable

/**
 * 充值档位列表
 */
class PayRadioResBean : BaseNetBean<PayRadioResBean.PayRadioListDataBean>() {
    class PayRadioListDataBean : NoProguard {
        var list: List<PayRadioItemDataBean>? = null
    }

    /**
     * Unlike the list wrapper, each item is Serializable, so a single item can be serialized on
     * its own.
     */
    class PayRadioItemDataBean : NoProguard, Serializable {
        var point: Int = 0
        var fee: Int = 0
    }
}
