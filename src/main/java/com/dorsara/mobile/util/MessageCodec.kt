package com.dorsara.mobile.util

import com.google.gson.Gson

/** The JSON text of a websocket message. */
object MessageCodec {
    @JvmStatic
    fun encode(message: Any?): String = Gson().toJson(message)
}
