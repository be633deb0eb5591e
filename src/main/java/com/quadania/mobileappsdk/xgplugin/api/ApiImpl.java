/*
 * Sets up push notifications for the host app by way of a push-config web service and the XG push
 * SDK, and reports push events back to that service and to the host. The flow starts in
 * getPushConf: its async reply fills the vendor key fields and calls registerPush. registerPush
 * starts any vendor push channels it can find, then registers with XGPushManager. On success it
 * stores the token and posts the registration via getPushReg, whose reply binds the user account
 * and sets a tag. The later calls (bind account, tag, receive upload) read the same singleton
 * fields gameId, channelId and token, so setGameId and setChannelId should run before getPushConf.
 */
package com.quadania.mobileappsdk.xgplugin.api;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTBaseUtils;
import com.quadania.mobileappsdk.common.ZTDeviceInfo;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;
import com.quadania.mobileappsdk.http.httpservice.callback.ZTDefaultAsynCallback;
import com.dorsara.assistlib.network.response.ZTHttpBaseBean;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.utils.ObjectUtils;
import com.quadania.mobileappsdk.utils.ReflectUtils;
import com.quadania.mobileappsdk.xgplugin.XGPush;
import com.quadania.mobileappsdk.xgplugin.entity.PushMessage;
import com.quadania.mobileappsdk.xgplugin.entity.PushStateEntity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Process-wide singleton holding the push state that every request method reads; all methods catch
 * and log their own failures, so none of them throws to the caller.
 */
public final class ApiImpl {

    private static final String TAG = "GiantSDK-Push";

    private static final String CLASS_TAG = "ApiImpl";

    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares the same mutable fields.
     */
    private static ApiImpl instance = new ApiImpl();

    /**
     * Sent as the version parameter only in the registration request built in registerPush.
     */
    private static final String VERSION = "1.0.0";

    /**
     * Sent with every request and, after a successful registration, turned into the push tag;
     * stays 0 until setGameId is called.
     */
    private int gameId;

    private int channelId;

    /**
     * Filled from the XG registration result in registerPush; getPushBindAccount refuses to run
     * while it is null or empty, but setTag and the receive upload send it as it is.
     */
    private String token;

    /**
     * This and the five vendor fields below stay null until a getPushConf reply with code 0 and a
     * push key block arrives; registerPush passes them unchanged to the vendor init methods.
     */
    private String xmAppId;

    private String xmAppKey;

    private String mzAppId;

    private String mzAppKey;

    private String oppoAppId;

    private String oppoAppKey;

    /**
     * 私有的构造方法
     */
    private ApiImpl()
    {
    }

    public static ApiImpl getInstance()
    {
        return instance;
    }

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Fetches push configuration asynchronously using the caller's parameters and returns at once;
     * registration only happens later, from the response callback, and only when that response is
     * valid.
     */
    public void getPushConf(Map<String, Object> map)
    {
        GiantSDKLog.getInstance().i(TAG,CLASS_TAG+":getPushConf");

        // Without a host context nothing is requested, so a call made too early is silently
        // dropped apart from the log line.
        if (IZTLibBase.getInstance() == null || IZTLibBase.getInstance().getContext() == null)
        {
            GiantSDKLog.getInstance().i(TAG,CLASS_TAG+":getPushConf,IZTLibBase null");
            return;
        }

        try {
            ZTHttpService.get()
                    .url("https://push-api.example/gapush/api/conf")
                    .addParams(map)
                    .enqueue(new ZTDefaultAsynCallback() {

                        @Override
                        public void onSuccess(ZTHttpBaseBean ztHttpBaseBean) {
                            if (ztHttpBaseBean == null)
                            {
                                GiantSDKLog.getInstance().i(TAG,CLASS_TAG+":getPushConf,ztHttpBaseBean null");
                                return;
                            }
                            // The body is read from rawResponse and parsed here, rather than
                            // relying on any parsing the HTTP layer does.
                            String response = ztHttpBaseBean.rawResponse;
                            GiantSDKLog.getInstance().i(TAG,CLASS_TAG+":getPushConf,response："+response);

                            if (response != null)
                            {
                                PushStateEntity pushStateEntity = null;
                                // A malformed body makes Gson throw; the catch leaves
                                // pushStateEntity null, so the null branch below logs it and the
                                // flow ends.
                                try {
                                    pushStateEntity = new Gson().fromJson(response, PushStateEntity.class);
                                } catch (Throwable throwable) {
                                    GiantSDKLog.getInstance().i(TAG,CLASS_TAG+":getPushConf,pusState exception:"+throwable.getMessage());
                                }

                                if (pushStateEntity != null)
                                {
                                    // Only code 0 counts as success; any other code is logged and
                                    // registration never starts.
                                    if (pushStateEntity.getCode() == 0)
                                    {
                                        GiantSDKLog.getInstance().i(TAG,CLASS_TAG+":getPushConf,onSuccess");

                                        // The context is checked again because this callback runs
                                        // later, and the host may have lost it since the request
                                        // was sent.
                                        if (IZTLibBase.getInstance() == null || IZTLibBase.getInstance().getContext() == null)
                                        {
                                            GiantSDKLog.getInstance().i(TAG,CLASS_TAG+":getPushConf,IZTLibBase null");
                                            return;
                                        }

                                        // Debug logging in the XG SDK is turned on for every
                                        // successful configuration, before the key block is
                                        // checked.
                                        XGPushConfig.enableDebug(IZTLibBase.getInstance().getContext(), true);

                                        // Without the key block no vendor keys are stored and
                                        // registerPush is not reached, so no XG registration
                                        // happens at all.
                                        if (pushStateEntity.getPushKey() == null)
                                        {
                                            GiantSDKLog.getInstance().i(TAG,CLASS_TAG+":getPushConf,PushKey null");
                                            return;
                                        }
                                        GiantSDKLog.getInstance().i(TAG,CLASS_TAG+":getPushConf,PushKey:"+pushStateEntity.getPushKey());
                                        xmAppId = pushStateEntity.getPushKey().getXm_app_id();
                                        xmAppKey = pushStateEntity.getPushKey().getXm_app_key();
                                        mzAppId = pushStateEntity.getPushKey().getMz_app_id();
                                        mzAppKey = pushStateEntity.getPushKey().getMz_app_key();
                                        oppoAppId = pushStateEntity.getPushKey().getOppo_app_id();
                                        oppoAppKey = pushStateEntity.getPushKey().getOppo_app_key();
                                        // The only caller of registerPush, so registration always
                                        // follows a fresh set of vendor keys.
                                        registerPush();
                                    }
                                    else
                                    {
                                        GiantSDKLog.getInstance().i(TAG,CLASS_TAG+":getPushConf,pusState !=0:"+pushStateEntity.getCode());
                                    }
                                }
                                else
                                {
                                    GiantSDKLog.getInstance().i(TAG,CLASS_TAG+":getPushConf,pusState null");
                                }
                            }
                            else
                            {
                                GiantSDKLog.getInstance().i(TAG,CLASS_TAG+":getPushConf,response null");
                            }
                        }

                        @Override
                        public void onNetFailure(Throwable e) {
                            GiantSDKLog.getInstance().i(TAG,CLASS_TAG+":getPushConf,onNetFailure");
                            // Passes the failure on to the default callback handling after
                            // logging.
                            super.onNetFailure(e);
                        }
                    });
        } catch (Throwable t) {
            GiantSDKLog.getInstance().i(TAG,CLASS_TAG+":getPushConf,exception "+t.getMessage());
        }

    }

    /**
     * Starts each vendor channel by class name, then registers with XG; every vendor step has its
     * own try, so a missing class or a failing init is logged and the next vendor still runs.
     */
    private void registerPush()
    {
        GiantSDKLog.getInstance().i(TAG,CLASS_TAG+":registerPush");
        if (IZTLibBase.getInstance() == null || IZTLibBase.getInstance().getContext() == null)
        {
            GiantSDKLog.getInstance().i(TAG,CLASS_TAG+":registerPush,IZTLibBase null");
            return;
        }
        try
        {
            // Reflection keeps vendor modules optional: if a class is absent from the build, the
            // exception is caught and that channel is skipped.
            ReflectUtils.reflect("com.quadania.mobileappsdk.xgplugin.mi.ZTXGXiaoMi")
                    .method("init", new Object[]{IZTLibBase.getInstance().getContext(), xmAppId, xmAppKey});
        }catch (Exception e)
        {
            GiantSDKLog.getInstance().i(TAG,CLASS_TAG+":registerPush xm exception or no resource:"+e.getMessage());
        }

        try
        {
            // Called with no arguments, unlike the other vendors, so this channel gets neither
            // context nor keys from here.
            ReflectUtils.reflect("com.quadania.mobileappsdk.xgplugin.hw.ZTXGHuaWei")
                    .method("init");
        }catch (Exception e)
        {
            GiantSDKLog.getInstance().i(TAG,CLASS_TAG+":registerPush hw exception or no resource:"+e.getMessage());
        }

        try
        {
            ReflectUtils.reflect("com.quadania.mobileappsdk.xgplugin.mz.ZTXGMeiZu")
                    .method("init", new Object[]{IZTLibBase.getInstance().getContext(), mzAppId, mzAppKey});
        }catch (Exception e)
        {
            GiantSDKLog.getInstance().i(TAG,CLASS_TAG+":registerPush mz exception or no resource:"+e.getMessage());
        }

        try
        {
            ReflectUtils.reflect("com.quadania.mobileappsdk.xgplugin.oppo.ZTXGOppo")
                    .method("init", new Object[]{IZTLibBase.getInstance().getContext(), oppoAppId, oppoAppKey});
        }catch (Exception e)
        {
            GiantSDKLog.getInstance().i(TAG,CLASS_TAG+":registerPush oppo exception or no resource:"+e.getMessage());
        }

        try
        {
            // Takes only the context; no configured keys are passed for this channel.
            ReflectUtils.reflect("com.quadania.mobileappsdk.xgplugin.fcm.ZTXGFcm")
                    .method("init", new Object[]{IZTLibBase.getInstance().getContext()});
        }catch (Exception e)
        {
            GiantSDKLog.getInstance().i(TAG,CLASS_TAG+":registerPush fcm exception or no resource:"+e.getMessage());
        }

        GiantSDKLog.getInstance().i(TAG,CLASS_TAG+":registerPush company register finished");
        // Other-vendor push is enabled after the vendor inits and before XG registration, so the
        // registration can use those channels.
        XGPushConfig.enableOtherPush(IZTLibBase.getInstance().getContext(), true);

        // The result arrives asynchronously; either branch reports to the host through
        // sendInitPush, so the host hears once per registration attempt unless the success branch
        // throws first.
        XGPushManager.registerPush(IZTLibBase.getInstance().getContext(), new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                GiantSDKLog.getInstance().i(TAG, CLASS_TAG+":registerPush register success");

                try {
                    //固定推送token
                    setToken(data.toString());
                    Map<String, Object> map = new HashMap<>(16);
                    map.put(PushConstant.GAME_ID, gameId);
                    map.put(PushConstant.CHANNEL_ID, channelId);
                    // The device token is the vendor channel's token, kept apart from the XG token
                    // stored above.
                    map.put(PushConstant.DEVICE_TOKEN, XGPushConfig.getOtherPushToken(IZTLibBase.getInstance().getContext()));
                    map.put(PushConstant.TOKEN, token);
                    map.put(PushConstant.OS, "android");
                    map.put(PushConstant.IMEI, ZTDeviceInfo.getInstance().getDeviceId());
                    map.put(PushConstant.VERSION, VERSION);
                    // If the host has no activity this throws; the catch below then skips both
                    // getPushReg and the success report to the host.
                    map.put(PushConstant.PACKAGE, IZTLibBase.getInstance().getActivity().getPackageName());
                    map.put(PushConstant.COMPANY, "tpns");
                    getPushReg(map);
                    GiantSDKLog.getInstance().i(TAG, CLASS_TAG+":XGPushManager.registerPush,Code:" + flag + ",Token:" + data.toString());
                    // Success is reported with error code 0, an empty message and the XG token as
                    // the device token.
                    sendInitPush(0, "", data.toString());
                } catch (Exception ex) {
                    GiantSDKLog.getInstance().i(TAG, CLASS_TAG+":XGPushManager.registerPush,Exception:" + ex.getMessage());
                }
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                GiantSDKLog.getInstance().e(TAG, CLASS_TAG+":XGPushManager.registerPush onFail,code = " + errCode + ", msg = " + msg);
                // On failure the host gets the SDK's code and message with an empty device token.
                sendInitPush(errCode, msg, "");
            }
        });
    }


    /**
     * Posts the registration map built in registerPush; when the server answers, the account is
     * bound and the tag is set from gameId.
     */
    public void getPushReg(Map<String, Object> map)
    {
        GiantSDKLog.getInstance().i(TAG,CLASS_TAG+":getPushReg");

        try {
            ZTHttpService.get()
                    .url("https://push-api.example/gapush/api/reg")
                    .addParams(map)
                    .enqueue(new ZTDefaultAsynCallback() {
                        @Override
                        public void onSuccess(ZTHttpBaseBean ztHttpBaseBean) {
                            if (ztHttpBaseBean == null)
                            {
                                GiantSDKLog.getInstance().d(TAG,CLASS_TAG+":getPushReg onSuccess,ztHttpBaseBean null");
                                return;
                            }
                            GiantSDKLog.getInstance().d(TAG,CLASS_TAG+":getPushReg onSuccess,rawResponse:"+ztHttpBaseBean.rawResponse);
                            // Binding happens only when user info holds a non-empty accid;
                            // otherwise only the tag step runs.
                            if (IZTLibBase.getUserInfo() != null && ObjectUtils.isNotEmpty(IZTLibBase.getUserInfo().get("accid")))
                            {
                                ZTBaseUtils.bindAccount(IZTLibBase.getUserInfo().get("accid"));
                            }
                            // The tag is gameId as a string, for example gameId 1024 gives the tag
                            // "1024".
                            XGPush.getInstance().setPushTag("" + gameId);
                        }

                        @Override
                        public void onNetFailure(Throwable e) {
                            super.onNetFailure(e);
                            GiantSDKLog.getInstance().d(TAG,CLASS_TAG+":getPushReg onNetFailure,message:"+e.getMessage());
                        }
                    });
        } catch (Throwable t) {
            GiantSDKLog.getInstance().i(TAG,CLASS_TAG+":getPushReg,exception:"+t.getMessage());
        }

    }

    /**
     * Links the push token to an account identifier; it needs a stored token, so calls made before
     * a successful XG registration are dropped.
     */
    public void getPushBindAccount(String account)
    {
        GiantSDKLog.getInstance().i(TAG,CLASS_TAG+":getPushBindAccount");

        if (TextUtils.isEmpty(token))
        {
            GiantSDKLog.getInstance().i(TAG,CLASS_TAG+":getPushBindAccount,token null");
            return;
        }

        try {
            Map<String, Object> map = new HashMap<>();
            map.put(PushConstant.GAME_ID, gameId);
            // A null context or activity here throws inside the try and is logged, and nothing is
            // sent.
            map.put(PushConstant.DEVICE_TOKEN, XGPushConfig.getOtherPushToken(IZTLibBase.getInstance().getContext()));
            map.put(PushConstant.TOKEN, token);
            map.put(PushConstant.OPENID, account);
            map.put(PushConstant.PACKAGE, IZTLibBase.getInstance().getActivity().getPackageName());
            map.put(PushConstant.COMPANY, "tpns");

            ZTHttpService.get()
                    .url("https://push-api.example/gapush/api/bind-openid")
                    .addParams(map)
                    .enqueue(new ZTDefaultAsynCallback() {
                        @Override
                        public void onSuccess(ZTHttpBaseBean ztHttpBaseBean) {
                            if (ztHttpBaseBean == null)
                            {
                                GiantSDKLog.getInstance().d(TAG,CLASS_TAG+":getPushBindAccount onSuccess,ztHttpBaseBean null");
                                return;
                            }
                            GiantSDKLog.getInstance().d(TAG,CLASS_TAG+":getPushBindAccount onSuccess,rawResponse:"+ztHttpBaseBean.rawResponse);
                        }
                    });
        } catch (Throwable t) {
            GiantSDKLog.getInstance().i(TAG,CLASS_TAG+":getPushBindAccount,Exception:"+t.getMessage());
        }
    }

    /**
     * Sends a server-side tag for this device; unlike getPushBindAccount it does not check the
     * token first, so a null token is sent as it is.
     */
    public void setTag(String tag)
    {
        GiantSDKLog.getInstance().i(TAG,CLASS_TAG+":setTag");

        try {
            Map<String, Object> map = new HashMap<>(16);
            map.put(PushConstant.GAME_ID, gameId);
            map.put(PushConstant.DEVICE_TOKEN, XGPushConfig.getOtherPushToken(IZTLibBase.getInstance().getContext()));
            map.put(PushConstant.TOKEN, token);
            map.put(PushConstant.TAG, tag);
            map.put(PushConstant.PACKAGE, IZTLibBase.getInstance().getActivity().getPackageName());
            map.put(PushConstant.COMPANY, "tpns");

            ZTHttpService.get()
                    .url("https://push-api.example/gapush/api/tag")
                    .addParams(map)
                    .enqueue(new ZTDefaultAsynCallback() {
                        @Override
                        public void onSuccess(ZTHttpBaseBean ztHttpBaseBean) {
                            if (ztHttpBaseBean == null)
                            {
                                GiantSDKLog.getInstance().d(TAG,CLASS_TAG+":setTag onSuccess,ztHttpBaseBean null");
                                return;
                            }
                            GiantSDKLog.getInstance().d(TAG,CLASS_TAG+":setTag onSuccess,rawResponse:"+ztHttpBaseBean.rawResponse);
                        }

                        @Override
                        public void onNetFailure(Throwable e) {
                            super.onNetFailure(e);
                            GiantSDKLog.getInstance().d(TAG,CLASS_TAG+":setTag onNetFailure,message:"+e.getMessage());
                        }
                    });
        } catch (Throwable t) {
            GiantSDKLog.getInstance().i(TAG,CLASS_TAG+":setTag,exception:"+t.getMessage());
        }

    }

    /**
     * Builds the receive report for one push and hands it to the map overload; without a context
     * nothing is built or sent.
     */
    public void getPushRecvUpload(int recvType, long pushId)
    {
        GiantSDKLog.getInstance().i(TAG,CLASS_TAG+":getPushRecvUpload(int,messageId)");
        if (IZTLibBase.getInstance() == null || IZTLibBase.getInstance().getContext() == null)
        {
            GiantSDKLog.getInstance().i(TAG,CLASS_TAG+":getPushRecvUpload,IZTLibBase null");
            return;
        }
        // Unlike the registration map this adds receive type and push id, and has no package,
        // company or version entries.
        Map<String, Object> map = new HashMap<>();
        map.put(PushConstant.GAME_ID, gameId);
        map.put(PushConstant.CHANNEL_ID, channelId);
        map.put(PushConstant.DEVICE_TOKEN, XGPushConfig.getOtherPushToken(IZTLibBase.getInstance().getContext()));
        map.put(PushConstant.TOKEN, token);
        map.put(PushConstant.OS, "android");
        map.put(PushConstant.RECV_TYPE, recvType);
        map.put(PushConstant.IMEI, ZTDeviceInfo.getInstance().getDeviceId());
        map.put(PushConstant.PUSH_ID, pushId);
        // The map overload checks the context again, which is harmless here since it was just
        // confirmed.
        getPushRecvUpload(map);
    }

    /**
     * Sends a receive report from a map the caller builds; the map is passed through unchanged.
     */
    public void getPushRecvUpload(Map<String, Object> map)
    {
        GiantSDKLog.getInstance().i(TAG,CLASS_TAG+":getPushRecvUpload(map)");

        if (IZTLibBase.getInstance() == null || IZTLibBase.getInstance().getContext() == null)
        {
            GiantSDKLog.getInstance().i(TAG,CLASS_TAG+":getPushRecvUpload,IZTLibBase null");
            return;
        }

        try {
            ZTHttpService.get()
                    .url("https://push-api.example/gapush/api/recv")
                    .addParams(map)
                    .enqueue(new ZTDefaultAsynCallback() {

                        @Override
                        public void onSuccess(ZTHttpBaseBean ztHttpBaseBean) {
                            if (ztHttpBaseBean == null)
                            {
                                GiantSDKLog.getInstance().i(TAG,CLASS_TAG+":getPushRecvUpload onSuccess,ztHttpBaseBean null");
                                return;
                            }
                            GiantSDKLog.getInstance().d(TAG,CLASS_TAG+":getPushRecvUpload onSuccess,jsonObject:"+ztHttpBaseBean.rawResponse);
                        }
                    });
        } catch (Throwable t) {
            GiantSDKLog.getInstance().i(TAG,CLASS_TAG+":getPushRecvUpload,exception:"+t.getMessage());
        }
    }

    public void sendPushMessage(PushMessage message)
    {
        GiantSDKLog.getInstance().i(TAG,CLASS_TAG+":sendPushMessage");

        try {
            // org.json drops a key when its value is null, so fields the message lacks are left
            // out of the JSON rather than sent as null.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", message.getType());
            jsonObject.put("msgId", message.getMsgId());
            jsonObject.put("title", message.getTitle());
            jsonObject.put("content", message.getContent());
            jsonObject.put("customContent", message.getCustomContent());
            jsonObject.put("activity", message.getActivity());
            jsonObject.put("notificationActionType", message.getNotificationActionType());

            ZTMessage msg = new ZTMessage();
            // The error code is always 0 here; a null message throws inside the try and is only
            // logged.
            msg.errcode = 0;
            msg.setJson_obj(jsonObject);
            // Message code 97 is how the host tells a received push apart from the init result,
            // which uses 81.
            IZTLibBase.getInstance().sendMessage(97,msg);
        } catch (Exception e) {
            GiantSDKLog.getInstance().i(TAG,CLASS_TAG+":sendPushMessage,exception "+e.getMessage());
        }
    }

    /**
     * Tells the host how XG registration ended; the outer message always has error code 0 and type
     * XGPushInit, with the real result nested under msg.
     */
    public void sendInitPush( int errCode, String errMsg, String deviceToken)
    {
        GiantSDKLog.getInstance().i(TAG,CLASS_TAG+":sendInitPush");

        try {
            ZTMessage msg = new ZTMessage();
            msg.errcode = 0;
            msg.put("type", "XGPushInit");
            // Nested result, for example a failure gives errCode and errMsg from the SDK and an
            // empty deviceToken.
            JSONObject msgJson = new JSONObject();
            msgJson.put("errCode", errCode);
            msgJson.put("errMsg", errMsg);
            msgJson.put("deviceToken", deviceToken);
            msg.put("msg", msgJson);
            // Message code 81 is shared with nothing else in this class; if the host instance is
            // null this throws and is caught below.
            IZTLibBase.getInstance().sendMessage(81, msg);
        } catch (Exception e) {
            GiantSDKLog.getInstance().i(TAG,CLASS_TAG+":sendInitPush,exception "+e.getMessage());
        }

    }
}
