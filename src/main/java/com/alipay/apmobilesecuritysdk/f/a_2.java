/*
 * Stores and fetches encrypted string values in one of two ways: through PrefsHelper, with key and
 * fileName passed straight to the helper, or in a file named by key that holds a JSON object
 * mapping fileName to the encrypted text. Writes go through CryptoHelper.encrypt and reads through
 * CryptoHelper.decrypt, both with CryptoHelper.getKey(). An empty argument, a missing value or any
 * thrown error makes a read return null and a write do nothing, because every Throwable is
 * swallowed.
 */
package com.alipay.apmobilesecuritysdk.f;

import android.content.Context;

import store.PrefsHelper;
import store.FileHelper;
import util.StringUtils;
import crypto.CryptoHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class a_2 {
    /**
     * Returns null when context is null, key or fileName is empty, nothing is stored (the default
     * is ""), or decryption throws.
     */
    public static String a(Context context, String key, String fileName) {
        String decryptValue = null;
        if (context != null && !StringUtils.isEmpty(key) && !StringUtils.isEmpty(fileName)) {
            try {
                String encryptValue = PrefsHelper.getString(context, key, fileName, "");
                if (!StringUtils.isEmpty(encryptValue)) {
                    decryptValue = CryptoHelper.decrypt(CryptoHelper.getKey(), encryptValue);
                } else {
                    return null;
                }
            } catch (Throwable th) {
            }
        }
        return decryptValue;
    }

    /**
     * Unlike the file-based writer below, this one takes no lock.
     */
    public static void a(Context context, String key, String fileName, String value) {
        if (!StringUtils.isEmpty(key) && !StringUtils.isEmpty(fileName) && context != null) {
            try {
                String encryptValue = CryptoHelper.encrypt(CryptoHelper.getKey(), value);
                Map<String, String> dataMap = new HashMap<>();
                dataMap.put(fileName, encryptValue);
                PrefsHelper.putStrings(context, key, dataMap);
            } catch (Throwable th) {
            }
        }
    }

    public static String a(String key, String fileName) {
        // Both file-based methods lock the class object, so this read cannot run between the other
        // method's file read and its file write.
        synchronized (a_2.class) {
            String decryptValue = null;
            if (!StringUtils.isEmpty(key) && !StringUtils.isEmpty(fileName)) {
                try {
                    String jsonStr = FileHelper.read(key);
                    if (!StringUtils.isEmpty(jsonStr)) {
                        // getString throws when fileName is absent, and the catch turns that into
                        // a null result.
                        String encryptValue = new JSONObject(jsonStr).getString(fileName);
                        if (!StringUtils.isEmpty(encryptValue)) {
                            decryptValue = CryptoHelper.decrypt(CryptoHelper.getKey(), encryptValue);
                        }
                    }
                } catch (Throwable th) {
                }
            }
            return decryptValue;
        }
    }

    public static void a(String key, String fileName, String value) {
        synchronized (a_2.class) {
            if (!StringUtils.isEmpty(key) && !StringUtils.isEmpty(fileName)) {
                try {
                    String jsonStr = FileHelper.read(key);
                    JSONObject dataJson = null;
                    if (StringUtils.isNotEmpty(jsonStr)) {
                        try {
                            // Content that fails to parse is dropped here, so the file is
                            // rewritten holding only this entry.
                            dataJson = new JSONObject(jsonStr);
                        } catch (Exception e) {
                        }
                    }
                    if (dataJson == null) {
                        dataJson = new JSONObject();
                    }
                    // Other entries already in the file are kept, and an existing fileName entry
                    // is overwritten.
                    dataJson.put(fileName, CryptoHelper.encrypt(CryptoHelper.getKey(), value));
                    FileHelper.write(key, dataJson.toString());
                } catch (Throwable th) {
                }
            }
        }
    }
}
