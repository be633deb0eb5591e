package com.quadania.mobileappsdk.http.httpservice;

import com.quadania.mobileappsdk.http.httpservice.request.ZTGetBuilder;
import com.quadania.mobileappsdk.http.httpservice.request.ZTPostBuilder;

/** The SDK's requests to its servers: a builder per request, answered on the main thread. */
public class ZTHttpService {
    public static ZTGetBuilder get() {
        return new ZTGetBuilder();
    }

    public static ZTPostBuilder post() {
        return new ZTPostBuilder();
    }
}
