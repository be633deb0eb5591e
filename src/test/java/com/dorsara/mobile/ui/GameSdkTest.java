package com.dorsara.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.sdk.permission.GAPermissionManager;
import com.quadania.mobileappsdk.xgplugin.XGPush;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** The game SDK the app carries, called as a game calls it and as the app does. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GameSdkTest {

    /** The push server's device that registered for the game with the token. */
    private static Map<String, String> pushDevice(String token) {
        return StartTest.backend.pushDevices.getOrDefault(token, new java.util.HashMap<>());
    }

    @Test
    public void aGameStartsThePushAndBindsItsAccount() throws Exception {
        StartTest.appWithToken();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        IZTLibBase.newInstance(game);
        IZTLibBase.getUserInfo().set(ZTConsts.Config.CHANNELID, "3");
        final JSONObject[] init = new JSONObject[1];
        IZTLibBase.getInstance().initQuadaNia("7", "game", false, (what, errorCode, json) -> {
            if (what == 81) init[0] = json;
        });
        StartTest.await(() -> init[0] != null);
        assertEquals("XGPushInit", init[0].getString("type"));
        String token = init[0].getJSONObject("msg").getString("deviceToken");
        StartTest.await(() -> "7".equals(pushDevice(token).get("tags")));
        assertEquals("3", pushDevice(token).get("channel_id"));
        assertEquals(game.getPackageName(), pushDevice(token).get("package"));

        IZTLibBase.getInstance().bindAccount("open-9");
        StartTest.await(() -> pushDevice(token).containsKey("openid"));
        assertEquals("open-9", pushDevice(token).get("openid"));
    }

    @Test
    public void thePushRegistrationBindsTheAppsAccount() throws Exception {
        Application app = StartTest.appWithToken();
        StartTest.startWithAccount(app);
        Robolectric.buildActivity(MainActivity.class).setup();
        // the app's listener hears the push start that the SDK's plugins make for a configured game
        IZTLibBase.getUserInfo().set(ZTConsts.Config.CHANNELID, "3");
        XGPush.getInstance().registerPush(7, 3);
        StartTest.await(() -> StartTest.backend.pushDevices.values().stream().anyMatch(d -> "1001".equals(d.get("openid"))));
        assertTrue(StartTest.backend.pushDevices.values().stream().anyMatch(d -> "1001".equals(d.get("openid"))));
    }

    @Test
    public void thePermissionNoticeShowsOnceAndAlwaysAnswersTheGame() throws Exception {
        StartTest.appWithToken();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        IZTLibBase.newInstance(game);
        IZTLibBase.getUserInfo().set(GAPermissionManager.CONFIG_PERMISSION_SWITCH, "1");
        IZTLibBase.getUserInfo().set(GAPermissionManager.CONFIG_PERMISSION_ONCE, "0");
        final java.util.List<String> answers = new java.util.ArrayList<>();
        IZTLibBase.getInstance().initQuadaNia("0", "game", false, (what, errorCode, json) -> {
            if (what == 81 && "permissions".equals(json.optString("type"))) answers.add(json.optJSONObject("msg").optString("permissions"));
        });
        Map<String, String> ask = new java.util.HashMap<>();
        ask.put("permissions", "android.permission.CAMERA");

        GAPermissionManager.showPermissionView(ask);
        android.app.Dialog notice = ShadowDialog.getLatestDialog();
        notice.findViewById(ResourceUtil.getId(game, "evvenia_base_id_permission_btn_confirm")).performClick();
        StartTest.await(() -> answers.size() == 1);
        // asked again for the same permission, the game gets its answer without the notice
        GAPermissionManager.showPermissionView(ask);
        StartTest.await(() -> answers.size() == 2);
        assertEquals(java.util.Arrays.asList("android.permission.CAMERA", "android.permission.CAMERA"), answers);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
