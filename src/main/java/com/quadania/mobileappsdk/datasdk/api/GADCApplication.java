/*
 * An Application subclass that, only in the process named after the package, registers itself for
 * activity lifecycle callbacks and schedules installed app list event 8001 on a sub thread at most
 * once per 7 days. Its start and stop callbacks count started activities, and when the count
 * leaves or returns to zero they zip and upload stored files through GADCFile, subject to the
 * configured upload policies.
 */
package com.quadania.mobileappsdk.datasdk.api;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.quadania.mobileappsdk.datasdk.internal.GADCFile;
import com.quadania.mobileappsdk.datasdk.internal.GADCLog;
import com.dorsara.assistlib.common.NoProguard;
import com.quadania.mobileappsdk.datasdk.internal.GADCPreferences;
import com.dorsara.assistlib.common.ThreadHandler;

import java.util.Date;

import static com.quadania.mobileappsdk.datasdk.api.GADCUploadPolicy.GADC_UploadDataPolicyEnterBackground;
import static com.quadania.mobileappsdk.datasdk.api.GADCUploadPolicy.GADC_UploadDataPolicyEnterForground;
import static com.quadania.mobileappsdk.datasdk.api.GADCWritePolicy.GADC_WriteDataPolicyFile;

public class GADCApplication extends Application implements Application.ActivityLifecycleCallbacks, NoProguard {
    /**
     * Started minus stopped activities; zero means the app is in the background.
     */
    private int activityCount = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        // A process whose name differs from the package name, or whose name cannot be found, skips
        // both the callback registration and the app list task.
        if (!getPackageName().equals(getProcessName(android.os.Process.myPid()))){
            return;
        }
        this.registerActivityLifecycleCallbacks(this);
        ThreadHandler.getSub("_sub_in_applicaton_thread_").execute(new Runnable() {
            @Override
            public void run() {
                long time_internal = GADCPreferences.getAppListTimeInternal(GADCApplication.this);
                // Fires when no time is stored or at least 7 whole days have passed, then stores
                // the current time.
                if (time_internal == 0 || isLatestWeek(time_internal)) {
                    GADCLog.i("log 8001 event task, it is installed app list task....");
                    GADCSDKApi.instance(GADCApplication.this).installedAppListEvent("8001", "", GADC_WriteDataPolicyFile, true);
                    GADCPreferences.saveAppListTimeInternal(GADCApplication.this, new Date().getTime());
                }
            }
        });
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The first start after the background triggers an upload when there is no config, or when
        // the config has the foreground policy.
        if (activityCount == 0) {
            if (GADCSDKApi.instance(this).config == null || (GADCSDKApi.instance(this).config != null && GADCSDKApi.instance(this).config.isContainPolicy(GADC_UploadDataPolicyEnterForground))) {
                GADCLog.i("background to frontground, uploading data...");
                GADCFile.traverseToZipAndUpload(this);
            }
        }

        activityCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        activityCount--;
        // The last stop triggers an upload under the same rule, with the background policy.
        if (activityCount == 0) {
            if (GADCSDKApi.instance(this).config == null || (GADCSDKApi.instance(this).config != null && GADCSDKApi.instance(this).config.isContainPolicy(GADC_UploadDataPolicyEnterBackground))) {
                GADCLog.i("frontground to background, uploading data...");
                GADCFile.traverseToZipAndUpload(this);
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    private String getProcessName(int pid) {
        if (pid<=0){
            return "";
        }

        ActivityManager mActivityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        if (mActivityManager==null || mActivityManager.getRunningAppProcesses()==null || mActivityManager.getRunningAppProcesses().isEmpty()) {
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
     * Whole elapsed days, truncated; true from 7 days on.
     */
    private boolean isLatestWeek(long time_internal) {
        int days = 7;
        int time_days = (int) ((new Date().getTime() - time_internal) / (long) (24 * 60 * 60 * 1000));
        return time_days >= days;
    }

    private boolean isM() {
        return (Build.VERSION.SDK_INT >= 23);
    }
}
