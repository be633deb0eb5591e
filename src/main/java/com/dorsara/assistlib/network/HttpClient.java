package com.dorsara.assistlib.network;

import android.os.Handler;
import android.os.Looper;

import com.dorsara.assistlib.common.AppDebugConfigHelper;
import com.dorsara.assistlib.network.callback.RequestCallback;
import com.dorsara.assistlib.network.callback.ZTGloableInterceptor;
import com.dorsara.assistlib.network.response.ZTHttpBaseBean;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One request to the app's servers: {@code HttpClient.getInstance().params(map).url(url)
 * .enqueue(callback)}. The headers and parameters pass through the interceptors given to
 * {@link #init}; the parameters go as a POST form (multipart when files are added). The body is
 * parsed with Gson into the callback's bean type, and a "data" object is wrapped into a
 * one-element list, as the beans hold it. Every callback runs on the main thread.
 */
public class HttpClient {
    private static OkHttpClient client = new OkHttpClient();
    private static ZTGloableInterceptor headersInterceptor;
    private static ZTGloableInterceptor paramsInterceptor;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Gson GSON = new Gson();

    private final Map<String, Object> params = new LinkedHashMap<>();
    private final Map<String, File> files = new LinkedHashMap<>();
    private String url;

    public static void init(OkHttpClient okHttpClient, ZTGloableInterceptor headers, ZTGloableInterceptor params) {
        client = okHttpClient;
        headersInterceptor = headers;
        paramsInterceptor = params;
    }

    /**
     * A new request.
     */
    public static HttpClient getInstance() {
        return new HttpClient();
    }

    /**
     * Adds the parameters; null values are left out.
     */
    public HttpClient params(Map<?, ?> values) {
        for (Map.Entry<?, ?> entry : values.entrySet()) {
            if (entry.getValue() != null) {
                params.put(String.valueOf(entry.getKey()), entry.getValue());
            }
        }
        return this;
    }

    public HttpClient addFile(String name, File file) {
        files.put(name, file);
        return this;
    }

    public HttpClient url(String url) {
        this.url = url;
        return this;
    }

    public <T> void enqueue(final RequestCallback<T> callback) {
        final Request request = buildRequest();
        final Type beanType = beanType(callback);
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(callback, request, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                final int status = response.code();
                final String message = response.message();
                final String body;
                try {
                    body = response.body() != null ? response.body().string() : "";
                } catch (IOException e) {
                    fail(callback, request, e);
                    return;
                } finally {
                    response.close();
                }
                if (!response.isSuccessful()) {
                    MAIN.post(() -> {
                        callback.onError(request, status, message);
                        callback.onFinish(request, false);
                    });
                    return;
                }
                final T bean;
                try {
                    bean = parse(body, beanType, status, message);
                } catch (RuntimeException e) {
                    fail(callback, request, e);
                    return;
                }
                MAIN.post(() -> callback.onFinish(request, callback.onSuccess(request, bean)));
            }
        });
    }

    private Request buildRequest() {
        Map<String, Object> headers = new LinkedHashMap<>();
        Map<String, Object> form = params;
        String target = AppDebugConfigHelper.pointed(url);
        if (headersInterceptor != null) {
            headers = headersInterceptor.headersInterceptor(headers);
            int protocol = headersInterceptor.protocolInterceptor(target.startsWith("https:") ? 1 : 0);
            if (protocol == 0 && target.startsWith("https:")) {
                target = "http:" + target.substring("https:".length());
            }
        }
        if (paramsInterceptor != null) {
            form = paramsInterceptor.paramsInterceptor(form);
        }
        RequestBody body;
        if (files.isEmpty()) {
            FormBody.Builder builder = new FormBody.Builder();
            for (Map.Entry<String, Object> entry : form.entrySet()) {
                builder.add(entry.getKey(), String.valueOf(entry.getValue()));
            }
            body = builder.build();
        } else {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, Object> entry : form.entrySet()) {
                builder.addFormDataPart(entry.getKey(), String.valueOf(entry.getValue()));
            }
            for (Map.Entry<String, File> entry : files.entrySet()) {
                builder.addFormDataPart(entry.getKey(), entry.getValue().getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), entry.getValue()));
            }
            body = builder.build();
        }
        Request.Builder request = new Request.Builder().url(target).post(body);
        if (headers != null) {
            for (Map.Entry<String, Object> entry : headers.entrySet()) {
                request.header(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return request.build();
    }

    private static <T> void fail(final RequestCallback<T> callback, final Request request, final Throwable e) {
        MAIN.post(() -> {
            callback.onFailure(request, e);
            callback.onFinish(request, false);
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> T parse(String body, Type type, int status, String message) {
        JsonElement json = JsonParser.parseString(body);
        if (json.isJsonObject()) {
            JsonObject object = json.getAsJsonObject();
            JsonElement data = object.get("data");
            if (data != null && !data.isJsonNull() && !data.isJsonArray()) {
                JsonArray list = new JsonArray();
                list.add(data);
                object.add("data", list);
            }
        }
        T bean = GSON.fromJson(json, type);
        if (bean instanceof ZTHttpBaseBean) {
            ((ZTHttpBaseBean) bean).rawResponse = body;
            ((ZTHttpBaseBean) bean).errorCode = status;
            ((ZTHttpBaseBean) bean).errorMsg = message;
        }
        return bean;
    }

    /**
     * The T of the callback's class, read from its first parameterized superclass.
     */
    private static Type beanType(Object callback) {
        for (Class<?> c = callback.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            Type superType = c.getGenericSuperclass();
            if (superType instanceof ParameterizedType) {
                return ((ParameterizedType) superType).getActualTypeArguments()[0];
            }
        }
        return ZTHttpBaseBean.class;
    }
}
