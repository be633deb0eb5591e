package com.dorsara.mobile.widget.fingerprint

import com.dorsara.assistlib.common.SharedPreferencesCompat
import com.dorsara.mobile.base.GammApplication

/** Whether the user turned the fingerprint lock on. */
object FingerprintSettings {
    private const val enabledKey = "FINGERPRINT_ENABLED"

    fun isEnabled(): Boolean = SharedPreferencesCompat.getInt(GammApplication.getAppContext(), enabledKey, 0) == 1

    fun enable() {
        SharedPreferencesCompat.newBuilder(GammApplication.getAppContext()).put(enabledKey, 1).apply()
    }

    fun disable() {
        SharedPreferencesCompat.remove(GammApplication.getAppContext(), enabledKey)
    }
}
