/*
 * Manages one ongoing notification that shows the current dynamic password, plus helpers for
 * notification permission and settings. getInstance hands out a shared helper built on the
 * application context, and building it registers the channel that showDynamicPasswordNotification
 * posts to on Android 8.0+. Showing fetches a password from DorratecGenerator, fills an eight-slot
 * custom layout, wires three MainActivity intents and posts under id 2001.
 * cancelDynamicPasswordNotification removes that id, and each later show replaces it. The show,
 * cancel and settings calls log their failures instead of throwing them.
 */
package app.dorsara

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Log
import android.widget.RemoteViews
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import app.dorratec.DorratecGenerator
import com.dorsara.mobile.GammApp
import com.dorsara.mobile.MainActivity
import com.dorsara.mobile.R
import java.lang.ref.WeakReference

/**
 * 通知助手类，用于管理动态密码通知的显示与取消
 */
class NotificationHelper private constructor(private val context: Context) {
    private val notificationManagerLazy = lazy {
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }
    
    private val notificationManager: NotificationManager
        get() = notificationManagerLazy.value

    // 预先创建通知渠道（Android 8.0+）
    init {
        createNotificationChannel2()
    }
    
    /**
     * 创建通知渠道（Android 8.0+）
     */
    private fun createNotificationChannel2() {
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                // This id must match the one passed to NotificationCompat.Builder below, or on
                // Android 8.0+ the post has no registered channel to go to.
                val channel = NotificationChannel(
                    "gamm_notification_channel",
                    "云钥助手通知",
                    NotificationManager.IMPORTANCE_DEFAULT
                ).apply {
                    description = "云钥助手的重要通知"
                    enableLights(true)
                    enableVibration(true)
                }
                notificationManager.createNotificationChannel(channel)
            }
        } catch (e: Throwable) {
            Log.e("GammNotifaction", "Failed to create notification channel: ${e.message}")
        }
    }
    
    /**
     * 显示动态密码通知
     */
    fun showDynamicPasswordNotification() {

        try {
             // 获取动态密码

            val password = DorratecGenerator.generateDorratec(GammApp.getInstance())

            Log.d("GammNotifaction", "showDynamicPasswordNotification: passwd obtained")

            // 密码为空，不显示通知，并记录日志
            if (password.isEmpty()) {
                Log.d("GammNotifaction", "showDynamicPasswordNotification: password is null")
                return
            }

            // 创建自定义布局
            val customView = RemoteViews(context.packageName, R.layout.notification_dynamic_password)
              
            // 设置密码字符
            if (password.length >= 8) {
                customView.setTextViewText(R.id.gammNotificationMibao1, password[0].toString())
                customView.setTextViewText(R.id.gammNotificationMibao2, password[1].toString())
                customView.setTextViewText(R.id.gammNotificationMibao3, password[2].toString())
                customView.setTextViewText(R.id.gammNotificationMibao4, password[3].toString())
                customView.setTextViewText(R.id.gammNotificationMibao5, password[4].toString())
                customView.setTextViewText(R.id.gammNotificationMibao6, password[5].toString())
                customView.setTextViewText(R.id.gammNotificationMibao7, password[6].toString())
                customView.setTextViewText(R.id.gammNotificationMibao8, password[7].toString())
            } 


            // 点击刷新按钮的意图
            val refreshIntent = Intent(context, MainActivity::class.java).apply {
                putExtra("gamm_action", "action_refresh")
                // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity and delivers the
                // intent to its onNewIntent instead of stacking another copy; the scan and
                // recharge intents do the same.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            }
            // Request codes 0, 1 and 2 keep the three PendingIntents apart. These intents differ
            // only in their extras, which Intent.filterEquals ignores, so with one shared code
            // FLAG_UPDATE_CURRENT would merge them and the last extras written would apply to
            // every button. FLAG_IMMUTABLE meets the explicit mutability flag that Android 12+
            // requires.
            val refreshPendingIntent = PendingIntent.getActivity(
                context,
                0,
                refreshIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            
            // 点击扫一扫按钮的意图
            val scanIntent = Intent(context, MainActivity::class.java).apply {
                putExtra("gamm_action", "action_scan")

                putExtra("gamm_route", "scan")
                putExtra("fromNotification", true)
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            }


            
            val scanPendingIntent = PendingIntent.getActivity(
                context,
                1,
                scanIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            
            // 点击充值按钮的意图
            val rechargeIntent = Intent(context, MainActivity::class.java).apply {
                putExtra("gamm_action", "action_recharge")
                putExtra("gamm_route", "recharge")
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            }
            val rechargePendingIntent = PendingIntent.getActivity(
                context,
                2,
                rechargeIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            
            // Scan and recharge can be reached twice, from these layout buttons and from the
            // addAction entries below, and both routes use the same PendingIntents. Refresh is
            // only the content intent.
            customView.setOnClickPendingIntent(R.id.gammNotificationQrcode, scanPendingIntent)
            customView.setOnClickPendingIntent(R.id.gammNotificationDeposit, rechargePendingIntent)

            // 创建通知
            val notification = NotificationCompat.Builder(context, "gamm_notification_channel")
                .setSmallIcon(com.dorsara.mobile.R.mipmap.n_gamm_logo)
                .setContentTitle("云钥助手")
                .setContentText("动态密码: $password")
                .setCustomContentView(customView) // 设置普通通知视图
                .setCustomBigContentView(customView) // 设置展开状态视图
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(refreshPendingIntent) // 设置点击通知时的行为为刷新
                .setAutoCancel(false) // 点击通知后不自动取消
                .setOngoing(true) // 设置为常驻通知
                // 不设置删除意图
                .setDeleteIntent(null)
                .setStyle(null)
                .setShowWhen(true)
                .addAction(
                    android.R.drawable.ic_menu_camera,
                    "扫一扫",
                    scanPendingIntent
                )
                .addAction(
                    android.R.drawable.ic_menu_edit,
                    "充值",
                    rechargePendingIntent
                )
                .build()
            
            // 发送通知
            try {
                // Id 2001 is shared with cancelDynamicPasswordNotification. Notifying again with
                // the same id replaces the earlier notification, so each call refreshes the
                // password in place instead of adding another entry. A SecurityException is logged
                // apart from other failures.
                NotificationManagerCompat.from(context).notify(2001, notification)
                Log.d("GammNotifaction", "Dynamic password notification shown successfully")
            } catch (e: SecurityException) {
                Log.e("GammNotifaction", "Failed to show notification due to permission: ${e.message}")
            }
        } catch (e: Throwable) {
            Log.e("GammNotifaction", "Failed to show dynamic password notification: ${e.message}")
        }
    }
    
    /**
     * 取消所有通知
     */
    fun cancelAllNotifications() {
        try {
            // Removes every notification this app has posted, not only id 2001.
            NotificationManagerCompat.from(context).cancelAll()
        } catch (e: SecurityException) {
            Log.e("GammNotifaction", "Failed to cancel all notifications due to permission: ${e.message}")
        } catch (e: Throwable) {
            Log.e("GammNotifaction", "Failed to cancel all notifications: ${e.message}")
        }
    }
    
    /**
     * 取消动态密码通知
     */
    fun cancelDynamicPasswordNotification() {
        try {
            NotificationManagerCompat.from(context).cancel(2001)
        } catch (e: SecurityException) {
            Log.e("GammNotifaction", "Failed to cancel dynamic password notification due to permission: ${e.message}")
        } catch (e: Throwable) {
            Log.e("GammNotifaction", "Failed to cancel dynamic password notification: ${e.message}")
        }
    }
    
    /**
     * 检查是否有通知权限
     * @return 如果有通知权限返回true，否则返回false
     */
    fun hasNotificationPermission(): Boolean {
        // The result reflects only the runtime grant. Below API 33 it is always true, whatever the
        // per-app notification switch in system settings says.
        return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            // Android 13及以上需检查 POST_NOTIFICATIONS 权限
            return ContextCompat.checkSelfPermission(
                context,
                android.Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED
        } else {
            // 在Android 13以下，通知权限默认是授予的
            true
        }
    }
    
    /**
     * 请求通知权限
     * 在Android 13及以上版本
     */
    fun requestNotificationPermission(activity: Activity) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            // 检查是否已有通知权限
            if (ContextCompat.checkSelfPermission(
                    activity,
                    android.Manifest.permission.POST_NOTIFICATIONS
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // 使用ActivityCompat.requestPermissions请求通知权限
                Log.d("GammNotifaction", "请求通知权限弹窗")
                // The answer arrives later in the activity's onRequestPermissionsResult with
                // request code 6001; nothing here waits for it. If the user has already denied the
                // permission permanently, the system may show no dialog at all.
                ActivityCompat.requestPermissions(
                    activity,
                    arrayOf(android.Manifest.permission.POST_NOTIFICATIONS),
                    REQUEST_CODE_NOTIFICATION_PERMISSION
                )
            } else {
                Log.d("GammNotifaction", "通知权限已授予，无需再请求")
            }
        } else {
            Log.d("GammNotifaction", "Android 13 以下系统，无需请求通知权限")
        }
    }

    /**
     * 打开设置
     * 引导用户到系统设置页面开启通知权限
     */
    fun openNotificationSettings(context: Context) {
        // Uses the context argument rather than the stored application context; any failure to
        // find or start a settings screen is logged, not thrown.
        try {
            val intent = Intent()
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                // Android 8.0及以上版本，直接跳转到应用通知设置页面
                intent.action = android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS
                intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, context.packageName)
            } else {
                // Android 8.0以下版本，跳转到应用详情设置页面
                intent.action = android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                intent.data = Uri.parse("package:${context.packageName}")
            }
            // NEW_TASK lets this start from a non-Activity context such as the application
            // context.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        } catch (e: Throwable) {
            Log.e("GammNotifaction", "打开通知设置失败: ${e.message}")
        }
    }

    
    /**
     * 通知辅助类实例提供者（线程安全单例）
     */
    companion object {
        private var instanceRef: WeakReference<NotificationHelper>? = null
        /**
         * 请求码
         */
        const val REQUEST_CODE_NOTIFICATION_PERMISSION = 6001

        /**
         * 获取NotificationHelper实例（使用弱引用防止内存泄漏）
         * @param context 应用上下文
         * @return NotificationHelper实例
         */
        fun getInstance(context: Context): NotificationHelper {
            // The unlocked read handles the common case, and the second read inside the lock stops
            // two threads from both building a helper. Only a WeakReference is kept, so the helper
            // can be collected once no caller holds it. The next call then builds a new one and
            // registers the channel again, which with an existing id creates no duplicate. Storing
            // applicationContext keeps the helper from holding an Activity.
            var instance = instanceRef?.get()
            if (instance == null) {
                synchronized(this) {
                    instance = instanceRef?.get()
                    if (instance == null) {
                        instance = NotificationHelper(context.applicationContext)
                        instanceRef = WeakReference(instance!!)
                    }
                }
            }
            return instance!!
        }
    }
 }
