/*
 * Listens for the user unlocking the device and forwards that as an app broadcast asking for the
 * dynamic password to be shown; any other action is ignored.
 */
package app.dorsara

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import unnamed.AppBroadcasts

/**
 * 解锁广播接收器
 * 监听屏幕解锁事件，刷新动态密码
 */
class UnlockReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == Intent.ACTION_USER_PRESENT) {
            Log.d("UnlockReceiver", "Screen unlocked, forcing password refresh")
            // 屏幕解锁时触发显示动态密码
            AppBroadcasts.sendAction(context, "com.dorsara.mobile.action.SHOW_PASSWORD")
        }
    }
}
