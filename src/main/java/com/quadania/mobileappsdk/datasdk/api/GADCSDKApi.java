package com.quadania.mobileappsdk.datasdk.api;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.quadania.mobileappsdk.datasdk.data.GADCBasicInfo;
import com.quadania.mobileappsdk.datasdk.data.GADCBattery;
import com.quadania.mobileappsdk.datasdk.data.GADCBuild;
import com.quadania.mobileappsdk.datasdk.data.GADCCamera;
import com.quadania.mobileappsdk.datasdk.internal.GADCFile;
import com.quadania.mobileappsdk.datasdk.internal.GADCHashMap;
import com.quadania.mobileappsdk.datasdk.internal.GADCLog;
import com.quadania.mobileappsdk.datasdk.internal.GADCMap2Json;
import com.quadania.mobileappsdk.datasdk.internal.GADCPreferences;
import com.quadania.mobileappsdk.datasdk.internal.GADCUploader;
import com.quadania.mobileappsdk.datasdk.other.IGADCBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The data collection SDK: registered with the game's or app's id, it records events with the
 * player's and the device's details, kept in GADCFile until the next upload or sent to the
 * collector at once, and, once its application hooks are on, the trips to the foreground and the
 * background and the sessions of use (CompatibleApplicationHandles).
 */
public class GADCSDKApi {
    private static GADCSDKApi instance;

    private final Context context;
    public String appId = "";
    public String channelId = "";
    public String pf = "";
    /** The player the events are about, as the game sets them. */
    public String openid = "", account = "", charid = "", zoneid = "", openidtype = "", SysLanguage = "", level = "";
    /** The page in front. */
    public String page = "";
    /** The game's buried-point switches, one character each ('0' turns one off). */
    public String buriedPointSwitch = "";
    /** The upload policies; null uploads on both trips. */
    public GADCConfig config;

    private GADCSDKApi(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized GADCSDKApi instance(Context context) {
        if (instance == null) {
            instance = new GADCSDKApi(context);
        }
        return instance;
    }

    public void registerSDK(String appId, String channelId, String pf) {
        this.appId = appId == null ? "" : appId;
        this.channelId = channelId == null ? "" : channelId;
        this.pf = pf == null ? "" : pf;
        GADCPreferences.saveRegistration(context, this.appId, this.channelId);
    }

    public void isEnableDebug(boolean debug) {
        GADCLog.debug = debug;
    }

    /** Collection starts for the game: its start (1001) and, at most weekly, its app list (8001). */
    public void startTracking(String appId) {
        if (!TextUtils.isEmpty(appId)) this.appId = appId;
        CompatibleApplicationHandles.initEvent(context);
        CompatibleApplicationHandles.installedAppListEvent(context, "");
    }

    /** Records one event in the record file. */
    public void event(String eventId) {
        event(eventId, "", GADCWritePolicy.GADC_WriteDataPolicyFile, false);
    }

    /**
     * One event with the player's details and, when asked, the device's (build, battery, camera)
     * as base_data and the event's own JSON as extra_data, written by the policy.
     */
    public void event(String eventId, String json, int writePolicy, boolean withDevice) {
        GADCHashMap base = new GADCBasicInfo(context).build();
        if (withDevice) {
            base.putAll(new GADCBuild(context).build());
            GADCHashMap battery = new GADCBattery(context).build();
            if (battery != null) base.putAll(battery);
            base.putAll(new GADCCamera(context).build());
        }
        Map<String, String> content = new LinkedHashMap<>();
        content.put("event_id", eventId);
        content.put("base_data", GADCMap2Json.mapO2Json(base));
        content.put("extra_data", json == null ? "" : json);
        if (writePolicy == GADCWritePolicy.GADC_WriteDataPolicyNetwork) {
            GADCUploader.uploadSingleContent(context, content);
        } else {
            GADCFile.write(context, GADCMap2Json.mapS2Json(content));
        }
    }

    /** The event with the installed apps that are not the system's added to its JSON. */
    public void installedAppListEvent(String eventId, String json, int writePolicy, boolean withDevice) {
        JSONArray apps = new JSONArray();
        for (ApplicationInfo app : context.getPackageManager().getInstalledApplications(0)) {
            if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0) apps.put(app.packageName);
        }
        try {
            JSONObject extra = TextUtils.isEmpty(json) ? new JSONObject() : new JSONObject(json);
            event(eventId, extra.put("app_list", apps).toString(), writePolicy, withDevice);
        } catch (JSONException e) {
            GADCLog.e(e, "installedAppListEvent: " + json);
        }
    }

    /** Follows the app's activities (see CompatibleApplicationHandles). */
    public void hookApplicationCallbacks(Context context) {
        IGADCBase.newInstance(context);
        CompatibleApplicationHandles.hookApplicationLifecycleCallbacks((Application) context.getApplicationContext());
    }
}
