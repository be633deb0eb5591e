/*
 * Collects the device's battery state (charging flag, level, scale, temperature, technology and
 * voltage) into the inherited dataMap. If the last refresh was under five minutes ago, it returns
 * a cached JSON copy from preferences instead. A fresh reading comes from the sticky
 * battery-changed broadcast and is saved with its timestamp.
 */
package com.quadania.mobileappsdk.datasdk.data;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.text.TextUtils;

import com.quadania.mobileappsdk.datasdk.internal.GADCHashMap;
import com.quadania.mobileappsdk.datasdk.internal.GADCJson2Map;
import com.quadania.mobileappsdk.datasdk.internal.GADCMap2Json;
import com.quadania.mobileappsdk.datasdk.internal.GADCPreferences;

import java.text.DecimalFormat;

public class GADCBattery extends GADCIData {

    public GADCBattery(Context context) {
        super(context);
    }

    @Override
    public GADCHashMap build() {
        // Clearing first keeps keys from an earlier call out of both the cached and the fresh
        // result.
        dataMap.clear();

        long curTime = System.currentTimeMillis();
        try {
            // Reuse the cached battery data if it was refreshed within the last 5 minutes
            long last = GADCPreferences.getRefreshTime(context);
            if (curTime - last < 300000L) {
                String s = GADCPreferences.getBattery(context);
                if (!TextUtils.isEmpty(s)) {
                    dataMap.putAll(GADCJson2Map.json2MapO(s));
                    return dataMap;
                }
            }
        } catch (Throwable e) {}

        try {
            // With a null receiver this only returns the current sticky broadcast, so nothing is
            // registered and nothing needs unregistering.
            Intent batteryIntent = context.registerReceiver(null,
                    new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (batteryIntent == null) {
                return null;
            }

            int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            boolean isCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING);
            dataMap.put("is_charging", isCharging ? 1 : 0);

            int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            dataMap.put("bat_cur_level", level);

            int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            dataMap.put("bat_max_level", scale);

            int temp = batteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
            // The extra is in tenths of a degree Celsius, so 312 becomes 31.2, and a missing value
            // gives -0.1.
            dataMap.put("bat_temp", temp/10f);

            String strType = batteryIntent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
            dataMap.put("bat_type", strType);

            int voltage = batteryIntent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1000);
            DecimalFormat df = new DecimalFormat("#.0");
            // Millivolts round to one decimal, so 4123 gives "4.1". Commas are swapped for periods
            // so Float.valueOf can parse the output of comma-decimal locales.
            float volt = Float.valueOf(df.format(voltage/1000f).replace(",", "."));
            dataMap.put("bat_volt", volt);

            // An exception above skips this, so a partial map is returned but never cached.
            if (dataMap.size() > 0) {
                GADCPreferences.saveRefreshTime(context, curTime);
                GADCPreferences.saveBattery(context, GADCMap2Json.mapO2Json(dataMap));
            }
        } catch (Throwable e) {}
        return dataMap;
    }
}
