package com.dorsara.mobile.widget.voice

import com.iflytek.cloud.SpeakerVerifier

/** Checks a spoken number against the enrolled voiceprint (its id is the phrase). */
class VoiceVerifier {
    private var verifier: SpeakerVerifier? = SpeakerVerifier()
    private var phrase = ""

    fun setPhrase(phrase: String) {
        this.phrase = phrase
    }

    fun verify(number: String, listener: IVoiceVerifyWrappedListener) {
        verifier?.startListening(phrase, number) { success, message -> listener.verifyResult(success, message) }
    }

    fun stopRecording() {
        verifier?.stopListening()
    }

    fun release() {
        verifier?.destroy()
        verifier = null
    }
}
