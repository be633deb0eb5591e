/*
 * Holds the SDK's shared constants as static fields. At the top level are integer codes for
 * actions and results, with a few string keys. Nested classes hold config-file keys, server
 * addresses and paths, JSON field names, HTTP parameter names and stored-preference keys. The only
 * logic is class initialization, where some non-final addresses in Config are built by joining the
 * HTTPS prefix to a host field. Final fields set from literals are compile-time constants, so
 * other classes copy their values when they are compiled, and changing one needs those classes
 * rebuilt. Several groups repeat the same key text in separate fields, so editing one leaves the
 * others unchanged.
 */
package com.quadania.mobileappsdk.common;

import android.support.annotation.Keep;

/**
 * 程序内常量的集合类
 */
@Keep
public final class ZTConsts {
    /**
     * Each top-level int code is distinct, but the codes are not declared in ascending order (23
     * sits between 9 and 19). A new code that reuses any existing value, not just a neighbouring
     * one, could not be told apart from it by value.
     */
    public static final int QUADANIA_LOGIN = 1;               //游戏登陆
    public static final int QUADANIA_PAY = 3;                 //游戏支付
    public static final int QUADANIA_QUIT = 4;                //游戏退出
    public static final int QUADANIA_ANTIADDICTION = 6;       //健康游戏
    public static final int QUADANIA_LOGOUT = 7;              //游戏注销
    public static final int QUADANIA_INIT = 8;                //游戏初始化
    public static final int QUADANIA_SWITCH = 9;              //游戏切换
    public static final int QUADANIA_CLOSE = 23;              //游戏关闭
    public static final int QUADANIA_CREATE_ORDER = 19;       //创建订单
    public static final int QUADANIA_QQGROUP = 20;            //打开游戏手Q群
    public static final int QUADANIA_QUERY = 98;              //查角色
    public static final int QUADANIA_XG_PUSH = 97;            //腾讯信鸽推送
    public static final int QUADANIA_MOBILE_BIND = 22;        //手机绑定
    public static final int QUADANIA_TENCENT_QUERY = 21;      //腾讯查角色
    public static final int QUADANIA_KICKROLES = 99;          //rtt踢角色
    public static final int QUADANIA_SCANCODE_LOGIN = 25;     //扫码登录
    public static final int QUADANIA_OFFLINE_LOGIN = 32;      //断网登录
    public static final int QUADANIA_ACCOUNT_BIND = 33;       //账号绑定
    public static final int QUADANIA_REALNAME_AUTH = 34;      //账号实名认证
    public static final int QUADANIA_LOGIN_THIRD_PARTY = 38;          //第三方登录
    public static final int QUADANIA_LOGIN_THIRD_PARTY_ERROR = 39;    //第三方登录出错
    public static final int QUADANIA_LOGIN_THIRD_PARTY_CANCEL = 40;   //第三方登录取消

    public static final int QUADANIA_NEED_ACTIVE_CHECK = 48;      //是否需要激活检测
    public static final int QUADANIA_ACTIVE_RESULT = 49;      //激活的结果的code
    public static final int QUADANIA_ACTIVE_CLOSED = 50;      //激活端开关关闭时的code

    //腾讯登陆状态码
    @Keep
    public final static class TencentLoginType {
        /**
         * These values are the login type inside the Tencent login only. Value 1 here is not
         * QUADANIA_LOGIN, even though both are 1.
         */
        public final static int WECHAT = 1;                  //微信登陆
        public final static int QQ = 2;                      //QQ登陆
    }

    /**
     * Declared long, unlike the int codes around it, so it cannot be assigned to an int without a
     * cast.
     */
    public final static long QUADANIA_FOUR = 400;

    /**
     * These three continue the run right after the activation codes 48 to 50.
     */
    public final static int QUADANIA_GA_GETACCOUNT_LIST = 51;
    public final static int QUADANIA_GA_QUERY_ACCOUNT = 52;
    public final static int QUADANIA_GA_SENDMOBILE_CODE = 53;
    /**
     * Its value 24 falls between QUADANIA_CLOSE (23) and QUADANIA_SCANCODE_LOGIN (25), although it
     * is declared far from them.
     */
    public final static int QUADANIA_WAIGUA = 24;
    /**
     * Codes 81 to 85 run in sequence across call-function, share, recorder, voice and barrage.
     */
    public final static int QUADANIA_CALLFUNCTION_CODE = 81;  //调用功能
    public final static int QUADANIA_SHARE = 82;              //分享
    /**
     * A string key, not a code, and its text differs from JSon.INSTALLTIME ("installTime"), so the
     * two cannot stand in for each other.
     */
    public final static String FIRSTINSTALLTIME = "firstInstallTime";              //软件第一次安装的时间

    public final static int QUADANIA_RECORDER_CODE = 83;      //录屏的cod

    /**
     * Same text as SharePreferenceParams.LATEST_VERSION but a separate field, so changing one does
     * not change the other.
     */
    public final static String LATESTVERSION  = "LatestVersion";

    /**
     * A charset given by name; Java calls that take a charset name throw
     * UnsupportedEncodingException for a name they do not recognise.
     */
    public final static String ENDCOD  = "UTF-8";

    //聊天互动组件
    public final static int QUADANIA_VOICE_CODE          = 84;      //语音按键
    public final static int QUADANIA_BARRAGE_CODE        = 85;      //弹幕按键

    @Keep
    public final static class ConfigValue {
        /**
         * These values are strings, so a config value has to be compared as text with equals
         * against "0" or "1", not as a number.
         */
        public final static String GP_0  = "0";
        public final static String GP_1  = "1";
    }

    @Keep
    public final static class Config {
        /*
          cofnig文件的key
         */
        public static final String CONFIG_LOGIN_WEB = "config.login.h5";//自定义登录界面（可空），
        /**
         * Every key here starts with the "config." prefix and is final, unlike the server
         * addresses declared after them.
         */
        public static final String SDK_VERSION = "config.sdk.v";
        public static final String SDK_CLASS = "config.sdk.class";
        public static final String APPID = "config.appid";
        public static final String GADC_IS_GP = "config.gadc.is_gp";
        public static final String APPKEY = "config.appkey";
        public static final String DATAGAMEID = "config.dataGameId";
        public static final String CHANNELID = "config.channel_id";
        /**
         * From here on the address fields are not final, so code can reassign them at run time,
         * while the URLs joined from them keep the values fixed at class initialization.
         */
        public static String CONFIG_V4_LOGIN_HOST ="channel.sdk.vendor.example";
        public static String HTTPS ="https://";
        /**
         * Joined once during class initialization, in declaration order, which is why HTTPS and
         * the host must be declared above this line. If either were declared below, this join
         * would read null and produce a string starting with "null". If CONFIG_V4_LOGIN_HOST is
         * reassigned later, this URL still holds the old host.
         */
        public static String CONFIG_V4_LOGIN_URL =HTTPS+CONFIG_V4_LOGIN_HOST;
        public static String CONFIG_V4_CREATE_ORDER_HOST ="pay.sdk.vendor.example";
        /**
         * Same pattern as CONFIG_V4_LOGIN_URL: the HTTPS prefix plus CONFIG_V4_CREATE_ORDER_HOST,
         * captured once at class initialization.
         */
        public static String CONFIG_V4_CREATE_ORDER_URL =HTTPS+CONFIG_V4_CREATE_ORDER_HOST;
        /**
         * The V3 and V5 addresses are full literals rather than joins with HTTPS, so reassigning
         * HTTPS or a host field does not affect them.
         */
        public static String CONFIG_V3_LOGIN_URL ="https://passport.sdk.vendor.example";
        public static String CONFIG_V3_CREATE_ORDER_URL ="https://pay.sdk.vendor.example";
        public static String CONFIG_V5_LOGIN_URL ="https://passport-api.sdk.vendor.example";
        public static String CONFIG_SDK_MZTGAME ="https://stat.sdk.vendor.example";
        public static String CONFIG_SDK_PUSH_URL ="https://push.sdk.vendor.example";
        public static String CONFIG_SDK_APIS_HOST = "apis.sdk.vendor.example";
        /**
         * Also joined at initialization, so reassigning CONFIG_SDK_APIS_HOST later leaves this URL
         * unchanged.
         */
        public static String CONFIG_SDK_APIS_URL = HTTPS+CONFIG_SDK_APIS_HOST;
        /**
         * Holds a full address including a script path, not just a host.
         */
        public static String CONFIG_SDK_DATA_COLLECT ="http://jingpin.plugin.vendor.example/data-collect.php";
        /**
         * A host with no scheme, with the same host text that CONFIG_V5_LOGIN_URL contains; the
         * two are separate fields and do not track each other.
         */
        public static String CONFIG_SDK_API_GIANT_HOST="passport-api.sdk.vendor.example";


        /**
         * 证书上报地址
         */
        public static final String CERTIFICATION_ACTIVE = "https://beacon.vendorgame.example/certification/active";

        /*
          接口
         */
        public static final String ZONEID_URL    = "http://passport.vendor.example/game/area-log";     //区服上报地址
        /**
         * Path-only entries begin with a slash and have no scheme or host, so they form a full URL
         * only with a base address in front. ZONEID_URL, GIANTNETWORKURL and ACTIVE_URL are
         * complete addresses.
         */
        public static final String NETREGISTER_URL = "/quadania/auth/register";                            //角逐玩家网络注册请求地址
        public static final String MOBILEREGISTER_URL = "/quadania/auth/mobile-register";                  //角逐玩家手机注册请求地址
        public static final String LOGIN_URL = "/quadania/auth/login";                                     //角逐网络登入的地址
        public static final String AUTH_URL = "/quadania/auth/auth";                                       //验证身份地址
        public static final String GEN_ORDER_URL = "/service/create";                                    //创建角逐订单URL地址
        public static final String PAY_NOTIFY_URL = "/service/notify";                                   //支付结果通知URL地址
        public static final String QUICKREGISTERURL = "/quadania/auth/quick-register";                     //快速注册和登录
        /**
         * A complete address with a numeric host and an explicit port, unlike the path entries
         * around it.
         */
        public static final String GIANTNETWORKURL = "http://203.0.113.20:8191/MobileSDKService/LoginServlet";       //网络登入的地址
        public static final String IMAGECAPTCHA_URL = "/image-captcha";                                  //获取图片验证码
        public static final String SMSCAPTCHA_URL = "/sms-captcha";                                      //获取短信验证码
        public static final String LOGINURL  = "/api/account/login";                                     //获取用户密码登入
        public static final String REGISTERURL  = "/api/account/register";                               //获取短信注册
        public static final String REGISTERSMSURL  = "/api/account/register-send";                       //获取短信的url
        public static final String CHANGEPWDSMSURL = "/api/account/change-password2-send";               //获取修改密码的短信
        public static final String CHANGEPWDURL  = "/api/account/change-password";                       //获取图片+手机号修改密码的URL
        public static final String CHANGEPWD2URL  = "/api/account/change-password2";                     //获取手机修改密码的URL
        public static final String BindPhoneURL = "/api/account/bind-mobile";                            //绑定手机号绑定到密码
        public static final String BindURL = "/api/account/bind-mobile-send";                            //获取短信绑定的验证码
        /**
         * CONVERTURL and OFFLINE_VERIFICATION_CONVERTURL differ only by the v2 segment in the
         * path.
         */
        public static final String CONVERTURL = "/service/login";                                        //启用令牌登入（令牌地址是用来做换取身份id使用）
        public static final String OFFLINE_VERIFICATION_CONVERTURL = "/service/v2/login";                //连网状态下离线登录换取accid
        public static final String GAME_BIND_IDCARD  = "/service/bind-idcard";//游戏绑定身份证接口地址
        /*接口*/
        public static final String ACTIVE_URL = "http://stat.vendorstat.example/active";
        /**
         * Unlike the final paths above, these three are not final, so code can replace them at run
         * time.
         */
        public static String GAME_ADLOGIN = "/game/adlogin";
        public static String GAME_STARTUP = "/sdk-plugins/game/startup";
        public static String GAME_NOTICE = "/sdk-plugins/api/notice";//公告
    }

    //GA的字段
    @Keep
    public final static class User {
        /**
         * Several keys here share text with other groups: ACCOUNT matches HTTPParams.ACCOUNT and
         * SharePreferenceParams.ACCOUNT, TOKEN and SIGN match JsonParams, and GAMEID matches
         * HTTPParams.GAMEID and SharePreferenceParams.GAME_ID.
         */
        public static final String ACCID = "accid";//uid

        public static final String ACCOUNT = "account";//账号
        public static final String ACCOUNT_TYPE = "account_type";  //账号类型
        public static final String TOKEN = "token";//token
        public static final String BARRAGE_CLOSE = "barrage";
        public static final String BURIEDPOINT_SWITCH = "buriedpointswitch";//埋点开关
        public static final String CHARID = "charid";//游戏角色id
        public static final String CHARNAME = "charname";//game角色名
        public static final String CHARLEVEL = "charlevel";//角色等级，
        public static final String CREDIT = "credit";//用户积分，
        public static final String ENTITY = "entity";
        public static final String EXTRA_DATA = "extra_data";//游戏透传给平台的数据
        /**
         * Key texts mix case styles, for example funLogin_Close beside cer_close, and string keys
         * match only with exact case.
         */
        public static final String FUNLOGIN_CLOSE = "funLogin_Close";
        public static final String GA_CER_CLOSE = "cer_close";//GA渠道的证书关闭
        public static final String CER_EXP = "cer_exp";//证书的到期时间
        public static final String CHECKACTIVED_CLOSE = "checkActived_Close";//检查是否激活
        public static final String DATAUPLOAD_CLOSE = "dataUpload_Close";
        public static final String GAPLAYSIGNSWITCH = "gaplaySignSwitch";


        public static final String GA_PLAY = "gaplay";
        public static final String GAMEMODE = "game_mode";
        public static final String GAPLAYSIGN = "gaplaySign";
        public static final String ORDER_ID = "order_id";
        public static final String PAY_PAGE_TYPE = "pay_page_type";
        public static final String GAMEID = "game_id";
        public static final String PRIVACY_CHINA = "privacy_china";//中国隐私条款
        public static final String PRIVACY_OVERSEA = "privacy_oversea";//海外隐私条款
        public static final String REALNAMEAUTH_CLOSE = "realNameAuth_Close";

        public static final String RECORD_CLOSE = "record";
        public static final String SERVER_LIST = "server_list";
        public static final String SHOTSCREEN_CLOSE = "shotscreen";//应用截图
        public static final String SIGN = "sign";
        public static final String SWITCH_CLOSE = "switch2.0";
        public static final String VOICECLOSE = "voice";
        public static final String VIEWNAME = "viewName";//当前界面的名字
        public static final String ZONEID = "zoneId";//区服id
        public static final String ZONENAME = "zoneName";//区服name

    }

    //json中的字段
    @Keep
    public final static class JsonParams {
        public static final String CODE = "code";  /*登陆相关*/
        public static final String TOKEN = "token";
        public static final String SIGN = "sign";
        public static final String GIANT_ENTITY = "giant_entity";
        public static final String AUTH_CODE = "auth_code";

        /**
         * covert_accid and uid are distinct keys from User.ACCID, whose text is accid.
         */
        public static final String COVERT_ACCID = "covert_accid";
        public static final String UID = "uid";//uid


    }

    //post与url中的参数
    @Keep
    public final static class HTTPParams {
        /**
         * These hold parameter names; MOBILE_TYPE sends the name device_type, so the field name
         * and the sent name differ.
         */
        public static final String GAMEID = "game_id";
        public static final String MOBILE = "mobile";
        public static final String PASSWORD = "password";
        public static final String ACCOUNT = "account";
        public final static String IP                  = "ip";
        public final static String MAC                 = "mac";
        public final static String IMEI                = "imei";
        public final static String OSTYPE              = "os_type";
        public static final String MOBILE_TYPE = "device_type";
        /**
         * Holds a value, not a parameter name, unlike every other field in this class.
         */
        public static final String GAMETESTSTATUS = "2";
    }

    //解析json时候对应的数据
    @Keep
    public final static class JSon {
        public final static String CHANNEL             = "channel";
        public final static String APPNAME             = "appName";
        public final static String CARRIER             = "carrier";
        public final static String HARDWARE            = "hardware";
        public final static String ACTION              = "action";

        public final static String APPIP               = "appIP";
        public final static String HARDWAREID          = "hardwareId";
        public final static String OPERATION           = "operation";
        public final static String OSVERSION           = "osVersion";
        public final static String PACKAGEID           = "packageId";
        public final static String SYSTEM              = "system";
        public final static String INSTALLTIME         = "installTime";
        public final static String USETIME             = "useTime";
        public final static String ADDMONEY            = "addMoney";
        public final static String RESOLUTION          = "resolution";
        /**
         * A message text rather than a field name, while ERRMSG beside it is a field name.
         */
        public final static String MSG_FORMAT_ERR = "接口返回数据格式有误";
        public final static String ERRMSG              = "errmsg";
    }

    //SharePreference中参数
    @Keep
    public final static class SharePreferenceParams {
        /**
         * GAMECONFIG is the only upper-case key here, and preference keys match only with exact
         * case.
         */
        public static final String ACCOUNT = "account";
        public static final String AUTH_CODE = "auth_code";
        public static final String CHANNEL_ID = "channel_id";
        public static final String GAMECONFIG = "GAMECONFIG";
        public static final String GAME_ID = "game_id";
        public static final String LAST_LOGIN_TIME = "last_login_time";
        public static final String LATEST_VERSION = "LatestVersion";
        public static final String LASTLOGINTYPE = "lastlogintype";
        public static final String NETWORKACCOUNT = "networkaccount";
        public static final String NETWORKPASSWORD = "networkpassword";
        public static final String PASSWORD = "password";
        /**
         * A language entry is found by this base key plus one of the suffixes below. For example,
         * "evvenia_base_Language" + "_en" gives "evvenia_base_Language_en".
         */
        public static String EVVENIA_BASE_LANGUAGE = "evvenia_base_Language";
        /**
         * By their names, each suffix pairs with one tag below: _en with EVVENIA_LANGUAGE_EN, _jp
         * with _JP, _kr with _KR and _tw with _TW. EVVENIA_LANGUAGE_ZH has no suffix field.
         */
        public static String EVVENIA_LANGUAGE_EN_SUFFIX = "_en";
        public static String EVVENIA_LANGUAGE_JP_SUFFIX = "_jp";
        public static String EVVENIA_LANGUAGE_KR_SUFFIX = "_kr";
        public static String EVVENIA_LANGUAGE_TW_SUFFIX = "_tw";
        /**
         * Like the suffixes, these tags are not final, so code can change them at run time.
         */
        public static String EVVENIA_LANGUAGE_EN = "en-US";
        public static String EVVENIA_LANGUAGE_JP = "ja-JP";
        public static String EVVENIA_LANGUAGE_KR = "kr-KO";
        public static String EVVENIA_LANGUAGE_TW = "ja-TW";
        public static String EVVENIA_LANGUAGE_ZH = "zh-CN";


    }

}
