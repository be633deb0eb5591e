/*
 * Holds a response whose payload is a Serializable holder for a single string id, which starts as
 * an empty string.
 */
package com.dorsara.mobile.netmodel

import com.dorsara.assistlib.common.NoProguard
import java.io.Serializable

/**
 * 用户登录获取推送段的accountOpenId
 */
class PushInfoResBean : BaseNetBean<PushInfoResBean.AccountInfoDataBean>() {
    class AccountInfoDataBean : NoProguard, Serializable {
        var opend_id: String = ""
    }
}
