package com.dorsara.mobile.base

object AppUrls {
    /** Keeps the main screen (with the dynamic password) out of screenshots and recordings. */
    const val flagSecure = true
}
