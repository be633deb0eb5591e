package com.dorsara.mobile.widget.fingerprint

import android.content.Context
import android.os.Build

object FingerprintHelperFactory {
    /** Null before Android 6, which has no fingerprint API. */
    fun create(context: Context): FingerprintHelper? =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) FingerprintHelper(context) else null
}
