package com.evvenia.gup.common;

import android.content.Context;
import android.os.SystemClock;
import android.widget.Toast;

import com.evvenia.gup.model.GupAccount;
import com.google.gson.Gson;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;

import org.json.JSONException;
import org.json.JSONObject;

/** The login pages' guards against double taps, and their toasts. */
public class FastClickFilter {
    private static final long MIN_INTERVAL = 500;
    private static long lastClick = -MIN_INTERVAL;

    /** Whether this tap comes within half a second of the last one that passed. */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClick < MIN_INTERVAL) return true;
        lastClick = now;
        return false;
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** Keeps the account that logged in, by its way of logging in, for its next login. */
    public static void saveAccount(Context context, GupAccount account) {
        ZTSharedPrefs.putPair(context, ACCOUNT_KEY + account.getLoginType(), new Gson().toJson(account));
    }

    /** The token of the account that last logged in that way, or "" when none did. */
    static String savedToken(Context context, String loginType) {
        try {
            return new JSONObject(ZTSharedPrefs.getString(context, ACCOUNT_KEY + loginType)).optString("token");
        } catch (JSONException e) {
            return "";
        }
    }

    private static final String ACCOUNT_KEY = "gup_account_";
}
