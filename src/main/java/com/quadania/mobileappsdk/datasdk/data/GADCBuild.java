/*
 * Collects device build properties into the map: model, ABIs, build identifiers, root, debug and
 * emulator flags, OS level and the default WebView user agent. b_model is refreshed on every call.
 * The other fields are gathered only on the first call, because the presence of android_id marks
 * the map as filled.
 */
package com.quadania.mobileappsdk.datasdk.data;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebSettings;

import com.quadania.mobileappsdk.datasdk.internal.GADCHashMap;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;

public class GADCBuild extends GADCIData {
    public GADCBuild(Context context) {
        super(context);
    }

    @Override
    public GADCHashMap build() {
        try {
            // Refills the model when the key is missing or holds an empty value, even on calls
            // that return early below.
            if (!this.dataMap.containsKey("b_model") || TextUtils.isEmpty(this.dataMap.get("b_model").toString())) {
                this.dataMap.put("b_model", Build.MODEL);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        // android_id is written only on a full collection pass, so its presence means the rest of
        // the fields are already in the map.
        if (this.dataMap.containsKey("android_id")) {
            return this.dataMap;
        }
        this.dataMap.put("android_id", getAndroidId());
        this.dataMap.put("b_board", Build.BOARD);
        this.dataMap.put("os", 2);
        this.dataMap.put("b_brand", Build.BRAND);
        this.dataMap.put("b_abi", Build.CPU_ABI);
        this.dataMap.put("b_abi2", Build.CPU_ABI2);
        if (Build.VERSION.SDK_INT >= 21) {
            String[] but = Build.SUPPORTED_ABIS;
            StringBuilder sb = new StringBuilder();
            for (String str : but) {
                sb.append(str);
                sb.append(",");
            }
            // Joins the supported ABIs with commas and drops the trailing one, for example
            // "arm64-v8a,armeabi-v7a".
            this.dataMap.put("b_sup_abis", sb.toString().substring(0, sb.toString().length() - 1));
        }
        this.dataMap.put("b_device", Build.DEVICE);
        this.dataMap.put("b_display", Build.DISPLAY);
        this.dataMap.put("b_fingering", Build.FINGERPRINT);
        this.dataMap.put("b_host", Build.HOST);
        this.dataMap.put("is_root", Integer.valueOf(GADCRootUtil.isDeviceRooted() ? 1 : 0));
        this.dataMap.put("b_id", Build.ID);
        this.dataMap.put("b_manu", Build.MANUFACTURER);
        this.dataMap.put("b_product", Build.PRODUCT);
        this.dataMap.put("b_radio", Build.getRadioVersion());
        this.dataMap.put("b_serial", Build.SERIAL);
        this.dataMap.put("b_tags", Build.TAGS);
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");
        // Build.TIME is epoch milliseconds, formatted here as a 14-digit local date and time.
        this.dataMap.put("b_time", fmt.format(Long.valueOf(Build.TIME)));
        try {
            if (this.context.getApplicationInfo() != null) {
                this.dataMap.put("b_isdebug", Integer.valueOf((this.context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 ? 1 : 0));
            }
        } catch (Throwable th2) {
        }
        try {
            // Reads the IS_EMULATOR field on Build by reflection; if it is absent or unreadable,
            // the heuristic check below is used, and an error there leaves the key unset.
            Field field = Build.class.getField("IS_EMULATOR");
            field.setAccessible(true);
            boolean ret = field.getBoolean(Build.class);
            this.dataMap.put("b_isemulator", Integer.valueOf(ret ? 1 : 0));
        } catch (Throwable th3) {
            try {
                this.dataMap.put("b_isemulator", Integer.valueOf(isEmultor() ? 1 : 0));
            } catch (Throwable th4) {
            }
        }
        this.dataMap.put("b_version_os", "" + Build.VERSION.SDK_INT);
        this.dataMap.put("b_type", Build.TYPE);
        String userAgent = "";
        try {
            // The default user agent is fetched only on API 17 and later; below that, ua is stored
            // as "".
            if (Build.VERSION.SDK_INT >= 17) {
                userAgent = WebSettings.getDefaultUserAgent(this.context);
            }
            this.dataMap.put("ua", userAgent);
        } catch (Throwable th5) {
        }
        return this.dataMap;
    }

    public String getAndroidId() {
        String androidId;
        try {
            androidId = GADCAppUnid.getAndroidID(this.context);
        } catch (Exception e) {
            androidId = "";
        }
        return androidId;
    }

    private boolean isEmultor() {
        // Reports an emulator when any build string matches a known emulator or generic pattern,
        // or when the network operator name is "android".
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.toLowerCase().contains("vbox") || Build.FINGERPRINT.toLowerCase().contains("test-keys") || Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator") || Build.MODEL.equalsIgnoreCase("unknown") || Build.SERIAL.equalsIgnoreCase("unknown") || Build.SERIAL.equalsIgnoreCase("android") || Build.MODEL.contains("Android SDK built for x86") || Build.MANUFACTURER.contains("Genymotion") || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")) || Build.PRODUCT.equalsIgnoreCase("google_sdk") || ((TelephonyManager) this.context.getSystemService("phone")).getNetworkOperatorName().toLowerCase().equals("android");
    }
}
