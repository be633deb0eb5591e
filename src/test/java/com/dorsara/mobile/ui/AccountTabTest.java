package com.dorsara.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsara.assistlib.common.SharedPreferencesCompat;
import com.dorsara.assistlib.container.ContainerActivity;
import com.dorsara.backend.GammBackend;
import com.dorsara.mobile.R;
import com.dorsara.mobile.base.GammApplication;
import com.dorsara.mobile.base.SafetyVerifyFragment;
import com.dorsara.mobile.ui.account.AccountAuthFragment;
import com.dorsara.mobile.ui.account.AccountLoginHistoryFragment;
import com.dorsara.mobile.ui.account.AccountManagerFragment;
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

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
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
    public void turningTheDynamicPasswordOnAsksForTheSmsCodeFirst() {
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
