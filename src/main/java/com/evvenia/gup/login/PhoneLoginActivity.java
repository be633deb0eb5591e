package com.evvenia.gup.login;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evvenia.gup.common.FastClickFilter;
import com.evvenia.gup.common.GiantCountTimer;
import com.evvenia.gup.common.LoginExtras;
import com.evvenia.gup.common.RequestHeaders;
import com.evvenia.gup.http.JsonCallback;
import com.evvenia.gup.view.GiantCaptchaDialog;
import com.evvenia.gup.view.GupTitleViewUtils;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTException;
import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The phone login page: after the image captcha the account server texts a code to the phone,
 * and the phone with that code logs the game in. Opened from the guest dialog it shows a back
 * arrow instead of the logo.
 */
public class PhoneLoginActivity extends Activity {
    private EditText phone;
    private EditText code;
    private TextView getCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "evvenia_gup_activity_phone_login"));
        GupTitleViewUtils.updateLoginTitleBar(this, getIntent().getBooleanExtra(LoginExtras.ExtraKeys.FROM_TOURIST, false));
        phone = findViewById(ResourceUtil.getId(this, "evvenia_gup_id_phone_number"));
        code = findViewById(ResourceUtil.getId(this, "evvenia_gup_id_phone_code"));
        getCode = findViewById(ResourceUtil.getId(this, "evvenia_gup_id_phone_get_code"));
        getCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!phoneNumber().matches("1\\d{10}")) {
                    FastClickFilter.showToast(PhoneLoginActivity.this, getString(ResourceUtil.getStringId(PhoneLoginActivity.this, "evvenia_gup_string_phone_invalid")));
                    return;
                }
                GiantCaptchaDialog captcha = new GiantCaptchaDialog(PhoneLoginActivity.this);
                captcha.setCaptchaCallback(new GiantCaptchaDialog.IGiantCaptchaBack() {
                    @Override
                    public void onBack(String captchaId, String captchaCode) {
                        sendCode(captchaId, captchaCode);
                    }
                });
                captcha.show();
            }
        });
        findViewById(ResourceUtil.getId(this, "evvenia_gup_id_phone_login")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FastClickFilter.isFastClick()) return;
                if (!phoneNumber().matches("1\\d{10}") || TextUtils.isEmpty(code.getText())) {
                    FastClickFilter.showToast(PhoneLoginActivity.this, getString(ResourceUtil.getStringId(PhoneLoginActivity.this, "evvenia_gup_string_login_empty")));
                    return;
                }
                Map<String, String> params = new HashMap<>();
                params.put("phone", phoneNumber());
                params.put("sms_code", code.getText().toString().trim());
                TxzLoginActivity.login(PhoneLoginActivity.this, "Phone", params);
            }
        });
    }

    private String phoneNumber() {
        return phone.getText().toString().trim();
    }

    /** The account server texts the code once the captcha's answer is right; resending waits out the countdown. */
    private void sendCode(String captchaId, String captchaCode) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phoneNumber());
        params.put("captcha_id", captchaId);
        params.put("captcha_code", captchaCode);
        ZTHttpService.post().url(LoginExtras.Urls.smsUrl).addParams(params).addHeader(RequestHeaders.defaultHeaders(null)).enqueue(new JsonCallback() {
            @Override
            public void onResponse(int statusCode, JSONObject response, String channel) {
                if (response.optInt("code", -1) == 0) {
                    new GiantCountTimer(getCode, null).start();
                } else {
                    FastClickFilter.showToast(PhoneLoginActivity.this, response.optString("msg"));
                }
            }

            @Override
            public void onError(int statusCode, String channel) {
                FastClickFilter.showToast(PhoneLoginActivity.this, ZTException.ServerFail(channel, statusCode));
            }

            @Override
            public void onFailure(Throwable throwable) {
                FastClickFilter.showToast(PhoneLoginActivity.this, ZTException.ConnectException);
            }
        });
    }
}
