package com.evvenia.gup.model;

import org.json.JSONObject;

/** A login SDK account as the account server gives it, with the token and the way it logged in. */
public class GupAccount {
    private String openid;
    private String token;
    private String loginType;
    private transient JSONObject channelInfo;

    public String getOpenid() {
        return openid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public void setChannelInfo(JSONObject channelInfo) {
        this.channelInfo = channelInfo;
    }
}
