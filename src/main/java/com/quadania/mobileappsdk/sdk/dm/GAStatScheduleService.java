/*
 * Runs on the IntentService worker thread and acts only on intents carrying its own ACTION string.
 * For those, it reads the game id from the shared user info and the platform value from the
 * library instance, then passes both with its base context to ZTBaseUtils.competitiveComparison.
 * Any exception is printed and not rethrown.
 */
package com.quadania.mobileappsdk.sdk.dm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTBaseUtils;

public class GAStatScheduleService extends IntentService {

    public static final String ACTION = "com.quadania.giant.scheduleService";

    public GAStatScheduleService(String name) {
        super(name);
    }


    /**
     * Android needs a no-argument constructor to create a service, and the fixed name labels its
     * worker thread.
     */
    public GAStatScheduleService() {
        super("stat_schedule_service");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            if (intent == null || TextUtils.isEmpty(intent.getAction())) {
                return;
            }
            Context context = getBaseContext();
            if (ACTION.equals(intent.getAction())) {
                String gameId = IZTLibBase.getUserInfo().get("game_id");
                // Appending an empty string turns the platform value into its text form, which is
                // the form the comparison call takes.
                String sourceId = IZTLibBase.getInstance().getPlatform() + "";
                ZTBaseUtils.competitiveComparison(context, gameId, sourceId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
