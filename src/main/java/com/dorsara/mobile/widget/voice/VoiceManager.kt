package com.dorsara.mobile.widget.voice

import com.iflytek.cloud.SpeakerVerifier
import org.json.JSONArray

/**
 * Voiceprint enrolment for the voice lock: downloads the digit groups to read, records each one in
 * turn, and runs model commands for the auth id that the server handed out.
 */
class VoiceManager {
    private var verifier: SpeakerVerifier? = SpeakerVerifier()
    private var authId = ""
    private var digits: JSONArray? = null
    private var step = 0

    fun setAuthId(authId: String) {
        this.authId = authId
    }

    fun downloadData(listener: IVoiceDownloadWrappedListener) {
        verifier?.sendRequest("download", authId) { success, message ->
            digits = if (success) JSONArray(message) else null
            step = 0
            listener.finishedDownload(digits)
        }
    }

    /** Records the current digit group; enrollNext names the next one until all are read. */
    fun startEnroll(listener: IVoiceEnrollWrappedListener) {
        val groups = digits ?: return listener.enrollFailed("数据未下载")
        verifier?.startListening(authId, groups.optString(step)) { success, message ->
            when {
                !success -> listener.enrollFailed(message)
                ++step < groups.length() -> listener.enrollNext(step)
                else -> listener.enrollSuccess()
            }
        }
    }

    fun stopEnroll() {
        verifier?.stopListening()
    }

    fun execModelCommand(cmd: Int, listener: IVoiceModelExecWrappedListener) {
        val engine = verifier ?: return
        if (cmd != queryModelCommand()) step = 0
        engine.sendRequest(if (cmd == queryModelCommand()) "que" else "del", authId) { success, message ->
            listener.execResult(cmd, success, if (success) "" else message)
        }
    }

    fun release() {
        verifier?.destroy()
        verifier = null
    }

    companion object {
        fun deleteModelCommand() = VoiceModel.CMD_DELETE
        fun resetModelCommand() = 3
        fun queryModelCommand() = 4
    }
}
