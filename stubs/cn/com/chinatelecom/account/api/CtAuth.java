/*
 * Stand-in for China Telecom's one-key login SDK (a sign-in service, not served). Once started
 * with the app's id and secret, a China Telecom SIM gets an access code for its masked number,
 * and that access code, and no other, gets a token of its own; every other case gets the SDK's
 * error answer ({"result": code, "msg": ...}).
 */
package cn.com.chinatelecom.account.api;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class CtAuth {
    private static final CtAuth instance = new CtAuth();
    private Context context;
    private String appId;
    private String accessCode;

    public static CtAuth getInstance() {
        return instance;
    }

    public void init(Context context, String appId, String appSecret, TraceLogger logger) {
        this.context = context.getApplicationContext();
        this.appId = appId;
    }

    public void requestPreLogin(CtSetting setting, ResultListener listener) {
        String error = error();
        if (error != null) {
            listener.onResult(answer(-8001, error, null));
            return;
        }
        TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String number = phone.getLine1Number() == null ? "" : phone.getLine1Number();
        accessCode = UUID.randomUUID().toString().replace("-", "");
        JSONObject data = new JSONObject();
        try {
            data.put("accessCode", accessCode).put("operatorType", "CT").put("expiredTime", 3600)
                    .put("number", number.length() < 11 ? number
                            : number.substring(number.length() - 11, number.length() - 8) + "****" + number.substring(number.length() - 4));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        listener.onResult(answer(0, "success", data));
    }

    public void requestLogin(String accessCode, CtSetting setting, ResultListener listener) {
        String error = error();
        if (error == null && (accessCode == null || !accessCode.equals(this.accessCode))) error = "invalid access code";
        if (error != null) {
            listener.onResult(answer(-8003, error, null));
            return;
        }
        this.accessCode = null;
        JSONObject data = new JSONObject();
        try {
            data.put("accessToken", UUID.randomUUID().toString().replace("-", "")).put("expiresIn", 2592000);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        listener.onResult(answer(0, "success", data));
    }

    private String error() {
        if (context == null || appId == null || appId.isEmpty()) return "not initialised";
        TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String sim = phone == null || phone.getSimOperator() == null ? "" : phone.getSimOperator();
        return sim.matches("4600[35]|46011") ? null : "not a China Telecom SIM";
    }

    private static String answer(int result, String msg, JSONObject data) {
        JSONObject answer = new JSONObject();
        try {
            answer.put("result", result).put("msg", msg);
            if (data != null) answer.put("data", data);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return answer.toString();
    }
}
