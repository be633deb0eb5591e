/*
 * Holds a response listing accounts that can be unbound, together with a limit count. Each entry
 * has an account name, bind id, role nickname and region name.
 */
package com.dorsara.mobile.netmodel

import com.dorsara.assistlib.common.NoProguard

/**
 * 用户解绑账号列表数据
 */
class UnBindAccountsResBean : BaseNetBean<UnBindAccountsResBean.UnBindDataBean>() {
    /**
     * limit_nums defaults to -1 rather than 0, so an unset limit stays distinguishable from a
     * limit of zero.
     */
    class UnBindDataBean : NoProguard {
        /**
         * 限制次数
         */
        var limit_nums: Int = -1
        /**
         * 	列表
         */
        var lists: List<UnBindItemDataBean>? = null
    }

    /**
     * All four fields are non-null strings that start empty.
     */
    class UnBindItemDataBean : NoProguard {
        /**
         * 账号名称
         */
        var account: String = ""

        /**
         * 5678989002	绑定ID
         */
        var uid: String = ""

        /**
         * 角色昵称
         */
        var show_name: String = ""

        /**
         * 微信1区	大区名称
         */
        var show_icon: String = ""

    }
}
