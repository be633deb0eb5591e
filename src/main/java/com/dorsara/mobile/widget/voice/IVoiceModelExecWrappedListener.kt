package com.dorsara.mobile.widget.voice

/**
 * 执行模型涉及到网络操作，进行回调
 * 包括增删模型、上传下载、校验
 */
interface IVoiceModelExecWrappedListener {
    /**
     * 回调
     *
     * @param cmd       请求命令
     * @param isSuccess 是否成功
     * @param failedStr 失败信息，当 isSuccess 为 false 时有效
     */
    fun execResult(cmd: Int, isSuccess: Boolean, failedStr: String = "")
}
