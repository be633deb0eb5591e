/*
 * Hex-encodes strings and computes lowercase MD5 hex digests, including one of the app's first
 * signing certificate. String-to-byte conversions use the platform default charset, so str2HexStr
 * and hexStr2Str round-trip only under the same charset.
 */
package com.quadania.mobileappsdk.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.quadania.mobileappsdk.common.IZTLibBase;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    /**
     * Each byte becomes two uppercase hex digits, high nibble first, e.g. "A" (0x41) gives "41".
     * Masking with 0x0f0 before the shift keeps negative bytes within 0 to 15.
     */
    public static String str2HexStr(String str) {

        char[] chars = "0123456789ABCDEF".toCharArray();
        StringBuilder sb = new StringBuilder("");
        byte[] bs = str.getBytes();
        int bit;

        for (int i = 0; i < bs.length; i++) {
            bit = (bs[i] & 0x0f0) >> 4;
            sb.append(chars[bit]);
            bit = bs[i] & 0x0f;
            sb.append(chars[bit]);
        }
        return sb.toString().trim();
    }


    /**
     * Inverse of str2HexStr: it expects uppercase digits and decodes them in pairs, e.g. "4142"
     * gives "AB". An odd trailing digit is ignored because the byte count is length / 2.
     */
    public static String hexStr2Str(String hexStr) {
        String str = "0123456789ABCDEF";
        char[] hexs = hexStr.toCharArray();
        byte[] bytes = new byte[hexStr.length() / 2];
        int n;

        for (int i = 0; i < bytes.length; i++) {
            n = str.indexOf(hexs[2 * i]) * 16;
            n += str.indexOf(hexs[2 * i + 1]);
            bytes[i] = (byte) (n & 0xff);
        }
        return new String(bytes);
    }

    /**
     * Returns "" instead of throwing, for example on null input.
     */
    public static String getConvertStr(String str) {
        String convertStr = "";
        try {
            convertStr = str2HexStr(str);
        } catch (Throwable e) {
        }
        return convertStr;
    }

    /**
     * Returns the 32-character lowercase hex MD5 of password's bytes, or null when MD5 is
     * unavailable.
     */
    public static String encode(String password) {
        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");//获取md5加密对象
            byte[] digest = instance.digest(password.getBytes());//对字符串加密，返回字节数组
            StringBuffer sb = new StringBuffer();
            for (byte b : digest) {
                int i = b & 0xff;//获取低八位有效值
                String hexString = Integer.toHexString(i);//将整数转化为16进制
                if (hexString.length() == 1) {
                    hexString = "0" + hexString;//如果是一位的话，补0
                }
                sb.append(hexString);
            }
            return sb.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Produces the same lowercase zero-padded hex as encode. Any failure is logged and the text
     * appended so far is returned, which is "" if the digest itself fails.
     */
    public static String encryptionMD5(byte[] sig) {
        StringBuffer sb = new StringBuffer();
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(sig);
            byte[] byteArray = digest.digest();
            for (int index = 0; index < byteArray.length; index++) {
                String md5StrBuff = Integer.toHexString(0xFF & byteArray[index]);
                if (md5StrBuff.length() == 1) {
                    sb.append("0").append(Integer.toHexString(0xFF & byteArray[index]));
                } else {
                    sb.append(Integer.toHexString(0xFF & byteArray[index]));
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Needs IZTLibBase to hold an activity. Returns "" on any failure, such as no activity or no
     * signatures. Only the first signature is hashed.
     */
    public static String getSignMd5Str() {
        try {
            PackageInfo packageInfo = IZTLibBase.getInstance().getActivity().getPackageManager().getPackageInfo(IZTLibBase.getInstance().getActivity()
                    .getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signs = packageInfo.signatures;
            Signature sign = signs[0];
            return encryptionMD5(sign.toByteArray());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

}
