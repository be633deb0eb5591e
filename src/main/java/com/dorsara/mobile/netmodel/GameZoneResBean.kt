/*
 * Models the game zone list response, whose data holds a nullable list of zones. Each zone prints
 * as its zone name and compares equal by that name alone.
 */
package com.dorsara.mobile.netmodel

import com.dorsara.assistlib.common.NoProguard
import java.io.Serializable

/**
 * "code": 0
 * "code_description": "success"
 * "systime": 1557414990
 * "data": {
 * "lists": {
 * "zid": 1,   分区id
 * "zone": "开心区"  分区名
 * }
 * }
 */
class GameZoneResBean : BaseNetBean<GameZoneResBean.GameZoneDataBean>() {
    class GameZoneDataBean : NoProguard {
        var lists: MutableList<GameZoneItemDataBean>? = null
    }

    class GameZoneItemDataBean : NoProguard, Serializable{
        var zid: String = ""
        var zone: String = ""

        override fun toString(): String {
            return zone
        }

        override fun equals(other: Any?): Boolean {
            if (other == null) {
                return false
            }
            if (other !is GameZoneItemDataBean) {
                return false
            }
            val bean = other as GameZoneItemDataBean
            // Only zone is compared, so entries with different zid values but the same name count
            // as equal.
            if (bean.zone == zone) {
                return true
            }
            return false
        }
    }
}
