package com.dorsara.mobile.util

object PhoneMasker {
    /** Hides the middle of a phone number or address: "13812345678" gives "138****5678". */
    fun mask(value: String?): String? {
        if (value == null || value.length < 8) return value
        return value.substring(0, 3) + "*".repeat(value.length - 7) + value.substring(value.length - 4)
    }
}
