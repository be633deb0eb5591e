package com.quadania.mobileappsdk.common;

import com.quadania.mobileappsdk.datasdk.internal.GADCPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/** The promoter that the APK's channel information names ("promoter_id"), read once init runs. */
public class ZTPromoterUtils {
    private static String promoterId = "";

    public static void init() {
        try {
            String json = GADCPreferences.getChannelJson(IZTLibBase.getInstance().getContext());
            promoterId = json.isEmpty() ? "" : new JSONObject(json).optString("promoter_id");
        } catch (JSONException e) {
            promoterId = "";
        }
    }

    public static String getPromoterId() {
        return promoterId;
    }
}
