/*
 * Tracks foreground and background changes and activity sessions, and fires analytics and
 * recommendation requests around login and payment. hookApplicationLifecycleCallbacks registers
 * callbacks whose start and stop handlers keep a static count of started activities, upload stored
 * files through GADCFile when that count leaves or returns to zero (subject to the upload policy),
 * and call onActivityStart and onActivityStop. Those two keep one static session, updated only on
 * a single-thread executor, and log event 2008 when a session ends; switch events 12002 and 12001
 * are logged when the count is zero. beforeLoginEvent, beforePayEvent and installedAppListEvent
 * run their work on a named ThreadHandler sub thread and build signed parameter maps from a
 * caller-supplied info map.
 */
package com.quadania.mobileappsdk.datasdk.api;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.quadania.mobileappsdk.datasdk.internal.GADCFile;
import com.quadania.mobileappsdk.datasdk.internal.GADCLog;
import com.quadania.mobileappsdk.datasdk.internal.GADCMd5;
import com.quadania.mobileappsdk.datasdk.internal.GADCPreferences;
import com.dorsara.assistlib.common.ThreadHandler;
import com.quadania.mobileappsdk.datasdk.internal.GADCUploader;
import com.quadania.mobileappsdk.utils.ReflectUtils;
import com.quadania.mobileappsdk.datasdk.other.IGADCBase;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import static com.quadania.mobileappsdk.datasdk.api.GADCUploadPolicy.GADC_UploadDataPolicyEnterBackground;
import static com.quadania.mobileappsdk.datasdk.api.GADCUploadPolicy.GADC_UploadDataPolicyEnterForground;
import static com.quadania.mobileappsdk.datasdk.api.GADCWritePolicy.GADC_WriteDataPolicyFile;
import static com.quadania.mobileappsdk.datasdk.api.GADCWritePolicy.GADC_WriteDataPolicyNetwork;

public class CompatibleApplicationHandles {
    /**
     * Gap after the last recorded event beyond which onActivityStart closes the old session and
     * opens a new one; 45 seconds is compared as 45000 ms.
     */
    private static final long SESSIONTIME_SECONDS = 45;
    private static final String TAG = "GiantSdkDC";
    /**
     * One worker thread runs every read and write of currentSession, so updates from the create,
     * start and stop callbacks run in the order they were submitted.
     */
    private static final ScheduledExecutorService singleThreadExecutor = Executors.newSingleThreadScheduledExecutor();
    /**
     * Flipped once by compareAndSet in hookApplicationLifecycleCallbacks, so the callbacks are
     * registered at most once per process.
     */
    private static AtomicBoolean tracking = new AtomicBoolean(false);

    /**
     * Started but not yet stopped activities; zero means the app is in the background. Only the
     * registered start and stop callbacks change it.
     */
    private static int activityCount = 0;

    //记录上一次的activity
    public static volatile String topActivityName = "";

    /**
     * Session shared by the executor tasks. Null means no session: the next start or stop creates
     * one, and onActivityCreated may first restore one saved on disk.
     */
    private static volatile GADCSessionInfo currentSession;

    /**
     * Builds the login lookup request. An openid in logInfo's JSON overrides the SDK's openid, and
     * gameid from baseInfo "appid" falls back to the stored app id. Each identifier missing from
     * baseInfo becomes an empty string, then logtime and sign are added before upload. Any failure
     * drops the request silently.
     */
    private static void dologinSearch(Context context, String logInfo, Map<String, Object> baseInfo) {
        try {
            Map<String, String> args = new HashMap<>();

            String openid = GADCSDKApi.instance(context).openid;
            String gameid = "";
            if (baseInfo.containsKey("appid")) {
                gameid = (String) baseInfo.get("appid");
            }

            if (!TextUtils.isEmpty(logInfo)) {
                JSONObject info = new JSONObject(logInfo);

                if (info.has("openid")) {
                    openid = info.getString("openid");
                }
            }

            args.put("gameid", TextUtils.isEmpty(gameid) ? GADCPreferences.getAppId(context) : gameid);
            args.put("openid", TextUtils.isEmpty(openid) ? "" : openid);
            // os is always sent as "2".
            args.put("os", "2");

            try {
                // Each optional field has its own try, so a failing toString, such as a null value
                // under a present key, skips only that field.
                args.put("sim_operate_id", baseInfo.containsKey("sim_operate_id") ? baseInfo.get("sim_operate_id").toString() : "");
            } catch (Throwable ignored) {
            }

            try {
                args.put("gaid", baseInfo.containsKey("gaid") ? baseInfo.get("gaid").toString() : "");
            } catch (Throwable throwable) {
                GADCLog.d(throwable, "cannot get gaid");
            }

            try {
                String imei = baseInfo.containsKey("imei") ? baseInfo.get("imei").toString() : "";

                // The MD5 is taken over the upper-cased IMEI, so an absent IMEI is sent as the
                // hash of an empty string.
                args.put("imeimd5", GADCMd5.md5(imei.toUpperCase()));
                args.put("imei", imei);
            } catch (Throwable ignored) {
            }

            try {
                args.put("appunid", baseInfo.containsKey("appunid") ? baseInfo.get("appunid").toString() : "");
                args.put("mac", baseInfo.containsKey("mac") ? baseInfo.get("mac").toString() : "");
            } catch (Throwable ignored) {
            }

            try {
                args.put("oaid", baseInfo.containsKey("oaid") ? baseInfo.get("oaid").toString() : "");
            } catch (Throwable ignored) {
            }

            try {
                args.put("android_id", baseInfo.containsKey("android_id") ? baseInfo.get("android_id").toString() : "");
            } catch (Throwable ignored) {
            }

            // Whole seconds since the epoch: 1700000000123 ms becomes "1700000000".
            String logtime = "" + System.currentTimeMillis() / 1000;
            args.put("logtime", logtime);
            // sign is added last so it covers every other field, logtime included.
            args.put("sign", GADCMd5.sign(args));
            GADCUploader.dologinSearch(context, args, logInfo);
        } catch (Throwable t) {
        }
    }

    /**
     * 请求支付推荐接口
     */
    private static void mpayRecomm(Context context, String logInfo, Map<String, Object> baseInfo) {
        // Returns early unless the stored user info "config.payment.method" equals "0"; a null
        // value also returns. If reading the setting throws, the check is skipped and the request
        // still goes ahead.
        try {
            //支付方式配置不是0时不调用接口
            if (!"0".equals(GADCPreferences.getUserInfo("config.payment.method"))) {
                GADCLog.i("mpayRecomm payment!=0");
                return;
            }
        } catch (Throwable ignored) {
        }
        try {
            Map<String, String> map = new HashMap<>();

            // Same parameter rules as dologinSearch, without os, sim_operate_id, imeimd5 and
            // logtime, and with a fixed sdk_version.
            String openid = GADCSDKApi.instance(context).openid;
            String gameid = "";
            if (baseInfo.containsKey("appid")) {
                gameid = (String) baseInfo.get("appid");
            }

            if (!TextUtils.isEmpty(logInfo)) {
                JSONObject info = new JSONObject(logInfo);

                if (info.has("openid")) {
                    openid = info.getString("openid");
                }
            }

            map.put("gameid", TextUtils.isEmpty(gameid) ? GADCPreferences.getAppId(context) : gameid);
            map.put("openid", TextUtils.isEmpty(openid) ? "" : openid);
            try {
                map.put("gaid", baseInfo.containsKey("gaid") ? baseInfo.get("gaid").toString() : "");
            } catch (Throwable throwable) {
                GADCLog.d(throwable, "cannot get gaid");
            }

            try {
                map.put("imei", baseInfo.containsKey("imei") ? baseInfo.get("imei").toString() : "");

            } catch (Throwable ignored) {
            }

            try {
                map.put("appunid", baseInfo.containsKey("appunid") ? baseInfo.get("appunid").toString() : "");
                map.put("mac", baseInfo.containsKey("mac") ? baseInfo.get("mac").toString() : "");
            } catch (Throwable ignored) {
            }

            try {
                map.put("oaid", baseInfo.containsKey("oaid") ? baseInfo.get("oaid").toString() : "");
            } catch (Throwable ignored) {
            }

            try {
                map.put("android_id", baseInfo.containsKey("android_id") ? baseInfo.get("android_id").toString() : "");
            } catch (Throwable ignored) {
            }

            map.put("sdk_version", "3.0.8");
            // sign is computed after sdk_version is put, so the signature covers it.
            map.put("sign", GADCMd5.sign(map));

            GADCUploader.doMpayRecomm(context, map);
        } catch (Throwable throwable) {
        }
    }

    /**
     * Queues a payment recommendation on the shared sub thread. logInfo is not used and null is
     * passed, so openid comes only from the SDK instance.
     */
    public static void beforePayEvent(final Context context, String logInfo, final Map<String, Object> baseInfo) {
        ThreadHandler.getSub("_sub_in_applicaton_thread_").execute(new Runnable() {
            @Override
            public void run() {
                try {
                    GADCLog.d("beforPayEvent mpayRecomm ");
                    CompatibleApplicationHandles.mpayRecomm(context, null, baseInfo);
                } catch (Throwable throwable) {
                }
            }
        });
    }

    /**
     * Runs three steps in order on the sub thread. First the login lookup. Then, when
     * pay_page_type is "2" and an openid is known, it stores {"page_type":2} under that openid in
     * the mpayrecomm_page_result JSON. Last, after a 6 second sleep, it sends the payment
     * recommendation. Each step has its own catch, so a failure in one does not skip the rest.
     */
    public static void beforeLoginEvent(final Context context, final String logInfo, final Map<String, Object> baseInfo) {
        ThreadHandler.getSub("_sub_in_applicaton_thread_").execute(new Runnable() {
            @Override
            public void run() {
                try {
                    CompatibleApplicationHandles.dologinSearch(context, logInfo, baseInfo);
                    GADCLog.d("beforLoginEvent dologinSearch ");
                } catch (Throwable throwable) {

                }

                //当前如果时2方式登录的，在成功登录后直接设置成2
                try {
                    String pay_page_type = GADCPreferences.getZTSharedPrefs(context, "pay_page_type");
                    if (!TextUtils.isEmpty(pay_page_type) && TextUtils.equals(pay_page_type, "2")) {
                        String openid = GADCSDKApi.instance(context).openid;
                        if (!TextUtils.isEmpty(openid)) {
                            String mpayrecomm_page_result = GADCPreferences.getZTSharedPrefs(context, "mpayrecomm_page_result");
                            JSONObject jsonObject = null;
                            // A missing or unparsable stored value starts from an empty object, so
                            // earlier openid entries survive only when the stored JSON parses.
                            try {
                                jsonObject = new JSONObject(mpayrecomm_page_result);
                            } catch (Throwable e) {
                                jsonObject = new JSONObject();
                            }
                            jsonObject.put(openid, new JSONObject("{\"page_type\":2}"));
                            GADCPreferences.setZTSharedPrefs(context, "mpayrecomm_page_result", jsonObject.toString());
                        }
                    }
                } catch (Throwable t) {

                }

                try {
                    // 6000 ms pause before the recommendation request.
                    Thread.sleep(1000 * 6);
                    GADCLog.d("beforLoginEvent mpayRecomm ");
                    CompatibleApplicationHandles.mpayRecomm(context, logInfo, baseInfo);
                } catch (Throwable throwable) {
                }
            }
        });
    }

    /**
     * Sends installed app list event 8001 at most once per 7 days. It fires when no timestamp is
     * stored (0) or at least 7 whole days have passed, then stores the current time. If the event
     * throws, the time is not saved, so the next call tries again.
     */
    public static void installedAppListEvent(final Context context, final String logInfo) {
        ThreadHandler.getSub("_sub_in_applicaton_thread_").execute(new Runnable() {
            @Override
            public void run() {
                try {
                    long time_internal = GADCPreferences.getAppListTimeInternal(context);
                    if (time_internal == 0 || isLatestWeek(time_internal)) {
                        GADCLog.i("log 8001 event task, it is installed app list task....");

                        GADCSDKApi.instance(context).installedAppListEvent("8001", logInfo, GADC_WriteDataPolicyFile, true);
                        GADCPreferences.saveAppListTimeInternal(context, new Date().getTime());
                    }
                } catch (Exception e) {
                    Log.e(TAG, "CompatibleApplicationHandles:installedAppListEvent: " + e.getMessage());
                }
            }
        });
    }


    //监听activity切换
    public static void hookApplicationLifecycleCallbacks(final Context context) {

        // Only an Application can register activity lifecycle callbacks; any other context is
        // logged and ignored.
        if (!(context instanceof Application)) {
            Log.e(TAG, "CompatibleApplicationHandles-hookApplicationLifecycleCallbacks必须传Application的context");
            return;
        }

        // Second and later calls log and return, leaving the first registration in place.
        if (!tracking.compareAndSet(false, true)) {
            Log.e(TAG, "CompatibleApplicationHandles-hookApplicationLifecycleCallbacks多次调用");
            return;
        }

        ((Application) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Only logs when called off the main thread; processing continues.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    Log.e(TAG, "CompatibleApplicationHandles:onActivityCreated-没有在主线程调用");
                }

                GADCLog.d("CompatibleApplicationHandles:onActivityCreated-" + getActivityName(activity) + "---" + activityCount);

                // Restores a saved session only if none exists yet. It runs on the executor so it
                // stays ordered with the start and stop updates.
                singleThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (currentSession == null) {
                            currentSession = GADCSessionInfo.getStoredSessionInfo(activity);
                        }
                    }
                });

                try {
                    IGADCBase.getInstance().onCreate(activity);
                } catch (Throwable t) {
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // onActivityStart runs before the increment, so it sees activityCount 0 for the
                // first visible activity and logs 12002.
                try {
                    CompatibleApplicationHandles.onActivityStart(activity);
                } catch (Throwable throwable) {
                }

                // Foreground upload runs when there is no config, or when the config contains the
                // enter-foreground policy.
                if (activityCount == 0) {
                    if (GADCSDKApi.instance(context).config == null || (GADCSDKApi.instance(context).config != null && GADCSDKApi.instance(context).config.isContainPolicy(GADC_UploadDataPolicyEnterForground))) {
                        GADCLog.i("background to frontground, uploading data..." + CompatibleApplicationHandles.getActivityName(activity));
                        GADCFile.traverseToZipAndUpload(context);
                    }
                }

                activityCount++;
                GADCLog.d("CompatibleApplicationHandles:onActivityStarted-" + getActivityName(activity) + "---" + activityCount);

                try {
                    IGADCBase.getInstance().onStart(activity);
                } catch (Throwable throwable) {
                    Log.d(TAG, "CompatibleApplicationHandles:onActivityStarted-" + throwable.getMessage());
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                try {
                    IGADCBase.getInstance().onResume(activity);
                } catch (Throwable throwable) {
                    Log.d(TAG, "CompatibleApplicationHandles:onActivityResumed-" + throwable.getMessage());
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                try {
                    IGADCBase.getInstance().onPause(activity);
                } catch (Throwable throwable) {
                    Log.d(TAG, "CompatibleApplicationHandles:onActivityPaused-" + throwable.getMessage());
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Decremented before onActivityStop, so a count of 0 there marks the move to the
                // background.
                activityCount--;
                GADCLog.d("CompatibleApplicationHandles:onActivityStopped-" + getActivityName(activity) + "---" + activityCount);

                try {
                    CompatibleApplicationHandles.onActivityStop(activity, false);
                } catch (Throwable throwable) {
                }

                // Background upload uses the same rule with the enter-background policy.
                if (activityCount == 0) {
                    if (GADCSDKApi.instance(context).config == null || (GADCSDKApi.instance(context).config != null && GADCSDKApi.instance(context).config.isContainPolicy(GADC_UploadDataPolicyEnterBackground))) {
                        GADCLog.i("frontground to background, uploading data..." + CompatibleApplicationHandles.getActivityName(activity));
                        GADCFile.traverseToZipAndUpload(context);
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                GADCLog.d("CompatibleApplicationHandles:onActivityDestroyed-" + getActivityName(activity) + "---" + activityCount);
                try {
                    IGADCBase.getInstance().onDestroy(activity);
                } catch (Throwable throwable) {
                    Log.d(TAG, "CompatibleApplicationHandles:onActivityDestroyed-" + throwable.getMessage());
                }
            }
        });
    }

    /**
     * Sends event 1001 with empty info under the network write policy.
     */
    public static void initEvent(Context context) {
        Log.i(TAG, "log 1001 event task, it is not first start task...." + Thread.currentThread().getName());
        GADCSDKApi.instance(context).event("1001", "", GADC_WriteDataPolicyNetwork, true);
    }

    /**
     * Returns the process name matching pid. It returns "" for a pid of zero or less, a missing
     * ActivityManager, an empty process list or no match.
     */
    private static String getProcessName(Context context, int pid) {
        if (pid <= 0) {
            return "";
        }

        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (mActivityManager == null || mActivityManager.getRunningAppProcesses() == null || mActivityManager.getRunningAppProcesses().isEmpty()) {
            return "";
        }

        for (ActivityManager.RunningAppProcessInfo appProcessInfo : mActivityManager.getRunningAppProcesses()) {
            if (appProcessInfo.pid == pid) {
                return appProcessInfo.processName;
            }
        }

        return "";
    }

    /**
     * True once at least 7 whole days have passed. The ms difference is divided by 86400000 and
     * truncated, so 6.9 days gives 6 and false.
     */
    private static boolean isLatestWeek(long time_internal) {
        int days = 7;
        int time_days = (int) ((System.currentTimeMillis() - time_internal) / (long) (24 * 60 * 60 * 1000));
        return time_days >= days;
    }

    /**
     * True on API level 23 and above.
     */
    private static boolean isM() {
        return (Build.VERSION.SDK_INT >= 23);
    }


    /**
     * With no started activity, logs 12002 using the last backgrounded activity name, or this
     * activity's name if none is recorded. On the executor it opens a session if none exists. If
     * more than 45000 ms passed since the last event, it logs the old session as 2008 and opens a
     * new one. Example: last event 100000, now 150000, gap 50000 > 45000, so a new session starts.
     * It then stamps the time and saves the session.
     */
    public static void onActivityStart(final Activity activity) {
        // Time and name are taken on the calling thread, so the queued task uses the moment of the
        // callback, not the moment it runs.
        final long currentTime = System.currentTimeMillis();
        final String activityName = getActivityName(activity);

        if (activityCount == 0) {
            Log.i("GiantSdkDC", "onActivityStart  12002 ");
            logAppSwitch(activity, "12002", TextUtils.isEmpty(topActivityName) ? activityName : topActivityName);
        }
        singleThreadExecutor.execute(new Runnable() {
            public void run() {

                if (currentSession == null) {
                    currentSession = new GADCSessionInfo(currentTime, null);
                } else if (currentSession.getSessionLastEventTime() != null && ((currentTime - currentSession.getSessionLastEventTime()) > SESSIONTIME_SECONDS * 1000)) {
                    GADCLog.d("CompatibleApplicationHandles:onActivityStart-  More than 60 seconds to upload");
                    CompatibleApplicationHandles.logDeactivateApp(activity, activityName, currentSession);
                    currentSession = new GADCSessionInfo(currentTime, null);
                }
                currentSession.setSessionLastEventTime(currentTime);
                currentSession.writeSessionToDisk(activity);
            }
        });
    }

    /**
     * With no started activity, saves this name as topActivityName, logs 12001 and calls
     * measureNetworkRate by reflection with the stored server list or an empty object. On the
     * executor it stamps the session. If the app went to the background, or isUploadNow is set, it
     * logs 2008, deletes the saved session and clears it; otherwise it saves the updated session.
     */
    public static void onActivityStop(final Activity activity, final boolean isUploadNow) {
        final long currentTime = System.currentTimeMillis();
        final String activityName = getActivityName(activity);
        final boolean isBackground = activityCount == 0;
        if (isBackground) {
            topActivityName = activityName;
            logAppSwitch(activity, "12001", activityName);

            //通过反射触发网络测速
            try {
                String servers = GADCPreferences.getZTSharedPrefs(activity, "server_list_spkey");
                // If the reflected class or method is absent, the call throws and is only logged
                // at debug level.
                ReflectUtils.reflect("com.quadania.mobileappsdk.common.ZTBaseUtils").method("measureNetworkRate", activity, new JSONObject(TextUtils.isEmpty(servers) ? "{}" : servers));
            } catch (Throwable t) {
                GADCLog.d(t, "no network measure");
            }
        }

        singleThreadExecutor.execute(new Runnable() {
            public void run() {
                GADCLog.d("CompatibleApplicationHandles:onActivityStop-" + currentTime + "-----" + activityName + "----" + isUploadNow);
                // A stop with no current session creates one that starts at this stop's time.
                if (currentSession == null) {
                    currentSession = new GADCSessionInfo(currentTime, null);
                }

                currentSession.setSessionLastEventTime(currentTime);

                // isBackground was taken in the callback, so it reflects the count at the moment
                // of the stop, not at run time.
                if (isBackground || isUploadNow) {
                    CompatibleApplicationHandles.logDeactivateApp(activity, activityName, currentSession);
                    GADCSessionInfo.clearSavedSessionFromDisk(activity);
                    currentSession = null;
                }
                if (currentSession != null) {
                    currentSession.writeSessionToDisk(activity);
                }
            }
        });
    }

    /**
     * Returns "null" for null, "unknown" when given the application context itself, and otherwise
     * the simple class name.
     */
    public static String getActivityName(Context activity) {
        if (activity == null) {
            return "null";
        } else if (activity == activity.getApplicationContext()) {
            return "unknown";
        } else {
            return activity.getClass().getSimpleName();
        }
    }

    /**
     * Sends event 2008 for a finished session unless there is no openid, the character at index 23
     * of buriedPointSwitch is "0", or the session length is under 45000 ms. For example, 60000 ms
     * is sent and 30000 ms is dropped. The payload holds start and last-event times in seconds and
     * the page name.
     */
    private static void logDeactivateApp(Context context, String pageName, GADCSessionInfo sessionInfo) {
        Log.i("GiantSdkDC", "CompatibleApplicationHandles:logDeactivateApp-" + activityCount);
        try {
            if (TextUtils.isEmpty(GADCSDKApi.instance(context).openid)) {
                return;
            }

            String buriedPointSwitch = GADCSDKApi.instance(context).buriedPointSwitch;
            if (!TextUtils.isEmpty(buriedPointSwitch) && 23 < buriedPointSwitch.length() && "0".equals(String.valueOf(buriedPointSwitch.charAt(23)))) {
                Log.i("GiantSdkDC", "CompatibleApplicationHandles:logDeactivateApp- 2008 Log switch off");
                return;
            }

            Log.i("GiantSdkDC", "CompatibleApplicationHandles:logDeactivateApp-interruptionDurationMillis " + sessionInfo.getDiskRestoreTime());
            Long sessionLength = sessionInfo.getSessionLength();
            if (sessionLength < 45 * 1000) {
                Log.i("GiantSdkDC", "CompatibleApplicationHandles:logDeactivateApp-sessionLength Clock skew detected--" + sessionLength);
                return;
            }

            JSONObject logInfo = new JSONObject();
            logInfo.put("starttime", sessionInfo.getSessionStartTime() / 1000);
            logInfo.put("endtime", sessionInfo.getSessionLastEventTime() / 1000);
            logInfo.put("ga_name",  pageName + "");
            GADCSDKApi.instance(context).event("2008", logInfo.toString(), GADC_WriteDataPolicyNetwork, true);

        } catch (Throwable t) {
            Log.e("GiantSdkDC", "CompatibleApplicationHandles:logDeactivateApp-error");
        }
    }

    /**
     * Logs a switch event whose ga_name is the page name passed through getPageEventId; unlike
     * event 2008, the last argument here is false.
     */
    private static void logAppSwitch(Context context, String eventId, String pageName) {
        try {
            JSONObject logInfo = new JSONObject();
            logInfo.put("ga_name", getPageEventId(pageName) + "");
            GADCSDKApi.instance(context).event(eventId, logInfo.toString(), GADC_WriteDataPolicyNetwork, false);
        } catch (Throwable e) {
            Log.e("GiantSdkDC", "CompatibleApplicationHandles:logAppSwitch-error");
        }
    }

    /**
     * Maps known login-flow activity names to fixed numeric page ids. Any other name, including
     * null, is returned unchanged.
     */
    private static String getPageEventId(String pageName) {
        if (TextUtils.equals(pageName, "OneKeyLoginActivity")) {
            //1键登录
            return "10011";
        }

        if (TextUtils.equals(pageName, "MainGiantActivity")) {
            //登录大厅
            return "10002";
        }

        if (TextUtils.equals(pageName, "AccountSwitchActivity")) {
            //切换账号
            return "10006";
        }

        if (TextUtils.equals(pageName, "GupMobilePasswordActivity")) {
            //密码登录
            return "10008";
        }

        if (TextUtils.equals(pageName, "GupMobileSmsActivity")) {
            //短信验证登录
            return "10007";
        }

        if (TextUtils.equals(pageName, "LoginPassportActivity")) {
            //注册页面
            return "10005";
        }

        if (TextUtils.equals(pageName, "GupAccountListActivity")) {
            //输入手机号
            return "10004";
        }

        return pageName;
    }
}
