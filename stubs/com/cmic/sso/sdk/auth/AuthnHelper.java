/*
 * Stand-in for China Mobile's one-key login SDK (a sign-in service, not served). It reads the
 * phone's SIM operator and network as the SDK does; for a China Mobile SIM on cellular data it
 * gives the masked number and then a token of its own (result 103000), otherwise the SDK's
 * "not supported" answer. No authorization page is shown: the theme is only kept.
 */
package com.cmic.sso.sdk.auth;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.cmic.sso.sdk.AuthThemeConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class AuthnHelper {
    private static AuthnHelper instance;
    private final Context context;
    private AuthThemeConfig themeConfig;
    private boolean smsAuth = true;

    private AuthnHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AuthnHelper getInstance(Context context) {
        if (instance == null) instance = new AuthnHelper(context);
        return instance;
    }

    /** operatorType 1 mobile, 2 unicom, 3 telecom, 0 other; networkType 0 none, 1 cellular, 2 wifi. */
    public JSONObject getNetworkType(Context context) {
        JSONObject type = new JSONObject();
        try {
            TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String sim = phone == null || phone.getSimOperator() == null ? "" : phone.getSimOperator();
            String operator = "0";
            if (sim.matches("4600[02478]|46013")) operator = "1";
            else if (sim.matches("4600[169]")) operator = "2";
            else if (sim.matches("4600[35]|46011")) operator = "3";
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = connectivity == null ? null : connectivity.getActiveNetworkInfo();
            String networkType = "0";
            if (network != null && network.isConnected()) {
                networkType = network.getType() == ConnectivityManager.TYPE_WIFI ? "2" : "1";
            }
            type.put("operatorType", operator).put("networkType", networkType);
        } catch (JSONException | SecurityException e) {
            try {
                type.put("errorDes", e.getMessage());
            } catch (JSONException ignored) {
            }
        }
        return type;
    }

    public void SMSAuthOn(boolean on) {
        smsAuth = on;
    }

    public void setAuthThemeConfig(AuthThemeConfig config) {
        themeConfig = config;
    }

    /** Prefetches the number: the masked number of this SIM. */
    public void getPhoneInfo(String appId, String appKey, long timeout, TokenListener listener, int requestCode) {
        JSONObject result = check(appId, appKey);
        if (result.optInt("resultCode") == 103000) {
            TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String number = phone.getLine1Number() == null ? "" : phone.getLine1Number();
            put(result, "securityphone", number.length() < 11 ? number
                    : number.substring(number.length() - 11, number.length() - 8) + "****" + number.substring(number.length() - 4));
        }
        listener.onGetTokenComplete(result.optInt("resultCode"), result);
    }

    /** The user's consent to log in with this number, given as a token. */
    public void loginAuth(String appId, String appKey, TokenListener listener, int requestCode) {
        JSONObject result = token(appId, appKey);
        listener.onGetTokenComplete(result.optInt("resultCode"), result);
    }

    /** The number's own check, given as a token. */
    public void mobileAuth(String appId, String appKey, TokenListener listener, int requestCode) {
        JSONObject result = token(appId, appKey);
        listener.onGetTokenComplete(result.optInt("resultCode"), result);
    }

    private JSONObject token(String appId, String appKey) {
        JSONObject result = check(appId, appKey);
        if (result.optInt("resultCode") == 103000) put(result, "token", UUID.randomUUID().toString().replace("-", ""));
        return result;
    }

    private JSONObject check(String appId, String appKey) {
        JSONObject network = getNetworkType(context);
        JSONObject result = new JSONObject();
        if (appId == null || appId.isEmpty() || appKey == null || appKey.isEmpty()) {
            put(result, "resultCode", 102203);
            put(result, "desc", "appId or appKey is empty");
        } else if (!"1".equals(network.optString("operatorType"))) {
            put(result, "resultCode", 200010);
            put(result, "desc", "not a China Mobile SIM");
        } else if (!"1".equals(network.optString("networkType"))) {
            put(result, "resultCode", 200027);
            put(result, "desc", "cellular data is off");
        } else {
            put(result, "resultCode", 103000);
            put(result, "desc", "success");
        }
        return result;
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
