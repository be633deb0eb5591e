package com.quadania.mobileappsdk.datasdk.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.quadania.mobileappsdk.datasdk.data.GADCMCPTool;

import org.json.JSONObject;

import java.io.File;

/** The data SDK's saved values, the game SDK's shared ones and the game's user information. */
public class GADCPreferences {
    private static final String GADC = "GADCSharedPrefs";
    private static final String ZT = "ZTSharedPrefs";

    private static SharedPreferences prefs(Context context, String name) {
        return context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static String getGADCSharedPrefs(Context context, String key) {
        return prefs(context, GADC).getString(key, "");
    }

    public static void setGADCSharedPrefs(Context context, String key, String value) {
        prefs(context, GADC).edit().putString(key, value).apply();
    }

    public static String getZTSharedPrefs(Context context, String key) {
        return prefs(context, ZT).getString(key, "");
    }

    public static void setZTSharedPrefs(Context context, String key, String value) {
        prefs(context, ZT).edit().putString(key, value).apply();
    }

    /** A value of the game SDK's user information, "" when the game SDK is not there. */
    public static String getUserInfo(String key) {
        try {
            Class<?> lib = Class.forName("com.quadania.mobileappsdk.common.IZTLibBase");
            Object info = lib.getMethod("getUserInfo").invoke(null);
            return (String) info.getClass().getMethod("get", String.class).invoke(info, key);
        } catch (Exception e) {
            return "";
        }
    }

    /** The app id and channel the game registered the SDK with. */
    public static void saveRegistration(Context context, String appId, String channelId) {
        prefs(context, GADC).edit().putString("appid", appId).putString("channelid", channelId).apply();
    }

    public static String getAppId(Context context) {
        return getGADCSharedPrefs(context, "appid");
    }

    public static String getChannelId(Context context) {
        return getGADCSharedPrefs(context, "channelid");
    }

    private static volatile String channelJson;

    /**
     * The channel JSON written into the APK (its signing block, else its end); "" when none. The
     * APK is read once a process.
     */
    public static String getChannelJson(Context context) {
        if (channelJson == null) {
            File apk = new File(context.getPackageCodePath());
            String json = GADCMCPTool.getApkSigningBlock(apk);
            if (TextUtils.isEmpty(json)) json = GADCMCPTool.readApk(apk);
            channelJson = json == null ? "" : json;
        }
        return channelJson;
    }

    /** The advertising id of the channel JSON; "" when it has none. */
    public static String getAdId(Context context) {
        try {
            return new JSONObject(getChannelJson(context)).optString("adid");
        } catch (Exception e) {
            return "";
        }
    }

    public static long getAppListTimeInternal(Context context) {
        return prefs(context, GADC).getLong("applist_time", 0);
    }

    public static void saveAppListTimeInternal(Context context, long time) {
        prefs(context, GADC).edit().putLong("applist_time", time).apply();
    }

    public static String getAppUnidInternal(Context context) {
        return getGADCSharedPrefs(context, "appunid");
    }

    public static void saveAppUnidInternal(Context context, String appUnid) {
        setGADCSharedPrefs(context, "appunid", appUnid);
    }

    public static String getConfigGAIDInternal(Context context) {
        return getGADCSharedPrefs(context, "gaid");
    }

    public static void saveConfigGAIDInternal(Context context, String gaid) {
        setGADCSharedPrefs(context, "gaid", gaid);
    }

    public static String getConfigMacInternal(Context context) {
        return getGADCSharedPrefs(context, "mac");
    }

    public static void saveConfigMacInternal(Context context, String mac) {
        setGADCSharedPrefs(context, "mac", mac);
    }

    public static long getRefreshTime(Context context) {
        return prefs(context, GADC).getLong("battery_time", 0);
    }

    public static void saveRefreshTime(Context context, long time) {
        prefs(context, GADC).edit().putLong("battery_time", time).apply();
    }

    public static String getBattery(Context context) {
        return getGADCSharedPrefs(context, "battery");
    }

    public static void saveBattery(Context context, String battery) {
        setGADCSharedPrefs(context, "battery", battery);
    }
}
