package com.quadania.mobileappsdk.http.httpservice.request;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

/** A POST request: the parameters go in a form body. */
public class ZTPostBuilder extends ZTRequestBuilder<ZTPostBuilder> {
    @Override
    protected Request.Builder build(HttpUrl target) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            form.add(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return new Request.Builder().url(target).post(form.build());
    }
}
