/*
 * Models the response listing previously used identity records, each holding uid, tname and idcard
 * inside a nullable list.
 */
package com.dorsara.mobile.netmodel

import com.dorsara.assistlib.common.NoProguard

/**
 * "code": 0,
 * "code_description": "success",
 * "systime": 1557414990,
 * "data": {
 * "lists": [
 * {
 * "tname":"张三", //真实姓名
 * "idcard": "6790******************",
 * "uid" : "67901"
 * },
 * {
 * "tname":"张四",
 * "idcard": "6791******************",
 * "uid" : "67901"
 * },
 * ]
 *}
 */
class HistoryIdcardResBean : BaseNetBean<HistoryIdcardResBean.HistoryIdcardDataBean>() {
    class HistoryIdcardDataBean : NoProguard {
        var lists: MutableList<HistoryIdcardItemDataBean>? = null
    }

    class HistoryIdcardItemDataBean : NoProguard {
        var uid: String = ""
        var tname: String = ""
        var idcard: String = ""
        /**
         * Joins name and card number with " | ", so tname "A" and idcard "123" give "A | 123".
         */
        override fun toString(): String {
            return "$tname | $idcard"
        }
    }
}
