package com.evvenia.gup.request;

import com.dorsara.assistlib.network.response.ZTHttpBaseBean;
import com.evvenia.gup.callback.CaptchaCallback;
import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;
import com.quadania.mobileappsdk.http.httpservice.callback.ZTDefaultAsynCallback;

import org.json.JSONException;
import org.json.JSONObject;

/** Asks the account server for a new image captcha: its id, its answer's hash and its image. */
public class CaptchaRequester {
    private static final CaptchaRequester instance = new CaptchaRequester();

    public static CaptchaRequester getInstance() {
        return instance;
    }

    public void requestCaptcha(final CaptchaCallback callback) {
        ZTHttpService.get().url(ZTConsts.Config.CONFIG_V5_LOGIN_URL + "/captcha/image").enqueue(new ZTDefaultAsynCallback<ZTHttpBaseBean>() {
            @Override
            public void onSuccess(ZTHttpBaseBean bean) {
                try {
                    JSONObject reply = new JSONObject(bean.rawResponse);
                    int code = reply.optInt("code", -1);
                    if (code == 0) {
                        callback.onSuccess(code, reply.getJSONObject("data"), reply.optString("token"));
                    } else {
                        callback.onFailure(code, reply.optString("msg"));
                    }
                } catch (JSONException e) {
                    callback.onError(e);
                }
            }

            @Override
            public void onServerFailure(int errorCode, String message) {
                callback.onFailure(errorCode, message);
            }

            @Override
            public void onNetFailure(Throwable e) {
                callback.onError(e);
            }
        });
    }
}
