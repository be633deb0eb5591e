package com.ixrenix.loginsdk.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.dorsara.assistlib.common.AppDebugConfigHelper;
import com.ixrenix.loginsdk.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Requests of the login SDK: a text body posted to a URL, the answer handed to the main thread. */
public class OkHttpUtils {
    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static PostStringBuilder postString() {
        return new PostStringBuilder();
    }

    public static class PostStringBuilder {
        private Map<String, String> headers = new HashMap<>();
        private String content = "";
        private MediaType mediaType = MediaType.parse("text/plain;charset=utf-8");
        private String url;

        public PostStringBuilder headers(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public PostStringBuilder content(String content) {
            this.content = content;
            return this;
        }

        public PostStringBuilder mediaType(MediaType mediaType) {
            this.mediaType = mediaType;
            return this;
        }

        public PostStringBuilder url(String url) {
            this.url = url;
            return this;
        }

        public RequestCall build() {
            Request.Builder request = new Request.Builder().url(AppDebugConfigHelper.pointed(url))
                    .post(RequestBody.create(mediaType, content));
            for (Map.Entry<String, String> header : headers.entrySet()) {
                request.header(header.getKey(), header.getValue());
            }
            return new RequestCall(request.build());
        }
    }

    public static class RequestCall {
        private final Request request;

        RequestCall(Request request) {
            this.request = request;
        }

        public void execute(final StringCallback callback) {
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(final Call call, final IOException e) {
                    mainHandler.post(() -> callback.onError(call, e, 0));
                }

                @Override
                public void onResponse(final Call call, Response response) throws IOException {
                    final String body = response.body() == null ? "" : response.body().string();
                    if (response.isSuccessful()) {
                        mainHandler.post(() -> callback.onResponse(body, 0));
                    } else {
                        final IOException e = new IOException("HTTP " + response.code() + " " + body);
                        mainHandler.post(() -> callback.onError(call, e, 0));
                    }
                }
            });
        }
    }
}
