/*
 * Callback that receives a page title string when one arrives.
 */
package com.dorsara.assistlib.webview

interface ReceivedTitleCallback {
    fun title(title: String)
}
