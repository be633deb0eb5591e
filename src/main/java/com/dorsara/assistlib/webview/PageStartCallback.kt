/*
 * Callback that receives a URL string when a page starts.
 */
package com.dorsara.assistlib.webview

interface PageStartCallback {
    fun start(url:String)
}
