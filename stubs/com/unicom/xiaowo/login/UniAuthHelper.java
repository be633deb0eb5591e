/*
 * Stand-in for China Unicom's one-key login SDK (a sign-in service, not served). A China Unicom
 * SIM on cellular data gets an access code of its own for its masked number
 * ({"resultCode": 0, "resultData": {"accessCode", "mobile"}}); otherwise the answer carries the
 * reason with resultCode 1. No authorization page is shown.
 */
package com.unicom.xiaowo.login;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class UniAuthHelper {
    private static UniAuthHelper instance;
    private final Context context;

    private UniAuthHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized UniAuthHelper getInstance(Context context) {
        if (instance == null) instance = new UniAuthHelper(context);
        return instance;
    }

    public void login(String appId, String appSecret, ResultListener listener) {
        TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String sim = phone.getSimOperator() == null ? "" : phone.getSimOperator();
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        JSONObject answer = new JSONObject();
        try {
            if (appId == null || appId.isEmpty() || appSecret == null || appSecret.isEmpty()) {
                answer.put("resultCode", 1).put("resultMsg", "appId or appSecret is empty");
            } else if (!sim.matches("4600[169]")) {
                answer.put("resultCode", 1).put("resultMsg", "not a China Unicom SIM");
            } else if (network == null || !network.isConnected() || network.getType() != ConnectivityManager.TYPE_MOBILE) {
                answer.put("resultCode", 1).put("resultMsg", "cellular data is off");
            } else {
                String number = phone.getLine1Number() == null ? "" : phone.getLine1Number();
                answer.put("resultCode", 0).put("resultMsg", "success").put("resultData", new JSONObject()
                        .put("accessCode", UUID.randomUUID().toString().replace("-", ""))
                        .put("mobile", number.length() < 11 ? number
                                : number.substring(number.length() - 11, number.length() - 8) + "****" + number.substring(number.length() - 4)));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        listener.onResult(answer.toString());
    }
}
