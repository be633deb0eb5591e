/*
 * Runs the startup sequence behind the splash screen, then routes to the main screen or to login.
 * Two flags gate navigation. initDone is set once the init request succeeds, plus the device
 * report when the device fingerprint has changed. countdownFinished is set when the on-screen
 * countdown ends, or at once when the countdown is disabled. Each of these events calls
 * requestPermissions, whose callbacks call gotoMain or gotoLogin. Those two only act when both
 * flags are true, so whichever event comes last triggers the move. A welcome image for a later
 * launch is preloaded alongside.
 */
package com.dorsara.mobile.ui.splash

import android.Manifest
import android.content.Context
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.dorsara.assistlib.common.ActivityChecker
import com.dorsara.assistlib.common.SecretHelper
import com.dorsara.assistlib.common.SharedPreferencesCompat
import com.dorsara.assistlib.network.HttpClient
import com.dorsara.assistlib.permissionservice.Permission
import com.dorsara.assistlib.permissionservice.PermissionCallback
import com.dorsara.mobile.R
import com.dorsara.mobile.ResourceIds
import com.dorsara.mobile.base.BaseFragment
import com.dorsara.mobile.base.BaseNetCallback
import com.dorsara.mobile.base.DataCollector
import com.dorsara.mobile.base.GammApplication
import com.dorsara.mobile.base.LockDecider
import com.dorsara.mobile.base.URLConstants
import com.dorsara.mobile.netmodel.BaseNetBean
import com.dorsara.mobile.netmodel.ConfigQueryResBean
import com.dorsara.mobile.netmodel.InitResBean
import com.dorsara.mobile.widget.CountDownCircleProgress
import com.dorsara.mobile.widget.ImagePreloader
import okhttp3.Request

/**
 * 开屏页面
 */
class SplashFragment : BaseFragment() {

    var initDone: Boolean = false             //启动流程是否完毕的标志

    var countdownFinished: Boolean = false //引导页一屏倒计时结束的标志位

    var permissionRequested: Boolean = false //权限校验是否请求过了

    private var countDownProgress: CountDownCircleProgress? = null//倒计时按钮，用来展示并进行倒计时

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        GammApplication.run {
            // When the countdown is disabled this flag starts out true, so navigation waits only
            // for init.
            countdownFinished = !isCountdownEnabled()
        }
        requestInit()
        // The welcome config is fetched one second after the init request is sent. Its result
        // never touches the navigation flags.
        Handler().postDelayed(object: Runnable {
            override fun run() {
                requestWelcomeConfig()
            }
        }, 1000)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.gamm_splash_view, null)
        val isCountdownEnabled = GammApplication.run {
            isCountdownEnabled()
        }
        if (isCountdownEnabled) {
            // The countdown view is only looked up when the countdown is enabled. Otherwise
            // countDownProgress stays null, and the null-safe calls here and in onDestroy do
            // nothing.
            countDownProgress = v?.findViewById(ResourceIds.Id.gammSplashCountdown)
            countDownProgress?.visibility = View.VISIBLE
            countDownProgress?.setOnFinishListener(object : CountDownCircleProgress.OnFinishListener {
                override fun onFinish() {
                    // The flag is set before requesting permissions, so gotoMain or gotoLogin can
                    // proceed right away if init has already finished.
                    countdownFinished = true
                    requestPermissions()
                }
            })
            countDownProgress?.start()
        }
        return v
    }
    //下载下一次可能显示的图片
    fun requestWelcomeConfig() {
        val params = mutableMapOf<String, Any>()
        HttpClient.getInstance().params(params).url("https://app-api.example/client-config/index").enqueue(object :
                BaseNetCallback<ConfigQueryResBean>() {
            override fun onSuccess(request: Request?, bean: ConfigQueryResBean?): Boolean {
                if (!super.onSuccess(request, bean)) return false
                // Only the first config entry's welcome_page is preloaded. The preload runs on the
                // shared AsyncTask pool, off the network callback.
                val imgUrl = bean?.data?.getOrNull(0)?.welcome_page
                AsyncTask.THREAD_POOL_EXECUTOR.execute(object:Runnable{
                    override fun run() {
                        ImagePreloader(GammApplication.getAppContext(), imgUrl).preload()
                    }
                })
                return true
            }
        })
    }

    fun requestInit() {
        val params = mutableMapOf<String, Any>()
        GammApplication.run {
            params["app_version"] = versionName()
        }
        HttpClient.getInstance().params(params).url("https://app-api.example/common/init").enqueue(object :
                BaseNetCallback<InitResBean>() {
            override fun onSuccess(request: Request?, bean: InitResBean?): Boolean {
                // When the base callback rejects the response, nothing below runs. initDone then
                // stays false, so this path never leads to navigation.
                if (!super.onSuccess(request, bean)) return false
                val initData = bean?.data?.firstOrNull()
                GammApplication.run {
                    SharedPreferencesCompat
                            .newBuilder(getAppContext())
                            .put(getDeviceIdKey(), initData?.device_id)
                            .put(getRandKeyName(), initData?.md5_key)
                            .apply()
                    // The upgrade fields fall back to 0, the current appVersion and an empty URL
                    // when the response leaves them out.
                    setStatusCode(initData?.version?.force_upgrade ?: 0)
                    setAuthToken(initData?.version?.number ?: versionName())
                    setPendingUrl(initData?.version?.url ?: "")
                    setUploadMode(initData?.ext?.enable_data_collect)
                    if (getUploadMode() == 1) {  //无痕埋点
                        // Any Throwable from starting the collector is swallowed, so init still
                        // reaches the fingerprint check and navigation.
                        try {
                            DataCollector.start(getAppContext())
                        } catch (e: Throwable) {
                        }
                    }
                    // Hashes device id, app version and SDK level together. For example, a new app
                    // version on the same device and SDK gives a new hash. That sends one device
                    // report, whose success stores the new key and sets initDone. On later launches
                    // the stored key matches, and initDone is set directly.
                    val key = SecretHelper.md5Simple(initData?.device_id + versionName() + Build.VERSION.SDK_INT)
                    val savedKey = SharedPreferencesCompat.get(getAppContext(), getDeviceMd5Key(), "")
                    if (savedKey != key) {
                        reportDeviceInfo(key)
                    } else {
                        initDone = true
                        requestPermissions()
                    }
                }
                return true
            }
        })
    }
    fun reportDeviceInfo(key: String) {
        val params = mutableMapOf<String, Any>()
        GammApplication.run {
            params["app_version"] = versionName()
        }
        params["os"] = "android"
        params["c_model"] = Build.MODEL
        params["os_version"] = Build.VERSION.SDK_INT
        HttpClient.getInstance().params(params).url("https://app-api.example/device/info").enqueue(object :
                BaseNetCallback<BaseNetBean<Any>>() {
            override fun onSuccess(request: Request?, bean: BaseNetBean<Any>?): Boolean {
                // With a changed fingerprint, initDone is set only after this report succeeds, so
                // navigation waits for this request.
                if (!super.onSuccess(request, bean)) return false
                SharedPreferencesCompat
                        .newBuilder(GammApplication.getAppContext())
                        .put(GammApplication.getDeviceMd5Key(), key)
                        .apply()
                initDone = true
                requestPermissions()
                return true
            }
        })
    }

    fun requestPermissions() {
        // Keeps the countdown path and the init path from requesting at the same time. Both
        // callbacks reset the flag, so a later caller can request again. For example, the
        // countdown ends first and permission is granted, but gotoLogin returns because initDone
        // is false. The flag resets, and the later init success requests again and navigates.
        if (permissionRequested) return
        permissionRequested = true
        Permission.PermissionBuilder().setContext(activity)
                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .build().permission(object : PermissionCallback {
                    override fun onDenied(vararg permissions: String) {
                        // Denied and granted lead to the same routing, so startup continues
                        // whether or not storage permission is given.
                        permissionRequested = false
                        // Navigation runs only when ActivityChecker accepts the container
                        // activity.
                        if (ActivityChecker.checkActivity(hostActivity)) {
                            val sno = SharedPreferencesCompat.get(
                                    GammApplication.getAppContext(),
                                    GammApplication.getDorratecSnKey(),
                                    ""
                            )
                            // A stored serial that is non-empty and not "0" counts as an existing
                            // account and goes to main. An empty or "0" value goes to login.
                            if (!TextUtils.isEmpty(sno) && sno != "0") {
                                gotoMain()
                            } else {
                                gotoLogin()
                            }
                        }
                    }

                    override fun onGranted(vararg permissions: String) {
                        permissionRequested = false
                        if (ActivityChecker.checkActivity(hostActivity)) {
                            val sno = SharedPreferencesCompat.get(
                                GammApplication.getAppContext(),
                                GammApplication.getDorratecSnKey(),
                                ""
                            )
                            if (!TextUtils.isEmpty(sno) && sno != "0") {
                                gotoMain()
                            } else {
                                gotoLogin()
                            }
                        }
                    }
                })
    }

    fun gotoLogin() {
        if (initDone && countdownFinished) {
            // With SIM login enabled, a device with a SIM gets the switch login and one without
            // gets the other bind-phone login. With it disabled, the plain bind-phone login is
            // used.
            val url: String = if (URLConstants.simLoginEnabled) {
                if (hasSimCard(context)) {
                    URLConstants.URL_GOTO_SwitchLogin_Fragment
                } else {
                    URLConstants.URL_GOTO_BindPhoneOKLGLogin_Fragment
                }
            } else {
                URLConstants.URL_GOTO_BindPhoneLogin_Fragment
            }
            LockDecider.navigateWithLock(this, url)
            // The splash activity is finished after navigating, so going back does not return to
            // it.
            hostActivity?.finish()
        }
    }

    fun hasSimCard(context: Context?): Boolean {
        val telephonyManager = context?.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val simTate = telephonyManager.simState
        // Only unknown and absent count as no SIM. Every other state, such as locked or not ready,
        // counts as a SIM being present.
        return when (simTate) {
            TelephonyManager.SIM_STATE_UNKNOWN -> false
            TelephonyManager.SIM_STATE_ABSENT -> false
            else -> true
        }
    }

    fun gotoMain() {
        if (initDone && countdownFinished) {
            LockDecider.navigateWithLock(this, "gamm://main")
            hostActivity?.finish()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        // The countdown is stopped before the base destroy runs. It is null, and skipped, when the
        // countdown was disabled.
        countDownProgress?.stop()
        GammApplication.run {
            // Resets the application's startupDone flag whenever this fragment is destroyed,
            // whether or not navigation happened.
            setStartupDone(false)
        }
        super.onDestroy()
    }

    override fun initData() {
    }

    override fun onNavigationClick() {
    }

    override fun onToolbarMenuItemClick(item: MenuItem) {
    }

}
