package com.evvenia.gup.request;

import com.evvenia.gup.callback.CaptchaCallback;
import com.evvenia.gup.http.JsonCallback;
import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;

import org.json.JSONException;
import org.json.JSONObject;

/** Asks the account server for a new image captcha: its id, its answer's hash and its image. */
public class CaptchaRequester {
    private static final CaptchaRequester instance = new CaptchaRequester();

    public static CaptchaRequester getInstance() {
        return instance;
    }

    public void requestCaptcha(final CaptchaCallback callback) {
        ZTHttpService.get().url(ZTConsts.Config.CONFIG_V5_LOGIN_URL + "/captcha/image").enqueue(new JsonCallback() {
            @Override
            public void onResponse(int statusCode, JSONObject reply, String channel) {
                int code = reply.optInt("code", -1);
                if (code != 0) {
                    callback.onFailure(code, reply.optString("msg"));
                    return;
                }
                try {
                    callback.onSuccess(code, reply.getJSONObject("data"), reply.optString("token"));
                } catch (JSONException e) {
                    callback.onError(e);
                }
            }

            @Override
            public void onError(int statusCode, String text) {
                callback.onFailure(statusCode, text);
            }

            @Override
            public void onFailure(Throwable throwable) {
                callback.onError(throwable);
            }
        });
    }
}
