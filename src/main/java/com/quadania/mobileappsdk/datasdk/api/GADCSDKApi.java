package com.quadania.mobileappsdk.datasdk.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.quadania.mobileappsdk.datasdk.internal.GADCFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data collection SDK: registered with the app's id, it records events (kept in GADCFile
 * until the next upload, which the app starts as it goes to the background) and, once its
 * application hooks are on, the app's trips to the foreground (12002) and the background (12001).
 */
public class GADCSDKApi {
    private static GADCSDKApi instance;

    private final Context context;
    public String appId = "";
    public String channelId = "";
    public String pf = "";

    private GADCSDKApi(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized GADCSDKApi instance(Context context) {
        if (instance == null) {
            instance = new GADCSDKApi(context);
        }
        return instance;
    }

    public void registerSDK(String appId, String channelId, String pf) {
        this.appId = appId == null ? "" : appId;
        this.channelId = channelId == null ? "" : channelId;
        this.pf = pf == null ? "" : pf;
    }

    /** Records one event with the time it happened. */
    public void event(String eventId) {
        JSONObject record = new JSONObject();
        try {
            record.put("event_id", eventId);
            record.put("app_id", appId);
            record.put("channel_id", channelId);
            record.put("pf", pf);
            record.put("time", System.currentTimeMillis() / 1000);
        } catch (JSONException e) {
            return;
        }
        GADCFile.write(context, record.toString());
    }

    /** Follows the app's activities: entering the foreground and leaving it. */
    public void hookApplicationCallbacks(Context context) {
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            private int started;

            @Override
            public void onActivityStarted(Activity activity) {
                if (++started == 1) {
                    event("12002");
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (--started == 0) {
                    event("12001");
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
