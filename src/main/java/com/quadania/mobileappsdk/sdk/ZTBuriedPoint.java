package com.quadania.mobileappsdk.sdk;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.datasdk.internal.GADCFile;
import com.quadania.mobileappsdk.log.GiantSDKLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's own points of record (event 8001: which function ran and how it ended). They are
 * logged, and kept for the data upload when the server's switch string turns them on ("1" first)
 * or the server named this device for debugging.
 */
public class ZTBuriedPoint {
    public static String BURIEDPOINTSWITCH = "";
    public static boolean APPOINTED_SWITCH = false;

    public static void clientBuriedPoint8001(int type, String function, int result, String desc) {
        GiantSDKLog.getInstance().d("ZTBuriedPoint", "8001 " + type + " " + function + " " + result + " " + desc);
        if (!(APPOINTED_SWITCH || BURIEDPOINTSWITCH.startsWith("1")) || IZTLibBase.getInstance() == null) return;
        try {
            JSONObject record = new JSONObject();
            record.put("event_id", "8001");
            record.put("type", type);
            record.put("function", function);
            record.put("result", result);
            record.put("desc", desc);
            record.put("time", System.currentTimeMillis() / 1000);
            GADCFile.write(IZTLibBase.getInstance().getContext(), record.toString());
        } catch (JSONException ignored) {
        }
    }
}
