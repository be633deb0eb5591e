/*
 * Builds the common fields attached to each record: gaid, app-unique ID, app, ad and channel IDs,
 * the current user and role values from the GADCSDKApi singleton, the event time, the time zone
 * and the phone language. build clears the map and refills it on every call, so the time and user
 * fields reflect the moment of the call. Ad and channel IDs prefer stored values and fall back to
 * reflective lookups on the common library or an assets file. Extra channel JSON from preferences
 * is merged in last.
 */
package com.quadania.mobileappsdk.datasdk.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import com.quadania.mobileappsdk.datasdk.api.GADCSDKApi;
import com.quadania.mobileappsdk.datasdk.internal.GADCAssetsF2Str;
import com.quadania.mobileappsdk.datasdk.internal.GADCHashMap;
import com.quadania.mobileappsdk.datasdk.internal.GADCJson2Map;
import com.quadania.mobileappsdk.datasdk.internal.GADCLog;
import com.quadania.mobileappsdk.datasdk.internal.GADCPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class GADCBasicInfo extends GADCIData {
    /**
     * Caches the app-unique ID for this instance, so preferences are read only on the first build.
     */
    String appUnid;

    @SuppressLint({"ApplySharedPref"})
    public GADCBasicInfo(Context context) {
        super(context);
    }

    @Override
    public GADCHashMap build() {
        this.dataMap.clear();
        try {
            String gaid = GADCAppUnid.getGAID(this.context);
            GADCHashMap gADCHashMap = this.dataMap;
            if (TextUtils.isEmpty(gaid)) {
                gaid = "";
            }
            gADCHashMap.put("gaid", gaid);
        } catch (Throwable th) {
            GADCLog.d(th, "cannot get gaid");
        }
        if (TextUtils.isEmpty(this.appUnid)) {
            this.appUnid = GADCAppUnid.handleStorageAppUnid(this.context);
        }
        this.dataMap.put("appunid", this.appUnid);
        try {
            String is_gp = GADCPreferences.getUserInfo("config.gadc.is_gplay");
            if (!TextUtils.isEmpty(is_gp) && "1".equals(is_gp)) {
                this.dataMap.put("is_gp", "1");
            }
        } catch (Throwable e) {
        }
        // Uses the appId set on the API singleton; when it is empty, the value saved in
        // preferences is used instead.
        GADCSDKApi singleIns = GADCSDKApi.instance(this.context);
        if (TextUtils.isEmpty(singleIns.appId)) {
            this.dataMap.put("appid", GADCPreferences.getAppId(this.context));
        } else {
            this.dataMap.put("appid", singleIns.appId);
        }
        String adIdLib = GADCPreferences.getAdId(this.context);
        String channelLib = GADCPreferences.getChannelId(this.context);
        String openid = singleIns.openid;
        String roleAccId = singleIns.account;
        String roleId = singleIns.charid;
        String zoneid = singleIns.zoneid;
        String openidtype = singleIns.openidtype;
        String mSysLanguage = singleIns.SysLanguage;
        String page = singleIns.page;
        String level = singleIns.level;
        if (TextUtils.isEmpty(adIdLib)) {
            this.dataMap.put("adid", adid());
        } else {
            this.dataMap.put("adid", adIdLib);
        }
        if (TextUtils.isEmpty(channelLib)) {
            this.dataMap.put("channelid", channelId());
        } else {
            this.dataMap.put("channelid", channelLib);
        }
        // User and role values are added only when set, so their keys are absent rather than empty
        // before login.
        if (!TextUtils.isEmpty(openid)) {
            this.dataMap.put("openid", openid);
        }
        if (!TextUtils.isEmpty(roleAccId)) {
            this.dataMap.put("account", roleAccId);
        }
        if (!TextUtils.isEmpty(roleId)) {
            this.dataMap.put("charid", roleId);
        }
        if (!TextUtils.isEmpty(zoneid)) {
            this.dataMap.put("zoneid", zoneid);
        }
        if (!TextUtils.isEmpty(mSysLanguage)) {
            this.dataMap.put("SysLanguage", mSysLanguage);
        }
        if (!TextUtils.isEmpty(openidtype)) {
            this.dataMap.put("openidtype", openidtype);
        }
        if (!TextUtils.isEmpty(level)) {
            this.dataMap.put("level", level);
        }
        if (!TextUtils.isEmpty(page)) {
            this.dataMap.put("page", page);
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = Calendar.getInstance().getTime();
        this.dataMap.put("eventtime", sdf.format(date));
        try {
            // Joins the zone ID with its short daylight-time name (style 0 is TimeZone.SHORT),
            // giving a value such as "Asia/Shanghai,CDT".
            this.dataMap.put("time_zone", TimeZone.getDefault().getID() + "," + TimeZone.getDefault().getDisplayName(true, 0));
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            Locale mLoc;
            // From API 24 the first entry of the user's locale list is used; the result has the
            // form language-country, for example "en-US".
            if (Build.VERSION.SDK_INT >= 24) {
                mLoc = LocaleList.getDefault().get(0);
            } else {
                mLoc = Locale.getDefault();
            }
            String mlan = mLoc.getLanguage() + '-' + mLoc.getCountry();
            this.dataMap.put("phone_language", mlan);
        } catch (Throwable th2) {
            th2.printStackTrace();
        }
        try {
            String json = GADCPreferences.getChannelJson(this.context);
            if (!TextUtils.isEmpty(json)) {
                // Merged after every other key, so the channel JSON is applied last.
                this.dataMap.putAll(GADCJson2Map.json2MapO(json));
            }
        } catch (Throwable th3) {
            th3.printStackTrace();
        }
        return this.dataMap;
    }

    private String adid() {
        String adid2 = "";
        try {
            // getUserInfo is invoked as a static method, and its result's get("config.ad_id")
            // supplies the ad ID; each listed failure only logs and leaves the ID empty.
            Class<?> service = Class.forName("com.quadania.mobileappsdk.common.IZTLibBase");
            Method method = service.getMethod("getUserInfo", new Class[0]);
            Object sDataObj = method.invoke(service, new Object[0]);
            Method getMethod = sDataObj.getClass().getMethod("get", String.class);
            adid2 = (String) getMethod.invoke(sDataObj, "config.ad_id");
        } catch (ClassNotFoundException e) {
            GADCLog.d(e, "cannot get adid");
        } catch (NoSuchMethodException e2) {
            GADCLog.d(e2, "cannot get adid");
        } catch (InvocationTargetException e3) {
            GADCLog.d(e3, "cannot get adid");
        } catch (IllegalAccessException e4) {
            GADCLog.d(e4, "cannot get adid");
        } catch (NullPointerException e5) {
            GADCLog.d(e5, "cannot get adid");
        }
        try {
            if (TextUtils.isEmpty(adid2)) {
                // Fallback: td_channel_id from the tdconfig.json asset; a missing key or bad JSON
                // gives "".
                String str = GADCAssetsF2Str.getAssetsFileString("tdconfig.json", this.context);
                if (!TextUtils.isEmpty(str)) {
                    adid2 = new JSONObject(str).getString("td_channel_id");
                }
            }
        } catch (Exception e6) {
            adid2 = "";
        }
        return adid2;
    }

    private Object channelId() {
        try {
            Class<?> service = Class.forName("com.quadania.mobileappsdk.common.IZTLibBase");
            // Calls the static getInstance, then getPlatform on that instance; whatever object it
            // returns is stored as channelid, and each listed failure gives "".
            Object sLib = service.getMethod("getInstance", new Class[0]).invoke(null, new Object[0]);
            return service.getMethod("getPlatform", new Class[0]).invoke(sLib, new Object[0]);
        } catch (ClassNotFoundException e) {
            GADCLog.d(e, "cannot get channelId");
            return "";
        } catch (NullPointerException e2) {
            GADCLog.d(e2, "cannot get channelId");
            return "";
        } catch (InvocationTargetException e3) {
            GADCLog.d(e3, "cannot get channelId");
            return "";
        } catch (IllegalAccessException e4) {
            GADCLog.d(e4, "cannot get channelId");
            return "";
        } catch (NoSuchMethodException e5) {
            GADCLog.d(e5, "cannot get channelId");
            return "";
        }
    }
}
