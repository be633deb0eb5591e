/*
 * Holds a response whose payload carries one string auth id for voice authorization, starting
 * empty.
 */
package com.dorsara.mobile.netmodel

import com.dorsara.assistlib.common.NoProguard

/**
 * 获取授声id
 */
class VoiceAuthIdResBean : BaseNetBean<VoiceAuthIdResBean.AuthIdDataBean>() {
    class AuthIdDataBean : NoProguard {
        var iflytek_auth_id: String = ""
    }
}
