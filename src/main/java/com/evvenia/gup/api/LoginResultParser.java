package com.evvenia.gup.api;

import android.app.Activity;
import android.text.TextUtils;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTMessage;

import org.json.JSONObject;

/**
 * The game's login result from the channel's answer: the account (open id "openid", its
 * "entity") is kept as the logged-in one, and the answer goes to the game. Null without an open id.
 */
class LoginResultParser {
    static ZTMessage parse(Activity activity, JSONObject channelInfo) {
        String openid = channelInfo.optString("openid");
        if (TextUtils.isEmpty(openid)) return null;
        IZTLibBase.getUserInfo().set("accid", openid);
        IZTLibBase.getUserInfo().set("entity", channelInfo.optString("entity"));
        ZTMessage message = new ZTMessage();
        message.errcode = 0;
        message.setJson_obj(channelInfo);
        return message;
    }
}
