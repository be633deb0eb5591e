package com.quadania.mobileappsdk.http.httpservice.request;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

/** A GET request: the parameters go into the query. */
public class ZTGetBuilder extends ZTRequestBuilder<ZTGetBuilder> {
    @Override
    protected Request.Builder build(HttpUrl target) {
        HttpUrl.Builder withQuery = target.newBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            withQuery.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return new Request.Builder().url(withQuery.build()).get();
    }
}
