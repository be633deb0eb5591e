package com.dorsara.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.dorsara.assistlib.common.SharedPreferencesCompat;
import com.dorsara.assistlib.container.ContainerActivity;
import com.dorsara.backend.GammBackend;
import com.dorsara.mobile.R;
import com.dorsara.mobile.base.GammApplication;
import com.dorsara.mobile.base.QrCodeScannerResultService;
import com.dorsara.mobile.ui.account.AccountLoginHistoryFragment;
import com.dorsara.mobile.ui.account.QrCodeFragment;
import com.dorsara.mobile.ui.game.GameListFragment;
import com.dorsara.mobile.ui.game.GameTradeWebFragment;
import com.dorsara.mobile.ui.pay.PayWebFragment;
import com.dorsara.mobile.ui.splash.SplashActivity;
import com.dorsara.mobile.util.ZTAppUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MainTabsTest {
    private Application app;
    private MainActivity main;
    private org.robolectric.android.controller.ActivityController<MainActivity> controller;

    @Before
    public void openMainScreen() throws Exception {
        app = StartTest.appWithToken();
        Robolectric.buildActivity(SplashActivity.class).setup();
        final Intent[] next = new Intent[1];
        StartTest.await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        controller = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        main = controller.get();
    }

    @After
    public void resetClock() {
        StartTest.backend.setClockOffset(0);
    }

    private String shownPassword() {
        GridView digits = main.findViewById(R.id.gammLoginPasswd);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < digits.getAdapter().getCount(); i++) {
            shown.append(digits.getAdapter().getItem(i));
        }
        return shown.toString();
    }

    @Test
    public void tappingTheClockTakesTheServerTimeForClockAndPassword() {
        StartTest.backend.setClockOffset(3600);
        main.findViewById(R.id.gammLoginTime).performClick();
        StartTest.await(() -> SharedPreferencesCompat.INSTANCE.getLong(app, GammApplication.Companion.getMibaoTimeDiffKey(), 0) >= 3599);

        long offset = SharedPreferencesCompat.INSTANCE.getLong(app, GammApplication.Companion.getServerTimeDiffKey(), 0);
        assertTrue(offset >= 3599 && offset <= 3601);
        // the clock shows the server's time from its next tick; the password follows it when the
        // page comes back (as at each new minute)
        java.text.SimpleDateFormat hour = new java.text.SimpleDateFormat("HH");
        String serverHour = hour.format(new java.util.Date(System.currentTimeMillis() + offset * 1000));
        TextView clock = main.findViewById(R.id.gammLoginTime);
        StartTest.await(() -> clock.getText().toString().startsWith(serverHour));
        assertEquals(serverHour, clock.getText().toString().substring(0, 2));
        controller.pause().resume();
        assertEquals(ZTAppUtil.generateNewDorratec(app), shownPassword());
    }

    @Test
    public void aClosedMainScreenNoLongerFollowsTheSkinsTabIcons() throws Exception {
        StartTest.await(() -> ((java.util.concurrent.atomic.AtomicInteger) org.robolectric.util.ReflectionHelpers.getField(main, "pendingLoadCount")).get() >= 6);
        controller.pause().stop().destroy();
        android.content.ContentValues icon = new android.content.ContentValues();
        icon.put(com.dorsara.mobile.db.AccountKeys.KEY_COLUMN, com.dorsara.mobile.db.AccountKeys.gameIconKey());
        icon.put(com.dorsara.mobile.db.AccountKeys.LOCAL_PATH_COLUMN, "/skin/nav2.png");
        GammApplication.Companion.getBriteDatabase().insert(com.dorsara.mobile.db.AccountKeys.TABLE, android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE, icon);
        Thread.sleep(500);
        assertTrue(((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getField(main, "loginIconPaths")).isEmpty());
    }

    @Test
    public void offlineOpensTheGameListWhileNoZoneIsChosen() {
        main.findViewById(R.id.gammLoginOffline).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ContainerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(GameListFragment.class.getName(), next.getStringExtra(ContainerActivity.EXTRA_CLASS_NAME));
    }

    @Test
    public void theScanButtonOpensTheQrScanner() {
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        main.findViewById(R.id.gammLoginQrcode).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(QrCodeFragment.class.getName(), next.getStringExtra(ContainerActivity.EXTRA_CLASS_NAME));
    }

    /** Scans the text from the password tab: the scanner hands it back and the app's service takes it. */
    private void scan(String text) {
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        main.findViewById(R.id.gammLoginQrcode).performClick();
        shadowOf(app).getNextStartedActivity();
        Intent scanned = new Intent(com.google.zxing.client.android.Intents.Scan.ACTION)
                .putExtra(com.google.zxing.client.android.Intents.Scan.RESULT, text);
        main.getLoginFragment().onActivityResult(49374, android.app.Activity.RESULT_OK, scanned);
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!QrCodeScannerResultService.class.getName().equals(started.getComponent().getClassName()));
        Robolectric.buildService(QrCodeScannerResultService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void aScannedLoginQrLogsTheAccountInThereOnceAndThenOpensTheFailurePage() {
        String deviceId = SharedPreferencesCompat.INSTANCE.get(app, GammApplication.Companion.getDeviceIdKey(), "");
        StartTest.backend.bindAccount(deviceId, 1001, "player1", "13812345678");
        GammApplication.Companion.setLoginState("1001");
        String qr = StartTest.backend.showLoginQr(7, "10.2.3.4");
        scan(qr);
        // the game's login records list the login
        AccountLoginHistoryFragment records = (AccountLoginHistoryFragment) StartTest.open(app, "gamm://loginhistory?gameid=7");
        StartTest.await(() -> records.getHistory().size() == 1);
        assertEquals("10.2.3.4", records.getHistory().get(0).getIp());

        // the code is used up
        scan(qr);
        final Intent[] failed = new Intent[1];
        StartTest.await(() -> (failed[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertTrue(failed[0].getBundleExtra(ContainerActivity.EXTRA_BUNDLE).getString("website").endsWith("qr-fail"));
    }

    @Test
    public void aRechargeForTheChosenAccountReachesAlipayAndItsUnpaidAnswerIsShown() throws Exception {
        String deviceId = SharedPreferencesCompat.INSTANCE.get(app, GammApplication.Companion.getDeviceIdKey(), "");
        StartTest.backend.bindAccount(deviceId, 1001, "player1", "13812345678");
        GammBackend.Account other = StartTest.backend.bindAccount(deviceId, 1002, "player2", "13812345679");
        GammApplication.Companion.setLoginState("1001");
        StartTest.backend.orders.clear();
        main.findViewById(R.id.gammGameRecharge).performClick();
        ContainerActivity recharge = Robolectric.buildActivity(ContainerActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        TextView current = recharge.findViewById(R.id.gammPayCurAccount);
        StartTest.await(() -> "player1".contentEquals(current.getText()));
        // nothing chosen yet
        recharge.findViewById(R.id.gammPayNext).performClick();
        assertEquals("请选择或输入金额", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        recharge.findViewById(R.id.gammPayRLChangeAccount).performClick();
        android.widget.ListView accounts = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.gammPaySelectAccount);
        StartTest.await(() -> accounts.getAdapter().getCount() == 2);
        accounts.performItemClick(accounts.getAdapter().getView(1, null, accounts), 1, 1);
        GridView amounts = recharge.findViewById(R.id.gammPayItemAmountGrid);
        amounts.performItemClick(amounts.getAdapter().getView(3, null, amounts), 3, 3);
        recharge.findViewById(R.id.gammPayNext).performClick();

        ContainerActivity confirm = Robolectric.buildActivity(ContainerActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        TextView info = confirm.findViewById(R.id.gammPayInfo);
        StartTest.await(() -> info.getText().toString().contains("10000"));
        confirm.findViewById(R.id.gammPayDone).performClick();
        StartTest.await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.gammPayResultFailedMsg) != null);
        TextView why = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.gammPayResultFailedMsg);
        assertEquals("支付未完成(6001)", why.getText().toString());
        java.util.Map.Entry<String, java.util.Map<String, Object>> order = StartTest.backend.orders.entrySet().iterator().next();
        assertEquals(other, order.getValue().get("account"));
        assertEquals(100, order.getValue().get("money"));

        // once Alipay tells the server the order is paid, the trade detail lists it
        new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(StartTest.backend.url() + "/pay/alipay-notify")
                .post(new okhttp3.FormBody.Builder().add("out_trade_no", order.getKey()).add("trade_status", "TRADE_SUCCESS").build())
                .build()).execute().close();
        GammApplication.Companion.setLoginState("1002");
        StartTest.backend.accounts(deviceId).add(0, StartTest.backend.accounts(deviceId).remove(1));
        com.dorsara.mobile.ui.account.AccountTradeDetailFragment trades =
                (com.dorsara.mobile.ui.account.AccountTradeDetailFragment) StartTest.open(app, "gamm://accountbalance");
        StartTest.await(() -> trades.getItems().size() == 1);
        assertEquals(10000, trades.getItems().get(0).getFillpoint());
    }

    @Test
    public void theNotificationInItsOwnProcessShowsThePasswordAndItsRechargeButtonOpensTheRechargePage() {
        // the service's process starts without the main process's ResourceManager
        org.robolectric.util.ReflectionHelpers.setStaticField(com.dorsara.mobile.ui.ResourceManager.class, "instance", null);
        String before = ZTAppUtil.generateNewDorratec(app);
        Robolectric.buildService(com.dorsara.mobile.ui.notification.RemoteService.class).create();
        String after = ZTAppUtil.generateNewDorratec(app);
        android.app.Notification notification = shadowOf(app.getSystemService(android.app.NotificationManager.class)).getNotification(1);
        android.view.View shown = notification.bigContentView.apply(app, new android.widget.FrameLayout(app));
        StringBuilder digits = new StringBuilder();
        for (int i = 1; i <= 8; i++) {
            int id = app.getResources().getIdentifier("gammNotificationMibao" + i, "id", app.getPackageName());
            digits.append(((TextView) shown.findViewById(id)).getText());
        }
        assertTrue(digits.toString().equals(before) || digits.toString().equals(after));

        // the recharge button's page, as its pending intent starts it
        Intent recharge = new Intent(app, com.dorsara.mobile.ui.common.SupportRedirectTransparentActivity.class)
                .putExtra(com.dorsara.mobile.ui.common.SupportRedirectTransparentActivity.Companion.getClassNameKey(),
                        com.dorsara.mobile.ui.notification.NotificationTransparentFragment.class.getName())
                .putExtra(com.dorsara.mobile.ui.common.SupportRedirectTransparentActivity.Companion.getFlagKey(), "1");
        Robolectric.buildActivity(com.dorsara.mobile.ui.common.SupportRedirectTransparentActivity.class, recharge).setup();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(com.dorsara.mobile.ui.common.WebSiteFragment.class.getName(), page.getStringExtra(ContainerActivity.EXTRA_CLASS_NAME));
        assertTrue(page.getBundleExtra(ContainerActivity.EXTRA_BUNDLE).getString("website").startsWith("https://recharge.example/web/pay-v1_3_4/index"));
    }

    @Test
    public void thePayPagesAlipayLinkOrdersForItsAccountAndShowsTheUnpaidAnswer() {
        String deviceId = SharedPreferencesCompat.INSTANCE.get(app, GammApplication.Companion.getDeviceIdKey(), "");
        GammBackend.Account account = StartTest.backend.bindAccount(deviceId, 1001, "player1", "13812345678");
        StartTest.backend.orders.clear();
        main.getGameHelperFragment().shouldOverrideUrlLoading(null,
                "https://portal-alt.example/web/pay-v1_3_4/index?x=1openWindowAction?url=https://portal.example/pay/wap-pay");
        ContainerActivity host = Robolectric.buildActivity(ContainerActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        PayWebFragment page = (PayWebFragment) host.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // the page's pay button
        assertTrue(page.handleUrl("https://portal.example/pay/dopay?uid=1001&money=30&paytype=alipay"));
        StartTest.await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.gammPayResultFailedMsg) != null);
        TextView why = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.gammPayResultFailedMsg);
        assertEquals("支付未完成(6001)", why.getText().toString());
        java.util.Map<String, Object> order = StartTest.backend.orders.values().iterator().next();
        assertEquals(account, order.get("account"));
        assertEquals(30, order.get("money"));
    }

    @Test
    public void theHelperPageActionsOpenTradeAndPayPages() {
        GameHelperFragment helper = main.getGameHelperFragment();
        assertTrue(helper.shouldOverrideUrlLoading(null,
                "ztga://openWindowAction?url=https://portal.example/game-trading-system/index"));
        Intent trade = shadowOf(app).getNextStartedActivity();
        assertEquals(GameTradeWebFragment.class.getName(), trade.getStringExtra(ContainerActivity.EXTRA_CLASS_NAME));
        assertEquals("https://portal.example/game-trading-system/index",
                trade.getBundleExtra(ContainerActivity.EXTRA_BUNDLE).getString("website"));

        assertTrue(helper.shouldOverrideUrlLoading(null,
                "https://portal-alt.example/web/pay-v1_3_4/index?x=1openWindowAction?url=https://portal.example/pay/wap-pay"));
        Intent pay = shadowOf(app).getNextStartedActivity();
        assertEquals(PayWebFragment.class.getName(), pay.getStringExtra(ContainerActivity.EXTRA_CLASS_NAME));
        assertEquals("https://portal.example/pay/wap-pay", pay.getBundleExtra(ContainerActivity.EXTRA_BUNDLE).getString("website"));

        // the call action asks before it dials
        shadowOf(app).grantPermissions(android.Manifest.permission.CALL_PHONE);
        helper.shouldOverrideUrlLoading(null, "ztga://callAction?phone=4001234567");
        android.app.AlertDialog ask = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4001234567", call.getDataString());
    }

    @Test
    public void theGameTabShowsTheHelperPageAndSelectsTheFirstGame() {
        TextView name = main.findViewById(R.id.gammGameName);
        StartTest.await(() -> "征途".contentEquals(name.getText()));
        assertEquals("征途", name.getText().toString());
        WebView page = (WebView) main.<android.view.ViewGroup>findViewById(R.id.gamm_sdk_WebContainer).getChildAt(0);
        String url = shadowOf(page).getLastLoadedUrl();
        String deviceId = SharedPreferencesCompat.INSTANCE.get(app, GammApplication.Companion.getDeviceIdKey(), "");
        assertTrue(url, url.contains("assistant") && url.contains("device_id=" + deviceId));
        // the first game of the list becomes the selected one
        String selected = SharedPreferencesCompat.INSTANCE.get(main, GameHelperFragment.Companion.getGameSelectedKey(), "");
        assertTrue(selected, selected.contains("\"id\":7"));
    }
}
