package com.evvenia.gup.login;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.evvenia.gup.api.GiantRequestApi;
import com.evvenia.gup.common.FastClickFilter;
import com.evvenia.gup.common.LoginExtras;
import com.evvenia.gup.common.RequestHeaders;
import com.evvenia.gup.http.JsonCallback;
import com.evvenia.gup.model.GupAccount;
import com.evvenia.gup.view.GupTitleViewUtils;
import com.google.gson.Gson;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTException;
import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** The passport login page: a passport and its password log the game in. */
public class TxzLoginActivity extends Activity {
    private EditText passport;
    private EditText password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "evvenia_gup_activity_txz_login"));
        GupTitleViewUtils.updateLoginTitleBar(this, true);
        passport = findViewById(ResourceUtil.getId(this, "evvenia_gup_id_txz_passport"));
        password = findViewById(ResourceUtil.getId(this, "evvenia_gup_id_txz_password"));
        findViewById(ResourceUtil.getId(this, "evvenia_gup_id_txz_login")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FastClickFilter.isFastClick()) return;
                if (TextUtils.isEmpty(passport.getText()) || TextUtils.isEmpty(password.getText())) {
                    FastClickFilter.showToast(TxzLoginActivity.this, getString(ResourceUtil.getStringId(TxzLoginActivity.this, "evvenia_gup_string_login_empty")));
                    return;
                }
                Map<String, String> params = new HashMap<>();
                params.put("passport", passport.getText().toString().trim());
                params.put("password", password.getText().toString());
                login(TxzLoginActivity.this, "TXZ", params);
            }
        });
    }

    /**
     * Logs in at the account server with the page's fields; the account is kept for its way of
     * logging in, whose login then reaches the game, and the page closes. A refusal is shown.
     */
    static void login(final Activity page, final String loginType, Map<String, String> fields) {
        Map<String, String> params = new HashMap<>(fields);
        params.put("type", "login");
        ZTHttpService.post().url(LoginExtras.Urls.authUrl).addParams(params).addHeader(RequestHeaders.authHeaders(loginType)).enqueue(new JsonCallback() {
            @Override
            public void onResponse(int statusCode, JSONObject response, String channel) {
                if (response.optInt("code", -1) != 0) {
                    FastClickFilter.showToast(page, response.optString("msg"));
                    return;
                }
                GupAccount account = new Gson().fromJson(response.optJSONObject("account").toString(), GupAccount.class);
                account.setToken(response.optString("token"));
                account.setLoginType(loginType);
                FastClickFilter.saveAccount(page, account);
                new GiantRequestApi(IZTLibBase.getInstance().getContext()).authorize(loginType);
                page.finish();
            }

            @Override
            public void onError(int statusCode, String channel) {
                FastClickFilter.showToast(page, ZTException.ServerFail(channel, statusCode));
            }

            @Override
            public void onFailure(Throwable throwable) {
                FastClickFilter.showToast(page, ZTException.ConnectException);
            }
        });
    }
}
