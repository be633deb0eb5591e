package com.dorsara.mobile.netmodel

import com.dorsara.assistlib.common.NoProguard

/**
 * "code": 0,
 * "code_description": "success",
 * "systime": 1557414990,
 * "data": {
 * *
 * "id": 10000005,
 * *
 * "dorratec_sn": "xxxxxxxxxxxxx",
 * *
 * "dorratec_token": "xxxxxxxxxxxxx",
 * *
 * "bind_phone": "1****",
 * *
 * "default_uid": 10000005
 * *
 *}
 */
class BindPhoneResBean : BaseNetBean<BindPhoneResBean.BindPhoneDataBean>() {
    /**
     * The sample sends default_uid as a number, but it is held as a String here, so the
     * deserializer must accept numeric-to-string coercion.
     */
    class BindPhoneDataBean : NoProguard {
        /**
         * This is an Int, while the related uid in BindAccountResBean is a Long.
         */
        var id: Int = 0
        var dorratec_sn: String = ""
        var dorratec_token: String = ""
        var bind_phone: String = ""
        var default_uid: String = ""
    }
}
