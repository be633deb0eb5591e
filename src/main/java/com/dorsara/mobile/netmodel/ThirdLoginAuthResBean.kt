/*
 * Holds a response for a third-party login authorization. It carries the account and role names to
 * show, a user id, an avatar address, and the requesting app's name and icon.
 */
package com.dorsara.mobile.netmodel

import com.dorsara.assistlib.common.NoProguard
import java.io.Serializable

class ThirdLoginAuthResBean : BaseNetBean<ThirdLoginAuthResBean.ThirdLoginAuthDataBean>() {
    /**
     * All fields are nullable strings that start empty, so readers must handle both null and empty
     * values. The holder is Serializable so it can be passed on as one object.
     */
    class ThirdLoginAuthDataBean : NoProguard, Serializable {
        /**
         * 显示的账号名称
         */
        var show_account: String? = ""

        /**
         * "32223"	唯一标识用户名
         */
        var uid: String? = ""

        /**
         * "none"	头像图片地址
         */
        var photo: String? = ""

        /**
         * "应用名称"
         */
        var app_name: String? = ""

        /**
         * "应用图标"
         */
        var app_icon: String? = ""

        /**
         * 显示的角色昵称
         */
        var show_name: String? = ""

        /**
         * 显示的角色大区
         */
        var show_icon: String? = ""
    }
}
