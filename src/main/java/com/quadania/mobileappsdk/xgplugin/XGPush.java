/*
 * Exposes the game SDK's push features as one eagerly created singleton over the Tencent push SDK
 * (XGPushManager) and the plugin's ApiImpl. Registration stores the game and channel IDs in
 * ApiImpl and asks it for push configuration; account binding goes only to ApiImpl, and adding a
 * tag goes to both. Tag deletion, notification cancelling and local notification scheduling call
 * XGPushManager directly with the context from IZTLibBase. Every method logs on entry, and most
 * return early when IZTLibBase or a required argument is missing.
 */
package com.quadania.mobileappsdk.xgplugin;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.tencent.android.tpush.XGLocalMessage;
import com.tencent.android.tpush.XGPushManager;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.xgplugin.api.ApiImpl;
import com.quadania.mobileappsdk.xgplugin.api.PushConstant;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class XGPush {

    private static final String CLASS_TAG="XG-Pro-Push";
    private static final String TAG = "GiantSDK-Push";

    /**
     * Built when the class loads; with the constructor private, getInstance always returns this
     * one object.
     */
    private static XGPush mInstance = new XGPush();

    private XGPush(){

    }

    public static XGPush getInstance(){
        return mInstance;
    }

    public void registerPush(int gameID,int channelID){
        GiantSDKLog.getInstance().i(TAG,CLASS_TAG+":registerPush");
        // A zero for either ID skips registration, and nothing is stored in ApiImpl; for example,
        // registerPush(1001, 0) only logs and returns.
        if(gameID == 0 || channelID == 0){
            GiantSDKLog.getInstance().i(TAG,CLASS_TAG+":registerPus,gameId or channelId 0");
            return;
        }
        try {
            // The IDs are stored before getPushConf runs, so ApiImpl already holds them when the
            // configuration request is made.
            ApiImpl.getInstance().setGameId(gameID);
            ApiImpl.getInstance().setChannelId(channelID);

            Map<String,Object> paramMap = new HashMap<>();
            paramMap.put(PushConstant.GAME_ID,gameID);
            paramMap.put(PushConstant.CHANNEL_ID,channelID);
            // IZTLibBase is not null-checked here, so a missing instance or activity throws inside
            // the try and is only logged by the Throwable catch below.
            paramMap.put(PushConstant.PACKAGE, IZTLibBase.getInstance().getActivity().getPackageName());
            // The company field is always the fixed value "tpns", whatever the caller passes.
            paramMap.put(PushConstant.COMPANY, "tpns");
            ApiImpl.getInstance().getPushConf(paramMap);
        }catch (Throwable e){
            GiantSDKLog.getInstance().i(TAG,CLASS_TAG+":registerPush,exception "+e.getMessage());
        }
    }

    public void bindAccount(String openid){
        GiantSDKLog.getInstance().i(TAG,CLASS_TAG+":bindAccount,openId:"+openid);
        if(IZTLibBase.getInstance() == null){
            GiantSDKLog.getInstance().i(TAG,CLASS_TAG+":bindAccount,IZTLibBase null");
            return;
        }
        if(TextUtils.isEmpty(openid)){
            GiantSDKLog.getInstance().i(TAG,CLASS_TAG+":bindAccount,openid null");
            return;
        }
        // Binding is handed entirely to ApiImpl; this class makes no XGPushManager call for
        // accounts.
        ApiImpl.getInstance().getPushBindAccount(openid);
    }

    /**
     * Static, unlike the other methods, so it can be called without getInstance.
     */
    public static void cancelNotification(int id){
        GiantSDKLog.getInstance().i(TAG,CLASS_TAG+":cancelNotification");
        if(IZTLibBase.getInstance() == null){
            GiantSDKLog.getInstance().i(TAG,CLASS_TAG+":cancelNotification,IZTLibBase null");
            return;
        }
        GiantSDKLog.getInstance().i(TAG,CLASS_TAG+":cancelNotification end");
        XGPushManager.cancelNotifaction(IZTLibBase.getInstance().getContext(),id);
    }

    public void setPushTag(String tag){
        GiantSDKLog.getInstance().i(TAG,CLASS_TAG+":setPushTag,tag:"+tag);
        if(IZTLibBase.getInstance() == null){
            GiantSDKLog.getInstance().i(TAG,CLASS_TAG+":IZTLibBase null");
            return;
        }
        if(TextUtils.isEmpty(tag)){
            GiantSDKLog.getInstance().i(TAG,CLASS_TAG+":setPushTag,tag null");
            return;
        }
        // addTags takes a set, so the single tag is wrapped in a one-element set.
        Set<String> set = new HashSet<>();
        set.add(tag);
        // The operation name gets the current millisecond time appended, which gives each call a
        // different name.
        XGPushManager.addTags(IZTLibBase.getInstance().getContext(), "addTags:"+System.currentTimeMillis()  ,set);
        // ApiImpl is told about the tag only after the SDK call. deletePushTag makes no matching
        // ApiImpl call.
        ApiImpl.getInstance().setTag(tag);
    }

    public void deletePushTag(String tag) {
        GiantSDKLog.getInstance().i(TAG, CLASS_TAG + ":deletePushTag,tag:" + tag);
        if(IZTLibBase.getInstance() == null) {
            GiantSDKLog.getInstance().i(TAG, CLASS_TAG + ":IZTLibBase null");
            return;
        }
        if(TextUtils.isEmpty(tag)){
            GiantSDKLog.getInstance().i(TAG, CLASS_TAG + ":deletePushTag,tag null");
            return;
        }
        XGPushManager.deleteTag(IZTLibBase.getInstance().getContext(), tag);
    }

    /**
     * 设置本地推送
     */
    public void addLocalNotification(Map<String, String> map) {
        // Builds one XGLocalMessage from string entries in the map and schedules it. Absent keys
        // are skipped, and failures are logged, not thrown.
        GiantSDKLog.getInstance().i(TAG, CLASS_TAG + ":addLocalNotification");
        try {
            if (IZTLibBase.getInstance() == null) {
                GiantSDKLog.getInstance().i(TAG, CLASS_TAG + ":addLocalNotification,IZTLibBase null");
                return;
            }
            // The message is created before the map is checked, so a null map just discards it.
            XGLocalMessage message = new XGLocalMessage();
            if (map == null) {
                GiantSDKLog.getInstance().i(TAG, CLASS_TAG + ":addLocalNotification,extra null");
                return;
            } else {
                // Type 1, builder 0 and action type 1 are the same for every local notification
                // created here.
                message.setType(1);
                message.setBuilderId(0L);
                message.setAction_type(1);
                // A msgId that will not parse as a long, such as "abc", is logged and left unset,
                // and the notification is still scheduled.
                if(map.containsKey("msgId") && map.get("msgId") != null){
                    try{
                        GiantSDKLog.getInstance().i(TAG, CLASS_TAG + ":addLocalNotification,msgID:" + map.get("msgId"));
                        message.setMsgId(Long.parseLong(map.get("msgId")));
                    }catch (NumberFormatException e){
                        GiantSDKLog.getInstance().i(TAG, CLASS_TAG + ":addLocalNotification,msgId exception:" + e.getMessage());
                    }
                }
                // Title, content, date, hour, minute and ring entries are copied as strings only
                // when the key is present. A key mapped to null still passes null to the setter.
                if(map.containsKey("title")){
                    GiantSDKLog.getInstance().i(TAG, CLASS_TAG + ":addLocalNotification,title:" + map.get("title"));
                    message.setTitle(map.get("title"));
                }

                if(map.containsKey("content")){
                    GiantSDKLog.getInstance().i(TAG, CLASS_TAG + ":addLocalNotification,content:" + map.get("content"));
                    message.setContent(map.get("content"));
                }

                if(map.containsKey("date")){
                    GiantSDKLog.getInstance().i(TAG, CLASS_TAG + ":addLocalNotification,date:" + map.get("date"));
                    message.setDate(map.get("date"));
                }


                if(map.containsKey("hour")){
                    GiantSDKLog.getInstance().i(TAG, CLASS_TAG + ":addLocalNotification,hour:" + map.get("hour"));
                    message.setHour(map.get("hour"));
                }


                if(map.containsKey("minute")) {
                    GiantSDKLog.getInstance().i(TAG, CLASS_TAG + ":addLocalNotification,minute:" + map.get("minute"));
                    message.setMin(map.get("minute"));
                }

                if(map.containsKey("ringRaw")){
                    GiantSDKLog.getInstance().i(TAG, CLASS_TAG + ":addLocalNotification,ringRaw:" + map.get("ringRaw"));
                    message.setRing_raw(map.get("ringRaw"));
                }

                // A JSON object string such as {"k":"v"} becomes a HashMap of k to v. Bad JSON is
                // logged, and the message is sent without custom content.
                if(map.containsKey("customContent") && !TextUtils.isEmpty(map.get("customContent"))){
                    try{
                        GiantSDKLog.getInstance().i(TAG, CLASS_TAG + ":addLocalNotification,customContent:" + map.get("customContent"));
                        message.setCustomContent(new Gson().fromJson(map.get("customContent"),HashMap.class));
                    }catch (Throwable e){
                        GiantSDKLog.getInstance().i(TAG, CLASS_TAG + ":addLocalNotification customContent ,exception " + e.getMessage());
                    }
                }
                // Runs only after every present field has been set, including when msgId or
                // customContent failed to parse.
                XGPushManager.addLocalNotification(IZTLibBase.getInstance().getContext(), message);
            }
        } catch (Exception e) {
            // Catches any other Exception from building or scheduling, so callers never see one.
            GiantSDKLog.getInstance().i(TAG, CLASS_TAG + ":addLocalNotification,exception " + e.getMessage());
        }
    }
}
