/*
 * Receives broadcasts and ignores them, because onReceive leaves both the context and the intent
 * untouched.
 */
package com.dorsara.mobile.jpush

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class JPushActionBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
    }
}
