package com.dorsara.mobile.widget.voice

/**
 * 声音校验结果
 */
interface IVoiceVerifyWrappedListener {
    /**
     * 报告验证结果
     *
     * @param isSuccess 是否通过
     * @param message   失败原因，当 isSuccess 为 false 时有效
     */
    fun verifyResult(isSuccess: Boolean, message: String?)
}
