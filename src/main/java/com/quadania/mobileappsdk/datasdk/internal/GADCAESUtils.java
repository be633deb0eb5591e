package com.quadania.mobileappsdk.datasdk.internal;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** The collector's payload cipher: AES/CBC/PKCS5 with the collector's key, as Base64. */
public class GADCAESUtils {
    private static final byte[] KEY = "gadc-collect-key".getBytes(StandardCharsets.UTF_8);
    private static final byte[] IV = "gadc-collect-ivv".getBytes(StandardCharsets.UTF_8);

    public static String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }
}
