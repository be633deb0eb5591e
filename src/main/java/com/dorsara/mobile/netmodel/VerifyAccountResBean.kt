/*
 * Holds a verification response with a mobile, a coordinate and a uid, all kept as strings that
 * start empty.
 */
package com.dorsara.mobile.netmodel

import com.dorsara.assistlib.common.NoProguard

/**
 * ttp验证账号，手机号，身份证信息返回
 */
class VerifyAccountResBean : BaseNetBean<VerifyAccountResBean.VerifyAccountDataBean>() {
    class VerifyAccountDataBean : NoProguard {
        /**
         * 12345
         */
        var mobile: String = ""
        /**
         * 9
         */
        var coordinate: String = ""
        /**
         * Unlike the integer uid in the execution response, this uid is a string.
         */
        var uid: String = ""
    }
}
