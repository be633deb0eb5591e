/*
 * Keeps an ongoing notification whose custom view shows the characters of a generated code,
 * rebuilt at each clock minute. Its buttons open NotificationTransparentFragment through
 * SupportRedirectTransparentActivity. onCreate posts the notification and registers
 * ActionReceiver, and the companion's broadcast helpers let other code switch or close it. Id 1 is
 * the full view and id 2 the unbind view, and the receiver cancels one before posting the other.
 * PasswordRefreshTimer and showNotification drive each other: each build restarts the timer, and
 * each expiry rebuilds the notification.
 */
package com.dorsara.mobile.ui.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.CountDownTimer
import android.os.IBinder
import android.support.v4.app.NotificationCompat
import android.widget.RemoteViews
import com.dorsara.mobile.ui.ResourceManager
import com.dorsara.mobile.R
import com.dorsara.mobile.base.GammApplication
import com.dorsara.mobile.util.ZTAppUtil
import com.dorsara.mobile.ui.common.SupportRedirectTransparentActivity
import java.text.SimpleDateFormat
import java.util.Date

class RemoteService : Service() {
    /**
     * Replaced by each show method; updatePasswordNotification writes into whichever instance
     * showNotification made last.
     */
    private var remoteViews: RemoteViews? = null
    var notificationManager: NotificationManager? = null
    private var notification: Notification? = null
    private var actionReceiver: ActionReceiver? = null
    /**
     * At most one live timer, since startCountdown cancels the previous one before replacing it.
     */
    private var passwordRefreshTimer: PasswordRefreshTimer? = null

    companion object {
        /**
         * Actions ActionReceiver listens for. The send helpers and the filter in onCreate both
         * read them through the getters.
         */
        private var actionName = "android.gamm.notification.ACTION"
        private var unbindActionName = "android.gamm.notification.UNBIND_ACTION"
        private var rebindActionName = "android.gamm.notification.REBIND_ACTION"

        /**
         * Notification Action
         */
        fun getActionName(): String {
            return actionName!!
        }

        /**
         * Notification UnBind Action
         */
        fun getUnbindActionName(): String {
            return unbindActionName!!
        }


        /**
         * Notification ReBind Action
         */
        fun getRebindActionName(): String {
            return rebindActionName!!
        }

        /**
         * 发送Broadcast：关闭通知栏并停止服务
         */

        fun sendActionBroadcast(context: Context?) {
            // Carries only the action. It takes effect only while the service is running, because
            // the receiver is registered in onCreate.
            val intent = Intent(getActionName())
            context?.sendBroadcast(intent)
        }

        /**
         * 发送Broadcast：切换为Unbind通知栏
         */

        fun sendUnbindBroadcast(context: Context?) {
            val intent = Intent(getUnbindActionName())
            context?.sendBroadcast(intent)

        }

        /**
         * 发送Broadcast：切换为Rebind后的通知栏
         */

        fun sendRebindBroadcast(context: Context?) {
            val intent = Intent(getRebindActionName())
            context?.sendBroadcast(intent)

        }

    }


    override fun onCreate() {
        // the service runs in its own process, where the application sets up no ResourceManager
        ResourceManager.getInstance().init(this)
        // Must be set before showNotification, since every post goes through it and the safe calls
        // would skip posting while it is null.
        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        showNotification()

        actionReceiver = ActionReceiver()
        val filter = IntentFilter()
        filter.addAction(getActionName())
        filter.addAction(getUnbindActionName())
        filter.addAction(getRebindActionName())
        // Unregistered in onDestroy.
        registerReceiver(actionReceiver, filter)

    }

    /**
     * 显示通知栏Unbind
     */
    fun showUnbindNotification() {

        val context = this
        // Same channel id and name as showNotification, so both notifications share one channel.
        val channelID = "channelid1"
        val channelName = "\u8d26\u53f7\u7ba1\u5bb6"
        val notificationBuilder = NotificationCompat.Builder(
            context, channelID
        )
        notificationBuilder.setSmallIcon(R.drawable.gamm_notification_small_icon)

        remoteViews = RemoteViews(packageName, R.layout.gamm_unbind_notication_remote_view)


        //unbind解绑
        val gammnotificationBindIntent = Intent(applicationContext, SupportRedirectTransparentActivity::class.java)
        gammnotificationBindIntent.putExtra(SupportRedirectTransparentActivity.classNameKey,
                NotificationTransparentFragment::class.java.name)
        // Flag "2" makes the fragment go to the main page through LockDecider and close its host.
        gammnotificationBindIntent.putExtra(SupportRedirectTransparentActivity.flagKey, "2")
        val gammnotificationBindPendingIntent = PendingIntent.getActivity(context,
            System.currentTimeMillis().toInt(), gammnotificationBindIntent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
        remoteViews?.setOnClickPendingIntent(R.id.gammNotificationUnbind, gammnotificationBindPendingIntent)


        notificationBuilder.setContent(remoteViews)
        //点击后不自动取消
        notificationBuilder.setAutoCancel(false)
        notification = notificationBuilder.build()
        // Ongoing, so the user cannot swipe it away; it goes only through the cancels in
        // ActionReceiver.
        notification?.flags = Notification.FLAG_ONGOING_EVENT
        if (Build.VERSION.SDK_INT >= 26) {
            val notificationChannel = NotificationChannel(
                channelID,
                channelName, NotificationManager.IMPORTANCE_HIGH
            )
            notificationManager?.createNotificationChannel(notificationChannel)
        }
        // Id 2, cancelled by the rebind and close broadcasts.
        notificationManager?.notify(2, notification)


    }

    /**
     * 显示通知栏
     */
    fun showNotification() {

        val context = this
        val channelID = "channelid1"
        val channelName = "\u8d26\u53f7\u7ba1\u5bb6"
        val notificationBuilder = NotificationCompat.Builder(
            context, channelID
        )
        notificationBuilder.setSmallIcon(R.drawable.gamm_notification_small_icon)
        remoteViews = RemoteViews(packageName, R.layout.gamm_notication_remote_view)

        //二维码
        val gammnotificationQrcodeIntent = Intent(applicationContext, SupportRedirectTransparentActivity::class.java)
        gammnotificationQrcodeIntent.putExtra(SupportRedirectTransparentActivity.classNameKey,
                NotificationTransparentFragment::class.java.name)
        // Flag "0" sends the tap through the lock check to the QR scanner.
        gammnotificationQrcodeIntent.putExtra(SupportRedirectTransparentActivity.flagKey, "0")
        val gammnotificationQrcodePendingIntent = PendingIntent.getActivity(context,
            System.currentTimeMillis().toInt(), gammnotificationQrcodeIntent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
        remoteViews?.setOnClickPendingIntent(R.id.gammNotificationQrcode, gammnotificationQrcodePendingIntent)

        //充值
        val gammnotificationRechargeIntent = Intent(applicationContext, SupportRedirectTransparentActivity::class.java)
        gammnotificationRechargeIntent.putExtra(SupportRedirectTransparentActivity.classNameKey,
                NotificationTransparentFragment::class.java.name)
        gammnotificationRechargeIntent.putExtra(SupportRedirectTransparentActivity.flagKey, "1")
        // The +1 keeps this request code apart from the QR one. The two intents differ only in
        // extras, which PendingIntent matching ignores, so an equal code under FLAG_UPDATE_CURRENT
        // would let the recharge extras overwrite the QR button's.
        val gammnotificationRechargePendingIntent = PendingIntent.getActivity(context,
            System.currentTimeMillis().toInt() + 1, gammnotificationRechargeIntent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
        remoteViews?.setOnClickPendingIntent(R.id.gammNotificationDeposit, gammnotificationRechargePendingIntent)


        //密码
        val strPassword: String = ZTAppUtil.generateNewDorratec(GammApplication.getAppContext())
        val arrCPass = strPassword.toCharArray()
        // Each character goes into its own text view, looked up by name. For example, a
        // four-character string fills gammNotificationMibao1 to gammNotificationMibao4.
        for (i in arrCPass.indices) {
            val resId: Int = ResourceManager.getInstance().getId("gammNotificationMibao" + (i + 1))
            remoteViews?.setTextViewText(resId, arrCPass[i].toString())
        }
        // Restarting here makes every rebuild, including the one the timer itself triggers,
        // schedule the next refresh.
        startCountdown()
        // From O on, the same view is also the collapsed content; before O only the expanded view
        // is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder.setCustomContentView(remoteViews)
        }
        notificationBuilder.setCustomBigContentView(remoteViews)
        //点击后不自动取消
        notificationBuilder.setAutoCancel(false)
        //显示时间
        notificationBuilder.setShowWhen(true)
        //设置优先级
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_LOW)
        // Any failure while building, creating the channel or posting kills the process this
        // service runs in.
        try {
            notification = notificationBuilder.build()
            notification?.flags = Notification.FLAG_ONGOING_EVENT
            // The shown time tracks the latest rebuild.
            notification?.`when` = System.currentTimeMillis()


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notificationChannel = NotificationChannel(
                    channelID,
                    channelName, NotificationManager.IMPORTANCE_LOW
                )
                notificationManager?.createNotificationChannel(notificationChannel)
            }
            notificationManager?.notify(1, notification)
        } catch (error: Throwable) {
            killProcess()
        }


    }

    /**
     * 密码无感刷新
     */

    fun updatePasswordNotification() {

        // Generates a code and lets showNotification rebuild the views and restart the countdown.
        // It then writes this code's characters into the new views and posts id 1 again.
        val strPassword = ZTAppUtil.generateNewDorratec(GammApplication.getAppContext())
        val arrCPass = strPassword.toCharArray()
        // showNotification 内已重新开始倒计时
        showNotification()
        for (i in arrCPass.indices) {
            val resId: Int = ResourceManager.getInstance().getId("gammNotificationMibao" + (i + 1))
            remoteViews?.setTextViewText(resId, arrCPass[i].toString())
        }
        try {
            // A failed post kills the process, as in showNotification.
            notificationManager?.notify(1, notification)
        } catch (e: Throwable) {
            killProcess()
        }


    }

    fun killProcess() {
        android.os.Process.killProcess(android.os.Process.myPid())
    }

    fun startCountdown() {
        val formatter = SimpleDateFormat("HH:mm:ss")
        val date: String = formatter.format(Date())
        // Seconds to the next minute boundary. At 12:34:45 this gives 60 - 45 = 15, and at
        // 12:34:00 a full 60.
        val seconds = 60 - date.split(":")[2].toLong()
        passwordRefreshTimer?.cancel()
        // Ticks every second, but only onFinish does any work.
        passwordRefreshTimer = PasswordRefreshTimer(seconds * 1000, 1000)
        passwordRefreshTimer?.start()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        // Cancelled first so its onFinish cannot post again once the service is gone.
        passwordRefreshTimer?.cancel()
        unregisterReceiver(actionReceiver)
        super.onDestroy()
    }

    /**
     * 倒计刷新密码
     */
    inner class PasswordRefreshTimer(
        millisInFuture: Long,
        countDownInterval: Long
    ) : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {}
        /**
         * The rebuild starts a fresh timer, so refreshes repeat every minute until the timer is
         * cancelled.
         */
        override fun onFinish() {
            this.cancel()
            updatePasswordNotification()
        }
    }

    inner class ActionReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // String?.equals gives false for a null action, so an intent without an action matches
            // no branch.
            if (intent?.action.equals(getActionName())) {
                //取消之前的通知栏
                notificationManager?.cancel(1)
                notificationManager?.cancel(2)
                this@RemoteService.stopSelf()
            } else if (intent?.action.equals(getUnbindActionName())) {
                notificationManager?.cancel(1)
                // Stopped so a pending refresh cannot repost id 1 over the unbind view.
                passwordRefreshTimer?.cancel()
                this@RemoteService.showUnbindNotification()
            } else if (intent?.action.equals(getRebindActionName())) {
                notificationManager?.cancel(2)
                // showNotification restarts the timer that the unbind branch cancelled.
                this@RemoteService.showNotification()
            }
        }
    }

    /**
     * Only started, never bound: returning null lets no client bind.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }
}
