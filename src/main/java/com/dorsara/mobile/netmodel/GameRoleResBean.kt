/*
 * Models the game role list response, whose data holds a nullable list of role items. Each item
 * prints as its character name and counts equal to another when zone and charid match, so list
 * lookups such as indexOf find a role by those two values.
 */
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
 * "zid": 1,                  分区id
 * "zone": "开心区",             分区名
 * "charid": "1002121",     角色id
 * "charname":"surfing"       角色名
 * }, ...
 * ]
 * }
 */
class GameRoleResBean : BaseNetBean<GameRoleResBean.GameRoleDataBean>() {
    class GameRoleDataBean : NoProguard {
        var lists: MutableList<GameRoleItemDataBean>? = null
    }

    class GameRoleItemDataBean : NoProguard, Serializable {
        var zid: String = ""
        var zone: String = ""
        var charid: String = ""
        var charname: String = ""

        override fun toString(): String {
            return charname
        }

        override fun equals(other: Any?): Boolean {
            if (other == null) {
                return false
            }
            if (other !is GameRoleItemDataBean) {
                return false
            }
            val bean = other as GameRoleItemDataBean?
            if (bean!!.zone == zone && bean.charid == charid) {
                return true
            }

            return false
        }
    }
}
