package com.dorsara.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.dorsara.assistlib.common.SharedPreferencesCompat;
import com.dorsara.assistlib.container.ContainerActivity;
import com.dorsara.assistlib.container.RootFragment;
import com.dorsara.backend.GammBackend;
import com.dorsara.mobile.R;
import com.dorsara.mobile.base.GammApplication;
import com.dorsara.mobile.base.SafetyVerifyFragment;
import com.dorsara.mobile.ui.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** Logging in with a passport account from the login page. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LoginTest {

    private RootFragment bindPage(Application app) {
        Robolectric.buildActivity(SplashActivity.class).setup();
        final Intent[] main = new Intent[1];
        StartTest.await(() -> (main[0] = shadowOf(app).getNextStartedActivity()) != null);
        // the login page opens over the main screen, as the app shows it
        Robolectric.buildActivity(MainActivity.class, main[0]).setup();
        shadowOf(app).clearNextStartedActivities();
        GammApplication.Companion.setLoginState("");
        return StartTest.open(app, "gamm://bindaccount");
    }

    private static void enter(RootFragment page, String user, String password) {
        page.getView().<EditText>findViewById(R.id.gammBindUserName).setText(user);
        page.getView().<EditText>findViewById(R.id.gammBindPassword).setText(password);
        page.getView().findViewById(R.id.gammToolbarRight).performClick();
    }

    @Test
    public void aPassportAccountLogsInAfterTheSmsCheck() throws Exception {
        Application app = StartTest.appWithToken();
        GammBackend.Account account = StartTest.backend.register(2002, "player2", "secret2", "13900000002");
        RootFragment page = bindPage(app);
        enter(page, "player2", "secret2");
        final Intent[] verify = new Intent[1];
        StartTest.await(() -> (verify[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(SafetyVerifyFragment.class.getName(), verify[0].getStringExtra(ContainerActivity.EXTRA_CLASS_NAME));

        ContainerActivity check = Robolectric.buildActivity(ContainerActivity.class, verify[0]).setup().get();
        StartTest.await(() -> StartTest.backend.smsCode(account.phone) != null);
        check.<EditText>findViewById(R.id.gammSafeVerifyInput).setText(StartTest.backend.smsCode(account.phone));
        check.findViewById(R.id.gammToolbarRight).performClick();
        StartTest.await(check::isFinishing);

        page.onActivityResult(10001, Activity.RESULT_OK, shadowOf(check).getResultIntent());
        assertEquals("2002", GammApplication.Companion.getUid());
        assertTrue(page.getActivity().isFinishing());
        String deviceId = SharedPreferencesCompat.INSTANCE.get(app, GammApplication.Companion.getDeviceIdKey(), "");
        assertEquals("player2", StartTest.backend.accounts(deviceId).get(0).account);
    }

    @Test
    public void aWrongPasswordStaysOnTheLoginPage() throws Exception {
        Application app = StartTest.appWithToken();
        StartTest.backend.register(2003, "player3", "secret3", "13900000003");
        RootFragment page = bindPage(app);
        enter(page, "player3", "wrong");
        StartTest.await(() -> "账号或密码错误(1002)".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals("账号或密码错误(1002)", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        assertEquals("", GammApplication.Companion.getUid());
        assertTrue(!page.getActivity().isFinishing());
    }

    @Test
    public void aPhoneAccountRegistersWithItsSmsCodeAndCanThenLogIn() throws Exception {
        Application app = StartTest.appWithToken();
        RootFragment bind = bindPage(app);
        bind.getView().findViewById(R.id.gammBindRegister).performClick();
        ContainerActivity register = Robolectric.buildActivity(ContainerActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        StartTest.await(() -> register.findViewById(R.id.gammRegisterPhoneNumber) != null);
        register.<EditText>findViewById(R.id.gammRegisterPhoneNumber).setText("13900000009");
        register.<android.view.ViewGroup>findViewById(R.id.gammRegisterPhoneVerifyCodeRoot).getChildAt(2).performClick();
        StartTest.await(() -> StartTest.backend.smsCode("13900000009") != null);
        register.<EditText>findViewById(R.id.gammRegisterPhoneVerifyCode).setText(StartTest.backend.smsCode("13900000009"));
        register.<EditText>findViewById(R.id.gammRegisterPassword).setText("secret9");
        register.<EditText>findViewById(R.id.gammRegisterRealName).setText("张三");
        register.<EditText>findViewById(R.id.gammRegisterRealNumber).setText("110101199003071234");
        register.findViewById(R.id.gammToolbarRight).performClick();
        StartTest.await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.gammPasswdOk) != null);

        enter(bind, "13900000009", "secret9");
        StartTest.await(() -> shadowOf(app).getNextStartedActivity() != null);
        String deviceId = SharedPreferencesCompat.INSTANCE.get(app, GammApplication.Companion.getDeviceIdKey(), "");
        assertEquals("13900000009", StartTest.backend.accounts(deviceId).get(0).account);
    }

    @Test
    public void aNewInstallBindsItsPhoneAfterAWrongCodeTakesTheOfferedAccountsAndShowsThePassword() throws Exception {
        Application app = StartTest.appWithToken();
        // a new install has no serial yet: the start opens the phone binding
        SharedPreferencesCompat.INSTANCE.remove(app, GammApplication.Companion.getDorratecSnKey());
        StartTest.backend.register(2011, "player11", "secret11", "13900000011");
        Robolectric.buildActivity(SplashActivity.class).setup();
        final Intent[] next = new Intent[1];
        StartTest.await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        ContainerActivity page = Robolectric.buildActivity(ContainerActivity.class, next[0]).setup().get();
        page.<EditText>findViewById(R.id.gammBindPhoneNumber).setText("13900000011");
        page.<android.view.ViewGroup>findViewById(R.id.gammBindPhoneNumberRoot).getChildAt(2).performClick();
        StartTest.await(() -> StartTest.backend.smsCode("13900000011") != null);
        page.<EditText>findViewById(R.id.gammBindPhoneVerifyCode).setText("000000");
        page.findViewById(R.id.gammToolbarRight).performClick();
        StartTest.await(() -> "验证码错误(1002)".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals("验证码错误(1002)", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        page.<EditText>findViewById(R.id.gammBindPhoneVerifyCode).setText(StartTest.backend.smsCode("13900000011"));
        page.findViewById(R.id.gammToolbarRight).performClick();
        // the phone's passport accounts are offered, ticked
        StartTest.await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.gammUnbindConfirm) != null);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.gammUnbindConfirm).performClick();
        StartTest.await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        String deviceId = SharedPreferencesCompat.INSTANCE.get(app, GammApplication.Companion.getDeviceIdKey(), "");
        StartTest.await(() -> !StartTest.backend.accounts(deviceId).isEmpty());
        assertEquals("player11", StartTest.backend.accounts(deviceId).get(0).account);
        assertEquals("13900000011", SharedPreferencesCompat.INSTANCE.get(app, GammApplication.Companion.getBindPhoneKey(), ""));

        // the main screen shows the dynamic password of the serial the server gave
        String before = com.dorsara.mobile.util.ZTAppUtil.generateNewDorratec(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        String after = com.dorsara.mobile.util.ZTAppUtil.generateNewDorratec(app);
        android.widget.GridView digits = main.findViewById(R.id.gammLoginPasswd);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < digits.getAdapter().getCount(); i++) shown.append(digits.getAdapter().getItem(i));
        assertEquals(8, shown.length());
        assertTrue(shown.toString().equals(before) || shown.toString().equals(after));
    }

    @Test
    public void theOneKeyStylePhoneBindingAlsoGivesTheSerialAndOpensTheMainScreen() throws Exception {
        Application app = StartTest.appWithToken();
        bindPage(app);
        RootFragment page = StartTest.open(app, "gamm://bindphoneoklg");
        page.getView().<EditText>findViewById(R.id.gamm133BindPhoneNumber).setText("13900000012");
        page.getView().<android.view.ViewGroup>findViewById(R.id.gamm133BindPhoneVerifyCodeRoot).getChildAt(1).performClick();
        StartTest.await(() -> StartTest.backend.smsCode("13900000012") != null);
        page.getView().<EditText>findViewById(R.id.gamm133BindPhoneVerifyCode).setText(StartTest.backend.smsCode("13900000012"));
        page.getView().findViewById(R.id.gamm133BindPhoneConfirm).performClick();
        final Intent[] main = new Intent[1];
        StartTest.await(() -> (main[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), main[0].getComponent().getClassName());
        assertEquals("13900000012", SharedPreferencesCompat.INSTANCE.get(app, GammApplication.Companion.getBindPhoneKey(), ""));
    }

    @Test
    public void theOneKeyLoginPageOpensItsTermsAsWebPages() throws Exception {
        Application app = StartTest.appWithToken();
        RootFragment page = StartTest.open(app, "gamm://onekeylogin");
        page.getView().findViewById(R.id.gamm133OneKeyLogin_txt_giant_privacy).performClick();
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(com.dorsara.mobile.base.URLConstants.URL_Giant_Privacy,
                web.getBundleExtra(ContainerActivity.EXTRA_BUNDLE).getString("website"));
    }

    @Test
    public void aForgottenPasswordIsResetThroughThePhonesSmsCode() throws Exception {
        Application app = StartTest.appWithToken();
        GammBackend.Account account = StartTest.backend.register(2005, "player5", "old-secret", "13900000005");
        RootFragment bind = bindPage(app);
        bind.getView().findViewById(R.id.gammBindForget).performClick();
        ContainerActivity forget = Robolectric.buildActivity(ContainerActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        forget.<EditText>findViewById(R.id.gammForgetAccount).setText("player5");
        forget.findViewById(R.id.gammToolbarRight).performClick();
        StartTest.await(() -> StartTest.backend.smsCode(account.phone) != null);
        assertEquals("验证码已发送至 139****0005", forget.<android.widget.TextView>findViewById(R.id.gammForgetPhone).getText().toString());
        forget.<EditText>findViewById(R.id.gammForgetVerifyCode).setText(StartTest.backend.smsCode(account.phone));
        forget.findViewById(R.id.gammToolbarRight).performClick();
        StartTest.await(() -> forget.findViewById(R.id.gammForgetNewPass) != null);
        forget.<EditText>findViewById(R.id.gammForgetNewPass).setText("new-secret");
        forget.<EditText>findViewById(R.id.gammForgetNewPassConfirm).setText("new-secret");
        forget.findViewById(R.id.gammToolbarRight).performClick();
        StartTest.await(forget::isFinishing);

        enter(bind, "player5", "new-secret");
        final Intent[] verify = new Intent[1];
        StartTest.await(() -> (verify[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(SafetyVerifyFragment.class.getName(), verify[0].getStringExtra(ContainerActivity.EXTRA_CLASS_NAME));
    }
}
