package com.dorsara.mobile.base

/**
 * Codes and addresses agreed with the backend: the verify type a verify-type answer asks for (its
 * `code`), other answer codes, and the web pages the screens open.
 */
object ErrorCodes {
    // verify-type answers: 0 needs no input, each other code names the input the user gives
    const val mobileVerify = 1
    const val emailVerify = 2
    const val mibaoVerify = 3
    const val oldMibaoVerify = 4
    const val idcardVerify = 5
    const val oldPasswordVerify = 6

    const val autoLoginNotTriggered = 1301
    const val bindRequiredCode = 1302
    const val altSuccessCode = 1303

    private const val webPages = "https://portal.example/web/public/"

    fun protocolUrl() = webPages + "protocol"

    fun privacyUrl() = webPages + "privacy"

    fun helpUrl() = webPages + "help"

    fun accountClosed() = webPages + "account-close"

    /** The report page; the caller appends the uid. */
    fun webHost() = webPages + "report?uid="

    fun logTag() = "Gamm"

    /** iFlytek application id. */
    fun appId() = "5b1f3c2a"
}
