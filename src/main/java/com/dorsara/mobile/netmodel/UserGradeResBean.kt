/*
 * Holds a response with the account's security grade plus integer values for a second game
 * password and computer binding, all defaulting to 0.
 */
package com.dorsara.mobile.netmodel

import com.dorsara.assistlib.common.NoProguard

/**
 * 用户安全等级bean
 */
class UserGradeResBean : BaseNetBean<UserGradeResBean.UserGradeDataBean>() {
    class UserGradeDataBean : NoProguard {
        /**
         * 账号安全等级
         */
        var account_safe_grade: Int = 0
        /**
         * 游戏二级密码
         */
        var game_2passwd: Int = 0
        /**
         * 电脑绑定
         */
        var computer_bind: Int = 0
    }
}
