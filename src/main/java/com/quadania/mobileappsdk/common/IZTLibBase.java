package com.quadania.mobileappsdk.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.quadania.mobileappsdk.datasdk.api.GADCSDKApi;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.sdk.antiaddiction.GAAntiAddictionApi;
import com.quadania.mobileappsdk.utils.PluginUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The game SDK's entry: one instance per process, made with the game's activity, started with
 * initQuadaNia. The user information (game id, app name, the bound open id) is kept for every part
 * of the SDK to read.
 */
public class IZTLibBase extends IZTLibBaseExtend {
    public static final String TAG = "IZTLibBase";

    private static IZTLibBase instance;
    private static final UserInfo userInfo = new UserInfo();

    public Activity mActivity;
    private IZTListener listener;
    private boolean landscape;
    private boolean debugMode;

    private IZTLibBase(Activity activity) {
        mActivity = activity;
    }

    public static synchronized IZTLibBase newInstance(Activity activity) {
        instance = new IZTLibBase(activity);
        return instance;
    }

    public static IZTLibBase getInstance() {
        return instance;
    }

    public static UserInfo getUserInfo() {
        return userInfo;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public Context getContext() {
        return mActivity;
    }

    public void enableDebugMode() {
        debugMode = true;
        GiantSDKLog.getInstance().setDebug(true);
    }

    public boolean getDebugModeGame() {
        return debugMode;
    }

    /** The game's channel, from its configuration ({@code config.channel_id}); 0 when none is given. */
    public int getPlatform() {
        try {
            return Integer.parseInt(userInfo.get(ZTConsts.Config.CHANNELID));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The game's channel adapter, from its configuration ({@code config.sdk.class}). */
    public String getAdapter() {
        return userInfo.get(ZTConsts.Config.SDK_CLASS);
    }

    /** The SDK's version, from the game's configuration ({@code config.sdk.v}). */
    public String getFrameworkVersion() {
        return userInfo.get(ZTConsts.Config.SDK_VERSION);
    }

    /** Hands a message to the game's listener on the main thread. */
    public void sendMessage(final int what, final ZTMessage message) {
        final IZTListener target = listener;
        if (target != null) {
            mActivity.runOnUiThread(() -> target.onFinished(what, message.errcode, message.getJson_obj()));
        }
    }

    /**
     * Starts the SDK for a game: its id and name are kept in the user information, and the
     * listener receives the SDK's messages from now on.
     */
    public void initQuadaNia(String gameId, String appName, boolean landscape, IZTListener listener) {
        userInfo.set("game_id", gameId);
        userInfo.set("app_name", appName);
        this.landscape = landscape;
        this.listener = listener;
        GiantSDKLog.getInstance().d(TAG, "initQuadaNia game_id=" + gameId);
        PluginUtils.doPlugin(getContext(), gameId, landscape);
    }

    /** The game's activity came to the front again. */
    public void onResumeQuadaNia() {
        GiantSDKLog.getInstance().d(TAG, "onResumeQuadaNia");
    }

    /** Whether a game account is logged in: its open id ("accid") is in the user information. */
    public boolean isLogined() {
        return !TextUtils.isEmpty(userInfo.get("accid"));
    }

    /** The SDK itself has no channel with its own real-name screen: its real-name dialog is used. */
    public boolean isHasRealNameAuth() {
        return false;
    }

    /** Asks the game to run its channel's real-name check. */
    public void realNameAuth() {
        sendMessage(ZTConsts.QUADANIA_REALNAME_AUTH, new ZTMessage());
    }

    /** The account passed the SDK's real-name check: the server's answer goes to the game. */
    public void channelRealNameCallBack(JSONObject result) {
        ZTMessage message = new ZTMessage();
        message.setJson_obj(result);
        sendMessage(ZTConsts.QUADANIA_REALNAME_AUTH, message);
    }

    /** The SDK has no account switching screen of its own, so a forced stop logs out. */
    public boolean isHasSwitchAccountQuadaNia() {
        return false;
    }

    /** Logs the account out and asks the game to log in with another. */
    public void switchAccountQuadaNia() {
        logout();
        sendMessage(ZTConsts.QUADANIA_SWITCH, new ZTMessage());
    }

    /** Logs the account out: its user information is dropped, the heartbeat stops, the game is told. */
    public void logoutQuadania() {
        logout();
        sendMessage(ZTConsts.QUADANIA_LOGOUT, new ZTMessage());
    }

    private void logout() {
        userInfo.set("accid", "");
        userInfo.set("entity", "");
        userInfo.set("sign", "");
        GAAntiAddictionApi.getInstance().clear();
    }

    /** Opens a page that the SDK's own pages link to in the browser. */
    public void openBaseWeb(String url) {
        mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** A data event of the game (its id stands for the app where this process registered none), written by the policy. */
    public void onGAEvent(String gameId, String eventId, String json, int writePolicy, boolean withDevice) {
        GADCSDKApi api = GADCSDKApi.instance(getContext());
        if (TextUtils.isEmpty(api.appId)) api.appId = gameId;
        api.event(eventId, json, writePolicy, withDevice);
    }

    public boolean isLandscape() {
        return landscape;
    }

    /** The SDK's user information, one value per key. */
    public static class UserInfo {
        private final Map<String, String> values = new HashMap<>();

        public synchronized String get(String key) {
            String value = values.get(key);
            return value == null ? "" : value;
        }

        public synchronized void set(String key, String value) {
            values.put(key, value);
        }
    }
}
