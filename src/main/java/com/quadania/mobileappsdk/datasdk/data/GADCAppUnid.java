/*
 * Builds and caches the device identifiers used by the data SDK: an app-unique ID made from the
 * MAC address or IMEI plus a base-32 timestamp, a random UUID stored as the gaid, the MAC, the
 * IMEI and the Android ID. Each stored identifier is read from GADCPreferences first, and is
 * computed and saved only when that read comes back empty. When the user-info flag
 * config.gadc.is_gplay is "1", the MAC, IMEI and Android ID lookups return "". The two static
 * fields are process-wide caches that every caller shares.
 */
package com.quadania.mobileappsdk.datasdk.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.quadania.mobileappsdk.datasdk.internal.GADCHashMapX;
import com.quadania.mobileappsdk.datasdk.internal.GADCPreferences;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GADCAppUnid {
    /**
     * Becomes false after the first hardware MAC probe, so later calls in this process never probe
     * again, even when that probe found nothing.
     */
    private static boolean m_doFirst = true;
    /**
     * Process-wide IMEI cache; every exit of imei returns it, so it stays empty until a reflective
     * getImei call succeeds.
     */
    public static String m_gloableImei = "";

    /**
     * Computes an ID only when none is stored, so the first generated value is kept from then on;
     * calling getAppunid directly gives a new value each time because of its timestamp.
     */
    public static String handleStorageAppUnid(Context context) {
        String appUnid = GADCPreferences.getAppUnidInternal(context);
        if (TextUtils.isEmpty(appUnid)) {
            appUnid = getAppunid(context);
            GADCPreferences.saveAppUnidInternal(context, appUnid);
        }
        return appUnid;
    }

    public static String getAppunid(Context context) {
        String mac = getMac(context);
        String imei2 = imei(context);
        // Five S letters give zero-padded milliseconds, so the result is a 19-digit decimal number
        // that BigInteger parses.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSSSS");
        String nowDateTimeNoSpace = sdf.format(Calendar.getInstance().getTime());
        String macNoColon = "7abb1499522e";
        String appunid = "27abb1499522e";
        // The timestamp is rewritten in base 32 with digits 0-9A-V, which shortens the suffix
        // appended below.
        String crc32te = baseString(new BigInteger(nowDateTimeNoSpace), 32);
        try {
            // The prefix records the source: "2" plus the MAC without colons, or "3" plus the IMEI
            // when there is no MAC. The all-zero IMEI is skipped, and the preset default stays
            // when neither source is usable.
            if (TextUtils.isEmpty(mac)) {
                if (!TextUtils.isEmpty(imei2) && !"000000000000000".equals(imei2)) {
                    appunid = "3" + imei2;
                }
            } else {
                macNoColon = mac.replaceAll(":", "");
                appunid = "2" + macNoColon;
            }
            appunid = appunid + crc32te;
            // After reversal, four characters are moved behind the next eleven and the length
            // stays the same; for example "0123456789ABCDEFGHIJ" becomes "456789ABCDE" + "0123" +
            // "FGHIJ".
            appunid = reverseString(appunid);
            // Move the first four characters behind the following eleven
            if (appunid.length() > 15) {
                int gap = 4;
                String start = appunid.substring(0, gap);
                String end = appunid.substring(gap + 11);
                String middle = appunid.substring(gap, gap + 11);
                appunid = middle + start + end;
            }
        } catch (Exception e) {
            // Rebuilds the ID from the "2" prefix and macNoColon, which holds either the stripped
            // MAC or the preset default, then applies the same reversal and rotation as the normal
            // path.
            appunid = "2" + macNoColon + crc32te;
            appunid = reverseString(appunid);
            if (appunid.length() > 15) {
                int gap = 4;
                String start = appunid.substring(0, gap);
                String end = appunid.substring(gap + 11);
                String middle = appunid.substring(gap, gap + 11);
                appunid = middle + start + end;
            }
        }
        return appunid;
    }

    @SuppressLint({"DefaultLocale"})
    private static String getMac() {
        try {
            // When a wlan0 interface exists, only its entry is used; otherwise the first entry in
            // the map's iteration order that has a hardware address is used. The result is
            // uppercase hex pairs joined by colons, so bytes 0x0A and 0xFF give "0A:FF".
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            boolean exitWlan0 = false;
            Map<String, byte[]> macs = new GADCHashMapX<>();
            for (NetworkInterface nif : all) {
                String intfName = nif.getName();
                if (intfName.equalsIgnoreCase("wlan0")) {
                    exitWlan0 = true;
                }
                macs.put(intfName, nif.getHardwareAddress());
            }
            Iterator it = macs.entrySet().iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                Map.Entry<String, byte[]> pair = (Map.Entry) it.next();
                String intfName2 = (String) pair.getKey();
                byte[] macBytes = (byte[]) pair.getValue();
                if (!exitWlan0 || intfName2.equalsIgnoreCase("wlan0")) {
                    if (macBytes != null) {
                        StringBuilder sb = new StringBuilder();
                        for (byte b : macBytes) {
                            sb.append(String.format("%02X:", new Object[]{Byte.valueOf(b)}));
                        }
                        if (sb.length() > 0) {
                            // Removes the trailing colon; an empty address array gives "".
                            sb.deleteCharAt(sb.length() - 1);
                        }
                        return sb.toString();
                    }
                }
            }
            // Also reached when no interface reports an address; any error likewise gives "".
            return "";
        } catch (Throwable e) {
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    public static String imei(Context context) {
        try {
            String is_gp = GADCPreferences.getUserInfo("config.gadc.is_gplay");
            if (!TextUtils.isEmpty(is_gp) && "1".equals(is_gp)) {
                return "";
            }
            if (!TextUtils.isEmpty(m_gloableImei)) {
                Log.d("gadc", "m_gloableImei=" + m_gloableImei);
                return m_gloableImei;
            } else if (Build.VERSION.SDK_INT <= 28) {
                if (Build.VERSION.SDK_INT < 23 || ActivityCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") != 0) {
                    return m_gloableImei;
                }
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
                // getImei is looked up by reflection, and any failure is caught below and returns
                // the cached value.
                Method method = telephonyManager.getClass().getMethod("getImei");
                method.setAccessible(true);
                m_gloableImei = (String) method.invoke(telephonyManager);
                if (!TextUtils.isEmpty(m_gloableImei)) {
                    return m_gloableImei;
                }
                return m_gloableImei;
            } else {
                Log.d("gadc", "m_gloableImei=" + m_gloableImei);
                return m_gloableImei;
            }
        } catch (Throwable e) {
            return m_gloableImei;
        }
    }

    /**
     * Reverses the string by swapping its two halves recursively; "abcd" splits at 2 and becomes
     * reverse("cd") + reverse("ab") = "dcba".
     */
    private static String reverseString(String str) {
        int size = str.length();
        if (size <= 1) {
            return str;
        }
        int mid = size / 2;
        return reverseString(str.substring(mid, size)) + reverseString(str.substring(0, mid));
    }

    /**
     * Writes a non-negative value in the given base, most significant digit first; zero gives "",
     * so 100 in base 32 is 3*32+4, which is "34".
     */
    private static String baseString(int input, int baseNumber) {
        if (input == 0) {
            return "";
        }
        return baseString(input / baseNumber, baseNumber) + "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(input % baseNumber);
    }

    /**
     * BigInteger form of the same conversion, needed because the 19-digit timestamp can exceed
     * int.
     */
    private static String baseString(BigInteger input, int baseNumber) {
        if (input.signum() == 0) {
            return "";
        }
        BigInteger nubmer = BigInteger.valueOf((long) baseNumber);
        return baseString(input.divide(nubmer), baseNumber) + "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(input.mod(nubmer).shortValue());
    }

    public static String getGAID(Context context) {
        String gaid = GADCPreferences.getConfigGAIDInternal(context);
        // A stored value longer than 64 characters is discarded and replaced by a fresh random
        // UUID, which is then saved.
        if (!TextUtils.isEmpty(gaid) && gaid.length() > 64) {
            gaid = "";
        }
        if (TextUtils.isEmpty(gaid)) {
            gaid = UUID.randomUUID().toString();
            GADCPreferences.saveConfigGAIDInternal(context, gaid);
        }
        return gaid;
    }

    public static String getMac(Context context) {
        String is_gp = GADCPreferences.getUserInfo("config.gadc.is_gplay");
        if (!TextUtils.isEmpty(is_gp) && "1".equals(is_gp)) {
            return "";
        }
        String mac = GADCPreferences.getConfigMacInternal(context);
        // Uses the stored MAC; if it is empty, the hardware is probed only once per process and
        // whatever it returns, even "", is saved.
        if (m_doFirst && TextUtils.isEmpty(mac)) {
            mac = getMac();
            GADCPreferences.saveConfigMacInternal(context, mac);
            m_doFirst = false;
        }
        return mac;
    }

    public static String getAndroidID(Context context) {
        String ANDROID_ID = "";

        try {
            String is_gp = GADCPreferences.getUserInfo("config.gadc.is_gplay");
            if (!TextUtils.isEmpty(is_gp) && "1".equals(is_gp)) {
                return "";
            }
            // Android ID is cached in shared preferences under this key; Settings.Secure is read
            // only when the cached value is empty.
            String key = "_giantdcconfig" + "android_id" + "_";
            String androidID = GADCPreferences.getGADCSharedPrefs(context, key);
            if (TextUtils.isEmpty(androidID)) {
                androidID = Settings.Secure.getString(context.getContentResolver(), "android_id");
                GADCPreferences.setGADCSharedPrefs(context, key, androidID);
            }

            return androidID;
        } catch (Exception e) {
            // Any exception from the preference or settings reads returns "".
            return ANDROID_ID;
        }
    }
}
