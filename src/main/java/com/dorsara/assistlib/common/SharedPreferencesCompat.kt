package com.dorsara.assistlib.common

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's one default preference store, read with typed defaults and written through a
 * chainable builder.
 */
object SharedPreferencesCompat {

    private fun prefs(context: Context?): SharedPreferences =
            context!!.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)

    /**
     * Returns the stored value of the default's type, or the default when the key is missing.
     */
    @Suppress("UNCHECKED_CAST")
    @JvmStatic
    operator fun <T> get(context: Context?, key: String, default: T): T {
        val sp = prefs(context)
        if (!sp.contains(key)) return default
        return when (default) {
            is String -> sp.getString(key, default)
            is Int -> sp.getInt(key, default)
            is Long -> sp.getLong(key, default)
            is Boolean -> sp.getBoolean(key, default)
            is Float -> sp.getFloat(key, default)
            else -> sp.all[key]
        } as T
    }

    @JvmStatic
    fun getInt(context: Context?, key: String, default: Int): Int = get(context, key, default)

    @JvmStatic
    fun getLong(context: Context?, key: String, default: Long): Long = get(context, key, default)

    @JvmStatic
    fun contains(context: Context?, key: String): Boolean = prefs(context).contains(key)

    @JvmStatic
    fun remove(context: Context?, key: String) = prefs(context).edit().remove(key).apply()

    @JvmStatic
    fun clear(context: Context?) = prefs(context).edit().clear().apply()

    @JvmStatic
    fun newBuilder(context: Context?) = Builder(prefs(context).edit())

    class Builder(private val editor: SharedPreferences.Editor) {
        /**
         * Stores the value under its own type; null removes the key.
         */
        fun put(key: String, value: Any?): Builder {
            when (value) {
                null -> editor.remove(key)
                is Int -> editor.putInt(key, value)
                is Long -> editor.putLong(key, value)
                is Boolean -> editor.putBoolean(key, value)
                is Float -> editor.putFloat(key, value)
                else -> editor.putString(key, value.toString())
            }
            return this
        }

        fun apply() = editor.apply()
    }
}
