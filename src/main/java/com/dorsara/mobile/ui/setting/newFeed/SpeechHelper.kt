package com.dorsara.mobile.ui.setting.newFeed

import android.os.Bundle
import com.dorsara.mobile.base.GammApplication
import com.iflytek.cloud.ErrorCode
import com.iflytek.cloud.RecognizerListener
import com.iflytek.cloud.RecognizerResult
import com.iflytek.cloud.SpeechConstant
import com.iflytek.cloud.SpeechError
import com.iflytek.cloud.SpeechRecognizer
import org.json.JSONObject

/**
 * Hold-to-talk dictation for the feedback chat: setListener starts listening for that listener,
 * stop ends the recording; the whole sentence reaches the listener once the engine's last result
 * is in.
 */
class SpeechHelper {
    private val recognizer = SpeechRecognizer.createRecognizer(GammApplication.getAppContext(), null)
    private val segments = linkedMapOf<String, String>()

    init {
        recognizer.setParameter(SpeechConstant.RESULT_TYPE, "json")
        recognizer.setParameter(SpeechConstant.LANGUAGE, "zh_cn")
        recognizer.setParameter(SpeechConstant.ASR_PTT, "1")
    }

    fun setListener(listener: ISpeechListener) {
        segments.clear()
        val code = recognizer.startListening(object : RecognizerListener {
            override fun onVolumeChanged(volume: Int, data: ByteArray?) {}
            override fun onBeginOfSpeech() {}
            override fun onEndOfSpeech() {}
            override fun onEvent(eventType: Int, arg1: Int, arg2: Int, obj: Bundle?) {}

            override fun onResult(results: RecognizerResult?, isLast: Boolean) {
                // Each result carries its sentence number "sn" and its words in ws[].cw[0].w.
                val json = JSONObject(results?.resultString ?: "{}")
                val ws = json.optJSONArray("ws")
                segments[json.optString("sn")] = (0 until (ws?.length() ?: 0)).joinToString("") {
                    ws!!.getJSONObject(it).getJSONArray("cw").getJSONObject(0).getString("w")
                }
                if (isLast) listener.onResult(segments.values.joinToString(""))
            }

            override fun onError(error: SpeechError?) {
                listener.onError(error?.getPlainDescription(true))
            }
        })
        if (code != ErrorCode.SUCCESS) listener.onError("听写失败（$code）")
    }

    fun stop() {
        recognizer.stopListening()
    }
}
