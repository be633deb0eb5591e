package com.evvenia.gup.callback;

import org.json.JSONObject;

/** The captcha server's answer: the captcha's data, its refusal, or no answer. */
public interface CaptchaCallback {
    void onSuccess(int code, JSONObject resultData, String thdToken);

    void onFailure(int errorCode, String errorMsg);

    void onError(Throwable e);
}
