/*
 * Receives enrollment callbacks: the next step's index, a failure message, or success.
 */
package com.dorsara.mobile.widget.voice

import org.json.JSONException

interface IVoiceEnrollWrappedListener {
    @Throws(JSONException::class)
    fun enrollNext(nextIndex: Int)

    fun enrollFailed(failed: String)
    fun enrollSuccess()
}
