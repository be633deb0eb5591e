package com.quadania.mobileappsdk.common;

import android.app.Activity;
import android.content.Context;

import com.quadania.mobileappsdk.log.GiantSDKLog;

import java.util.HashMap;
import java.util.Map;

/**
 * The game SDK's entry: one instance per process, made with the game's activity, started with
 * initQuadaNia. The user information (game id, app name, the bound open id) is kept for every part
 * of the SDK to read.
 */
public class IZTLibBase {
    public static final String TAG = "IZTLibBase";

    private static IZTLibBase instance;
    private static final UserInfo userInfo = new UserInfo();

    public Activity mActivity;
    private IZTListener listener;
    private boolean landscape;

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
        return mActivity.getApplicationContext();
    }

    public void enableDebugMode() {
        GiantSDKLog.getInstance().setDebug(true);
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
    }

    /** The game's activity came to the front again. */
    public void onResumeQuadaNia() {
        GiantSDKLog.getInstance().d(TAG, "onResumeQuadaNia");
    }

    /** Binds the game account's open id to this device for the SDK's messages. */
    public void bindAccount(String openId) {
        userInfo.set("openid", openId);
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
