package com.evvenia.gup.mvpView;

import org.json.JSONObject;

public interface LoginPassportView extends GiantBaseView {

    /**
     * 获取验证码图片
     *
     * @param code 请求的类型
     * @param responseObject 返回的对象
     * */
    void onVerificationImage(int code , JSONObject responseObject);
}
