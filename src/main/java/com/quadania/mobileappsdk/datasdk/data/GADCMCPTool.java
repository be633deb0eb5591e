/*
 * Reads channel data packed into an APK: a payload from the APK signing block found by a numeric
 * block ID, or a length-prefixed UTF-8 string at the end of the file. It also gets the package
 * code path reflectively from any context-like object. Every method returns "" or null instead of
 * throwing.
 */
package com.quadania.mobileappsdk.datasdk.data;

import com.quadania.mobileappsdk.datasdk.internal.signblock.PayloadReader;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class GADCMCPTool {
    /**
     * Block ID passed to PayloadReader to select the payload that getApkSigningBlock returns.
     */
    public static final int APK_CHANNEL_BLOCK_ID = 1904773256;

    public static String getApkSigningBlock(File file) {
        try {
            return PayloadReader.getString(file, APK_CHANNEL_BLOCK_ID);
        } catch (Throwable th) {
            return "";
        }
    }

    // Reads the text stored at the end of the file, preceded by its 2-byte little-endian length
    public static String readApk(File file) {
        RandomAccessFile rb = null;
        String str = null;
        try {
            rb = new RandomAccessFile(file, "r");
            long l = rb.length();
            byte[] lenBuf = new byte[2];
            rb.seek(l - lenBuf.length);
            rb.readFully(lenBuf);
            // The length occupies the last two bytes, and the text ends right before them; null is
            // returned if any read fails.
            int len = stream2Short(lenBuf, 0);
            byte[] cinfo = new byte[len];
            rb.seek((l - lenBuf.length) - cinfo.length);
            rb.readFully(cinfo);
            str = new String(cinfo, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rb != null) {
                try {
                    rb.close();
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
            }
        }
        return str;
    }

    /**
     * Combines two bytes in little-endian order, so {0x10, 0x00} gives 16.
     */
    private static short stream2Short(byte[] bt, int off) {
        ByteBuffer bb = ByteBuffer.allocate(2);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.put(bt[off]);
        bb.put(bt[off + 1]);
        return bb.getShort(0);
    }

    /**
     * Called by reflection, so any object with a getPackageCodePath method works; it returns null
     * when the method is absent or the call fails.
     */
    public static String getPackageCodePath(Object context) {
        try {
            Method method = context.getClass().getMethod("getPackageCodePath", new Class[0]);
            return (String) method.invoke(context, new Object[0]);
        } catch (Exception e) {
            return null;
        }
    }
}
