package com.quadania.mobileappsdk.datasdk.other;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.quadania.mobileappsdk.datasdk.api.GADCSDKApi;
import com.quadania.mobileappsdk.datasdk.api.GADCWritePolicy;

/**
 * The data SDK's side of the app's life: the page in front is recorded with each event, and the
 * events the SDK's own lookups give (1010, pt_1010) are sent to the collector.
 */
public class IGADCBase {
    private static volatile IGADCBase instance;
    private final Context context;

    private IGADCBase(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized void newInstance(Context context) {
        if (instance == null) instance = new IGADCBase(context);
    }

    public static IGADCBase getInstance() {
        return instance;
    }

    public void onApplicationCreate(Application application) {
    }

    public void onCreate(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onResume(Activity activity) {
        GADCSDKApi.instance(context).page = activity.getClass().getSimpleName();
    }

    public void onPause(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onGAEvent(String eventId, String json) {
        GADCSDKApi.instance(context).event(eventId, json, GADCWritePolicy.GADC_WriteDataPolicyNetwork, true);
    }
}
