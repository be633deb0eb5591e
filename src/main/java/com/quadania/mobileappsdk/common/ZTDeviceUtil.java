package com.quadania.mobileappsdk.common;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.LinkedHashMap;
import java.util.Map;

/** The headers every SDK request carries, and the device's udid. */
public class ZTDeviceUtil {
    public static Map<String, String> requestHeader() {
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("os", "android");
        headers.put("os-version", String.valueOf(Build.VERSION.SDK_INT));
        headers.put("model", String.valueOf(Build.MODEL));
        headers.put("sdk-version", IZTLibBase.getInstance().getFrameworkVersion());
        return headers;
    }

    public static String getDeviceUdid(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
