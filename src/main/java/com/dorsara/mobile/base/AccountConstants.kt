package com.dorsara.mobile.base

/**
 * Verify scenes sent as verify_scene to account/verify-type and verify-exec, and the request code
 * of the verify page.
 */
object AccountConstants {
    val phoneKey = "account_auth_phone"
    val emailKey = "account_auth_email"
    val idcardKey = "account_auth_idcard"

    /** Scenes that carry the dynamic password ("passwd") contain this marker. */
    fun passwordMarker() = "passwd"

    /** Scenes of the account itself; the reset-password page sends the dynamic password for them. */
    fun getPrefix() = "account"

    fun accountType() = "account_passwd"

    fun mibaoType() = "mibao_passwd"

    fun getVerifyType() = "account_1078"

    fun getRequestCode() = 1078
}
