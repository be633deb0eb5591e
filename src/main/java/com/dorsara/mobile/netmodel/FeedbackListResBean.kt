package com.dorsara.mobile.netmodel

import com.dorsara.assistlib.common.NoProguard
import java.io.Serializable

/**
 * "code": 0
 * "code_description": "success"
 * "systime": 1557414990
 * "data": {
 * "detail_id":1, //IM_Id
 * *
 * "display_time": 1538958539 //显示时间
 * *
 * "list": [
 * *
 * {
 * *
 * "_id":"xxxxxx",//本地索引ID
 * *
 * "_showProgress": false, //是否显示loading框
 * *
 * "creator": 1,           //创建者，1用户/2客服
 * *
 * "id": 1,                //消息ID
 * *
 * "content": "e:001", //文字内容：表情/图片/文字内容
 * *
 * "url": "https://xxxxxx/xxx", //图片地址
 * *
 * "img_width":200,    //图片宽度
 * *
 * "img_height":400,    //图片高度
 * *
 * "is_show_time": 1,  //是否显示创建时间
 * *
 * "display_time": 1538966812,  //前端IM总会话时间
 * *
 * "created_at": 1538966812   //创建时间
 * *
 * },
 * *
 *{
 * *
 * "creator": 1,
 * *
 * "id": 2,
 * *
 * "content": "尼玛",
 * *
 * "url": "",
 * *
 * "img_width":0,
 * *
 * "img_height":0,
 * *
 * "is_show_time": 1,
 * *
 * "display_time": 0,
 * *
 * "created_at": 1538958539
 * *
 *},
 * *
 * ....
 * *
 *    ]
 * *
 *}
 */
class FeedbackListResBean : BaseNetBean<FeedbackListResBean.FeedbackListDataBean>() {
    class FeedbackListDataBean : NoProguard {
        var list: MutableList<FeedbackListItemDataBean>? = null
    }

    /**
     * This is Serializable, so it can be passed in a Bundle or an Intent. Every nested field type
     * must stay serializable.
     */
    class FeedbackListItemDataBean : NoProguard, Serializable {
        /**
         * Fields starting with an underscore hold client-side state, such as the local index, the
         * loading spinner and the formatted time. The sample's "_id" is a string while this field
         * is an Int.
         */
        var _id: Int = 0
        var _showProgress: Boolean = false
        var _createTime: String = ""
        var creator: Int = 0
        /**
         * These names differ from the sample keys (detail_id, url, img_width, img_height), so
         * those keys are not mapped onto these fields by name.
         */
        var feedback_im_detail_id: Int = 0
        var content: String = ""
        var img_url: String = ""
        var width: Int = 0
        var height: Int = 0
        var is_show_time: Int = 0
        var created_at: String = ""
    }
}
