package com.dorsara.mobile.thirdlogin

/** The result codes handed back to the app that asked for a login, with their messages. */
enum class ThirdLoginCodes(val errorCode: Int, val errorMsg: String) {
    GammSDKSuccess(0, "登录成功"),
    GammSDKErrCodeCommon(-1, "登录失败"),
    GammSDKErrCodeUserCancel(-2, "用户取消登录"),
    GammSDKErrCodeSentFail(-3, "网络异常，发送失败"),
    GammSDKErrCodeAuthDeny(-4, "授权被拒绝")
}
