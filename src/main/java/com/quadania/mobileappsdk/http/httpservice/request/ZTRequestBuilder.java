package com.quadania.mobileappsdk.http.httpservice.request;

import android.os.Handler;
import android.os.Looper;

import com.dorsara.assistlib.common.AppDebugConfigHelper;
import com.dorsara.assistlib.network.response.ZTHttpBaseBean;
import com.quadania.mobileappsdk.http.httpservice.callback.ZTDefaultAsynCallback;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One request of the SDK: its address, parameters and headers. The answer's body is handed to the
 * callback as the bean's rawResponse; the setting that points the app's hosts at another server
 * points the SDK's there too.
 */
public abstract class ZTRequestBuilder<B extends ZTRequestBuilder<B>> {
    static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected String url;
    protected final Map<String, Object> params = new LinkedHashMap<>();
    private final Map<String, String> headers = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public B url(String url) {
        this.url = url;
        return (B) this;
    }

    @SuppressWarnings("unchecked")
    public B addParams(Map<String, ?> params) {
        if (params != null) this.params.putAll(params);
        return (B) this;
    }

    @SuppressWarnings("unchecked")
    public B addHeader(Map<String, String> headers) {
        if (headers != null) this.headers.putAll(headers);
        return (B) this;
    }

    /** The request to send, built from the target address. */
    protected abstract Request.Builder build(HttpUrl target);

    public <T extends ZTHttpBaseBean> void enqueue(final ZTDefaultAsynCallback<T> callback) {
        Request.Builder request = build(HttpUrl.get(AppDebugConfigHelper.pointed(url)));
        for (Map.Entry<String, String> header : headers.entrySet()) {
            request.header(header.getKey(), header.getValue());
        }
        CLIENT.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MAIN.post(() -> callback.onNetFailure(e));
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onResponse(Call call, Response response) throws IOException {
                final String body = response.body() == null ? "" : response.body().string();
                final int code = response.code();
                if (!response.isSuccessful()) {
                    MAIN.post(() -> callback.onServerFailure(code, body));
                    return;
                }
                final ZTHttpBaseBean bean = new ZTHttpBaseBean();
                bean.errorCode = 0;
                bean.rawResponse = body;
                MAIN.post(() -> callback.onSuccess((T) bean));
            }
        });
    }
}
