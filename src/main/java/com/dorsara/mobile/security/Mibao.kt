package com.dorsara.mobile.security

import com.dorsara.assistlib.common.SecretHelper

/**
 * The key of a phone-bind request: the md5 of the client's address followed by the server's
 * minute (yyyyMMddHHmm), which the server computes the same way.
 */
object Mibao {
    fun getKey(ip: String, minute: String): String = SecretHelper.md5Simple(ip + minute)
}
