package com.quadania.mobileappsdk.datasdk.internal;

import android.content.Context;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class GADCAssetsF2Str {
    /** The text of the app's asset file; "" when it has none. */
    public static String getAssetsFileString(String name, Context context) {
        try (InputStream in = context.getAssets().open(name)) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
