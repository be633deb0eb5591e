package com.quadania.mobileappsdk.xgplugin.api;

/** The parameter names of the push server's requests. */
public class PushConstant {
    public static final String GAME_ID = "game_id";
    public static final String CHANNEL_ID = "channel_id";
    public static final String PACKAGE = "package";
    public static final String COMPANY = "company";
    public static final String DEVICE_TOKEN = "device_token";
    public static final String TOKEN = "token";
    public static final String OS = "os";
    public static final String IMEI = "imei";
    public static final String VERSION = "version";
    public static final String OPENID = "openid";
    public static final String TAG = "tag";
    public static final String RECV_TYPE = "recv_type";
    public static final String PUSH_ID = "push_id";
}
