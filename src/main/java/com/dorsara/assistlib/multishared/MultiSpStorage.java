package com.dorsara.assistlib.multishared;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The provider's storage: one SharedPreferences file per store name, each value kept under its
 * own type.
 */
public class MultiSpStorage {
    /**
     * Names a store before its first use; its file is made on the first write, so nothing is
     * kept here.
     */
    public static void register(String spName) {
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
