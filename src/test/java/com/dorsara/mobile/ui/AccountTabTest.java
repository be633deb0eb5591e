package com.dorsara.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsara.assistlib.common.SharedPreferencesCompat;
import com.dorsara.assistlib.container.ContainerActivity;
import com.dorsara.assistlib.container.RootFragment;
import com.dorsara.backend.GammBackend;
import com.dorsara.mobile.R;
import com.dorsara.mobile.base.GammApplication;
import com.dorsara.mobile.base.SafetyVerifyFragment;
import com.dorsara.mobile.ui.account.AccountAuthFragment;
import com.dorsara.mobile.ui.account.AccountLoginHistoryFragment;
import com.dorsara.mobile.ui.account.AccountManagerFragment;
import com.dorsara.mobile.ui.account.AccountResetPasswordNew;
import com.dorsara.mobile.ui.account.AccountSafeCheckerFragment;
import com.dorsara.mobile.ui.account.AccountTradeDetailFragment;
import com.dorsara.mobile.ui.deposit.AccountDepositMainFragment;
import com.dorsara.mobile.ui.splash.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AccountTabTest {
    private Application app;
    private GammBackend.Account account;
    private MainActivity main;
    private ActivityController<MainActivity> controller;

    /** Starts the app through the splash, binds an account to the device and opens the account tab. */
    @Before
    public void openAccountTab() throws Exception {
        app = StartTest.appWithToken();
        Robolectric.buildActivity(SplashActivity.class).setup();
        final Intent[] next = new Intent[1];
        StartTest.await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        String deviceId = SharedPreferencesCompat.INSTANCE.get(app, GammApplication.Companion.getDeviceIdKey(), "");
        account = StartTest.backend.bindAccount(deviceId, 1001, "player1", "13812345678");
        account.email = "player1@mail.example";
        StartTest.backend.addSystemMessage("维护通知");

        controller = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        main = controller.get();
        controller.windowFocusChanged(true);
        main.<android.support.v4.view.ViewPager>findViewById(R.id.xFrameLayoutId).setCurrentItem(2);
        StartTest.await(() -> "player1".contentEquals(name().getText()));
    }

    private TextView name() {
        return main.findViewById(R.id.gammAccountCurrent);
    }

    @Test
    public void theTabShowsTheAccountItsGradeAndUnreadMessages() {
        assertEquals("player1", name().getText().toString());
        LinearLayout stars = main.findViewById(R.id.gammSafeLevels);
        StartTest.await(() -> stars.getChildCount() == 5);
        // the e-mail gives one point of five
        assertEquals(R.drawable.gamm_account_safe_star_yellow, shadowOf(((ImageView) stars.getChildAt(0)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.gamm_account_safe_star_grey, shadowOf(((ImageView) stars.getChildAt(1)).getDrawable()).getCreatedFromResId());
        View redPoint = main.findViewById(R.id.gammMessageRedPoint);
        StartTest.await(() -> redPoint.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, redPoint.getVisibility());
    }

    @Test
    public void aRecreatedScreenShowsTheAccountInTheTabItRestored() {
        main = controller.recreate().get();
        main.fetchAccountInfo();
        StartTest.await(() -> "player1".contentEquals(name().getText()));
        assertEquals("player1", name().getText().toString());
    }

    @Test
    public void theLockLocksAndUnlocksTheAccountOnTheServer() {
        ImageView lock = main.findViewById(R.id.gammAccountLock);
        lock.performClick();
        StartTest.await(() -> account.locked && "1".equals(lock.getTag()));
        assertTrue(account.locked);
        lock.performClick();
        StartTest.await(() -> !account.locked && lock.getTag() == null);
        assertFalse(account.locked);
    }

    @Test
    public void realNameOpensTheAuthPageWithTheAccount() {
        main.findViewById(R.id.gammAccountRealName).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ContainerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(AccountAuthFragment.class.getName(), next.getStringExtra(ContainerActivity.EXTRA_CLASS_NAME));
        assertTrue(next.getBundleExtra(ContainerActivity.EXTRA_BUNDLE).getString(AccountAuthFragment.Companion.getAccountInfoKey()).contains("player1"));
    }

    @Test
    public void balanceManagerAndSafetyCheckOpenTheirPagesForTheLoggedInAccount() {
        main.findViewById(R.id.gammAccountBalance).performClick();
        assertEquals(AccountTradeDetailFragment.class.getName(),
                shadowOf(app).getNextStartedActivity().getStringExtra(ContainerActivity.EXTRA_CLASS_NAME));
        main.findViewById(R.id.gammAccountManager).performClick();
        assertEquals(AccountManagerFragment.class.getName(),
                shadowOf(app).getNextStartedActivity().getStringExtra(ContainerActivity.EXTRA_CLASS_NAME));
        main.findViewById(R.id.gammSafeCheck).performClick();
        assertEquals(AccountSafeCheckerFragment.class.getName(),
                shadowOf(app).getNextStartedActivity().getStringExtra(ContainerActivity.EXTRA_CLASS_NAME));
    }

    @Test
    public void thePasswordTabsDepositAndManagerButtonsOpenTheirPages() {
        main.findViewById(R.id.gammLoginDeposit).performClick();
        assertEquals(AccountDepositMainFragment.class.getName(),
                shadowOf(app).getNextStartedActivity().getStringExtra(ContainerActivity.EXTRA_CLASS_NAME));
        main.findViewById(R.id.gammLoginAccountManager).performClick();
        assertEquals(AccountManagerFragment.class.getName(),
                shadowOf(app).getNextStartedActivity().getStringExtra(ContainerActivity.EXTRA_CLASS_NAME));
    }

    @Test
    public void theHelperPageOpensTheLoginRecordsOfTheSelectedGame() {
        GameHelperFragment helper = main.getGameHelperFragment();
        StartTest.await(() -> helper.getSelectedGame() != null);
        assertTrue(helper.shouldOverrideUrlLoading(null, "https://portal.example/web/entry?route=ztga://login_record_list"));
        Intent records = shadowOf(app).getNextStartedActivity();
        assertEquals(AccountLoginHistoryFragment.class.getName(), records.getStringExtra(ContainerActivity.EXTRA_CLASS_NAME));
        assertEquals("7", records.getBundleExtra(ContainerActivity.EXTRA_BUNDLE).getString("gameid"));
    }

    @Test
    public void unbindRemovesTheAccountFromTheDevice() {
        main.findViewById(R.id.gammAccountUnbind).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.gammCommonConfirm).performClick();
        StartTest.await(() -> "无账号".contentEquals(name().getText()));
        assertTrue(StartTest.backend.accounts(deviceId()).isEmpty());
        assertEquals("无账号", name().getText().toString());
    }

    @Test
    public void turningTheDynamicPasswordOnAsksForTheSmsCodeFirstAndOffDoesNot() {
        ImageView mibao = main.findViewById(R.id.gammMibaoLock);
        mibao.performClick();
        // the server switches it on, then the verify page asks for the code sent to the phone
        final Intent[] verify = new Intent[1];
        StartTest.await(() -> (verify[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertTrue(account.dorratecOn);
        assertEquals(SafetyVerifyFragment.class.getName(), verify[0].getStringExtra(ContainerActivity.EXTRA_CLASS_NAME));

        ContainerActivity page = Robolectric.buildActivity(ContainerActivity.class, verify[0]).setup().get();
        StartTest.await(() -> StartTest.backend.smsCode(account.phone) != null);
        ((android.widget.EditText) page.findViewById(R.id.gammSafeVerifyInput)).setText(StartTest.backend.smsCode(account.phone));
        page.findViewById(R.id.gammToolbarRight).performClick();
        StartTest.await(page::isFinishing);
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(page).getResultCode());

        main.getAccountFragment().onActivityResult(10000, android.app.Activity.RESULT_OK, shadowOf(page).getResultIntent());
        assertEquals("on", mibao.getTag());
        // and off again, without a check
        mibao.performClick();
        StartTest.await(() -> "off".equals(mibao.getTag()));
        assertFalse(account.dorratecOn);
        assertEquals("密保已关闭", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutForgetsTheDeviceAccountsAndReturnsToTheSplash() {
        main.getAccountFragment().confirmLogout();
        // the confirmation dialog's confirm
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.gammCommonConfirm).performClick();
        StartTest.await(this::splashStarted);
        assertTrue(StartTest.backend.accounts(deviceId()).isEmpty());
        assertTrue(splashStarted);
    }

    /** Takes the verify page the last tap opened, gives it the answer and gives its result. */
    private Intent passVerifyPage(int input, java.util.function.Supplier<String> answer) {
        final Intent[] verify = new Intent[1];
        StartTest.await(() -> (verify[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(SafetyVerifyFragment.class.getName(), verify[0].getStringExtra(ContainerActivity.EXTRA_CLASS_NAME));
        ContainerActivity page = Robolectric.buildActivity(ContainerActivity.class, verify[0]).setup().get();
        StartTest.await(() -> answer.get() != null);
        page.<EditText>findViewById(input).setText(answer.get());
        page.findViewById(R.id.gammToolbarRight).performClick();
        StartTest.await(page::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        return shadowOf(page).getResultIntent();
    }

    @Test
    public void resettingThePasswordTakesTheSmsCodeThenTheNewPasswordForTheNextLogin() {
        StartTest.backend.register(1001, "player1", "old-secret", "13812345678");
        main.findViewById(R.id.gammResetPassword).performClick();
        final Intent[] next = new Intent[1];
        StartTest.await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        ContainerActivity host = Robolectric.buildActivity(ContainerActivity.class, next[0]).setup().get();
        AccountResetPasswordNew reset = (AccountResetPasswordNew) host.getSupportFragmentManager().findFragmentById(android.R.id.content);
        StartTest.await(() -> StartTest.backend.smsCode(account.phone) != null);
        // a wrong code keeps the first step
        host.<EditText>findViewById(R.id.gammSafeVerifyInput).setText("000000");
        host.findViewById(R.id.gammToolbarRight).performClick();
        StartTest.await(() -> !reset.getLoading().isShowing());
        assertEquals(1, reset.getStep());
        host.<EditText>findViewById(R.id.gammSafeVerifyInput).setText(StartTest.backend.smsCode(account.phone));
        host.findViewById(R.id.gammToolbarRight).performClick();
        StartTest.await(() -> reset.getStep() == 2);
        reset.getNewPasswordInput().setText("new-secret");
        reset.getConfirmPasswordInput().setText("new-secret");
        host.findViewById(R.id.gammToolbarRight).performClick();
        StartTest.await(() -> reset.getStep() == 3);
        assertEquals(3, reset.getStep());

        RootFragment login = StartTest.open(app, "gamm://bindaccount");
        login.getView().<EditText>findViewById(R.id.gammBindUserName).setText("player1");
        login.getView().<EditText>findViewById(R.id.gammBindPassword).setText("old-secret");
        login.getView().findViewById(R.id.gammToolbarRight).performClick();
        StartTest.await(() -> !((com.dorsara.mobile.base.BaseFragment) login).getLoading().isShowing());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        login.getView().<EditText>findViewById(R.id.gammBindPassword).setText("new-secret");
        login.getView().findViewById(R.id.gammToolbarRight).performClick();
        // the password is taken: the login goes on to its verification
        passVerifyPage(R.id.gammSafeVerifyInput, () -> StartTest.backend.smsCode(account.phone));
    }

    /** Opens the auth page from the account tab's real-name button, on the tab of the position. */
    private AccountAuthFragment openAuthPage(int tab) {
        main.findViewById(R.id.gammAccountRealName).performClick();
        ContainerActivity host = Robolectric.buildActivity(ContainerActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        AccountAuthFragment auth = (AccountAuthFragment) host.getSupportFragmentManager().findFragmentById(android.R.id.content);
        auth.getViewPager().setCurrentItem(tab);
        StartTest.await(() -> auth.createFragment(tab).getView() != null);
        return auth;
    }

    @Test
    public void aNewPhoneIsTheAccountsOnceItsCodeAndTheVerificationPass() {
        AccountAuthFragment auth = openAuthPage(0);
        View phoneTab = auth.getPhoneAuthPage().getView();
        phoneTab.findViewById(R.id.gammPhoneAuthChange).performClick();
        StartTest.await(auth.getPhoneAuthPage()::isPhoneAuthFormShown);
        phoneTab.<EditText>findViewById(R.id.gammAuthPhone).setText("13900001111");
        phoneTab.<android.view.ViewGroup>findViewById(R.id.gammAuthCodeRoot).getChildAt(1).performClick();
        StartTest.await(() -> StartTest.backend.smsCode("13900001111") != null);
        phoneTab.<EditText>findViewById(R.id.gammAuthCode).setText(StartTest.backend.smsCode("13900001111"));
        auth.getView().findViewById(R.id.gammToolbarRight).performClick();
        // the account's own phone proves the change
        Intent result = passVerifyPage(R.id.gammSafeVerifyInput, () -> StartTest.backend.smsCode("13812345678"));
        assertEquals("13900001111", account.phone);
        auth.onActivityResult(1000, Activity.RESULT_OK, result);
        StartTest.await(() -> phoneTab.<TextView>findViewById(R.id.gammPhoneAuthInfo).getText().toString().endsWith("13900001111"));
        assertEquals("认证手机：13900001111", phoneTab.<TextView>findViewById(R.id.gammPhoneAuthInfo).getText().toString());
    }

    @Test
    public void anEMailFromTheHistoryIsTheAccountsOnceItsCodeAndTheVerificationPass() {
        StartTest.backend.bindAccount(deviceId(), 1002, "player2", "13812345679").email = "player2@mail.example";
        AccountAuthFragment auth = openAuthPage(1);
        View emailTab = auth.getEmailAuthFragment().getView();
        emailTab.findViewById(R.id.gammEmailAuthChange).performClick();
        StartTest.await(auth.getEmailAuthFragment()::isUnAuthShowing);
        emailTab.findViewById(R.id.gammAuthEmail).performClick();
        android.widget.ListView history = auth.getEmailAuthFragment().getHistoryPopup().getContentView().findViewById(R.id.gammHistoryListView);
        assertEquals(2, history.getAdapter().getCount());
        history.performItemClick(null, 1, 1);
        assertEquals("player2@mail.example", emailTab.<EditText>findViewById(R.id.gammAuthEmail).getText().toString());
        emailTab.<android.view.ViewGroup>findViewById(R.id.gammAuthCodeRoot).getChildAt(1).performClick();
        StartTest.await(() -> StartTest.backend.emailCode("player2@mail.example") != null);
        emailTab.<EditText>findViewById(R.id.gammAuthCode).setText(StartTest.backend.emailCode("player2@mail.example"));
        auth.getView().findViewById(R.id.gammToolbarRight).performClick();
        passVerifyPage(R.id.gammSafeVerifyInput, () -> StartTest.backend.smsCode(account.phone));
        assertEquals("player2@mail.example", account.email);
    }

    @Test
    public void aRealNameFromTheHistoryIsTheAccountsOnceTheVerificationPasses() {
        GammBackend.Account known = StartTest.backend.register(2009, "player9", "secret9", "13900000009");
        known.realname = "李四";
        known.idcard = "110101199003071233";
        AccountAuthFragment auth = openAuthPage(2);
        View realNameTab = auth.getRealNameAuthFragment().getView();
        // a number that is no ID card is refused before anything is sent
        realNameTab.<EditText>findViewById(R.id.gammAuthRealName).setText("张三");
        realNameTab.<EditText>findViewById(R.id.gammAuthRealNameCode).setText("110101199003071235");
        auth.getView().findViewById(R.id.gammToolbarRight).performClick();
        assertEquals("身份证不合法", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        StartTest.await(() -> !auth.getRealNameAuthFragment().getHistoryList().isEmpty());
        realNameTab.findViewById(R.id.gammAuthRealName).performClick();
        android.widget.ListView history = auth.getRealNameAuthFragment().getHistoryPopup().getContentView().findViewById(R.id.gammHistoryListView);
        for (int i = 0; i < history.getCount(); i++) {
            if ("2009".equals(auth.getRealNameAuthFragment().getHistoryList().get(i).getUid())) history.performItemClick(history.getAdapter().getView(i, null, history), i, i);
        }
        auth.getView().findViewById(R.id.gammToolbarRight).performClick();
        Intent result = passVerifyPage(R.id.gammSafeVerifyInput, () -> StartTest.backend.smsCode(account.phone));
        assertEquals("110101199003071233", account.idcard);
        auth.onActivityResult(1002, Activity.RESULT_OK, result);
        StartTest.await(() -> realNameTab.findViewById(R.id.gammRealnameAuthedInfoName) != null);
        assertEquals("真实姓名：*四", realNameTab.<TextView>findViewById(R.id.gammRealnameAuthedInfoName).getText().toString());
    }

    @Test
    public void theVerifyPageAsksForWhatTheAccountHasAndChecksTheAnswer() {
        java.util.Map<String, String> card = new java.util.HashMap<>();
        card.put("A1", "12");
        card.put("B2", "34");
        card.put("C3", "56");
        account.card = card;
        ImageView mibao = main.findViewById(R.id.gammMibaoLock);
        mibao.performClick();
        final Intent[] verify = new Intent[1];
        StartTest.await(() -> (verify[0] = shadowOf(app).getNextStartedActivity()) != null);
        ContainerActivity page = Robolectric.buildActivity(ContainerActivity.class, verify[0]).setup().get();
        StringBuilder cells = new StringBuilder();
        for (int id : new int[]{R.id.gammVerifyMibao1, R.id.gammVerifyMibao2, R.id.gammVerifyMibao3}) {
            cells.append(card.get(page.<TextView>findViewById(id).getText().toString()));
        }
        // a wrong answer keeps the page
        page.<EditText>findViewById(R.id.gammVerifyMibaoCard).setText("000000");
        page.findViewById(R.id.gammToolbarRight).performClick();
        StartTest.await(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null);
        assertFalse(page.isFinishing());
        page.<EditText>findViewById(R.id.gammVerifyMibaoCard).setText(cells);
        page.findViewById(R.id.gammToolbarRight).performClick();
        StartTest.await(page::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());

        // without the card and the phone, a code to the e-mail
        account.card = null;
        account.phone = "";
        mibao.performClick();
        passVerifyPage(R.id.gammSafeVerifyInput, () -> StartTest.backend.emailCode(account.email));
        // then the old card's password, then the ID card
        account.email = "";
        account.oldCardPassword = "old-card-1234";
        mibao.performClick();
        passVerifyPage(R.id.gammSafeVerifyInput, () -> "old-card-1234");
        account.oldCardPassword = "";
        account.idcard = "110101199003071233";
        mibao.performClick();
        passVerifyPage(R.id.gammSafeVerifyInput, () -> "110101199003071233");
    }

    @Test
    public void theSafetyCheckShowsTheAccountAndWhatProtectsIt() {
        main.findViewById(R.id.gammSafeCheck).performClick();
        ContainerActivity check = Robolectric.buildActivity(ContainerActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        android.view.ViewGroup head = check.findViewById(R.id.gammAccountCheckAccount);
        assertEquals("player1", ((TextView) head.getChildAt(0)).getText().toString());
        TextView email = check.findViewById(R.id.gammSafeCheckEmailTips);
        StartTest.await(() -> "已认证".contentEquals(email.getText()));
        assertEquals("已认证", email.getText().toString());
    }

    private boolean splashStarted;

    private boolean splashStarted() {
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            splashStarted |= SplashActivity.class.getName().equals(next.getComponent().getClassName());
        }
        return splashStarted;
    }

    private String deviceId() {
        return SharedPreferencesCompat.INSTANCE.get(app, GammApplication.Companion.getDeviceIdKey(), "");
    }
}
