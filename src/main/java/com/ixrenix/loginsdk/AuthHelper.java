/*
 * Runs one-click phone-number login through three carrier SDKs from one process-wide instance:
 * AuthnHelper for mobile, UniAuthHelper for unicom and CtAuth for telecom. initSDK reads the SIM's
 * carrier from the network type, then posts the package name and carrier to a server; the reply
 * fills that carrier's credential fields and switchCarrier. getPhoneToken should follow that
 * reply, since each carrier path logs and returns while its credentials are empty. getPhoneToken
 * builds a LinkCallTaskUtils chain: the first link fetches a token, mCallBackListener advances a
 * mobile fetch to loginAuth or cancels it, and completion clears the chain.
 */
package com.ixrenix.loginsdk;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import cn.com.chinatelecom.account.api.CtAuth;
import cn.com.chinatelecom.account.api.CtSetting;
import cn.com.chinatelecom.account.api.ResultListener;
import cn.com.chinatelecom.account.api.TraceLogger;

import com.cmic.sso.sdk.AuthThemeConfig;
import com.cmic.sso.sdk.auth.AuthnHelper;
import com.cmic.sso.sdk.auth.TokenListener;
import com.google.gson.Gson;
import com.unicom.xiaowo.login.UniAuthHelper;
import com.ixrenix.loginsdk.bean.XWAppInfoBean;
import com.ixrenix.loginsdk.callback.AppInfoResultListener;
import com.ixrenix.loginsdk.callback.ResultCallBack;
import com.ixrenix.loginsdk.callback.WXResultsUtils;
import com.ixrenix.loginsdk.link.LinkCallTaskUtils;
import com.ixrenix.loginsdk.link.listener.CancelInterface;
import com.ixrenix.loginsdk.link.listener.CompleteInterface;
import com.ixrenix.loginsdk.link.listener.LinkInterface;
import com.ixrenix.loginsdk.okhttp.OkHttpUtils;
import com.ixrenix.loginsdk.okhttp.callback.StringCallback;
import com.ixrenix.loginsdk.theme.MobileThemeConfigs;
import com.ixrenix.loginsdk.theme.TelecomThemeConfigs;
import com.ixrenix.loginsdk.theme.UnicomThemeConfigs;
import com.ixrenix.loginsdk.ui.TelecomAuthLoginActivity;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Credentials, themes and the carrier-selection state are instance fields of the single shared
 * object, so every caller sees the values from the most recent initSDK reply.
 */
public class AuthHelper {

    /**
     * 自动获取运营商
     */
    public static final int CARRIER_AUTO = -1;
    /**
     * 移动
     */
    public static final int CARRIER_MOBILE = 0;
    /**
     * 联通
     */
    public static final int CARRIER_UNICOM = 2;
    /**
     * 电信
     */
    public static final int CARRIER_TELECOM = 1;
    private final String TAG = "loginsdk-debug";
    /**
     * UNKNOW and WIFI are compared with the "networkType" value from getNetworkType; either one
     * means no cellular data, and login is refused while carrier is empty.
     */
    private static final String UNKNOW = "0";
    private static final String WIFI = "2";
    private ResultListener resultListener;
    /**
     * Static so TelecomAuthLoginActivity can fetch it through getCheckListener; each telecom
     * attempt replaces it, and it is cleared after its first result.
     */
    private static ResultListener mCheckListener = null;
    /**
     * volatile so the double-checked locking in getSingleton never hands out a partly built
     * instance.
     */
    private volatile static AuthHelper INSTANCE = null;
    private TokenListener mListener;
    private String mobileAppId;
    private String mobileAppKey;
    private String mobileAppSecret;
    private UniAuthHelper mUniHelper;
    private String unicomAppId;
    private String unicomAppKey;
    private String unicomAppSecert;
    private String telecomAppId;
    private String telecomAppKey;
    private String telecomAppSecert;
    private Context mContext;
    private TelecomThemeConfigs mTelecomThemeConfigs;
    private UnicomThemeConfigs mUnicomThemeConfigs;
    private MobileThemeConfigs mMobileThemeConfigs;
    private Gson mGson;
    private String accessCode;
    private CtSetting setting;
    /**
     * From the server reply: "1" sends a mobile SIM to telecom login, "0" sends a telecom SIM to
     * mobile login, and any other value keeps each carrier's own path.
     */
    private String switchCarrier;
    private static Context loginContext;
    private LinkCallTaskUtils mLinkCallTask;
    /**
     * Reset to "" by initSDK; while it is empty, a WIFI or unknown network type blocks login, and
     * any non-empty value set through setCarrier lets that check pass.
     */
    private String carrier = "";
    /**
     * Holds "mobile", "unicom" or "telecom", or the error code that initSDK stores from
     * getCurrentOperatorType; autoOneClick uses it to pick which listener method hears the
     * no-cellular error.
     */
    private String networkCarrier = "";

    private AuthHelper() {
    }


    /**
     * Only this constructor sets mHelper, which is declared further down; the context is kept for
     * the whole life of the singleton.
     */
    private AuthHelper(Context context) {
        mContext = context;
        mHelper = AuthnHelper.getInstance(mContext);
        mUniHelper = UniAuthHelper.getInstance(mContext);
        mGson = new Gson();
        mLinkCallTask = new LinkCallTaskUtils();
    }

    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static AuthHelper getSingleton(Context context) {
        if (INSTANCE == null) {
            synchronized (AuthHelper.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AuthHelper(context);
                }
            }
        }

        return INSTANCE;
    }

    /**
     * 初始化SDK，向服务器请求各运营商的相关参数
     *
     * @param listener
     * @param traceLogger
     */
    public void initSDK(AppInfoResultListener listener, TraceLogger traceLogger) {
        // Clearing carrier makes the network check below reject Wi-Fi and unknown networks.
        setCarrier("");
        String packageName = getPackageName(mContext);
        // The type sent to the server is always "0".
        String type = UNKNOW;
        String currentOperatorType = getCurrentOperatorType();
        // Overwrites the value set inside getCurrentOperatorType, so after a Wi-Fi check
        // networkCarrier becomes "-1".
        setNetworkCarrier(currentOperatorType);
        // Example: on Wi-Fi, networkType "2" makes getCurrentOperatorType return "-1", so the
        // failure is reported and no server request is made.
        if ("".equals(currentOperatorType) || "-2".equals(currentOperatorType) || "-1".equals(currentOperatorType)) {
            listener.onRequestFail(WXResultsUtils.error("当前网络不支持一键登录，请打开蜂窝网络"));
        } else {
            // The carrier string sent here also decides which credential fields the reply fills.
            getAPPInfo(packageName, type, currentOperatorType, listener, traceLogger);
        }


    }

    /**
     * The context is unused; the stored theme is read later by loginAuthWithMobile.
     */
    public void setMobileThemeConfigs(Application context, MobileThemeConfigs themeConfigs) {
        mMobileThemeConfigs = themeConfigs;
    }

    /**
     * Sent as an intent extra to TelecomAuthLoginActivity, so it takes effect only if set before a
     * telecom login starts.
     */
    public void setTelecomThemeConfigs(Application context, TelecomThemeConfigs themeConfigs) {
        mTelecomThemeConfigs = themeConfigs;
    }

    public void setUnicomThemeConfigs(Application context, UnicomThemeConfigs themeConfigs) {
        mUnicomThemeConfigs = themeConfigs;
        if (mUnicomThemeConfigs != null) {
            // Unlike the other two themes, the unicom theme is applied right away rather than at
            // login.
            mUnicomThemeConfigs.setTheme(context, mUnicomThemeConfigs);
        }
    }

    /**
     * 获取手机Token
     *
     * @param accessCode
     * @param setting
     * @param listener
     */
    public void getPhoneToken(String accessCode, CtSetting setting, ResultCallBack listener, int carrier, int requestCode) {
        if (null == mHelper) {
            Log.e("error", "请先初始化AuthHeper.getInstance()");
            return;
        }

        // The carrier codes here match the CARRIER_ constants: 0 mobile, 1 telecom, 2 unicom, -1
        // auto.
        mLinkCallTask.setLink(new LinkInterface() {
            @Override
            public void onNext(Map<String, Object> map) {
                switch (carrier) {
                    case 0:
                        // switchCarrier comes from the getApp response; null until initSDK succeeds.
                        if ("1".equals(switchCarrier)) {
                            //移动切换电信
                            getLoginTokenWithTelecom(accessCode, setting, listener);
                            // Telecom reports through onTelecomResult rather than the chain, so
                            // the chain is completed right after the activity starts.
                            mLinkCallTask.toComplete();
                        } else {
                            //移动
                            getLoginTokenWithMobile(mCallBackListener, requestCode);
                        }
                        break;
                    case 1:
                        // A telecom SIM goes to mobile login only when switchCarrier is "0"; the
                        // mobile path then waits for mCallBackListener to move the chain.
                        if ("0".equals(switchCarrier)) {
                            //电信切换移动
                            getLoginTokenWithMobile(mCallBackListener, requestCode);
                        } else {
                            //电信
                            getLoginTokenWithTelecom(accessCode, setting, listener);
                            mLinkCallTask.toComplete();
                        }
                        break;
                    case CARRIER_UNICOM:
                        //联通
                        getLoginTokenWithUnicom(listener);
                        break;
                    case CARRIER_AUTO:
                        // Auto mode reads the network state at call time rather than using the
                        // values from initSDK.
                        JSONObject networkType = getNetworkType();
                        autoOneClick(networkType, listener, accessCode, setting, requestCode);
                        break;
                }
            }
        }).setLink(new LinkInterface() {
            @Override
            public void onNext(Map<String, Object> map) {
                // This link is reached only after a mobile number fetch, so the mobile login check
                // is used.
                loginAuth(listener, CARRIER_MOBILE, -1);
            }
        }).setCancel(new CancelInterface() {
            @Override
            public void onCancel(Map<String, Object> map) {
                // Example: a mobile fetch with any resultCode other than 103000 reaches here, and
                // its desc is forwarded as errorMsg with ret -1.
                JSONObject data = new JSONObject();
                try {
                    // mCallBackListener stores the carrier's message under "desc".
                    data.put("errorMsg", map.get("desc"));
                    listener.onMobileResult(-1, data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Completing after cancel lets the complete handler clear the chain.
                mLinkCallTask.toComplete();
            }
        }).setComplete(new CompleteInterface() {
            @Override
            public void onComplete(Map<String, Object> map) {
                // Every path that ends the chain goes through this handler, which calls cleanAll.
                mLinkCallTask.cleanAll();
            }
        }).start();

    }

    /**
     * 联通取号
     *
     * @param listener
     */
    private void getLoginTokenWithUnicom(ResultCallBack listener) {
        // Unicom needs the app id and secret, not the key; if either is missing, the listener is
        // never called.
        if (unicomAppId == null
                || unicomAppId.isEmpty() || unicomAppSecert == null
                || unicomAppSecert.isEmpty()) {
            Log.e(TAG, "进行联通sdk取号失败,联通appid或联通appkey为空!");
            return;
        }
        mUniHelper.login(unicomAppId, unicomAppSecert, new com.unicom.xiaowo.login.ResultListener() {
            @Override
            public void onResult(String result) {
                // The SDK's result string is forwarded unparsed.
                listener.onUnicomResult(result);
            }
        });
    }

    /**
     * 电信取号
     *
     * @param accessCode
     * @param setting
     * @param listener
     */
    private void getLoginTokenWithTelecom(String accessCode, CtSetting setting, ResultCallBack listener) {
        // Saved so the nested listener and later calls can read the same access code and setting.
        this.accessCode = accessCode;
        this.setting = setting;
        Intent intent = new Intent(mContext, TelecomAuthLoginActivity.class);
        // The telecom theme travels inside the intent, so TelecomAuthLoginActivity reads it from
        // its extras.
        intent.putExtra("themeConfigs", mTelecomThemeConfigs);
        // the helper keeps the context it was made with, most often the application's
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
        // The activity reports the user's choice through this listener: "0" goes on to
        // CtAuth.requestLogin with the saved access code and setting, "1" reports a cancel, and
        // any other value forwards nothing.
        mCheckListener = new ResultListener() {
            @Override
            public void onResult(String result) {
                if ("0".equals(result)) {
                    CtAuth.getInstance().requestLogin(accessCode, setting, new ResultListener() {
                        @Override
                        public void onResult(String result) {
                            listener.onTelecomResult(result);
                        }
                    });
                } else if ("1".equals(result)) {
                    // the caller hears the cancel as the telecom result
                    listener.onTelecomResult("{\"msg\":\"用户取消登录\",\"result\":1}");
                }
                // Cleared after any result, so a repeated report from the activity finds
                // getCheckListener returning null.
                unResultListener();
            }
        };

    }

    /**
     * 移动取号
     */
    private void getLoginTokenWithMobile(TokenListener listener, int requestCode) {
        // Mobile needs the app id and key, not the secret; without them the listener is never
        // called.
        if (mobileAppId == null
                || mobileAppId.isEmpty() || mobileAppKey == null
                || mobileAppKey.isEmpty()) {
            Log.e(TAG, "进行移动sdk取号失败,移动appid或移动appkey为空!");
            return;
        }
        mHelper.SMSAuthOn(false);
        // Every shown caller passes mCallBackListener, so the result moves the link chain rather
        // than reaching the caller directly.
        mHelper.getPhoneInfo(mobileAppId, mobileAppKey, 8000, listener, requestCode);

    }

    /**
     * AUTO 自动获取运营商处理
     *
     * @param data
     * @param listener
     * @param accessCode
     * @param setting
     * @param requestCode
     */
    private void autoOneClick(JSONObject data, ResultCallBack listener, String accessCode, CtSetting setting, int requestCode) {
        // A non-empty errorDes only shows a toast, and no listener method is called.
        String errorDes = data.optString("errorDes");

        if (!errorDes.isEmpty()) {
            Toast.makeText(mContext, errorDes, Toast.LENGTH_SHORT).show();
        } else {
            String operatorType = data.optString("operatorType");
            String networkType = data.optString("networkType");

            if (UNKNOW.equals(networkType) || WIFI.equals(networkType)) {
                if (carrier.isEmpty()) {
                    Log.e(TAG, "当前网络不支持一键登录，请打开蜂窝移动网络");
                    // If networkCarrier is none of the three carrier names, for example "-1",
                    // nothing is reported.
                    if ("mobile".equals(networkCarrier)) {
                        // For a mobile SIM the error JSON is delivered as the mobile result.
                        JSONObject retJobj = new JSONObject();
                        try {
                            retJobj.put("msg", "当前网络不支持一键登录，请打开蜂窝网络");
                            retJobj.put("resultCode", "-1");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        listener.onMobileResult(-1, retJobj);
                    } else if ("unicom".equals(networkCarrier)) {
                        listener.onUnicomResult("{\"msg\":\"当前网络不支持一键登录，请打开蜂窝网络\",\"resultCode\":-1}");
                    } else if ("telecom".equals(networkCarrier)) {
                        listener.onTelecomResult("{\"msg\":\"当前网络不支持一键登录，请打开蜂窝网络\",\"resultCode\":-1}");
                    }
                    return;
                }
            }

            // 0:移动 1:联通 2:电信
            int o = -1;
            // This local numbering differs from the CARRIER_ constants: "1" becomes 0 for mobile,
            // "2" becomes 1 for unicom, "3" becomes 2 for telecom, and anything else leaves -1, so
            // no branch runs.
            switch (operatorType) {
                case "1":
                    o = 0;
                    break;
                case "2":
                    o = 1;
                    break;
                case "3":
                    o = 2;
                    break;
            }

            // These branches apply the same switchCarrier rules as the first link in
            // getPhoneToken.
            switch (o) {
                case 0:
                    if ("1".equals(switchCarrier)) {
                        //移动切换电信
                        getLoginTokenWithTelecom(accessCode, setting, listener);
                        mLinkCallTask.toComplete();
                    } else {
                        //移动
                        getLoginTokenWithMobile(mCallBackListener, requestCode);
                    }
                    break;
                case 1:
                    //联通
                    getLoginTokenWithUnicom(listener);
                    break;
                case 2:
                    if ("0".equals(switchCarrier)) {
                        //电信切换移动
                        getLoginTokenWithMobile(mCallBackListener, requestCode);
                    } else {
                        //电信
                        getLoginTokenWithTelecom(accessCode, setting, listener);
                        mLinkCallTask.toComplete();
                    }
                    break;

            }

        }
    }

    /**
     * 登录校验
     *
     * @param leaBack
     * @param carrier
     */
    public void loginAuth(ResultCallBack leaBack, int carrier, int reqCount) {
        if (null == mHelper) {
            Log.e("error", "请先初始化AuthHeper.getInstance()");
            return;
        }

        // Only auto and mobile are handled; any other carrier value does nothing.
        switch (carrier) {
            case CARRIER_AUTO:
                JSONObject networkType = getNetworkType();
                loginAuthWithAuto(networkType, leaBack, reqCount);
                break;
            case CARRIER_MOBILE:
                loginAuthWithMobile(leaBack, reqCount);
                break;
        }


    }

    /**
     * 移动登录校验
     *
     * @param leaBack
     * @param reqCount
     */
    private void loginAuthWithMobile(ResultCallBack leaBack, int reqCount) {
        if (mobileAppId == null
                || mobileAppId.isEmpty() || mobileAppKey == null
                || mobileAppKey.isEmpty()) {
            Log.e(TAG, "进行移动sdk取号失败,移动appid或移动appkey为空!");
            return;
        }
        // A caller-supplied theme takes precedence; otherwise a default with privacy state on and
        // the "icon_logo" image is set.
        AuthThemeConfig config;
        if (this.mMobileThemeConfigs != null) {
            config = MobileThemeConfigs.getMobileTheme(this.mMobileThemeConfigs).build();
            mHelper.setAuthThemeConfig(config);
        } else {
            config = new AuthThemeConfig
                    .Builder()
                    .setPrivacyState(true)
                    .setLogoImgPath("icon_logo").build();
            mHelper.setAuthThemeConfig(config);
        }

        // ret and obj from the SDK go to onMobileResult unchanged.
        mHelper.loginAuth(mobileAppId, mobileAppKey, new TokenListener() {
            @Override
            public void onGetTokenComplete(int ret, JSONObject obj) {
                leaBack.onMobileResult(ret, obj);
            }
        }, reqCount);
    }

    /**
     * 自动获取运营商登录校验
     *
     * @param data
     * @param leaBack
     * @param reqCount
     */
    private void loginAuthWithAuto(JSONObject data, ResultCallBack leaBack, int reqCount) {
        // Runs the same network checks as autoOneClick, but a failure is only logged or shown as a
        // toast, and only a mobile SIM leads on to a login page.
        String errorDes = data.optString("errorDes");

        if (!errorDes.isEmpty()) {
            Toast.makeText(mContext, errorDes, Toast.LENGTH_SHORT).show();
        } else {
            String operatorType = data.optString("operatorType");
            String networkType = data.optString("networkType");

            if (UNKNOW.equals(networkType) || WIFI.equals(networkType)) {
                if (carrier.isEmpty()) {
                    Log.e(TAG, "当前网络不支持一键登录，请打开蜂窝移动网络");
                    return;
                }

            }

            int o = -1;
            switch (operatorType) {
                case "1":
                    o = 0;
                    break;
                case "2":
                    o = 1;
                    break;
                case "3":
                    o = 2;
                    break;
            }

            switch (o) {
                case CARRIER_MOBILE:
                    loginAuthWithMobile(leaBack, reqCount);
                    break;
            }

        }
    }


    /**
     * 电信 预先获取号码校验Token
     *
     * @param settings
     * @param listener
     */
    public void requestPreLogin(CtSetting settings, ResultListener listener) {
        // Only null is rejected here, so empty credentials reach CtAuth; the error text arrives
        // through the same onResult the SDK uses.
        if (telecomAppId == null || telecomAppSecert == null) {

            listener.onResult("电信相关信息缺失，调用失败");
            return;
        }
        CtAuth.getInstance().requestPreLogin(settings, listener);
    }

    /**
     * 移动校验Token
     *
     * @param appId
     * @param appKey
     * @param leaBack
     */
    private void mobileAuth(String appId, String appKey, ResultCallBack leaBack, int reqCount) {
        if (null == mHelper) {
            Log.e("error", "请先初始化AuthHeper.getInstance()");
            return;
        }


        mHelper.mobileAuth(appId, appKey, mListener, reqCount);
    }

    /**
     * 手机网络类型
     */
    public JSONObject getNetworkType() {
        if (null == mHelper) {
            Log.e("error", "请先初始化AuthHeper.getInstance()");
        }
        // Callers read the "errorDes", "operatorType" and "networkType" keys of this object.
        return mHelper.getNetworkType(mContext);
    }

    /**
     * 返回当前SIM卡对应的运营商类型
     *
     * @return mobile:移动 unicom:联通 telecom:电信；-2:获取网络信息出错 -1:当前网络不是蜂窝网络 空串:未知运营商
     */
    public String getCurrentOperatorType() {
        // Example: errorDes present gives "-2"; networkType "2" with carrier empty gives "-1";
        // operatorType "3" gives "telecom"; any other operatorType gives "".
        JSONObject data = getNetworkType();
        String errorDes = data.optString("errorDes");
        if (!errorDes.isEmpty()) {
            Log.e(TAG, errorDes);
            return "-2";
        } else {
            String operatorType = data.optString("operatorType");
            String networkType = data.optString("networkType");
            if (UNKNOW.equals(networkType) || WIFI.equals(networkType)) {
                if (carrier.isEmpty()) {
                    Log.e(TAG, "当前网络不支持一键登录，请打开蜂窝移动网络");
                    return "-1";
                }

            }

            switch (operatorType) {
                case "1":
                    setNetworkCarrier("mobile");
                    return "mobile";
                case "2":
                    setNetworkCarrier("unicom");
                    return "unicom";
                case "3":
                    setNetworkCarrier("telecom");
                    return "telecom";
            }
        }
        return "";
    }

    /**
     * Returns null on any failure, and initSDK sends that null as the package name.
     */
    private String getPackageName(Context context) {
        PackageManager manager;
        PackageInfo info = null;
        String packageName = null;

        try {
            manager = context.getPackageManager();
            info = manager.getPackageInfo(context.getPackageName(), 0);
            packageName = info.packageName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return packageName;
    }

    /**
     * 服务器获取相关参数
     *
     * @param packageName
     * @param type
     * @param callBackListener
     * @param traceLogger
     */
    public void getAPPInfo(String packageName, String type, String carrier, AppInfoResultListener callBackListener, TraceLogger traceLogger) {
        // The body is a JSON object of the three strings, posted with JSON accept and media type
        // headers.
        Map<String, String> params = new HashMap<>(3);
        params.put("packageName", packageName);
        params.put("type", type);
        params.put("carrier", carrier);
        JSONObject p = new JSONObject(params);
        Map<String, String> heads = new HashMap<>();
        heads.put("Accept", "application/json;charset=utf-8");
        OkHttpUtils.postString()
                .headers(heads)
                .content(p.toString())
                .mediaType(MediaType.parse("application/json;charset=utf-8"))
                .url("https://login-api.example/ytx-api/v1.0.0/loginToken/getApp").build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int i) {

                // Code 0 means success; the fields filled are chosen by the carrier sent in the
                // request, not by anything in the response.
                XWAppInfoBean xwAppInfoBean = mGson.fromJson(response, XWAppInfoBean.class);
                switch (xwAppInfoBean.getCode()) {
                    case 0:
                        //成功(需要填充的信息)

                        switch (carrier) {
                            case "mobile":
                                mobileAppId = xwAppInfoBean.getData().getAppId();
                                mobileAppKey = xwAppInfoBean.getData().getAppKey();
                                mobileAppSecret = xwAppInfoBean.getData().getAppSecret();
                                break;
                            case "unicom":
                                unicomAppId = xwAppInfoBean.getData().getAppId();
                                unicomAppKey = xwAppInfoBean.getData().getAppKey();
                                unicomAppSecert = xwAppInfoBean.getData().getAppSecret();
                                break;
                            case "telecom":
                                telecomAppId = xwAppInfoBean.getData().getAppId();
                                telecomAppSecert = xwAppInfoBean.getData().getAppSecret();
                                telecomAppKey = xwAppInfoBean.getData().getAppKey();
                                // An id or secret the server leaves out is empty, and telecom
                                // is not started.
                                if (!telecomAppId.isEmpty() && !telecomAppSecert.isEmpty()) {
                                    // CtAuth is initialized, with the caller's trace logger, only
                                    // on this path.
                                    CtAuth.getInstance().init(mContext, telecomAppId, telecomAppSecert, traceLogger);
                                }
                                break;

                        }
                        // Replaced on every successful reply, whatever the carrier.
                        switchCarrier = xwAppInfoBean.getData().getSwitchCarrier();
                        // Success is reported after the fields are set, so getPhoneToken can be
                        // called from this callback.
                        callBackListener.onRequestSuccess(WXResultsUtils.other(0, "初始化完成"));
                        break;
                    default:
                        callBackListener.onRequestFail(WXResultsUtils.error(xwAppInfoBean.getMsg()));
                        break;
                }

            }

            @Override
            public void onError(Call call, Exception e, int i) {

                // Transport failures are reported with code 2002 and the exception message.
                callBackListener.onRequestFail(WXResultsUtils.other(2002, e.getMessage()));

            }
        });
    }

    private AuthnHelper mHelper;
    /**
     * Moves the getPhoneToken chain after a mobile fetch: resultCode 103000 goes to the loginAuth
     * link, and any other code stores desc for the cancel handler.
     */
    private TokenListener mCallBackListener = new TokenListener() {
        @Override
        public void onGetTokenComplete(int i, JSONObject jsonObject) {
            try {
                if (jsonObject.getInt("resultCode") != 103000) {
                    mLinkCallTask.getMap().put("desc", jsonObject.getString("desc"));
                    mLinkCallTask.toCancel();

                } else {
                    mLinkCallTask.toNext();
                }
            } catch (JSONException e) {
                // If the reply lacks resultCode or desc, the chain is neither advanced nor
                // cancelled and stays pending.
                e.printStackTrace();
            }


        }
    };

    public void unResultListener() {
        mCheckListener = null;
    }


    public static ResultListener getCheckListener() {
        return mCheckListener;
    }

    /**
     * Static, so the value outlives any one helper call; it is only stored and returned here.
     */
    public static void setLoginContext(Context context) {
        loginContext = context;
    }

    public static Context getLoginContext() {
        return loginContext;
    }

    /**
     * A non-empty value lets the Wi-Fi and unknown-network checks pass until initSDK resets it to
     * "".
     */
    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public String getNetworkCarrier() {
        return networkCarrier;
    }

    private void setNetworkCarrier(String networkCarrier) {
        this.networkCarrier = networkCarrier;
    }
}
