package com.dorsara.mobile.base

/** Login routes the splash chooses from, and the one-key login page's documents. */
object URLConstants {
    /** One-key (SIM) login; off, the phone-binding login opens. */
    const val simLoginEnabled = false
    const val URL_GOTO_SwitchLogin_Fragment = "gamm://onekeylogin"
    const val URL_GOTO_BindPhoneOKLGLogin_Fragment = "gamm://bindphoneoklg"
    const val URL_GOTO_BindPhoneLogin_Fragment = "gamm://bindphone"
    const val URL_Giant_Privacy = "https://portal.example/web/public/privacy"
    const val URL_Telecommunication_Service = "https://e.189.cn/sdk/agreement/detail.do"
}
