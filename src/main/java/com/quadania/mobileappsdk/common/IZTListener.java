package com.quadania.mobileappsdk.common;

import org.json.JSONObject;

/**
 * The game's listener for the SDK's messages: what names the message (81 is a call back to the
 * game, such as "XGPushInit"), errorCode 0 is success, json carries the message.
 */
public interface IZTListener {
    void onFinished(int what, int errorCode, JSONObject json);
}
