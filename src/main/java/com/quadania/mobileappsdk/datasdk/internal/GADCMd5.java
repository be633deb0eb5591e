package com.quadania.mobileappsdk.datasdk.internal;

import com.quadania.mobileappsdk.utils.Md5Util;

import java.util.Map;
import java.util.TreeMap;

public class GADCMd5 {
    public static String md5(String text) {
        return Md5Util.encode(text);
    }

    /** The md5 of the parameters as key=value pairs joined by '&', sorted by key. */
    public static String sign(Map<String, String> params) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (text.length() > 0) text.append('&');
            text.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return md5(text.toString());
    }
}
