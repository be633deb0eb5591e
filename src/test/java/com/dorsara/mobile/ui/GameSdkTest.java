package com.dorsara.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorsara.mobile.R;
import com.quadania.mobileappsdk.aidl.RemoteWebBinderPool;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.sdk.antiaddiction.GAAntiAddictionApi;
import com.quadania.mobileappsdk.sdk.antiaddiction.GAAntiAddictionForceDialog;
import com.quadania.mobileappsdk.sdk.antiaddiction.GARealNameDialog;
import com.quadania.mobileappsdk.sdk.dm.GAStatScheduleService;
import com.quadania.mobileappsdk.sdk.permission.GAPermissionManager;
import com.quadania.mobileappsdk.sdk.permission.GAPrivacyDialog;
import com.quadania.mobileappsdk.webview.GAForumWebActivity;
import com.quadania.mobileappsdk.xgplugin.XGPush;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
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
        StartTest.await(() -> "open-9".equals(pushDevice(token).get("openid")));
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
        // a permission the notice has no text for: it closes itself and answers once
        ask.put("permissions", "android.permission.READ_CONTACTS");
        GAPermissionManager.showPermissionView(ask);
        StartTest.await(() -> answers.size() == 3);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The SDK's user information outlives a test: no account stays logged in for the next. */
    @org.junit.After
    public void logOut() {
        IZTLibBase.getUserInfo().set("accid", "");
        // the forum page takes its process's uncaught exceptions, here the test JVM's
        Thread.setDefaultUncaughtExceptionHandler(JVM_HANDLER);
    }

    private static final Thread.UncaughtExceptionHandler JVM_HANDLER = Thread.getDefaultUncaughtExceptionHandler();

    /** A game with the SDK started and an account logged in, as the SDK's login leaves it. */
    private static Activity loggedInGame(String openid, java.util.List<Integer> messages) throws Exception {
        StartTest.appWithToken();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        IZTLibBase.newInstance(game);
        IZTLibBase.getInstance().initQuadaNia("7", "game", false, (what, errorCode, json) -> messages.add(what));
        IZTLibBase.getUserInfo().set("accid", openid);
        IZTLibBase.getUserInfo().set("entity", "{\"openid\":\"" + openid + "\",\"account_type\":1}");
        return game;
    }

    @Test
    public void theAntiAddictionHeartbeatStopsAGuestAfterItsHour() throws Exception {
        java.util.List<Integer> messages = new java.util.concurrent.CopyOnWriteArrayList<>();
        Activity game = loggedInGame("open-5", messages);
        StartTest.backend.playedMillis.put("open-5", 60 * 60 * 1000L);
        GAAntiAddictionApi.getInstance().loginAntiAddictionResponse(new JSONObject(
                "{\"entity\":{\"openid\":\"open-5\"},\"realname\":{\"reject\":0,\"intval\":1}}"));

        // the heartbeat a minute later is signed and finds the guest hour used up: the game is stopped
        org.robolectric.shadows.ShadowLooper.idleMainLooper(61, java.util.concurrent.TimeUnit.SECONDS);
        StartTest.await(() -> ShadowDialog.getLatestDialog() instanceof GAAntiAddictionForceDialog);
        android.app.Dialog force = ShadowDialog.getLatestDialog();
        android.widget.TextView prompt = force.findViewById(ResourceUtil.getId(game, "evvenia_base_id_antiaddiction_tv_prompt"));
        assertTrue(prompt.getText().toString().contains("3小时"));
        // the limits stand out in the prompt's highlight colour
        android.text.style.ForegroundColorSpan[] highlights = ((android.text.Spanned) prompt.getText()).getSpans(
                0, prompt.getText().length(), android.text.style.ForegroundColorSpan.class);
        assertEquals(2, highlights.length);
        assertEquals(0xFFFF6600, highlights[0].getForegroundColor());

        // the only way on is another account: this one is logged out and the heartbeat ends
        force.findViewById(ResourceUtil.getId(game, "evvenia_base_id_antiaddiction_btn_switch")).performClick();
        StartTest.await(() -> messages.contains(ZTConsts.QUADANIA_LOGOUT));
        assertFalse(force.isShowing());
        assertFalse(IZTLibBase.getInstance().isLogined());
        assertEquals(0, GAAntiAddictionApi.intval);
    }

    @Test
    public void theRealNameFormBindsAValidIdCard() throws Exception {
        java.util.List<Integer> messages = new java.util.concurrent.CopyOnWriteArrayList<>();
        Activity game = loggedInGame("open-6", messages);
        // the login's answer asks for the real name
        GAAntiAddictionApi.getInstance().loginAntiAddictionResponse(new JSONObject(
                "{\"entity\":{\"openid\":\"open-6\"},\"realname\":{\"reject\":4}}"));
        android.app.Dialog form = ShadowDialog.getLatestDialog();
        assertTrue(form instanceof GARealNameDialog);
        java.util.function.BiConsumer<String, String> type = (field, text) ->
                ((android.widget.EditText) form.findViewById(ResourceUtil.getId(game, field))).setText(text);
        android.view.View submit = form.findViewById(ResourceUtil.getId(game, "evvenia_base_id_antiaddiction_btn_next1"));

        // an empty field is named before anything is sent
        submit.performClick();
        assertEquals("请输入真实姓名", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        type.accept("evvenia_base_id_realname_et_name", "张三");
        type.accept("evvenia_base_id_realname_et_id", "110101199003070001");
        type.accept("evvenia_base_id_realname_et_contact", "13800000000");
        // the server's refusal of a wrong check character is shown and the form stays
        submit.performClick();
        StartTest.await(() -> "身份证号码有误".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals("身份证号码有误", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(form.isShowing());

        type.accept("evvenia_base_id_realname_et_id", "110101199003070038");
        submit.performClick();
        StartTest.await(() -> messages.contains(ZTConsts.QUADANIA_REALNAME_AUTH));
        assertEquals("110101199003070038", StartTest.backend.idCards.get("open-6"));
        assertFalse(form.isShowing());
    }

    @Test
    public void thePrivacyChoiceIsKeptOnlyWhenAgreed() throws Exception {
        StartTest.appWithToken();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        IZTLibBase.newInstance(game);
        final java.util.List<String> answers = new java.util.ArrayList<>();
        IZTLibBase.getInstance().initQuadaNia("0", "game", false, (what, errorCode, json) -> {
            if (what == 81) answers.add(json.optString("type"));
        });
        android.content.SharedPreferences prefs = game.getSharedPreferences("ZTSharedPrefs", 0);

        for (String button : new String[]{"evvenia_base_privacy_dis_agree", "evvenia_base_privacy_agree"}) {
            IZTLibBase.getPrivacy(new java.util.HashMap<>());
            StartTest.await(() -> ShadowDialog.getLatestDialog() instanceof GAPrivacyDialog && ShadowDialog.getLatestDialog().isShowing());
            // the refusal is not kept as consent
            assertFalse(prefs.getBoolean(GAPrivacyDialog.GIANT_USER_AGREE_PRIVACY, false));
            ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getId(game, button)).performClick();
        }
        StartTest.await(() -> answers.size() == 2);
        assertEquals(java.util.Arrays.asList("refuse", "agree"), answers);
        assertTrue(prefs.getBoolean(GAPrivacyDialog.GIANT_USER_AGREE_PRIVACY, false));
    }

    @Test
    public void theStatServiceReportsTheInstalledApps() throws Exception {
        Application app = StartTest.appWithToken();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        IZTLibBase.newInstance(game);
        IZTLibBase.getInstance().initQuadaNia("7", "game", false, (what, errorCode, json) -> { });
        android.content.Intent start = new android.content.Intent(GAStatScheduleService.ACTION).setPackage(app.getPackageName());
        assertEquals(1, app.getPackageManager().queryIntentServices(start, 0).size());

        Robolectric.buildService(GAStatScheduleService.class, start).create().startCommand(0, 1);
        StartTest.await(() -> !StartTest.backend.appReports.isEmpty());
        Map<String, String> report = StartTest.backend.appReports.get(0);
        assertEquals("7", report.get("product_id"));
        assertTrue(report.get("app_list").contains(app.getPackageName()));
    }

    /** The collector's records of the event, as JSON objects. */
    private static java.util.List<JSONObject> records(String eventId) {
        java.util.List<JSONObject> found = new java.util.ArrayList<>();
        for (String record : StartTest.backend.dataRecords) {
            try {
                JSONObject json = new JSONObject(record);
                if (json.optString("event_id").equals(eventId)) found.add(json);
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return found;
    }

    @Test
    public void theAppsDataRecordsReachTheCollectorInTheBackground() throws Exception {
        Application app = StartTest.appWithToken();
        StartTest.backend.dataCollect = 1;
        try {
            // the server's start-up answer turns the collection on; each route opened is recorded
            org.robolectric.android.controller.ActivityController<com.dorsara.mobile.ui.splash.SplashActivity> splash =
                    Robolectric.buildActivity(com.dorsara.mobile.ui.splash.SplashActivity.class).setup();
            StartTest.await(() -> Integer.valueOf(1).equals(com.dorsara.mobile.base.GammApplication.Companion.getUploadMode()));
            new com.dorsara.assistlib.router.XRouter.Builder().build().to("gamm://messagelist").go();
            org.robolectric.android.controller.ActivityController<com.dorsara.assistlib.container.ContainerActivity> messages = Robolectric.buildActivity(
                    com.dorsara.assistlib.container.ContainerActivity.class, org.robolectric.Shadows.shadowOf(app).getNextStartedActivity()).setup();

            // the app's last activities stop: the trip to the background is sent at once, the
            // records (here the route's) go up as a zip
            messages.pause().stop();
            splash.pause().stop();
            StartTest.await(() -> !records("1050").isEmpty() && !records("12001").isEmpty());
            assertEquals("{\"ga_name\":\"ContainerActivity\"}", records("12001").get(0).getString("extra_data"));
        } finally {
            StartTest.backend.dataCollect = 0;
        }
    }

    @Test
    public void theDataPluginSendsTheGamesStartToTheCollector() throws Exception {
        StartTest.appWithToken();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        IZTLibBase.newInstance(game);
        IZTLibBase.getInstance().initQuadaNia("77", "game", false, (what, errorCode, json) -> { });
        StartTest.await(() -> records("1001").stream().anyMatch(r -> r.optString("base_data").contains("\"77\"")));
        JSONObject start = records("1001").stream().filter(r -> r.optString("base_data").contains("\"77\"")).findFirst().get();
        JSONObject base = new JSONObject(start.getString("base_data"));
        assertEquals("77", base.getString("appid"));
        // the device's details come with it
        assertEquals(android.os.Build.BRAND, base.getString("b_brand"));
        assertTrue(base.has("appunid"));
    }

    /** The forum page as a game opens it, in landscape. */
    private static GAForumWebActivity forum(Application app) {
        Intent intent = new Intent(app, GAForumWebActivity.class)
                .putExtra(GAForumWebActivity.WEB_URL, "https://forum.example/home")
                .putExtra(GAForumWebActivity.WEB_GAMEID, "7")
                .putExtra(GAForumWebActivity.WEB_ISLANDSCAPE, true);
        return Robolectric.buildActivity(GAForumWebActivity.class, intent).setup().get();
    }

    @Test
    public void theForumPagesEventReachesTheGameWhichClosesIt() throws Exception {
        Application app = StartTest.appWithToken();
        IZTLibBase.newInstance(Robolectric.buildActivity(Activity.class).setup().get());
        List<JSONObject> calls = new java.util.concurrent.CopyOnWriteArrayList<>();
        IZTLibBase.getInstance().initQuadaNia("7", "game", true, (what, errorCode, json) -> {
            if (what == 81) calls.add(json);
        });
        // the system binds the pool's service of the game's process
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RemoteWebBinderPool.PoolService.class),
                Robolectric.setupService(RemoteWebBinderPool.PoolService.class).onBind(null));
        GAForumWebActivity page = forum(app);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, page.getRequestedOrientation());
        assertEquals("https://forum.example/home", shadowOf(page.webView).getLastLoadedUrl());
        StartTest.await(() -> ReflectionHelpers.getField(page, "webAidlInterface") != null);

        page.logEvent("{\"post\":1}");
        StartTest.await(() -> calls.stream().anyMatch(c -> "ForumCallback".equals(c.optString("type"))));
        JSONObject event = calls.stream().filter(c -> "ForumCallback".equals(c.optString("type"))).findFirst().get();
        assertEquals("{\"post\":1}", event.getString("msg"));
        assertTrue(page.isFinishing());
        // closed by the game's answer, the page does not tell it that it closed
        assertFalse(calls.stream().anyMatch(c -> "webviewFinish".equals(c.optString("type"))));
    }

    @Test
    public void aForumPageThatFailsShowsTheRetryPageUntilHomeLoadsIt() throws Exception {
        GAForumWebActivity page = forum(StartTest.appWithToken());
        WebView web = page.webView;
        WebViewClient client = shadowOf(web).getWebViewClient();
        // another host's failure leaves the page
        client.onReceivedError(web, -2, "lookup", "https://ads.example/a.png");
        client.onPageFinished(web, "https://forum.example/home");
        assertEquals(View.VISIBLE, web.getVisibility());
        client.onReceivedError(web, -2, "lookup", "https://forum.example/style.css");
        client.onPageFinished(web, "https://forum.example/home");
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(View.VISIBLE, ((View) page.findViewById(R.id.evvenia_base_webview_retry_tv).getParent().getParent()).getVisibility());

        page.findViewById(R.id.evvenia_base_id_image_forum_web_index).performClick();
        client.onPageFinished(web, "https://forum.example/home");
        assertEquals(View.VISIBLE, web.getVisibility());
        // a failure does not hide the next page that loads, as back or a link start it
        client.onReceivedError(web, -2, "lookup", "https://forum.example/style.css");
        client.onPageStarted(web, "https://forum.example/topic/1", null);
        client.onPageFinished(web, "https://forum.example/topic/1");
        assertEquals(View.VISIBLE, web.getVisibility());
        // scripts over plain http stay out of its https pages
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, web.getSettings().getMixedContentMode());
        page.findViewById(R.id.evvenia_base_id_image_forum_web_back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void theForumPagesFileChooserGivesThePhotoThePictureOrNothing() throws Exception {
        Application app = StartTest.appWithToken();
        GAForumWebActivity page = forum(app);
        WebChromeClient chrome = shadowOf(page.webView).getWebChromeClient();
        Uri[][] chosen = new Uri[1][];
        // the camera without its permission: asked for, and refused with a toast
        chrome.onShowFileChooser(page.webView, uris -> chosen[0] = uris, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.evvenia_base_id_bottom_menu_left).performClick();
        page.onRequestPermissionsResult(104, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.evvenia_base_toast_no_camera_permission), ShadowToast.getTextOfLatestToast());
        // with it, the photo goes to the page through the SDK's file provider
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        page.onRequestPermissionsResult(104, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent camera = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertEquals(app.getPackageName() + ".giantfileProvider", ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getAuthority());
        shadowOf(page).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(chosen[0][0].getPath().endsWith("giantcameratemp/temp.jpg"));
        // the camera left without a picture gives nothing
        chrome.onShowFileChooser(page.webView, uris -> chosen[0] = uris, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.evvenia_base_id_bottom_menu_left).performClick();
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(0, chosen[0].length);

        chrome.onShowFileChooser(page.webView, uris -> chosen[0] = uris, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.evvenia_base_id_bottom_menu_right).performClick();
        Intent gallery = shadowOf(page).getNextStartedActivityForResult().intent;
        shadowOf(page).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/7")));
        assertEquals("content://media/7", chosen[0][0].toString());

        // leaving the menu gives the page nothing
        chrome.onShowFileChooser(page.webView, uris -> chosen[0] = uris, null);
        ShadowDialog.getLatestDialog().cancel();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(0, chosen[0].length);
    }
}
