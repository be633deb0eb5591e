package com.dorsara.mobile.netmodel

import com.dorsara.assistlib.common.NoProguard
import java.io.Serializable

/**
 * "code": 0
 * "code_description": "success"
 * "systime": 1557414990
 * "data": {
 * "lists": [
 * {
 * "id": 2,                         游戏id
 * "name": "开心消星星",    游戏名称
 * "website":"xxxxxxx"     游戏官网地址
 * "icon": "xxxxxxxxxxxx"    图标url
 * "banner": "xxxxxxxxxxxx"   banner图片url
 * "intro": "xxxxxxxx"        游戏介绍
 * }
 * ]
 * }
 */
class GameListResBean : BaseNetBean<GameListResBean.GameListDataBean>() {
    class GameListDataBean : NoProguard {
        var lists: MutableList<GameListItemDataBean>? = null
    }

    /**
     * This is Serializable so a selected game can travel between screens.
     */
    class GameListItemDataBean : NoProguard, Serializable {
        var id: Int = 0
        var name: String = ""
        var website: String = ""
        var icon: String = ""
        var banner: String = ""
        var intro: String = ""
        /**
         * The sort field is absent from the sample, so it stays 0 unless the server sends it.
         */
        var sort: Int = 0
        /**
         * This field is UI selection state and is not part of the response.
         */
        var _selected = false
    }

}
