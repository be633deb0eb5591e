/*
 * Hosts the Flutter UI and connects two method channels to native Android work: a biometric check,
 * settings pages, payment URL handling, an installed-app check, the password notification service,
 * QR scanning and a third-party login handoff. Deep-link intents from launch and from onNewIntent
 * are parsed into mutable auth fields. Those fields are pushed to Flutter, read back when Flutter
 * calls getGammAuthParam, and used by onLoginWithGammAuthResult to decide where the login result
 * goes. Biometric requests are kept to one at a time through pendingResult. The unlock receiver is
 * registered only between onResume and onPause, and the WorkManager observer is attached at most
 * once per instance.
 */
package com.dorsara.mobile

import android.Manifest
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.dorsara.AlipayInterceptor
import app.dorsara.NotificationHelper
import app.dorsara.UnlockReceiver
import com.dorsara.mobile.ui.account.QrCodeActivity
import com.google.zxing.integration.android.IntentIntegrator
import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlin.system.exitProcess
import org.json.JSONObject
import unnamed.AppBroadcasts

class MainActivity : FlutterFragmentActivity() {
    private lateinit var flutterEngine: FlutterEngine

    /**
     * Channel names must match the Dart side exactly, or calls on either side are never received.
     */
    private val _platform = "com.dorsara.mobile/channel_platform"
    private var thirdLoginChannel: MethodChannel? = null
    private lateinit var channel: MethodChannel

    private val _logTag = "MainActivity"

    /**
     * Reported to Flutter as "cold_start" or "hot_start". It is false only after onNewIntent, and
     * configureFlutterEngine sets it back to true.
     */
    private var coldStart = true

    /**
     * The strings from here to _keyAuthFrom are method names and query or map keys. Changing one
     * breaks the matching Dart code or deep-link format.
     */
    private val _checkUserAuthSupport = "checkUserAuthSupport"
    private val _openSettingsPage = "openSettingsPage"
    private val _exitApp = "exitApp"
    private val _callAliPay = "callAliPay"
    private val _checkWxPay = "checkWxPay"
    private val _luanchGammAppSetting = "luanchGammAppSetting"
    private val _gammShowNotification = "gammShowNotification"
    private val _cancelNotification = "cancelNotifaction"
    private val _gammStartService = "gammStartService"
    private val _channelThirdLogin = "com.dorsara.mobile/thirdlogin"

    private val _keyAuthorizeRequired = "authRequired"
    /**
     * The parameter is read as "appId" by default, but as "appid" when the URI also carries
     * session_id.
     */
    private val _keyAppId = "appId"
    private val _keyAppid = "appid"
    private val _keySessionId = "session_id"
    private val _keyRedirectUri = "redirect_uri"
    private val _keyExtra = "extra"
    private val _keyApplicationData = "application_data"
    private val _keyPackageName = "packageName"
    private val _keyState = "state"
    private val _keyType = "type"
    private val _keyAuthResult = "authResult"
    private val _methodLoginWithGammAuthResult = "onLoginWithGammAuthResult"
    private val _methodGetGammAuthParam = "getGammAuthParam"
    private val _keyAuthFrom = "authFrom"
    private val _ceodeEighteen = "18"
    private val _ceodeThirteen = "13"

    // notify flutter
    private var appId = ""
    private var spareText = ""
    /**
     * These fields and appId above are overwritten as a set on every accepted deep link. An empty
     * string means the parameter was absent.
     */
    private var sessionId = ""
    private var redirectUri = ""
    private var extra = ""
    private var applicationData = ""
    private var packageName = ""
    private var authFrom = ""
    private var state = ""
    /**
     * Parsed from the "type" query parameter. A missing or non-numeric value becomes 0.
     */
    private var authType = 0
    private val _launchType = "launchType"

    // 解锁广播接收器
    private lateinit var unlockReceiver: BroadcastReceiver
    /**
     * Keeps register and unregister in step across repeated onResume/onPause pairs. It is cleared
     * only when unregisterReceiver succeeds.
     */
    private var receiverRegistered = false

    // 生物识别相关
    private var biometricPrompt: BiometricPrompt? = null
    /**
     * Holds the one outstanding biometric reply. completePendingResult and onDestroy clear it.
     */
    private var pendingResult: MethodChannel.Result? = null

    /**
     * The launch intent is parsed before thirdLoginChannel exists, so the push in
     * notifyFlutterAuthParams is skipped by the null-safe call. Flutter gets those values later by
     * pulling getGammAuthParam, which thirdLoginPending enables. handleNotificationIntent runs
     * last because it needs thirdLoginChannel.
     */
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        Log.d(_logTag, "configureFlutterEngine onCreate: ${intent.data}")

        this.flutterEngine = flutterEngine
        handleThirdLoginIntent(intent)
        coldStart = true

        // 主平台通道
        channel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, _platform)
        channel.setMethodCallHandler { call, result ->
            handleMethodCall(call, result)
        }

        // 第三方登录通道
        thirdLoginChannel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, _channelThirdLogin)
        thirdLoginChannel?.setMethodCallHandler { call, result ->
            handleThirdLoginCall(call, result)
        }

        // 处理通知小按钮传过来的参数，实现页面跳转
        handleNotificationIntent(intent)
    }

    /**
     * Routes platform-channel calls by method name. Unknown names reply notImplemented.
     */
    private fun handleMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            _checkUserAuthSupport -> {
                startBiometricAuth(result)
            }

            _openSettingsPage -> {
                openBiometricSettings(result)
            }

            _exitApp -> {
                exitApp(result)
            }
            _callAliPay -> {
                // call.arguments is Any?, so a null argument becomes the string "null" here and at
                // the notification branch.
                val fullUrl: String = call.arguments.toString()
                startAliPayCall(fullUrl,result)
            }
            _checkWxPay -> {
                checkWxInstalled(result)
            }
            _luanchGammAppSetting -> {
                openAppSettings(result)
            }
            _gammShowNotification -> {
                val password: String = call.arguments.toString()
                showNotification(password,result)
            }
            _cancelNotification -> {
                cancelNotification(result)
            }
            _gammStartService -> {
                handleStartService(result)
            }
            "startQrcode" -> {
                startQrcodeScan(result)
            }
            else -> result.notImplemented()
        }
    }

    /**
     * The main channel is handed to QrCodeActivity through a static field, and Flutter gets null
     * at once. The scanned text arrives later through onActivityResult, which calls
     * getQrcodeResult.
     */
    fun startQrcodeScan(result: MethodChannel.Result){
        val intent = Intent(this, QrCodeActivity::class.java)
        QrCodeActivity.channel = channel
        startActivityForResult(intent, 0xC0DE)
        result.success(null)
    }

    /**
     * Replies with a JSON string, not a boolean. Code 0 means success and -1 means an
     * authentication error, including cancel through the negative button. Code -2 means strong
     * biometrics are unavailable, and -3 means an InterruptedException.
     */
    private fun startBiometricAuth(result: MethodChannel.Result) {
        // A second call while a prompt is pending is rejected, and the first reply is left
        // untouched.
        if (pendingResult != null) {
            result.error("OPERATION_IN_PROGRESS", "doing", null)
            return
        }
        pendingResult = result

        try {
            val biometricManager = BiometricManager.from(this)
            when (biometricManager.canAuthenticate(
                BiometricManager.Authenticators.BIOMETRIC_STRONG
            )) {
                BiometricManager.BIOMETRIC_SUCCESS -> {
                    val executor = ContextCompat.getMainExecutor(this)
                    biometricPrompt = BiometricPrompt(this, executor,
                        object : BiometricPrompt.AuthenticationCallback() {
                            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                                Log.e(_logTag, "error : $errString,errorCode: $errorCode")
                                completePendingResult("{\"code\":-1}")
                            }

                            // A rejected attempt does not complete the reply. The prompt stays
                            // open for retries until success or error.
                            override fun onAuthenticationFailed() {
                                Log.w(_logTag, "failed")
                            }

                            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                                Log.i(_logTag, "success")
                                completePendingResult("{\"code\":0}")
                            }
                        }
                    )

                    // setNegativeButtonText is required when only biometric authenticators are
                    // allowed; build() throws without it.
                    val promptInfo = BiometricPrompt.PromptInfo.Builder()
                        .setTitle(getString(R.string.gamm_biometric_verification))
                        .setSubtitle(getString(R.string.gamm_use_have_register))
                        .setNegativeButtonText(getString(R.string.gamm_cancel))
                        .setAllowedAuthenticators(
                            BiometricManager.Authenticators.BIOMETRIC_STRONG
                        )
                        .build()

                    runOnUiThread { biometricPrompt?.authenticate(promptInfo) }
                }
                else -> {
                    // Covers every non-success status from canAuthenticate, such as no hardware or
                    // nothing enrolled.
                    Log.e(_logTag, "device no support ")
                    completePendingResult("{\"code\":-2}")
                }
            }
        } catch (e: InterruptedException) {
            e.printStackTrace()
            completePendingResult("{\"code\":-3}")
        }
    }

    /**
     * Replies true only when the fixed package name resolves on this device.
     */
    private fun checkWxInstalled(result: MethodChannel.Result){
        var checkSuccess = false
        if (isPackageInstalled("com.tencent.mm")){
            Log.d(_logTag,"checkWxPay: true")
            checkSuccess = true
        }
        result.success(checkSuccess)
    }

    /**
     * getApplicationInfo throws NameNotFoundException for an unknown package, which leaves
     * installed false. An empty name returns false without a lookup.
     */
    private fun isPackageInstalled(packagename: String): Boolean {
        if (TextUtils.isEmpty(packagename)) {
            return false
        }
        var installed = false
        try {
            applicationContext?.packageManager?.getApplicationInfo(
                packagename,
                0
            )
            installed = true
        } catch (e: PackageManager.NameNotFoundException) {
            // 未安装
        }
        return installed
    }

    /**
     * Clearing after the reply lets the next startBiometricAuth proceed. It does nothing once
     * pendingResult is already null.
     */
    private fun completePendingResult(s: String) {
        pendingResult?.success(s)
        pendingResult = null
    }

    /**
     * exitProcess(0) ends the whole process right after the activity is finished.
     */
    private fun exitApp(result: MethodChannel.Result) {
        finish()
        result.success(null)
        exitProcess(0)
    }

    /**
     * Removes the dynamic password notification and also calls AppBroadcasts.cancelPasswordUpdates
     * before replying.
     */
    private fun cancelNotification(result: MethodChannel.Result) {
        NotificationHelper
            .provider.getInstance(GammApp.instance())
            .cancelDynamicPasswordNotification()
        AppBroadcasts.cancelPasswordUpdates(this)
        result.success(null)
    }



    // 从返回的 data 数组中取第一项的 code 与 return_url
    private fun parseAuthCodeResult(raw: String): Pair<String, String> {
        return try {
            val json = JSONObject(raw)
            val topCode = json.getInt("code")
            if (topCode != 0 || !json.has("data")) return Pair("", "")
            val arr = json.getJSONArray("data")
            if (arr.length() <= 0) return Pair("", "")
            val item = arr.getJSONObject(0)
            val code = item.optString("code", "")
            val returnUrl = item.optString("return_url", "") // 使用返回的 return_url
            Pair(code, returnUrl)
        } catch (e: Exception) {
            android.util.Log.e(_logTag, "parseAuthCodeFromResult: JSON parsing error", e)
            Pair("", "")
        }
    }

    private fun extractReturnUrl(raw: String): String {
        // Uses the same rules as parseAuthCodeResult but returns only return_url. Any rejected or
        // malformed input yields "".
        return try {
            val json = JSONObject(raw)
            val topCode = json.getInt("code")
            if (topCode != 0 || !json.has("data")) return ""

            val arr = json.getJSONArray("data")
            if (arr.length() <= 0) return ""
            val item = arr.getJSONObject(0)
            item.optString("return_url", "")
        } catch (e: Exception) {
            android.util.Log.e(_logTag, "extractReturnUrlFromResult: failed to extract return_url", e)
            ""
        }
    }

    /**
     * The reply is not completed here. It is passed to interceptUrl along with the URL.
     */
    private fun startAliPayCall(fullUrl: String, result: MethodChannel.Result) {
        val aa = AlipayInterceptor(this, fullUrl)
        aa.interceptUrl(this, fullUrl, result)
    }

    private fun showNotification(password: String, result: MethodChannel.Result) {
        Log.d(_logTag, "gammShowNotifaction: result = $result")
        result.success(null)
    }

    /**
     * This push format uses camelCase "redirectUri" and "pkgNameOrBundleId" and includes state and
     * type. The pull format in replyAuthParams uses different keys, so both must change together
     * with the Dart side.
     */
    private fun buildAuthParams(): Map<String, Any?> {
        val launchType = if (coldStart) "cold_start" else "hot_start"
        return mapOf(
            _keyAuthorizeRequired to true,
            _keyAppId to appId,
            "pkgNameOrBundleId" to packageName,
            "redirectUri" to redirectUri,
            _keyExtra to extra,
            _keyApplicationData to applicationData,
            _keyAuthFrom to authFrom,
            _keyState to state,
            _keyType to authType,
            _launchType to launchType,
            _keySessionId to sessionId
        )
    }

    // 统一发送到 Flutter
    private fun notifyFlutterAuthParams() {
        // Sent without a result callback. If thirdLoginChannel is still null, nothing is sent and
        // nothing is logged as failed.
        val params = buildAuthParams()
        try {
            thirdLoginChannel?.invokeMethod(_methodGetGammAuthParam, params)
            Log.d(_logTag, "notifyFlutterAuthParams: sent auth params to Flutter")
        } catch (e: Exception) {
            Log.e(_logTag, "notifyFlutterAuthParams: failed to notify Flutter", e)
        }
    }

    private fun handleThirdLoginIntent(intent: Intent) {
        val uri = intent.data ?: return
        val uriString = uri.toString()
        if (!(uriString.startsWith("gamm://thirdlogin") || uriString.startsWith("gamm3://authlogin"))) return
        appId = uri.getQueryParameter(_keyAppId) ?: ""
        // Reset on every accepted link so a previous game session cannot send a later non-game
        // login down the game branch of handleGammAuthResult.
        sessionId = ""
        if(uri.queryParameterNames.contains(_keySessionId)) {
            appId = uri.getQueryParameter(_keyAppid) ?: ""
            sessionId = uri.getQueryParameter(_keySessionId) ?: ""
        }
        redirectUri = uri.getQueryParameter(_keyRedirectUri) ?: ""
        extra = uri.getQueryParameter(_keyExtra) ?: ""
        applicationData = uri.getQueryParameter(_keyApplicationData) ?: ""
        packageName = uri.getQueryParameter(_keyPackageName) ?: ""
        authFrom = uri.getQueryParameter(_keyAuthFrom) ?: ""
        state = uri.getQueryParameter(_keyState) ?: ""
        authType = uri.getQueryParameter(_keyType)?.toIntOrNull() ?: 0

        // Once set, getGammAuthParam pulls return the stored values instead of authRequired=false.
        thirdLoginPending = true
        android.util.Log.d(_logTag,"handleThirdLoginIntent: appid: $appId, redirectUri: $redirectUri, extra: $extra, application_data: $applicationData, pkgNameorBundleId: $packageName, authFrom: $authFrom, state: $state, type: $authType")
        notifyFlutterAuthParams()
    }

    // 标记已收到第三方登录参数；Flutter 调用 getGammAuthParam 时据此返回参数。
    private var thirdLoginPending = false

    /**
     * Handles calls on the third-login channel. The reply object is passed on, and each handler
     * completes it.
     */
    private fun handleThirdLoginCall(call: MethodCall, ansy: MethodChannel.Result) {
        Log.d(_logTag, "ThirdLogin channel: call = ${call.method}, arg = ${call.arguments}")
        when (call.method) {
            _methodLoginWithGammAuthResult -> {
                // Flutter 携带授权结果返回
                handleGammAuthResult(call, ansy)
            }
            "onLoginFinish" -> {
                handleLoginFinish(call, ansy)
            }
            _methodGetGammAuthParam -> {
                replyAuthParams(ansy)
            }
            else -> ansy.notImplemented()
        }
    }

    /**
     * Branches in this order. A non-empty sessionId sends the task to the back. An empty
     * packageName opens a redirect URL. A set packageName and state launch the caller's callback
     * activity. Every branch replies success, and an exception becomes an error reply.
     */
    private fun handleGammAuthResult(call: MethodCall, ansy: MethodChannel.Result) {
        try {
            // Carries the raw result string as authResult. It is launched only in the
            // packageName/state branch, next to the parsed extras.
            val i = Intent()
            i.putExtra(_keyAuthResult, call.arguments.toString())

            // The game branch wins even when packageName and state are also set.
            if (sessionId.length > 0) { // 游戏授权(Game auth)
                android.util.Log.d(_logTag,"handleGammAuthResult: game session_id is not empty, session_id: $sessionId")
                moveTaskToBack(true) // 让 App 回到后台，显示上一页面（但不销毁）
                ansy.success(null)

            } else if (packageName.length == 0) {
                var finalRedirectUri = redirectUri

                // The deep link's redirect_uri takes priority. return_url from the result is only
                // the fallback.
                if (finalRedirectUri.length == 0) {

                    // 如果 redirectUri 为空，尝试从授权结果中提取 return_url
                    finalRedirectUri = extractReturnUrl(call.arguments.toString())
                }

                android.util.Log.d(_logTag,"handleGammAuthResult: pkgNameOrBundleId is empty, redirectUri: $redirectUri,finalRedirectUri : $finalRedirectUri")

                // 跳转到指定的 return_url 地址
                if (finalRedirectUri.length > 0) {

                    // If no app handles the URI, startActivity throws. The exception is logged,
                    // and Flutter still gets success.
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(finalRedirectUri))
                    try {
                        startActivity(intent)
                        android.util.Log.d(_logTag,"handleGammAuthResult: started return_url activity: $finalRedirectUri")
                    } catch (e: Exception) {
                        android.util.Log.e(_logTag,"handleGammAuthResult: failed to start return_url activity", e)
                    }
                }
                ansy.success(null)

            } else if (packageName.length > 0 && state.length > 0) {
                android.util.Log.d(_logTag,"handleGammAuthResult: state is not empty, state: $state")

                // 解析授权结果
                val resultJson = call.arguments.toString()

                // 解析授权码和 return_url
                val (authCode, qrReturn) = parseAuthCodeResult(resultJson)
                val returnUrl = qrReturn


                // Example: packageName "com.example.app" targets
                // "com.example.app.gamm.GammCallbackActivity" through an explicit component.
                val callbackClassName = "$packageName.gamm.GammCallbackActivity"
                i.action = Intent.ACTION_VIEW

                i.setClassName(packageName, callbackClassName)
                // authType is sent as text, so the default 0 becomes "0".
                i.putExtra("_gamm_command_type_", authType.toString())
                i.putExtra("_gamm_command_state_", state)
                i.putExtra("_gamm_auth_code_", authCode)
                i.putExtra("_gamm_return_url_", returnUrl)

                // 启动标志
                i.flags = (Intent.FLAG_ACTIVITY_NEW_TASK or
                          Intent.FLAG_ACTIVITY_CLEAR_TOP or
                          Intent.FLAG_ACTIVITY_SINGLE_TOP)
                // With CLEAR_TOP and SINGLE_TOP, a callback activity already on top of its task
                // gets onNewIntent instead of a new instance. A failed launch is only logged.
                try {
                    // 启动授权回调接口
                    startActivity(i)
                    android.util.Log.d(_logTag,"handleGammAuthResult: started callback activity for $packageName")
                } catch (e: Exception) {
                    // 忽略启动失败
                    android.util.Log.e(_logTag,"handleGammAuthResult: failed to start callback activity", e)
                }
                ansy.success(null)
            } else {
                ansy.success(null)
            }
        } catch (e: Exception) {
            android.util.Log.e(_logTag,"handleGammAuthResult: error is $e")
            ansy.error("error", e.message, e)
        }
    }

    /**
     * Only the exact string "reInit" starts a fresh MainActivity, and CLEAR_TASK removes the
     * current task's activities. Any other argument does nothing. Both cases reply success.
     */
    private fun handleLoginFinish(call: MethodCall, ansy: MethodChannel.Result) {
        when {
            call.arguments != null && call.arguments is String && call.arguments == "reInit" -> {
                // reInit：重建 Activity
                val intent = Intent().apply {
                    setClassName(this@MainActivity, "com.dorsara.mobile.MainActivity")
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                }
                startActivity(intent)
            }
            else -> Unit
        }
        ansy.success(null)
    }

    /**
     * Forwards the gamm_route extra to Flutter as openRoute on the third-login channel;
     * gamm_action is only logged. Any Throwable is caught, so a bad extra cannot break launch or
     * onNewIntent.
     */
    private fun handleNotificationIntent(intent: Intent) {
        try {
            // 处理通知操作
            val action = intent.getStringExtra("gamm_action")
            android.util.Log.d(_logTag, "handleNotificationAction: notification action = $action")

            // 处理路由跳转
            val route = intent.getStringExtra("gamm_route")
            if (route != null) {
                android.util.Log.d(_logTag, "handleNotificationAction: route from notification = $route")

                // 跳转到指定页面
                try {
                    thirdLoginChannel?.invokeMethod("openRoute", route)
                } catch (e: Exception) {
                    android.util.Log.e(_logTag, "handleNotificationAction: failed to open route $route", e)
                }
            }

            if (action != null) {
                android.util.Log.d(_logTag, "handleNotificationAction: notification action = $action")
            }
        } catch (t: Throwable) {
            android.util.Log.e(_logTag, "handleNotificationAction: failed to handle notification action", t)
        }
    }

    // 由 Flutter 主动获取
    private fun replyAuthParams(result: MethodChannel.Result) {
        val launchType = if (coldStart) "cold_start" else "hot_start"
        val arg = if (thirdLoginPending) {
            // 第三方登录圈：redirect_uri（下划线）
            mapOf(
                _keyAuthorizeRequired to true,
                _keyAppId to appId,
                "redirect_uri" to redirectUri,
                _keyExtra to extra,
                _keyApplicationData to applicationData,
                _keyPackageName to packageName,
                _keyAuthFrom to authFrom,
                _launchType to launchType,
                _keySessionId to sessionId
            )
        } else {
            mapOf(_keyAuthorizeRequired to false)
        }
        android.util.Log.d(_logTag,"getGammAuthParam cb: $arg")
        result.success(arg)
    }

    /**
     * coldStart is cleared before parsing so any params pushed for this intent report "hot_start".
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Log.d(_logTag,"onNewIntent: ${intent.data}")
        coldStart = false
        handleThirdLoginIntent(intent)
        // 处理通知小按钮点击事件
        handleNotificationIntent(intent)
    }


    // ==================== 权限处理相关方法 ====================

    private var needsNotificationCheck = false

    /**
     * Only requestCode 6001 is handled, as the notification-permission request. The permission is
     * re-read with checkSelfPermission instead of trusting grantResults, which can be empty if the
     * request was interrupted.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // 增加日志，追踪回调是否执行
        Log.d(_logTag, "onRequestPermissionsResult: requestCode=$requestCode, permissions=${permissions.contentToString()}, grantResults=${grantResults.joinToString()}")

        when (requestCode) {
            6001 -> {
                // 用 ContextCompat.checkSelfPermission 再次确认（最稳）
                val granted = ContextCompat.checkSelfPermission(
                    this, Manifest.permission.POST_NOTIFICATIONS
                ) == PackageManager.PERMISSION_GRANTED

                Log.d(_logTag, "Actual permission granted: $granted (grantResults[0]=${grantResults.getOrNull(0)})")

                if (granted) {
                    Log.d(_logTag, "通知权限已授予，启动通知服务")
                    startPasswordService()
                } else {
                    // Both the negative button and cancelling the dialog show the same toast. Only
                    // the positive button arms needsNotificationCheck for the next onResume.
                    val dialog = AlertDialog.Builder(
                        this,
                        R.style.Base_Theme_AppCompat_Light_Dialog
                    )
                    dialog.setTitle("通知权限已关闭")
                    dialog.setMessage("为了确保您能及时收到重要信息提醒，建议您开启通知权限")
                    dialog.setPositiveButton("前往设置") { _, _ ->
                        needsNotificationCheck = true
                        NotificationHelper.provider
                            .getInstance(this)
                            .openNotificationSettings(this)
                    }.setNegativeButton("暂不开启") { _, _ ->
                        Toast.makeText(GammApp.instance(), "您拒绝了通知权限，部分功能可能受限", Toast.LENGTH_SHORT).show()
                    }.setOnCancelListener {
                        Toast.makeText(GammApp.instance(), "您拒绝了通知权限，部分功能可能受限", Toast.LENGTH_SHORT).show()
                    }
                    dialog.show()
                }
            }
        }
    }

    /**
     * Sends the SHOW_PASSWORD action through AppBroadcasts, then attaches the work observer. Any
     * Throwable is logged and not rethrown.
     */
    fun startPasswordService() {
        try {
            AppBroadcasts.sendAction(this, "com.dorsara.mobile.action.SHOW_PASSWORD", true)
            observePasswordWork(this)
        } catch (t: Throwable) {
            android.util.Log.e(_logTag, "startGammService: ", t)
        }
    }

    /**
     * Without permission this only requests it, and the service starts from
     * onRequestPermissionsResult if it is granted. Flutter gets null before the permission outcome
     * is known.
     */
    fun handleStartService(result: MethodChannel.Result) {
        // 检查通知权限
        if (!NotificationHelper.provider.getInstance(this).hasNotificationPermission()) {
            NotificationHelper.provider.getInstance(this).requestNotificationPermission(this)
        } else {
            startPasswordService()
        }

        result.success(null)
    }

    /**
     * 监听密码刷新 Worker 的状态，失败或取消时交给 AppBroadcasts 处理。
     */
    private var passwordWorkObserved = false

    /**
     * Called from both onResume and startPasswordService, so the flag makes later calls no-ops.
     * observe(this) ties the observer to this activity's lifecycle. Only the first WorkInfo of the
     * unique work "password_refresh" is checked, and FAILED or CANCELLED reschedules through
     * AppBroadcasts.
     */
    private fun observePasswordWork(context: Context) {
        if (passwordWorkObserved) return
        passwordWorkObserved = true
        WorkManager.getInstance(context)
            .getWorkInfosForUniqueWorkLiveData("password_refresh")
            .observe(this) { infos: List<WorkInfo> ->
                if (infos.isEmpty()) return@observe
                val info = infos[0]
                val state = info.state
                Log.d(_logTag, "Worker state: $state")
                if (state == WorkInfo.State.FAILED || state == WorkInfo.State.CANCELLED) {
                    AppBroadcasts.schedulePasswordRefresh(context)
                }
            }
    }

    
    // ==================== 生命周期方法 ====================

    override fun onCreate(savedInstanceState: Bundle?) {
        // unlockReceiver is lateinit and must be set here, before onResume calls
        // registerUnlockReceiver.
        super.onCreate(savedInstanceState)

        // 初始化解锁接收器
        unlockReceiver = UnlockReceiver()
    }

    override fun onResume() {
        super.onResume()

        Log.d(_logTag,"onResume: ")

        // The flag is consumed once. The service starts only if permission was granted while the
        // user was in settings.
        if (needsNotificationCheck) {
            needsNotificationCheck = false
            if (NotificationHelper.provider.getInstance(this).hasNotificationPermission()) {
                startPasswordService()
            }
        }
        // 在 resume 确保已挂载 LiveData 监听
        observePasswordWork(this)

        // 注册解锁广播接收器
        registerUnlockReceiver()
    }

    override fun onPause() {
        super.onPause()

        // Unregistering on every pause means unlock broadcasts arrive only while this activity is
        // in the foreground.
        unregisterUnlockReceiver()
    }

    /**
     * Only a successful result with the scan request code is forwarded. A cancelled scan sends
     * nothing to Flutter. result.contents is passed as is, including null.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 0xC0DE && resultCode == RESULT_OK) {
            Log.d(_logTag, "onActivityResult: data = $data")
            val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
            Log.d(_logTag, "onActivityResult: data = ${result.contents}")
            try {
                channel.invokeMethod("getQrcodeResult", result.contents)

                Log.d(_logTag, "notifyFlutterAuthParams: sent auth params to Flutter")
            } catch (e: Exception) {
                Log.e(_logTag, "notifyFlutterAuthParams: failed to notify Flutter", e)
            }
        }
    }

    /**
     * Cancels any prompt still showing. pendingResult is dropped without a reply.
     */
    override fun onDestroy() {
        super.onDestroy()
        biometricPrompt?.cancelAuthentication()
        pendingResult = null
    }

    // ==================== 辅助方法 ====================

    /**
     * 打开应用详情设置页面
     */
    private fun openAppSettings(result: MethodChannel.Result) {
        // Opens the details page for the fixed package name in the URI. Any failure to launch is
        // ignored, and Flutter always gets null.
        try {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                data = Uri.parse("package:com.dorsara.mobile")
            }
            startActivity(intent)
        } catch (e: Exception) {
            // 忽略异常
        }

        result.success(null)
    }

    /**
     * 注册解锁广播接收器
     */
    private fun registerUnlockReceiver() {
        // From Android 13, the receiver is registered with RECEIVER_NOT_EXPORTED.
        // ACTION_USER_PRESENT is a system broadcast and is still delivered.
        if (!receiverRegistered) {
            val filter = IntentFilter(Intent.ACTION_USER_PRESENT)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(unlockReceiver, filter, RECEIVER_NOT_EXPORTED)
            } else {
                registerReceiver(unlockReceiver, filter)
            }
            receiverRegistered = true
        }
    }

    /**
     * 取消注册解锁广播接收器
     */
    private fun unregisterUnlockReceiver() {
        // If unregisterReceiver throws, the warning is logged and receiverRegistered stays true.
        if (receiverRegistered) {
            try {
                unregisterReceiver(unlockReceiver)
                receiverRegistered = false
            } catch (e: IllegalArgumentException) {
                android.util.Log.w(_logTag, "Receiver not registered", e)
            }
        }
    }


    /**
     * Takes the enrollment branch for strong biometrics when SDK_INT is at least Q and uses
     * general security settings below that. A missing settings activity shows a toast. Flutter
     * gets null in every case.
     */
    private fun openBiometricSettings(result: MethodChannel.Result) {
        try {
            val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Android 10+ 进入生物识别录入
                Intent(Settings.ACTION_BIOMETRIC_ENROLL).putExtra(
                    Settings.EXTRA_BIOMETRIC_AUTHENTICATORS_ALLOWED,
                    BiometricManager.Authenticators.BIOMETRIC_STRONG
                )
            } else {
                // 兜底：安全设置总菜单
                Intent(Settings.ACTION_SECURITY_SETTINGS)
            }
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, "无法打开设置页面", Toast.LENGTH_SHORT).show()
        }
        result.success(null)
    }

    companion object
}
