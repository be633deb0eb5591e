package com.dorsara.mobile.netmodel

import com.dorsara.assistlib.common.NoProguard

/**
 * 	"code": 0
 * 	"code_description": "success"
 * 	"systime": 157537488
 * 	"data": {
 * 		"state": 1   //1=显示 - 0=不显示
 * 		"lists":
 * 		[
 * 			{
 * 				"system_msg_id": 1,
 * 				"title": "系统消息标题一",
 * 				"content": "xxxxxxxxx",
 * 				"readed": 0,
 * 				"thumb": "xxxx/xxx.png",
 * 				"jump_target": "2",// url地址
 * 				"created_at": 1558082559
 *                        },
 * 			{
 * 				"system_msg_id": 2,
 * 				"title": "系统消息标题二",
 * 				"content": "xxxxxxxxx-string",
 * 				"readed": 1,
 * 				"thumb": "",
 * 				"jump_target": "",//string
 * 				"created_at": 1558082559
 * 			}
 * 		]
 *
 * 	}
 */
class MessageListResBean : BaseNetBean<MessageListResBean.MessageDataBean>() {
    class MessageDataBean : NoProguard {
        var lists: MutableList<MessageItemDataBean>? = null
    }

    /**
     * The readed flag and the top-level state in the sample are not mapped, so they are dropped
     * during parsing.
     */
    class MessageItemDataBean : NoProguard {
        var system_msg_id: Int = 0
        var title: String = ""
        var content: String = ""
        var thumb: String = ""
        /**
         * This is a string that may be empty when there is no jump target.
         */
        var jump_target: String = ""
        /**
         * The sample sends a numeric timestamp, which is kept here as a String.
         */
        var created_at: String = ""
    }
}
