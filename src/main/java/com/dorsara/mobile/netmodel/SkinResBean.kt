/*
 * Holds a response whose payload lists theme resources as strings. These are background image
 * addresses for three screens, unselected and selected icons for three navigation tabs, and color
 * values for a progress bar and two dialogs.
 */
package com.dorsara.mobile.netmodel

import com.dorsara.assistlib.common.NoProguard

class SkinResBean : BaseNetBean<SkinResBean.SkinDataBean>() {
    /**
     * Every field is non-nullable and starts as an empty string. The color fields hold text such
     * as "#ffffff" rather than parsed integers, so they must be parsed before use as colors.
     */
    class SkinDataBean : NoProguard {
        /**
         * 首页背景图地址
         */
        var index_bg: String = ""
        /**
         * 个人中心背景图
         */
        var helper_bg: String = ""
        /**
         * 安全中心背景图
         */
        var safety_bg: String = ""

        /**
         * 导航1未选中图标
         */
        var nav_icon1: String = ""
        /**
         * 导航1选中图标
         */
        var nav_icon1_active: String = ""
        /**
         * 导航2未选中图标
         */
        var nav_icon2: String = ""
        /**
         * 导航2选中图标
         */
        var nav_icon2_active: String = ""
        /**
         * 导航3未选中图标
         */
        var nav_icon3: String = ""
        /**
         * 导航3选中图标
         */
        var nav_icon3_active: String = ""
        /**
         * 滑动条颜色
         */
        var progress_bar_color: String = ""
        /**
         * 二维码登录图标
         */
        var qrlogin_btn: String = ""
        /**
         * 选择账号弹窗背景色值"#ffffff"
         */
        var account_list_bg_color: String = ""
        /**
         * 托管弹窗背景色值	"#ffffff"
         */
        var trusteeship_bg_color: String = ""
    }
}
