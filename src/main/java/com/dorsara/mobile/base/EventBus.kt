package com.dorsara.mobile.base

/**
 * Counters shared by the app's screens within the process, such as "closeLayer", the number of
 * stacked screens still to close.
 */
object EventBus {
    private val counters = HashMap<String, Int>()

    @Synchronized
    fun getInt(key: String, default: Int): Int = counters[key] ?: default

    @Synchronized
    fun putInt(key: String, value: Int) {
        counters[key] = value
    }
}
