package com.dorsara.assistlib.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import okhttp3.HttpUrl;

/**
 * Debug settings: the log follows the app's own debuggable flag, and the setting
 * {@value #API_HOST_SETTING} (a system property such as {@code http://127.0.0.1:8080}) sends
 * every API request to that server instead of the host the URL names, keeping the path.
 */
public class AppDebugConfigHelper {
    public static final String API_HOST_SETTING = "gamm.api.host";

    /**
     * The server every API host is pointed at, or null to use the URLs as written.
     */
    public static String apiHost() {
        String host = System.getProperty(API_HOST_SETTING);
        return host == null || host.isEmpty() ? null : host;
    }

    /**
     * The address a request goes to: with the setting given, its server in place of the URL's
     * scheme and host, the path and query kept; without it, the URL as written.
     */
    public static String pointed(String url) {
        String apiHost = apiHost();
        if (apiHost == null) {
            return url;
        }
        HttpUrl parsed = HttpUrl.get(url);
        return apiHost + parsed.encodedPath() + (parsed.encodedQuery() != null ? "?" + parsed.encodedQuery() : "");
    }

    public static void syncDebug(Context context) {
        ZTLog.open((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }
}
