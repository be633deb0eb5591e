package com.quadania.mobileappsdk.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;

/** What the SDK reports of the device and the app, read from the game's context. */
public class ZTDeviceInfo {
    private static final ZTDeviceInfo INSTANCE = new ZTDeviceInfo();

    public static ZTDeviceInfo getInstance() {
        return INSTANCE;
    }

    private Context context() {
        return IZTLibBase.getInstance().getContext();
    }

    public String getAppVersionName() {
        try {
            return context().getPackageManager().getPackageInfo(context().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The device's id: its Android id (the phone's IMEI is not readable by apps). */
    public String getDeviceId() {
        return getAndroidid();
    }

    public String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    public String getAndroidid() {
        return ZTDeviceUtil.getDeviceUdid(context());
    }

    @SuppressLint("HardwareIds")
    public String getAppMac() {
        WifiManager wifi = (WifiManager) context().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifi == null || wifi.getConnectionInfo() == null ? "" : String.valueOf(wifi.getConnectionInfo().getMacAddress());
    }
}
