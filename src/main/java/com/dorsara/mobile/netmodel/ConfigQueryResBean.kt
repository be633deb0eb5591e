/*
 * Models the config query response; its data payload holds two string fields.
 */
package com.dorsara.mobile.netmodel

import com.dorsara.assistlib.common.NoProguard

/**
 * "code": 0
 * "code_description": "success"
 * "systime": 1557414990
 * "data": {
 * "data_collect": 0,
 * *
 * "welcome_page": "http://xxxxxxxxxxxxx"
 * *
 *}
 */
class ConfigQueryResBean : BaseNetBean<ConfigQueryResBean.ConfigQueryDataBean>() {
    class ConfigQueryDataBean : NoProguard {
        /**
         * Typed String though the sample response shows the number 0.
         */
        var data_collect: String = ""
        var welcome_page: String = ""
    }
}
