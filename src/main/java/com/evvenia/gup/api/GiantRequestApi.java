/*
 * Runs a two-step login. authorize posts an auth request; handleAuthResponse turns a 200 reply
 * into a GupAccount saved through FastClickFilter; the channel info is then taken from the reply
 * or fetched by a second GET. Every outcome flows through a NetCallback. authorize's callback
 * dispatches message 32 with a parsed ZTMessage when the channel info has code 0, and otherwise
 * one with errcode -1. An HTTP 412 reply shows a confirm dialog instead.
 */
package com.evvenia.gup.api;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.evvenia.gup.MessageDispatcher;
import com.evvenia.gup.common.FastClickFilter;
import com.evvenia.gup.common.LoginExtras;
import com.evvenia.gup.common.RequestHeaders;
import com.evvenia.gup.http.JsonCallback;
import com.evvenia.gup.model.GupAccount;
import com.google.gson.Gson;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTDeviceInfo;
import com.quadania.mobileappsdk.common.ZTDeviceUtil;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.common.ZTPromoterUtils;
import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;
import com.quadania.mobileappsdk.sdk.view.ConfirmDialog;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GiantRequestApi {

    /**
     * Used for string lookups, the confirm dialog, account saving and the device id.
     */
    private Context context;

    public GiantRequestApi(Context context) {
        this.context = context;
    }

    public void authorize(final String loginType) {
        postAuth(loginType, new NetCallback() {
            @Override
            public void onSuccess(JSONObject obj) {
                try {
                    // A missing code stays -1 and falls through to the failure message, as does
                    // any non-zero code.
                    int code = -1;
                    if (obj.has("code"))
                        code = obj.getInt("code");
                    if (0 == code) {
                        // A non-Activity context from IZTLibBase throws here; like any JSON or
                        // parse error, it is caught and ends in the failure message.
                        ZTMessage msg = LoginResultParser.parse((Activity) IZTLibBase.getInstance().getContext(), obj);
                        if (msg != null) {
                            // Returning early makes the success message the only one dispatched.
                            MessageDispatcher.getInstance().sendMessage(32, msg);
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ZTMessage msg = new ZTMessage();
                msg.errcode = -1;
                MessageDispatcher.getInstance().sendMessage(32, msg);
            }

            @Override
            public void onFailure() {
                ZTMessage msg = new ZTMessage();
                msg.errcode = -1;
                MessageDispatcher.getInstance().sendMessage(32, msg);
            }

            @Override
            public void onCheckSupport(int code, String obj) {
                try {
                    if (TextUtils.isEmpty(obj)) {
                        // An empty server message is replaced by a bundled default tip.
                        obj = context.getString(ResourceUtil.getStringId(context, "evvenia_gup_check_support_tips"));
                    }
                    ConfirmDialog perDialog = new ConfirmDialog(context, obj);
                    // The click callback is empty, so the dialog only shows the text, and this
                    // path dispatches no message 32.
                    perDialog.setDialogCallback(new ConfirmDialog.ConfirmDialogCallback() {

                        @Override
                        public void onClick(View v) {
                        }
                    });
                    perDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void postAuth(final String loginType, final NetCallback netCallback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "auth");
        // The platform number is sent as text, and ad_id is added only when it is configured.
        params.put("channel_id", IZTLibBase.getInstance().getPlatform() + "");
        String adId = IZTLibBase.getUserInfo().get("config.ad_id");
        if (!TextUtils.isEmpty(adId)) {
            params.put("ad_id", adId);
        }
        params.put("channel_login", RequestHeaders.channelLogin);

        // The auth headers are built from the requested login type.
        ZTHttpService.post().url(LoginExtras.Urls.authUrl).addParams(params).addHeader(RequestHeaders.authHeaders(loginType)).enqueue(new JsonCallback() {

            @Override
            public void onResponse(int statusCode, JSONObject response, String channel) {
                if (HttpURLConnection.HTTP_OK == statusCode) {
                    // A non-empty channel string from the response replaces the requested login
                    // type for the stored account.
                    if (TextUtils.isEmpty(channel)) {
                        handleAuthResponse(context, response, loginType, netCallback);
                    } else {
                        handleAuthResponse(context, response, channel, netCallback);
                    }
                } else if (netCallback != null) {
                    netCallback.onFailure();
                }
            }

            @Override
            public void onError(int statusCode, String channel) {
                if (netCallback != null) {
                    // Only 412 Precondition Failed is routed to onCheckSupport, with the
                    // callback's string argument passed on as the dialog text.
                    if (HttpURLConnection.HTTP_PRECON_FAILED == statusCode) {
                        netCallback.onCheckSupport(statusCode, channel);
                    } else {
                        netCallback.onFailure();
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (netCallback != null) {
                    netCallback.onFailure();
                }
            }
        });
    }

    private void handleAuthResponse(final Context context, final JSONObject response, final String loginType, final NetCallback netCallback) {
        try {
            // A missing account field or bad JSON throws and ends in onFailure.
            GupAccount loginInfo = new Gson().fromJson(response.get("account").toString(), GupAccount.class);
            loginInfo.setToken(response.optString("token"));
            loginInfo.setLoginType(loginType);
            FastClickFilter.saveAccount(context, loginInfo);

            // Channel info inside the auth reply skips the second request; otherwise openid and
            // token go to fetchChannelInfo as extra parameters.
            if (response.has("channel_info")) {
                loginInfo.setChannelInfo(response.getJSONObject("channel_info"));
                if (netCallback != null) {
                    netCallback.onSuccess(response.getJSONObject("channel_info"));
                }
            } else {
                HashMap<String, Object> extras = new HashMap<String, Object>();
                extras.put("openid", loginInfo.getOpenid());
                extras.put("token", loginInfo.getToken());
                fetchChannelInfo(extras, netCallback);

            }
        } catch (Exception e) {
            if (netCallback != null) {
                netCallback.onFailure();
            }
        }
    }

    private void fetchChannelInfo(HashMap<String, Object> extras, final NetCallback netCallback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("channel_id", IZTLibBase.getInstance().getPlatform() + "");
        // A later put replaces an earlier one, so an extras key with the same name would win over
        // these values.
        params.put("game_id", IZTLibBase.getUserInfo().get("game_id"));
        params.put("verify_type", "offline_sign,http_token");
        params.put("os_type", "android");
        params.put("device_type", ZTDeviceInfo.getInstance().getDeviceModel());
        params.put("device_udid", ZTDeviceUtil.getDeviceUdid(context));

        if (!TextUtils.isEmpty(IZTLibBase.getInstance().getAdapter())) {
            params.put("adapter", IZTLibBase.getInstance().getAdapter());
        }

        String adId = IZTLibBase.getUserInfo().get("config.ad_id");
        if (!TextUtils.isEmpty(adId)) {
            params.put("ad_id", adId);
        }

        // init runs each time before the promoter id is read, and an empty id is left out.
        ZTPromoterUtils.init();
        String promoter_id = ZTPromoterUtils.getPromoterId();
        if (!TextUtils.isEmpty(promoter_id)) {
            params.put("promoter_id", promoter_id);
        }

        // Extras with a null value or an empty string form are skipped; all others are sent as
        // their string form, e.g. a number as its decimal text.
        if (extras != null && extras.size() > 0) {
            for (String key : extras.keySet()) {
                if (extras.get(key) != null && !TextUtils.isEmpty(extras.get(key) + "")) {
                    params.put(key, extras.get(key) + "");
                }
            }
        }

        // A GET with default headers. A 200 hands the whole response to onSuccess, where authorize
        // reads its code field.
        ZTHttpService.get().url(LoginExtras.Urls.channelInfoUrl).addParams(params).addHeader(RequestHeaders.defaultHeaders(null)).enqueue(new JsonCallback() {

            @Override
            public void onResponse(int statusCode, JSONObject response, String channel) {
                if (HttpURLConnection.HTTP_OK == statusCode) {
                    if (netCallback != null) {
                        netCallback.onSuccess(response);
                    }
                } else if (netCallback != null) {
                    netCallback.onFailure();
                }
            }

            @Override
            public void onError(int statusCode, String channel) {
                if (netCallback != null) {
                    netCallback.onFailure();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (netCallback != null) {
                    netCallback.onFailure();
                }
            }
        });
    }

    /**
     * Covers three outcomes: a JSON result, a failure, or a 412 support check from the auth step
     * carrying its message text.
     */
    public interface NetCallback {

        void onSuccess(JSONObject obj);

        void onFailure();

        void onCheckSupport(int code, String obj);
    }
}
