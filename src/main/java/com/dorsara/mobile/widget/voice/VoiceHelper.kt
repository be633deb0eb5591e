package com.dorsara.mobile.widget.voice

import com.dorsara.assistlib.common.SharedPreferencesCompat
import com.dorsara.mobile.base.GammApplication

/**
 * The voice lock: the id of the voiceprint model enrolled on iFlytek (its "password"); the lock is
 * on while one is stored.
 */
object VoiceHelper {
    private const val authIdKey = "VOICE_AUTH_ID"

    fun markEnrolled(authId: String) {
        SharedPreferencesCompat.newBuilder(GammApplication.getAppContext()).put(authIdKey, authId).apply()
    }

    fun getPassword(): String? = SharedPreferencesCompat.get(GammApplication.getAppContext(), authIdKey, "")

    fun isEnabled(): Boolean = !getPassword().isNullOrEmpty()

    fun clearPassword() {
        SharedPreferencesCompat.remove(GammApplication.getAppContext(), authIdKey)
    }
}
