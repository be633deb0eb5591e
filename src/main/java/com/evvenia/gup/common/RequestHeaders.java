package com.evvenia.gup.common;

import android.content.Context;
import android.text.TextUtils;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTDeviceUtil;

import java.util.HashMap;
import java.util.Map;

/** The headers of the login SDK's requests: the game, its channel and the device, and an account's token. */
public class RequestHeaders {
    /** The login that the auth request names: the SDK's own. */
    public static final String channelLogin = "gup";

    public static Map<String, String> defaultHeaders(String token) {
        Context context = IZTLibBase.getInstance().getContext();
        Map<String, String> headers = new HashMap<>();
        headers.put("Game-Id", IZTLibBase.getUserInfo().get("game_id"));
        headers.put("Channel-Id", String.valueOf(IZTLibBase.getInstance().getPlatform()));
        headers.put("Device-Udid", ZTDeviceUtil.getDeviceUdid(context));
        if (!TextUtils.isEmpty(token)) headers.put("Token", token);
        return headers;
    }

    /** The way of logging in, with the token of the account it last logged in, if any. */
    public static Map<String, String> authHeaders(String loginType) {
        Map<String, String> headers = defaultHeaders(FastClickFilter.savedToken(IZTLibBase.getInstance().getContext(), loginType));
        headers.put("Login-Type", loginType);
        return headers;
    }
}
