package com.dorsara.mobile.widget.gesture

import com.dorsara.assistlib.common.SharedPreferencesCompat
import com.dorsara.mobile.base.GammApplication

/** The gesture lock: the node numbers of the saved pattern; the lock is on while one is saved. */
object GestureHelper {
    private const val gestureKey = "GESTURE_CODE"

    fun saveGesture(numbers: String) {
        SharedPreferencesCompat.newBuilder(GammApplication.getAppContext()).put(gestureKey, numbers).apply()
    }

    fun loadGesture(): String = SharedPreferencesCompat.get(GammApplication.getAppContext(), gestureKey, "") ?: ""

    fun isEnabled() = loadGesture().isNotEmpty()

    fun clearGesture() {
        SharedPreferencesCompat.remove(GammApplication.getAppContext(), gestureKey)
    }
}
