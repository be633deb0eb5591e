package com.dorsara.mobile.netmodel

import com.dorsara.assistlib.common.NoProguard

/**
 * //获取服务器当前时间
 * {
 * "code": 0,
 * "systime": 1557414990,
 * "data": {
 * "server_time": 1557414990(毫秒)
 * "dorratec_time": 1557414990(秒)
 * }
 * }
 */
class PassportTimeResBean : BaseNetBean<PassportTimeResBean.PassportTimeDataBean>() {
    class PassportTimeDataBean : NoProguard {
        /**
         * Per the sample, server_time is in milliseconds and dorratec_time is in seconds, so they
         * differ by a factor of 1000. Both are Long to hold millisecond values.
         */
        var server_time: Long = 0
        var dorratec_time: Long = 0
    }
}
