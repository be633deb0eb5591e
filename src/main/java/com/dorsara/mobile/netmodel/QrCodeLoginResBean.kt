package com.dorsara.mobile.netmodel

import com.dorsara.assistlib.network.response.ZTHttpBaseBean

/**
 * 二维码登录返回的数据
 */
class QrCodeLoginResBean : ZTHttpBaseBean() {
    /**
     *  返回结果 3为登陆确认
     */
    var result: Int = 0
    /**
     * newkey 用于登陆游戏中心
     */
    var newkey: String = ""
}
