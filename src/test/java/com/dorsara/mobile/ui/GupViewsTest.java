package com.dorsara.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsara.mobile.R;
import com.evvenia.gup.api.GiantRequestApi;
import com.evvenia.gup.common.GiantCountTimer;
import com.evvenia.gup.common.LoginExtras;
import com.evvenia.gup.login.PhoneLoginActivity;
import com.evvenia.gup.login.TxzLoginActivity;
import com.evvenia.gup.payment.base.BaseWebDefault;
import com.evvenia.gup.view.GiantCaptchaDialog;
import com.evvenia.gup.view.TipsDialog;
import com.evvenia.gup.view.TouristorDialog;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.sdk.view.ConfirmDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

/** The login SDK's dialogs and views as its login pages use them. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GupViewsTest {

    private static GiantCaptchaDialog captcha(Activity activity, String[] answered) {
        GiantCaptchaDialog dialog = new GiantCaptchaDialog(activity);
        dialog.setCaptchaCallback((id, code) -> answered[0] = id + ":" + code);
        dialog.show();
        StartTest.await(() -> ((ImageView) dialog.findViewById(R.id.evvenia_gup_img_captcha)).getDrawable() != null);
        return dialog;
    }

    @Test
    public void theCaptchaDialogTakesOnlyTheAnswerItsImageShows() throws Exception {
        StartTest.appWithToken();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] answered = new String[1];
        GiantCaptchaDialog dialog = captcha(activity, answered);
        EditText input = dialog.findViewById(R.id.evvenia_gup_et_captcha_card);

        dialog.findViewById(R.id.evvenia_gup_btn_captcha_finish).performClick();
        assertEquals(activity.getString(R.string.evvenia_gup_captcha_valid_failure_empty), ShadowToast.getTextOfLatestToast());
        String right = StartTest.backend.lastCaptcha;
        input.setText(right.equals("0000") ? "1111" : "0000");
        dialog.findViewById(R.id.evvenia_gup_btn_captcha_finish).performClick();
        assertEquals(activity.getString(R.string.evvenia_gup_toast_sms_error), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        input.setText(right);
        dialog.findViewById(R.id.evvenia_gup_btn_captcha_finish).performClick();
        assertTrue(answered[0].endsWith(":" + right));
        assertFalse(dialog.isShowing());

        // the back arrow closes a new captcha unanswered
        String[] unanswered = new String[1];
        GiantCaptchaDialog another = captcha(activity, unanswered);
        another.findViewById(R.id.evvenia_gup_id_image_back).performClick();
        assertFalse(another.isShowing());
        assertEquals(null, unanswered[0]);
    }

    @Test
    public void theTipsDialogHandsEachButtonToItsCallbackOnceADoubleTapIsFiltered() throws Exception {
        StartTest.appWithToken();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StringBuilder taps = new StringBuilder();
        TipsDialog dialog = new TipsDialog(activity, "游客账号有丢失风险", "", "绑定", new TipsDialog.TipsDialogCallBack() {
            @Override
            public void onClickLeft() {
                taps.append("left ");
            }

            @Override
            public void onClickRight() {
                taps.append("right ");
            }
        });
        dialog.show();
        assertEquals("绑定", ((TextView) dialog.findViewById(R.id.evvenia_gup_visitor_dialog_start)).getText().toString());
        dialog.findViewById(R.id.evvenia_gup_visitor_dialog_cancel).performClick();
        dialog.findViewById(R.id.evvenia_gup_visitor_dialog_start).performClick();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        dialog.findViewById(R.id.evvenia_gup_visitor_dialog_start).performClick();
        assertEquals("left right ", taps.toString());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void theResendCountdownRunsFiftySecondsThenAllowsResending() throws Exception {
        StartTest.appWithToken();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView resend = new TextView(activity);
        long[] over = {-1};
        new GiantCountTimer(resend, millis -> over[0] = millis).start();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertTrue(resend.getText().toString().endsWith("s后重新发送"));
        assertFalse(resend.isEnabled());
        ShadowLooper.idleMainLooper(41, TimeUnit.SECONDS);
        assertEquals("重新发送", resend.getText().toString());
        assertTrue(resend.isEnabled());
        assertEquals(0, over[0]);
    }

    @Test
    public void aPayPageLoadsTheCashierShowsItsLoadingAndFailureAndHandsWalletLinksOn() throws Exception {
        StartTest.appWithToken();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        String cashier = "https://checkout.example/app/pay?order=7";
        BaseWebDefault page = BaseWebDefault.newInstance(cashier);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        WebView web = page.getWebView();
        assertEquals(cashier, shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, cashier, null);
        assertEquals(View.VISIBLE, page.getWebHolder().getLoadingBar().getVisibility());
        client.onPageFinished(web, cashier);
        assertEquals(View.GONE, page.getWebHolder().getLoadingBar().getVisibility());
        client.onReceivedError(web, -2, "lookup", cashier);
        assertEquals(View.VISIBLE, page.getWebHolder().getRetryLayout().getVisibility());
        assertEquals(View.GONE, web.getVisibility());

        // a wallet's link goes to the wallet app, a web address stays in the page
        client.shouldOverrideUrlLoading(web, "alipays://platformapi/startapp?appId=20000067");
        assertEquals("alipays", shadowOf(host).getNextStartedActivity().getData().getScheme());
        client.shouldOverrideUrlLoading(web, "https://checkout.example/app/done");
        assertEquals("https://checkout.example/app/done", shadowOf(web).getLastLoadedUrl());
        // the page's script closes it
        Object bridge = shadowOf(web).getJavascriptInterface("giant");
        java.lang.reflect.Method close = bridge.getClass().getMethod("closePage");
        close.setAccessible(true);
        close.invoke(bridge);
        ShadowLooper.idleMainLooper();
        assertTrue(host.isFinishing());
    }

    @Test
    public void aGuestLoginReachesTheGameAsItsAccountAndLogsInAgainWithItsToken() throws Exception {
        StartTest.appWithToken();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        IZTLibBase.newInstance(game);
        IZTLibBase.getUserInfo().set(ZTConsts.Config.CHANNELID, "3");
        java.util.List<String> logins = new java.util.concurrent.CopyOnWriteArrayList<>();
        IZTLibBase.getInstance().initQuadaNia("7", "game", false, (what, errorCode, json) -> {
            if (what == 32) logins.add(errorCode + ":" + json.optString("openid"));
        });
        new GiantRequestApi(game).authorize("guest");
        StartTest.await(() -> logins.size() == 1);
        assertTrue(logins.get(0).startsWith("0:gup"));
        assertTrue(IZTLibBase.getInstance().isLogined());
        // the saved token logs the same account in again
        new GiantRequestApi(game).authorize("guest");
        StartTest.await(() -> logins.size() == 2);
        assertEquals(logins.get(0), logins.get(1));

        // a channel the server does not open: its reason in a dialog, and no login
        IZTLibBase.getUserInfo().set(ZTConsts.Config.CHANNELID, "0");
        new GiantRequestApi(game).authorize("guest");
        StartTest.await(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog && ShadowDialog.getLatestDialog().isShowing());
        TextView reason = ShadowDialog.getLatestDialog().findViewById(R.id.evvenia_base_id_confirm_tv_message);
        assertEquals("该渠道暂未开放登录，请联系客服", reason.getText().toString());
        assertEquals(2, logins.size());
        IZTLibBase.getUserInfo().set("accid", "");
    }

    /** A game with the SDK started in channel 3; its logins (message 32) as "errcode:openid". */
    private static Activity game(java.util.List<String> logins) {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        IZTLibBase.newInstance(game);
        IZTLibBase.getUserInfo().set(ZTConsts.Config.CHANNELID, "3");
        IZTLibBase.getInstance().initQuadaNia("7", "game", false, (what, errorCode, json) -> {
            if (what == 32) logins.add(errorCode + ":" + json.optString("openid"));
        });
        return game;
    }

    @Test
    public void theGuestDialogOffersTheConfiguredLoginsAndOpensTheirPages() throws Exception {
        Application app = StartTest.appWithToken();
        Activity game = game(new java.util.ArrayList<>());
        StringBuilder chosen = new StringBuilder();
        TouristorDialog.TouristorDialogCallBack callBack = new TouristorDialog.TouristorDialogCallBack() {
            @Override
            public void onThirdSuccess(int loginType, String tagStr) {
            }

            @Override
            public void onClickContinue() {
                chosen.append("continue ");
            }

            @Override
            public void onClickCancel() {
                chosen.append("cancel ");
            }
        };
        IZTLibBase.getUserInfo().set("config.GAVisitorButton", "1|2");
        TouristorDialog dialog = new TouristorDialog(game, callBack);
        dialog.show();
        TextView left = dialog.findViewById(R.id.evvenia_visitor_left_login);
        assertEquals(app.getString(R.string.evvenia_gup_string_login_txz), left.getText().toString());
        left.performClick();
        assertEquals(TxzLoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        dialog.findViewById(R.id.evvenia_visitor_right_login).performClick();
        Intent phone = shadowOf(app).getNextStartedActivity();
        assertEquals(PhoneLoginActivity.class.getName(), phone.getComponent().getClassName());
        assertTrue(phone.getBooleanExtra(LoginExtras.ExtraKeys.FROM_TOURIST, false));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        dialog.findViewById(R.id.evvenia_gup_id_visitor_dialog_login).performClick();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        dialog.findViewById(R.id.evvenia_gup_id_close_windows).performClick();
        assertEquals("continue cancel ", chosen.toString());

        // type 0 is not offered: one login shows alone in the middle
        IZTLibBase.getUserInfo().set("config.GAVisitorButton", "0|2");
        TouristorDialog single = new TouristorDialog(game, callBack);
        single.show();
        assertEquals(View.GONE, single.findViewById(R.id.evvenia_visitor_left_login).getVisibility());
        assertEquals(app.getString(R.string.evvenia_gup_string_login_phone),
                ((TextView) single.findViewById(R.id.evvenia_visitor_medium_login)).getText().toString());
        IZTLibBase.getUserInfo().set("config.GAVisitorButton", "");
    }

    @Test
    public void aPhoneLogsTheGameInWithTheCodeTextedAfterTheCaptcha() throws Exception {
        StartTest.appWithToken();
        java.util.List<String> logins = new java.util.concurrent.CopyOnWriteArrayList<>();
        game(logins);
        PhoneLoginActivity page = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        ((EditText) page.findViewById(R.id.evvenia_gup_id_phone_number)).setText("13912345678");
        page.findViewById(R.id.evvenia_gup_id_phone_get_code).performClick();
        StartTest.await(() -> ShadowDialog.getLatestDialog() instanceof GiantCaptchaDialog
                && ((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.evvenia_gup_img_captcha)).getDrawable() != null);
        GiantCaptchaDialog captcha = (GiantCaptchaDialog) ShadowDialog.getLatestDialog();
        ((EditText) captcha.findViewById(R.id.evvenia_gup_et_captcha_card)).setText(StartTest.backend.lastCaptcha);
        captcha.findViewById(R.id.evvenia_gup_btn_captcha_finish).performClick();
        StartTest.await(() -> StartTest.backend.gupSmsCodes.containsKey("13912345678"));
        StartTest.await(() -> !page.findViewById(R.id.evvenia_gup_id_phone_get_code).isEnabled());

        ((EditText) page.findViewById(R.id.evvenia_gup_id_phone_code)).setText("000000".equals(StartTest.backend.gupSmsCodes.get("13912345678")) ? "111111" : "000000");
        page.findViewById(R.id.evvenia_gup_id_phone_login).performClick();
        StartTest.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("短信验证码错误", ShadowToast.getTextOfLatestToast());
        ((EditText) page.findViewById(R.id.evvenia_gup_id_phone_code)).setText(StartTest.backend.gupSmsCodes.get("13912345678"));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        page.findViewById(R.id.evvenia_gup_id_phone_login).performClick();
        StartTest.await(() -> logins.size() == 1);
        assertTrue(logins.get(0).startsWith("0:gup"));
        assertTrue(page.isFinishing());
        IZTLibBase.getUserInfo().set("accid", "");
    }

    @Test
    public void aPassportLogsTheGameInOnlyWithItsPassword() throws Exception {
        StartTest.appWithToken();
        StartTest.backend.registerGupPassport("player7", "secret7");
        java.util.List<String> logins = new java.util.concurrent.CopyOnWriteArrayList<>();
        game(logins);
        TxzLoginActivity page = Robolectric.buildActivity(TxzLoginActivity.class).setup().get();
        ((EditText) page.findViewById(R.id.evvenia_gup_id_txz_passport)).setText("player7");
        ((EditText) page.findViewById(R.id.evvenia_gup_id_txz_password)).setText("wrong");
        page.findViewById(R.id.evvenia_gup_id_txz_login).performClick();
        StartTest.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("通行证或密码错误", ShadowToast.getTextOfLatestToast());
        ((EditText) page.findViewById(R.id.evvenia_gup_id_txz_password)).setText("secret7");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        page.findViewById(R.id.evvenia_gup_id_txz_login).performClick();
        StartTest.await(() -> logins.size() == 1);
        assertTrue(logins.get(0).startsWith("0:gup"));
        IZTLibBase.getUserInfo().set("accid", "");
    }
}
