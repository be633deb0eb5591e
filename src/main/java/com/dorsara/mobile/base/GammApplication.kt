/*
 * Acts as the process-wide Application: it starts the SDKs, databases and UI managers, and holds
 * the session state that screens share through static accessors. onCreate does common setup in
 * every process. Only in the main process, whose name equals the package name, does it build
 * HttpClient with the TLS socket factory and host allow-list, open both databases and fetch time
 * offsets and skin. Secondary processes only get a WebView data directory suffix. The instance is
 * also the interceptor for HttpClient and XRouter, stamping headers, signing parameters and
 * deciding login. Two activity-lifecycle callbacks count started activities to trigger uploads,
 * unbind-list refreshes and a background notification.
 */
package com.dorsara.mobile.base

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.app.Dialog
import android.arch.persistence.db.SupportSQLiteOpenHelper
import android.arch.persistence.db.framework.FrameworkSQLiteOpenHelperFactory
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.support.multidex.MultiDex
import android.text.TextUtils
import android.util.Log
import android.webkit.WebView

import com.dorsara.assistlib.common.ActivityChecker
import com.dorsara.assistlib.common.AppDebugConfigHelper
import com.dorsara.assistlib.common.MetaDataReader
import com.dorsara.assistlib.common.SecretHelper
import com.dorsara.assistlib.common.SharedPreferencesCompat
import com.dorsara.assistlib.common.ZTLog
import com.dorsara.assistlib.container.ContainerActivity
import com.dorsara.assistlib.container.RootFragment
import com.dorsara.assistlib.network.HttpClient
import com.dorsara.assistlib.network.callback.ZTGloableInterceptor
import com.dorsara.assistlib.network.ssl.AllowedHostVerifier
import com.dorsara.assistlib.network.ssl.SslSocketHelper
import com.dorsara.assistlib.router.IExtraDecisionLoginInterceptor
import com.dorsara.assistlib.router.IGlobalInterceptor
import com.dorsara.assistlib.router.XRouter
import com.dorsara.mobile.DaoMaster
import com.dorsara.mobile.DaoSession
import com.dorsara.mobile.R
import com.dorsara.mobile.data.SkinKeys
import com.dorsara.mobile.data.SqliteCallback
import com.dorsara.mobile.jpush.AuthSdkInitializer
import com.dorsara.mobile.netmodel.BaseNetBean
import com.dorsara.mobile.netmodel.GameListResBean
import com.dorsara.mobile.netmodel.PassportTimeResBean
import com.dorsara.mobile.netmodel.SkinResBean
import com.dorsara.mobile.netmodel.UnBindAccountsResBean
import com.dorsara.mobile.netmodel.VerifyExecResBean
import com.dorsara.mobile.netmodel.VerifyTypeResBean
import com.dorsara.mobile.ui.MainActivity
import com.dorsara.mobile.ui.ResourceManager
import com.dorsara.mobile.ui.UiManager
import com.dorsara.mobile.ui.bind.UnBindAccountDialog
import com.dorsara.mobile.ui.notification.RemoteService
import com.dorsara.mobile.ui.splash.SplashActivity
import com.quadania.mobileappsdk.datasdk.internal.GADCNetWork
import com.dorsara.mobile.util.ZTAppUtil
import com.dorsara.mobile.websocket.ZTWebSockectApi
import com.dorsara.mobile.widget.MessageToast
import com.dorsara.mobile.widget.fingerprint.FingerprintSettings
import com.dorsara.mobile.widget.gesture.GestureHelper
import com.dorsara.mobile.widget.voice.IVoiceModelExecWrappedListener
import com.dorsara.mobile.widget.voice.VoiceHelper
import com.dorsara.mobile.widget.voice.VoiceModel
import com.google.gson.Gson
import com.iflytek.cloud.SpeechUtility
import com.squareup.picasso.Picasso
import com.squareup.sqlbrite3.BriteDatabase
import com.squareup.sqlbrite3.SqlBrite
import com.tencent.bugly.Bugly
import com.tencent.bugly.beta.Beta
import com.quadania.mobileappsdk.datasdk.api.GADCSDKApi
import com.quadania.mobileappsdk.datasdk.internal.GADCFile
import com.quadania.mobileappsdk.log.GiantSDKLog

import io.alterac.blurkit.BlurKit
import io.reactivex.schedulers.Schedulers

import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit

import javax.net.ssl.X509TrustManager

import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * One instance per process, created by the platform before any activity; it is passed to
 * XRouter.init and HttpClient.init as every interceptor argument, so header, parameter and login
 * decisions for the whole app route through its overrides below.
 */
class GammApplication : Application(), ZTGloableInterceptor,
        IExtraDecisionLoginInterceptor, IGlobalInterceptor,
        ApplicationCallback, Thread.UncaughtExceptionHandler {

    /**
     * The only host list handed to AllowedHostVerifier when the main process builds HttpClient;
     * requests to other hosts depend on that verifier's decision, so adding a backend host means
     * extending this array.
     */
    private val allowedHosts = arrayOf("vendor.example", "mobile-vendor.example", "apis.sdk.mobile-vendor.example",
            "app3.vendor-cn.example", "app.vendor-cn.example", "app.vendor.example")

    /**
     * Static state shared by every caller in one process; each process keeps its own copy. Apart
     * from checkedUpdate, nothing here is locked, so these fields are meant to be touched from the
     * main thread.
     */
    companion object {
        private var sdkState = 0
        private var activityCount = 0
        // Held weakly so a finished activity can be collected; get() may return null, and callers
        // such as verifyType must allow for it.
        private var currentActivityRef: WeakReference<BaseActivity>? = null
        private var frontScreenRef: WeakReference<RootFragment?>? = null
        // Backs setLoggedIn/isLoggedIn; routeToMain opens the main route only while this is true.
        private var loggedIn = false
        // Null until onCreate assigns it. showToast dereferences it with !!, so toasts requested
        // before onCreate throw.
        private var appContext: Context? = null
        // This process's application, assigned with appContext; Java reads it as a static field.
        lateinit var instance: GammApplication
        private var daoSession: DaoSession? = null
        private var checkedUpdate = false
        // The single unbind dialog; unbindList builds it only when this is null and otherwise
        // re-shows the same instance; its exception path and a destroyed MainActivity reset it to null.
        private var dialog: Dialog? = null
        private var briteDatabase: BriteDatabase? = null
        // Backs setUnbindDialogFlag/unbindDialogFlag; nothing else in this class reads it.
        private var unbindDialogShown = false
        // Backs setDebugFlag/isDebugFlag; nothing else in this class reads it.
        private var debugFlag = false
        // Cached toast view held weakly; showToast rebuilds it whenever the referent has been
        // collected.
        private var tipsViewRef: WeakReference<MessageToast>? = null
        // Set true by onCreate and by resetSessionState through setFirstLaunch, and read by
        // isFirstLaunch and onActivityStarted.
        private var firstLaunch = false
        private var verifying = false
        private var authMode = false

        // SharedPreferences key names, exposed through getters so every reader and writer uses the
        // same spelling; paramsInterceptor reads severTimeDiffKey, deviceIdKey and randKey
        // directly.
        private val mibaoTimeKey = "MIBAO_TIME"
        private val mibaoTimeDiffKey = "MIBAO_TIME_DIFF"
        private val severTimeDiffKey = "SEVER_TIME_DIFF"
        private val deviceIdKey = "DEVICE_ID"
        private val randKey = "RAND_KEY"
        private val deviceMd5Key = "DEVICE_MD5_KEY"
        private val dorratecSnKey = "DORRATEC_SN"
        private val dorratecTokenKey = "DORRATEC_TOKEN"
        private val bindPhoneKey = "BIND_PHONE"
        private val autoUpdateTimeKey = "AUTO_UPDATE_TIME"
        private val startLockTimeKey = "START_LOCK_TIME"
        private val jpushStateFlagKey = "JPUSH_STATE_FLAG"
        private val jpushNewArriveKey = "JPUSH_NEW_ARRIVE"
        private val maxHasReadMessageIdKey = "MAX_HAS_READ_MESSAGE_ID"
        private val isNotOpenDialogKey = "ISNOTOPENDIALOG"
        private val uidKey = "UID"

        // Filled from the package's versionName in onCreate, or "" when the lookup fails; sent as
        // the "app_version" parameter and the "v" header.
        private var appVersion = ""
        private var loginPhone = ""
        private var authToken = ""
        private var uid: String? = ""
        private var pendingUrl: String? = ""
        // Backs setDefaultUrlFlag/isDefaultUrlFlag and starts out true.
        private var defaultUrlFlag = true
        private var progressBarColor: String? = ""
        private var accountListBgColor: String? = ""
        private var trusteeshipBgColor: String? = ""
        // Only the value 1 turns on the zip uploads in the lifecycle callbacks and the router
        // event in interceptor; null or any other value leaves them off.
        private var uploadMode: Int? = 0
        private var gameList: MutableList<GameListResBean.GameListItemDataBean>? = ArrayList()

        // Getters for the key constants above; they return the same strings every time.
        fun getMibaoTimeKey() = mibaoTimeKey

        fun getMibaoTimeDiffKey() = mibaoTimeDiffKey

        fun getServerTimeDiffKey() = severTimeDiffKey

        fun getDeviceIdKey() = deviceIdKey

        fun getRandKeyName() = randKey

        fun getDeviceMd5Key() = deviceMd5Key

        fun getDorratecSnKey() = dorratecSnKey

        fun getDorratecTokenKey() = dorratecTokenKey

        fun getBindPhoneKey() = bindPhoneKey

        fun getAutoUpdateTimeKey() = autoUpdateTimeKey

        fun getStartLockTimeKey() = startLockTimeKey

        fun getJpushStateFlagKey() = jpushStateFlagKey

        fun getJpushNewArriveKey() = jpushNewArriveKey

        fun getMaxReadMessageIdKey() = maxHasReadMessageIdKey

        fun getIsNotOpenDialogKey() = isNotOpenDialogKey

        fun getUidKey() = uidKey

        fun versionName() = appVersion

        fun setLoginPhone(phone: String) {
            loginPhone = phone
        }

        fun getLoginPhone() = loginPhone

        fun setAuthToken(token: String) {
            authToken = token
        }

        fun getAuthToken() = authToken

        // Writes the same flag that onCreate sets to true, so isFirstLaunch reports whatever was
        // stored last.
        fun setFirstLaunch(flag: Boolean) {
            firstLaunch = flag
        }

        fun isFirstLaunch() = firstLaunch

        // Stores the uid that loginDecision inspects; an empty string, as resetSessionState
        // writes, makes loginDecision false.
        fun setLoginState(id: String?) {
            uid = id
        }

        fun getUid() = uid

        fun setPendingUrl(url: String?) {
            pendingUrl = url
        }

        fun getPendingUrl() = pendingUrl

        fun setDefaultUrlFlag(flag: Boolean) {
            defaultUrlFlag = flag
        }

        fun isDefaultUrlFlag() = defaultUrlFlag

        fun setUnbindDialogFlag(b: Boolean) {
            unbindDialogShown = b
        }

        fun unbindDialogFlag() = unbindDialogShown

        fun setDebugFlag(flag: Boolean) {
            debugFlag = flag
        }

        fun isDebugFlag() = debugFlag

        // Set while the safety verify page is open.
        fun setVerifying(flag: Boolean) {
            verifying = flag
        }

        // Set while the account information (auth) pages are open.
        fun setAuthMode(flag: Boolean) {
            authMode = flag
        }

        // The splash shows its countdown ring and waits for it as well as for init.
        fun isCountdownEnabled() = true

        fun setStatusCode(code: Int) {
            sdkState = code
        }

        fun getStatusCode() = sdkState

        fun setLastActivityRef(ref: WeakReference<BaseActivity>?) {
            currentActivityRef = ref
        }

        fun lastActivityRef() = currentActivityRef

        /** The screen of the container in front, or null while another activity is. */
        fun frontScreen() = frontScreenRef?.get()

        fun getAppContext() = appContext

        // Writes loggedIn, the flag routeToMain checks before opening the main screen.
        fun setLoggedIn(loggedIn: Boolean) {
            this.loggedIn = loggedIn
        }

        fun isLoggedIn() = loggedIn

        fun getBriteDatabase() = briteDatabase

        fun getProgressBarColor() = progressBarColor

        fun setProgressBarColor(color: String?) {
            progressBarColor = color
        }

        fun getAccountListBgColor() = accountListBgColor

        fun setAccountListBgColor(color: String?) {
            accountListBgColor = color
        }

        fun getTrusteeshipBgColor() = trusteeshipBgColor

        fun setTrusteeshipBgColor(color: String?) {
            trusteeshipBgColor = color
        }

        fun setUploadMode(mode: Int?) {
            uploadMode = mode
        }

        fun getUploadMode() = uploadMode

        fun getDaoSession() = daoSession

        fun setGameList(list: MutableList<GameListResBean.GameListItemDataBean>?) {
            gameList = list
        }

        // Both this and setStartupDone lock on the companion's class object, so concurrent readers
        // always see the latest completed write of checkedUpdate.
        fun isStartupDone(): Boolean {
            synchronized(javaClass) {
                return checkedUpdate
            }
        }

        fun setStartupDone(completed: Boolean) {
            synchronized(javaClass) {
                checkedUpdate = completed
            }
        }

        // Posts the scene and uid, with nulls sent as "". The response override never calls the
        // base onResponse, so any parsed body is reported as success after its msg and rawResponse
        // are rewritten. Failures and errors report false with a null response; with a null
        // callback the result is dropped.
        fun submitVerify(scene: String?, uid: String?, callback: VerifyCallback?) {
            val params = LinkedHashMap<String, Any>()
            params["verify_scene"] = scene ?: ""
            params["uid"] = uid ?: ""
            HttpClient.getInstance().params(params)
                    .url("https://app3.vendor-cn.example/v1_2_6/account/verify-type")
                    .enqueue(object : BaseNetCallback<VerifyTypeResBean>() {
                        override fun onSuccess(
                                request: Request?,
                                response: VerifyTypeResBean?
                        ): Boolean {
                            // Every "%s" placeholder becomes "*", e.g. "sent to %s" turns into
                            // "sent to *"; rawResponse is blanked before the bean is passed on.
                            response?.msg = response?.msg?.replace("%s", "*")
                            response?.rawResponse = ""
                            // 服务端返回值
                            callback?.onVerifyResult(true, uid, response)
                            return true
                        }

                        override fun onError(request: Request?, statusCode: Int, message: String?) {
                            super.onError(request, statusCode, message)
                            callback?.onVerifyResult(false, uid, null)
                        }

                        override fun onFailure(request: Request?, throwable: Throwable?) {
                            super.onFailure(request, throwable)
                            callback?.onVerifyResult(false, uid, null)
                        }
                    })
        }

        // Same request and reporting as submitVerify but against the pre-verify path, with one
        // extra rule: a body carrying code 1072 is turned into a toast and a failed result instead
        // of being passed on.
        fun submitVerifyPre(scene: String?, uid: String?, callback: VerifyCallback?) {
            val params = LinkedHashMap<String, Any>()
            params["verify_scene"] = scene ?: ""
            params["uid"] = uid ?: ""
            HttpClient.getInstance().params(params)
                    .url("https://app3.vendor-cn.example/pre_verify/account/verify-type")
                    .enqueue(object : BaseNetCallback<VerifyTypeResBean>() {
                        override fun onSuccess(
                                request: Request?,
                                response: VerifyTypeResBean?
                        ): Boolean {
                            // For msg "x" and code 1072 the toast reads "x(1072)", the callback
                            // gets false with no response, and false is returned to the base
                            // callback.
                            if (response?.code == 1072) {
                                showToast("${response?.msg}(${response?.code})")
                                callback?.onVerifyResult(false, uid, null)
                                return false
                            } else {
                                response?.msg = response?.msg?.replace("%s", "*")
                                response?.rawResponse = ""
                            }
                            // 服务端返回值
                            callback?.onVerifyResult(true, uid, response)
                            return true
                        }

                        override fun onError(request: Request?, statusCode: Int, message: String?) {
                            super.onError(request, statusCode, message)
                            callback?.onVerifyResult(false, uid, null)
                        }

                        override fun onFailure(request: Request?, throwable: Throwable?) {
                            super.onFailure(request, throwable)
                            callback?.onVerifyResult(false, uid, null)
                        }
                    })
        }

        // Success here depends on the base onResponse check, unlike submitVerify. onExecResult
        // always receives null as its second argument, so callers learn only pass or fail.
        fun verifyExec(scene: String?, uid: String?, extraData: Map<String, Any>, callback: VerifyCallback?) {
            val params = LinkedHashMap<String, Any>()
            params["verify_scene"] = scene ?: ""
            params["uid"] = uid ?: ""
            // Merged after scene and uid, so an extraData entry named "verify_scene" or "uid"
            // replaces the value set above.
            params.putAll(extraData)
            HttpClient.getInstance().params(params)
                    .url("https://app3.vendor-cn.example/v1_2_6/account/verify-exec")
                    .enqueue(object : BaseNetCallback<VerifyExecResBean>() {
                        override fun onSuccess(
                                request: Request?,
                                response: VerifyExecResBean?
                        ): Boolean {
                            if (!super.onSuccess(request, response)) {
                                callback?.onExecResult(false, null)
                                return false
                            }
                            callback?.onExecResult(true, null)
                            return true
                        }

                        override fun onError(request: Request?, statusCode: Int, message: String?) {
                            super.onError(request, statusCode, message)
                            callback?.onExecResult(false, null)
                        }

                        override fun onFailure(request: Request?, throwable: Throwable?) {
                            super.onFailure(request, throwable)
                            callback?.onExecResult(false, null)
                        }
                    })
        }

        // Sends the chosen uids with a password from ZTAppUtil.generateNewDorratec(appContext); the
        // outcome is not reported to anyone, as onFinish only delegates to the base class.
        fun bindList(uids: String) {
            val params = LinkedHashMap<String, Any>()
            params["uids"] = uids
            val pwd = ZTAppUtil.generateNewDorratec(appContext)
            params["passwd"] = pwd
            HttpClient.getInstance().params(params)
                    .url("https://app3.vendor-cn.example/account/bind-list-phone")
                    .enqueue(object : BaseNetCallback<BaseNetBean<Any>>() {
                        override fun onFinish(request: Request?, success: Boolean) {
                            super.onFinish(request, success)
                        }
                    })
        }

        fun setUnbindDialog(unbind: Dialog?) {
            dialog = unbind
        }

        fun getUnbindDialog() = dialog

        // Asks for unbound accounts and shows the selection dialog only when the first data entry
        // has a non-empty list, limit_nums above 0, and t is a live MainActivity. Picking accounts
        // calls bindList. Cancelling stores 1 under the not-open key, which stops the start-of-app
        // refresh in registerStatusCallbacks. Any exception while showing dismisses and drops the
        // dialog, so the next call builds a fresh one.
        fun unbindList(t: Activity?) {
            val params = LinkedHashMap<String, Any>()
            params["account_type"] = 0
            HttpClient.getInstance().params(params)
                    .url("https://app3.vendor-cn.example/account/unbounded-lists")
                    .enqueue(object : BaseNetCallback<UnBindAccountsResBean>() {
                        override fun onSuccess(
                                request: Request?,
                                unBindBean: UnBindAccountsResBean
                        ): Boolean {
                            if (!super.onSuccess(request, unBindBean)) {
                                return false
                            }

                            if (unBindBean.data?.firstOrNull()?.lists != null
                                    && unBindBean.data?.firstOrNull()?.lists?.isNotEmpty() == true
                                    && ActivityChecker.checkActivity(t)) {
                                // A null limit_nums counts as 0, so no dialog appears.
                                if ((unBindBean.data?.firstOrNull()?.limit_nums ?: 0) > 0) {
                                    try {
                                        Log.i("app", ">>>check:${ActivityChecker.checkActivity(t)}")
                                        if (t != null && ActivityChecker.checkActivity(t)) {
                                            if (t is MainActivity) {
                                                if (getUnbindDialog() == null) {
                                                    Log.i("app", ">>>dialog : null ")
                                                    val selectedCallback = object : UnBindAccountDialog.SelectedCallback {
                                                        override fun selected(uids: String) {
                                                            if (ActivityChecker.checkActivity(t)) {
                                                                bindList(uids)
                                                            }
                                                        }

                                                        override fun cancel() {
                                                            // Persists 1 so the first-start callback in
                                                            // registerStatusCallbacks skips later unbindList
                                                            // calls.
                                                            SharedPreferencesCompat.newBuilder(t)
                                                                    .put(getIsNotOpenDialogKey(), 1)
                                                                    .apply()
                                                            if (getUnbindDialog() != null) {
                                                                Log.i("app", ">>>cancle dialog   ")
                                                            }
                                                        }
                                                    }
                                                    // Stored in a static field, so the dialog and the
                                                    // activity it was built with stay referenced until
                                                    // setUnbindDialog(null).
                                                    setUnbindDialog(UnBindAccountDialog(t, true,
                                                            unBindBean.data?.firstOrNull()?.lists, unBindBean.data?.firstOrNull()?.limit_nums ?: 0, selectedCallback))
                                                }
                                                getUnbindDialog()?.show()
                                            }
                                        }
                                    } catch (throwable: Throwable) {
                                        // Dismissing and clearing after a failure means the next
                                        // unbindList call creates the dialog again instead of
                                        // re-showing a broken one.
                                        throwable.printStackTrace()
                                        if (getUnbindDialog() != null) {
                                            Log.i("app", ">>>exception  dialog exits   ")
                                            getUnbindDialog()?.dismiss()
                                            setUnbindDialog(null)
                                        }
                                    }
                                }
                            }
                            return true
                        }
                    })
        }

        // Shows the fragment's loading state, calls submitVerify and always dismisses loading in
        // the callback. On success it opens the safeverify route with the response as JSON plus
        // uid and scene, joined with the literal "&991&" as written, and waits for requestCode. On
        // failure submitVerify passes a null response, so the fixed fallback text is shown.
        fun verifyType(fragment: BaseFragment, scene: String?, uid: String?, requestCode: Int) {
            fragment.showLoading()
            submitVerify(scene, uid, object : VerifyCallback() {
                override fun onVerifyResult(
                        success: Boolean,
                        uid: String?,
                        response: VerifyTypeResBean?
                ) {
                    fragment.dismissLoading()
                    if (success) {
                        // lastActivityRef() is unwrapped with !!, so this throws if no
                        // BaseActivity has been resumed yet.
                        if (ActivityChecker.checkActivity(lastActivityRef()!!.get())) {
                            XRouter.Builder().from(fragment)
                                    .build()
                                    .to("gamm://safeverify?${SafetyVerifyFragment.dataKey}=${Gson().toJson(response)}&991&${SafetyVerifyFragment.uidKey}=$uid&991&${SafetyVerifyFragment
                                            .sceenKey}=$scene")
                                    .startForResult(requestCode)
                        }
                    } else {
                        showToast(response?.msg ?: "认证失败")
                    }
                }
            })
        }

        // Sends the app version and stores three values: the returned dorratec_time, its offset
        // from the local clock, and the server clock offset. With local time 1000 s and
        // server_time 1030, the stored server offset is 30, which paramsInterceptor later adds to
        // its "time" value. A missing field defaults to the local time and gives an offset of 0.
        fun queryPassport() {
            val params = LinkedHashMap<String, Any>()
            params["app_version"] = versionName()
            HttpClient.getInstance().params(params).url("https://app3.vendor-cn.example/common/dorratec-time").enqueue(object : BaseNetCallback<PassportTimeResBean>() {
                override fun onSuccess(request: Request?, response: PassportTimeResBean?): Boolean {
                    if (!super.onSuccess(request, response)) {
                        return false
                    }
                    // Seconds, matching the unit that paramsInterceptor uses when it adds the
                    // stored offset.
                    val currTime = System.currentTimeMillis() / 1000
                    val passporttime = response?.data?.firstOrNull()?.dorratec_time ?: currTime

                    SharedPreferencesCompat
                            .newBuilder(appContext)
                            .put(getMibaoTimeKey(), passporttime)
                            .apply()

                    SharedPreferencesCompat
                            .newBuilder(appContext)
                            .put(getMibaoTimeDiffKey(), passporttime - currTime)
                            .apply()

                    val severTime = response?.data?.firstOrNull()?.server_time ?: currTime
                    SharedPreferencesCompat
                            .newBuilder(appContext)
                            .put(getServerTimeDiffKey(), severTime - currTime)
                            .apply()

                    return true
                }
            })
        }

        // Logs the user out in one pass: it clears the gesture and fingerprint settings and the
        // session fields, wipes all preferences except the device id, re-fetches the time offsets,
        // and resets voice settings. It then disconnects the websocket and restarts at the splash
        // screen on a fresh task.
        fun resetSessionState() {
            RemoteService.sendActionBroadcast(appContext)
            GestureHelper.clearGesture()
            FingerprintSettings.disable()
            setFirstLaunch(true)
            setLoginState("")
            setPendingUrl("")
            // Read before the clear below so the device id survives the wipe; paramsInterceptor
            // signs every request with it.
            val deviceId = SharedPreferencesCompat.get(appContext,
                    getDeviceIdKey(),
                    ""
            )
            SharedPreferencesCompat.clear(appContext)
            SharedPreferencesCompat.newBuilder(appContext)
                    .put(
                            getDeviceIdKey(),
                            deviceId
                    ).apply()
            // The clear removed the stored time offsets, so they are fetched again before the next
            // signed request.
            queryPassport()

            val model = VoiceModel()
            model.setPassword(VoiceHelper.getPassword() ?: "")
            // VoiceHelper.clearPassword runs only when the model's delete reports success.
            model.exec(VoiceModel.CMD_DELETE, object : IVoiceModelExecWrappedListener {
                override fun execResult(command: Int, result: Boolean, message: String) {
                    if (result) {
                        VoiceHelper.clearPassword()
                    }
                }
            })
            ZTWebSockectApi.getInstance().disconnect()
            val intent = Intent(appContext, SplashActivity::class.java)
            // NEW_TASK is required when starting from a non-activity context, and CLEAR_TASK drops
            // every existing activity so no logged-in screen stays on the back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            appContext?.startActivity(intent)
        }

        fun routeToMain(root: RootFragment) {
            if (isLoggedIn()) {
                XRouter.Builder().from(root)
                        .build().to("gamm://main").go()
            }
        }

        // Drops the message silently when it is empty or the caller is off the main thread;
        // nothing is posted to the main looper, so background callers must switch threads
        // themselves.
        fun showToast(msg: String) {
            if (TextUtils.isEmpty(msg)) {
                return
            }
            if (!isMainThread()) {
                return
            }
            if (tipsViewRef?.get() == null) {
                tipsViewRef = WeakReference(MessageToast(appContext!!))
            }
            tipsViewRef?.get()?.show(msg)
        }

        fun checkNetworkAndNotify() {
            if (GADCNetWork.isConnected(appContext)) {
                return
            } else {
                showToast("网络异常，请稍后重试！")
            }
        }

        fun checkServiceAndNotify() {
            if (GADCNetWork.isConnected(appContext)) {
                return
            } else {
                showToast("服务异常，请稍后重试！")
            }
        }

        // A thread without a looper gets null from myLooper(), so it counts as off the main
        // thread.
        fun isMainThread(): Boolean {
            return Looper.getMainLooper() == Looper.myLooper()
        }
    }

    /**
     * MultiDex must be installed here, before onCreate, so classes in secondary dex files can
     * load.
     */
    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        MultiDex.install(base)
    }

    override fun onCreate() {
        super.onCreate()

        BlurKit.init(this)
        GADCSDKApi.instance(this).registerSDK("YOUR_APP_ID", "1000", "500")
        AppDebugConfigHelper.syncDebug(this)
        // Assigned before queryPassport and initSqlBrite run, since both read appContext.
        appContext = this
        instance = this
        firstLaunch = true
        appVersion = getPackageInfo(this)?.versionName ?: ""
        // Both loggers are switched on unconditionally for every build.
        ZTLog.open(true)
        GiantSDKLog.getInstance().setDebug(true)
        ZTLog.tag(ErrorCodes.logTag())
        XRouter.init(this, this, this)
        initBugly()
        initPicasso()
        // Runs in every process, so each process keeps its own startedCount and its own
        // first-start checks.
        initJpush()
        registerStatusCallbacks()
        // getProcessName returns "" when the pid is not found, which sends that process into the
        // else branch.
        if (packageName == getProcessName(android.os.Process.myPid())) {
            // This instance joins as a second lifecycle callback beside registerStatusCallbacks,
            // and only in the main process, so activityCount is maintained only here.
            this.registerActivityLifecycleCallbacks(this)
            // Connect timeout is 60 s and read/write timeouts are 15 s each; this instance is
            // passed for both interceptor slots, so headersInterceptor and paramsInterceptor apply
            // to every request.
            HttpClient.init(
                    OkHttpClient.Builder()
                            .connectTimeout(60L, TimeUnit.SECONDS)
                            .writeTimeout(15L, TimeUnit.SECONDS)
                            .readTimeout(15L, TimeUnit.SECONDS)
                            .sslSocketFactory(SslSocketHelper.socketFactory(),
                                    SslSocketHelper.trustManager() as X509TrustManager)
                            .hostnameVerifier(AllowedHostVerifier(allowedHosts))
                            .build(),
                    this, this
            )
            initDatabase()
            SpeechUtility.createUtility(this, "appid=" + ErrorCodes.appId())
            queryPassport()
            // initSqlBrite reads getAppContext(), which is already set a few lines above.
            initSqlBrite()
            loadSkin()
            ResourceManager.getInstance().init(this)
            UiManager.getInstance().init(this)

        } else {
            try {
                val processName = getProcessName(android.os.Process.myPid())
                Log.d("vendor", "onCreate: " + processName)
                // WebView.setDataDirectorySuffix exists only from Android P, where processes may
                // not share one WebView data directory, so each secondary process gets its own
                // suffix.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    if (processName != null) {

                        Log.d("vendor", "onCreate packageName: " + packageName)
                        val remoteProcess = packageName + ":" + "remote"
                        val remoteWebProcess = packageName + ":" + "remoteWeb"
                        // compareTo returning 0 means the two strings are equal.
                        if (remoteProcess.compareTo(processName) == 0) {

                            Log.e("vendor", "onCreate: init vendorRemote")
                            WebView.setDataDirectorySuffix("vendorRemote")
                        } else if (remoteWebProcess.compareTo(processName) == 0) {
                            Log.e("vendor", "onCreate: init vendorwebRemote")
                            WebView.setDataDirectorySuffix("vendorwebRemote")
                        } else {
                            // Any other secondary process shares this one default suffix.
                            WebView.setDataDirectorySuffix("vendorwebRemoteDef")
                            Log.e("vendor", "not equall ")
                        }

                    }
                }
            } catch (e: Throwable) {

                // setDataDirectorySuffix throws if WebView was already used in this process; such
                // errors are only logged.
                Log.d("vendor", "exception " + e.message)
            }
        }

    }

    /**
     * Picasso.setSingletonInstance may be called only once per process, before the singleton is
     * first used; onCreate calls this once.
     */
    fun initPicasso() {
        val picasso: Picasso = Picasso.Builder(this).build()
        Picasso.setSingletonInstance(picasso)
    }

    override fun onActivityStarted(activity: Activity?) {
        // Paired with the decrement in onActivityStopped; the block below runs when the first
        // activity starts again (the count reads one after this increment) and isFirstLaunch() is
        // false.
        activityCount++
        if (activityCount == 1
                && !isFirstLaunch()) {
            queryPassport()
            // 从后台进入了前台
            Log.i("", " 从后台进入了前台")

            if (getUploadMode() == 1) {
                GADCFile.traverseToZipAndUpload(this)
            }
        }
    }

    override fun onActivityStopped(activity: Activity?) {
        // When the last started activity stops and uploadMode is 1, files are zipped and uploaded.
        // For example, with two started activities the count goes 2→1→0, and the upload happens at
        // 0.
        activityCount--
        if ((activityCount == 0
                        && getUploadMode() == 1)) {
            // 从前台进入后台
            GADCFile.traverseToZipAndUpload(this)
        }
    }

    override fun onActivityResumed(activity: Activity?) {
        // Only BaseActivity subclasses are tracked, so lastActivityRef never points at other
        // activities.
        if (activity is BaseActivity) {
            trackActivity(activity)
        }
        frontScreenRef = WeakReference((activity as? ContainerActivity)?.supportFragmentManager
                ?.findFragmentById(android.R.id.content) as? RootFragment)
    }

    /**
     * A new WeakReference is made only when a different activity resumes, so resuming the same
     * activity again keeps the existing reference.
     */
    fun trackActivity(activity: BaseActivity) {
        if (lastActivityRef() == null || activity != lastActivityRef()?.get()) {
            setLastActivityRef(WeakReference(activity))
        }
    }

    /**
     * Opens the writable database synchronously on the calling thread and keeps one DaoSession for
     * the process, which onTerminate clears.
     */
    fun initDatabase() {
        val openHelper = DaoMaster.DevOpenHelper(this, "gamm_database_dao.db")
        val db = openHelper.writableDb
        daoSession = DaoMaster(db).newSession()
    }

    /**
     * SqlBrite query notifications are delivered on Schedulers.io(), SqliteCallback handles schema
     * creation, and statement logging is turned off.
     */
    fun initSqlBrite() {
        val briteBuilder = SqlBrite.Builder().build()
        briteDatabase = briteBuilder.wrapDatabaseHelper(
                FrameworkSQLiteOpenHelperFactory()
                        .create(SupportSQLiteOpenHelper.Configuration.builder(getAppContext())
                                .name("gamm-sqlbrite.db")
                                .callback(SqliteCallback())
                                .build()),
                Schedulers.io())
        briteDatabase?.setLoggingEnabled(false)
    }

    /**
     * Read only on the last stop in registerStatusCallbacks; it stays null unless something
     * assigns it.
     */
    private var statusListener: OnAppStatusListener? = null
    fun getStatusListener() = statusListener

    /** A line of the app's log: where a tapped push or link leads. */
    fun addLog(log: String) = ZTLog.d(log)

    /** The game list, from which the user chooses a game to play. */
    fun openGameSelect(from: RootFragment) {
        XRouter.Builder().from(from).build().to("gamm://gamelist").go()
    }
    /**
     * Keeps a second count of started activities. When it goes from 0 to 1, as at launch or on
     * return from background, it refreshes the unbind list. That happens only if the user has not
     * cancelled the dialog before and MainActivity.getLastTabIndex() is 1. When the count returns to 0,
     * the status listener's onBack is called.
     */
    fun registerStatusCallbacks() {
        registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
            }

            override fun onActivityStarted(activity: Activity?) {
                ++startedCount
                if (startedCount == 1) {
                    val unbindFlag = SharedPreferencesCompat.getInt(activity,
                            getIsNotOpenDialogKey(),
                            0)
                    if (unbindFlag != 1) {
                        if (MainActivity.getLastTabIndex() == 1) {
                            if (getUnbindDialog() != null) {
                                Log.i("app", ">>> from background cancle dialog is exist ")
                            }
                            unbindList(activity)
                        }
                    }

                }

            }

            override fun onActivityResumed(activity: Activity?) {

            }

            override fun onActivityPaused(activity: Activity?) {
            }

            override fun onActivityStopped(activity: Activity?) {
                --startedCount
                Log.i(
                        "onActivityStopped", "" + startedCount
                )
                if (startedCount == 0) {
                    if (getStatusListener() != null) {
                        getStatusListener()!!.onBack()
                    }

                }
            }

            override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {

            }

            override fun onActivityDestroyed(activity: Activity?) {
                if (activity is MainActivity) {
                    getUnbindDialog()?.dismiss()
                    setUnbindDialog(null)
                }
            }
        })
    }

    /**
     * Callback for app-level foreground and background changes; in this class only onBack is
     * called, when startedCount returns to zero.
     */
    interface OnAppStatusListener {
        fun onBack()
        fun onFront()
    }

    /**
     * Initialized during construction, before any lifecycle callback can fire; setStartedCount
     * overwrites it directly, which shifts when the 0→1 and →0 checks trigger.
     */
    private var startedCount = 0

    fun setStartedCount(i: Int) {
        startedCount = i
    }

    fun getStartedCount() = startedCount

    private fun initJpush() {
        AuthSdkInitializer.init(this)
    }

    /**
     * Upgrade checks are not run automatically, both update dialogs use app layouts, and the app
     * id comes from the BUGLY_APPID manifest meta-data; the final false argument leaves debug mode
     * off.
     */
    fun initBugly() {
        Beta.autoInit = true
        Beta.autoCheckUpgrade = false
        Beta.upgradeDialogLayoutId = R.layout.gamm_update_dialog_view
        Beta.tipsDialogLayoutId = R.layout.gamm_update_tips_dialog_view
        Bugly.init(applicationContext, MetaDataReader.metaInApp(this, "BUGLY_APPID"), false)
    }

    /**
     * Posts an empty parameter map. An empty data list clears SkinManager's stored skin, while a
     * null data list falls through, so the colors are set to null and null values are saved.
     * Otherwise the first entry's three colors go to the companion fields and each image value is
     * saved under its SkinKeys entry.
     */
    fun loadSkin() {
        HttpClient.getInstance().params(LinkedHashMap<String, Any>()).url("https://app3.vendor-cn.example/skin/get")
                .enqueue(object : BaseNetCallback<SkinResBean>() {
                    override fun onSuccess(request: Request?, response: SkinResBean?): Boolean {
                        if (!super.onSuccess(request, response)) {
                            return false
                        }
                        // an empty skin list drops the cached skin
                        if (response?.data?.isEmpty() == true) {
                            SkinManager.clear()
                            return false
                        }
                        val skin = response?.data?.firstOrNull()
                        setProgressBarColor(skin?.progress_bar_color)
                        setAccountListBgColor(skin?.account_list_bg_color)
                        setTrusteeshipBgColor(skin?.trusteeship_bg_color)
                        SkinManager.save(SkinKeys.indexBg, skin?.index_bg)
                        SkinManager.save(SkinKeys.helperBg, skin?.helper_bg)
                        SkinManager.save(SkinKeys.safetyBg, skin?.safety_bg)
                        SkinManager.save(SkinKeys.navIcon1, skin?.nav_icon1)
                        SkinManager.save(SkinKeys.navIcon1Active, skin?.nav_icon1_active)
                        SkinManager.save(SkinKeys.navIcon2, skin?.nav_icon2)
                        SkinManager.save(SkinKeys.navIcon2Active, skin?.nav_icon2_active)
                        SkinManager.save(SkinKeys.navIcon3, skin?.nav_icon3)
                        SkinManager.save(SkinKeys.navIcon3Active, skin?.nav_icon3_active)
                        SkinManager.save(SkinKeys.qrloginBtn, skin?.qrlogin_btn)
                        return true
                    }
                })
    }

    /**
     * The platform does not call onTerminate on production devices, so this clear is not a
     * dependable shutdown hook.
     */
    override fun onTerminate() {
        super.onTerminate()
        daoSession?.clear()
    }

    override fun uncaughtException(t: Thread?, e: Throwable?) {
    }

    /**
     * The uri and source fragment are ignored; the only effect is the "1050" data event, sent when
     * uploadMode is 1.
     */
    override fun interceptor(uri: Uri?, from: RootFragment?) {
        if (getUploadMode() == 1) {
            GADCSDKApi.instance(this).event("1050")
        }
    }

    /**
     * A uid counts as logged in only when it is non-empty and does not start with "0": "" and
     * "0123" give false, and "123" gives true.
     */
    override fun loginDecision() = !TextUtils.isEmpty(getUid())
            && !getUid()!!.startsWith("0")

    /**
     * A null map is replaced with a new one; "v" and "os" are always written, overwriting any
     * values the caller set under those keys.
     */
    override fun headersInterceptor(headers: MutableMap<String, Any>?): MutableMap<String, Any>? {
        val hdr = headers ?: mutableMapOf<String, Any>()
        hdr["v"] = versionName()
        hdr["os"] = "2"
        return hdr
    }

    /**
     * Adds the server-adjusted time and the stored device id, then signs a string copy of every
     * parameter with the stored rand key and adds the result as "sign". Null params are returned
     * unchanged and unsigned.
     */
    override fun paramsInterceptor(params: MutableMap<String, Any>?): MutableMap<String, Any>? {
        if (params != null) {
            // 动态参数
            val dynParams = mutableMapOf<String, String>()
            val context: Context = this
            val currentTime =
                    System.currentTimeMillis() / 1000 +
                            SharedPreferencesCompat.getLong(context, severTimeDiffKey, 0)
            params["time"] = currentTime
            val deviceid = SharedPreferencesCompat.get(context, deviceIdKey, "")
            params["device_id"] = deviceid
            // 需要md5加密的参数
            params.entries.forEach {
                dynParams[it.key] = it.value.toString()
            }
            val sign = SecretHelper.md5Java(dynParams, SharedPreferencesCompat.get(context, randKey, ""))
            params["sign"] = sign
        }
        return params
    }

    /**
     * Any lookup failure gives null, which onCreate turns into an empty version name.
     */
    fun getPackageInfo(context: Context): PackageInfo? {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS)
        } catch (e: Exception) {
            return null
        }

    }

    /**
     * Scans the running processes for the given pid and returns its name; it returns "" for a pid
     * of 0 or below, for a null process list, or when no entry matches.
     */
    fun getProcessName(pid: Int): String {
        if (pid <= 0) {
            return ""
        }

        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        val runningAppProcessInfoList = activityManager.runningAppProcesses ?: return ""
        for (index in runningAppProcessInfoList.indices) {
            if (pid == runningAppProcessInfoList.get(index).pid) {
                val result = runningAppProcessInfoList.get(index).processName
                return result ?: ""
            }
        }
        return ""
    }

    /**
     * Returns the protocol value unchanged.
     */
    override fun protocolInterceptor(protocol: Int) = protocol

}
