package com.dorsara.mobile.widget.fingerprint

import android.content.Context
import android.content.Intent
import android.provider.Settings

/** Opens the system's security settings, where a fingerprint is enrolled. */
object SystemSettingsOpener {
    fun open(context: Context?) {
        context?.startActivity(Intent(Settings.ACTION_SECURITY_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
