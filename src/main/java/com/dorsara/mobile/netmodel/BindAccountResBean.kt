package com.dorsara.mobile.netmodel

import com.dorsara.assistlib.common.NoProguard

/**
 * "code": 0,
 * "code_description": "success",
 * "systime": 1557414990,
 * "data": {
 * "uid": 10000005,
 * "redirect_url": "xxxxxxxxxxxxx"
 * }
 */
class BindAccountResBean : BaseNetBean<BindAccountResBean.BindAccountDataBean>() {
    /**
     * The uid is a Long, so a value like 10000005 from the sample parses directly; missing fields
     * keep 0 and an empty URL.
     */
    class BindAccountDataBean : NoProguard {
        var uid: Long = 0
        var redirect_url: String = ""
    }
}
