package com.quadania.mobileappsdk.common;

import android.content.Context;

/** The SDK's saved values: one preferences file per namespace, the SDK's own by default. */
public class ZTSharedPrefs {
    private static final String DEFAULT_NAMESPACE = "ZTSharedPrefs";

    public static String getString(Context context, String key) {
        return getString(context, key, DEFAULT_NAMESPACE);
    }

    public static String getString(Context context, String key, String namespace) {
        return context.getSharedPreferences(namespace, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void putPair(Context context, String key, String value) {
        putPair(context, key, value, DEFAULT_NAMESPACE);
    }

    public static void putPair(Context context, String key, boolean value) {
        context.getSharedPreferences(DEFAULT_NAMESPACE, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    public static void putPair(Context context, String key, String value, String namespace) {
        context.getSharedPreferences(namespace, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
