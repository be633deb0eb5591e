package com.dorsara.mobile.widget.voice

import com.iflytek.cloud.SpeakerVerifier

/** Commands on the enrolled voiceprint model, whose id setPassword gives. */
class VoiceModel {
    private var verifier: SpeakerVerifier? = SpeakerVerifier()
    private var authId = ""

    fun setPassword(password: String) {
        authId = password
    }

    fun exec(cmd: Int, listener: IVoiceModelExecWrappedListener) {
        val engine = verifier ?: return
        engine.sendRequest(if (cmd == CMD_DELETE) "del" else "que", authId) { success, message ->
            listener.execResult(cmd, success, if (success) "" else message)
        }
    }

    fun release() {
        verifier?.destroy()
        verifier = null
    }

    companion object {
        const val CMD_RECORD = 1
        const val CMD_DELETE = 2
    }
}
