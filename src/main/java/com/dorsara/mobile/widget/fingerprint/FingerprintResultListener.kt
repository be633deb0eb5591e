package com.dorsara.mobile.widget.fingerprint

/**
 * 指纹识别，返回监听
 */
interface FingerprintResultListener {
    ///-->硬件不支持
    fun onHardwareNotSupport()

    ///-->未录入指纹
    fun onNotFingerDecode()

    ///-->启动指纹监听失败
    fun onStartAuthenticateResult(isSuccess: Boolean)

    ///-->指纹识别成功
    fun onAuthenticateSuccess()

    ///-->指纹识别失败
    fun onAuthenticateFailed(isEnd: Boolean = false, code: Int = -1, msg: String = "finger failed")
}
