package com.dorsara.assistlib.multishared;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The provider's storage: one SharedPreferences file per store name, each value kept under its
 * own type.
 */
public class MultiSpStorage {
    private static final Set<String> STORES = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Names a store before its first use.
     */
    public static void register(String spName) {
        STORES.add(spName);
    }

    private SharedPreferences store(Context context, String spName) {
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    /**
     * The stored value, or null when the key is absent.
     */
    public Object get(Context context, String key, String spName) {
        return store(context, spName).getAll().get(key);
    }

    public void put(Context context, String key, Object value, String spName) {
        SharedPreferences.Editor editor = store(context, spName).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value.toString());
        }
        editor.commit();
    }

    public void remove(Context context, String key, String spName) {
        store(context, spName).edit().remove(key).commit();
    }

    public void clear(Context context, String spName) {
        store(context, spName).edit().clear().commit();
    }
}
