/*
 * Models the unread message count response, whose data payload carries a single integer,
 * unread_num.
 */
package com.dorsara.mobile.netmodel

import com.dorsara.assistlib.common.NoProguard

/**
 * 	"code": 0
 * 	"code_description": "success"
 * 	"systime": 157537488
 * 	"data": {
 * 		"unread_num": 1
 *        }
 */
class MessageUnreadCountResBean : BaseNetBean<MessageUnreadCountResBean.CountDataBean>() {
    class CountDataBean : NoProguard {
        var unread_num: Int = 0
    }
}
