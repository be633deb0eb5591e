/*
 * Callback for speech input, giving one error text or one result text, either possibly null.
 */
package com.dorsara.mobile.ui.setting.newFeed

interface ISpeechListener {
    fun onError(error: String?)
    fun onResult(results: String?)
}
