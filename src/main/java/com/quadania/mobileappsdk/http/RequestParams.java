package com.quadania.mobileappsdk.http;

import java.util.LinkedHashMap;
import java.util.Map;

/** The parameters of one SDK request, in the order they were put; as text, a query string. */
public class RequestParams extends LinkedHashMap<String, String> {
    @Override
    public String toString() {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : entrySet()) {
            if (query.length() > 0) query.append('&');
            query.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return query.toString();
    }
}
