package com.dorsara.mobile.netmodel

import com.dorsara.assistlib.common.NoProguard

/**
 * "code": 0,
 * "code_description": "success",
 * "systime": 1557414990,
 * "data": {
 * "query": "xxxxxxxxxxxxx",
 *}
 */
class PayOrderResBean : BaseNetBean<PayOrderResBean.PayOrderDataBean>() {
    /**
     * This is an opaque query string returned by the order call, and it is empty when absent.
     */
    class PayOrderDataBean : NoProguard {
        var query: String = ""
    }
}
