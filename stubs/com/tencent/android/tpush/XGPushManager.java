/*
 * Stand-in for Tencent XG push's manager (a push service, not served): there is no push channel
 * on this machine. Registering gives the app install a token of its own (kept in its
 * preferences); tags and local notifications are accepted and nothing arrives. An activity
 * started with a notification's custom content in its intent (XGPushClickedResult.CUSTOM_CONTENT)
 * was started by that notification's tap.
 */
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;
import java.util.UUID;

public class XGPushManager {
    public static void onActivityStoped(Activity activity) {
    }

    /** The tapped notification that started the activity, or null when none did. */
    public static XGPushClickedResult onActivityStarted(Activity activity) {
        String content = activity.getIntent() == null ? null
                : activity.getIntent().getStringExtra(XGPushClickedResult.CUSTOM_CONTENT);
        return content == null ? null : new XGPushClickedResult(content);
    }

    public static void registerPush(Context context, XGIOperateCallback callback) {
        SharedPreferences prefs = context.getSharedPreferences("xg_push_stand_in", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).apply();
        }
        callback.onSuccess(token, 0);
    }

    public static void addTags(Context context, String operationName, Set<String> newTags) {
    }

    public static void deleteTag(Context context, String tag) {
    }

    public static void cancelNotifaction(Context context, int id) {
    }

    public static void addLocalNotification(Context context, XGLocalMessage message) {
    }
}
