package com.dorsara.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dorsara.assistlib.container.ContainerActivity;
import com.dorsara.mobile.R;
import com.dorsara.mobile.thirdlogin.ThirdLoginMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** Logging in elsewhere with the device's accounts: a game client's request, and another app's. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AutoLoginTest {

    @Test
    public void aGameClientsLoginRequestIsAgreedWithTheChosenAccount() throws Exception {
        Application app = StartTest.appWithToken();
        String deviceId = StartTest.startWithAccount(app);
        StartTest.backend.requestAutoLogin(deviceId, "10.1.2.3", "征途");
        Robolectric.buildActivity(MainActivity.class).setup();
        final Intent[] select = new Intent[1];
        StartTest.await(() -> (select[0] = shadowOf(app).getNextStartedActivity()) != null);
        ContainerActivity page = Robolectric.buildActivity(ContainerActivity.class, select[0]).setup().get();
        assertEquals("10.1.2.3", page.<TextView>findViewById(R.id.gammAccountAutoLoginTxtTop2).getText().toString());
        RecyclerView accounts = page.findViewById(R.id.gammAccountAutoLoginViewPager).findViewById(R.id.gammAccountAutoLoginBindedRecycleView);
        StartTest.await(() -> accounts.getChildCount() > 1);
        assertEquals("player1", accounts.getChildAt(0).<TextView>findViewById(R.id.gammAccountAutoItemTxt1).getText().toString());

        accounts.getChildAt(0).findViewById(R.id.gammAccountAutoItemRoot1).performClick();
        StartTest.await(page::isFinishing);
        assertEquals("1001", StartTest.backend.autoLoginAnswer(deviceId));
    }

    @Test
    public void anotherAppGetsALoginCodeForTheChosenAccount() throws Exception {
        Application app = StartTest.appWithToken();
        StartTest.startWithAccount(app);
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("gamm://thirdlogin?appId=app9&packageName=com.example.game&state=s1&type=1"));
        ThirdLoginMainActivity page = Robolectric.buildActivity(ThirdLoginMainActivity.class, link).setup().get();
        RecyclerView accounts = page.findViewById(R.id.gammAccountAutoLoginViewPager1).findViewById(R.id.gammAccountAutoLoginBindedRecycleView);
        StartTest.await(() -> accounts.getChildCount() > 1);

        accounts.getChildAt(0).findViewById(R.id.gammAccountAutoItemRoot1).performClick();
        final Intent[] callback = new Intent[1];
        StartTest.await(() -> (callback[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals("com.example.game.gamm.GammCallbackActivity", callback[0].getComponent().getClassName());
        assertEquals(0, callback[0].getIntExtra("_gamm_error_code_", -9));
        assertEquals("s1", callback[0].getStringExtra("_gamm_command_state_"));
        assertEquals("app9:1001", StartTest.backend.authCodes.get(callback[0].getStringExtra("_gamm_auth_code_")));
    }

    @Test
    public void aBackgroundedAppOpensTheAccountChoiceWhenAGameClientAsksThroughTheSocket() throws Exception {
        Application app = StartTest.appWithToken();
        StartTest.startWithAccount(app);
        // the phone binding gives the device the serial that its socket registers with
        com.dorsara.assistlib.container.RootFragment bind = StartTest.open(app, "gamm://bindphone");
        bind.getView().<android.widget.EditText>findViewById(R.id.gammBindPhoneNumber).setText("13900000021");
        bind.getView().<android.view.ViewGroup>findViewById(R.id.gammBindPhoneNumberRoot).getChildAt(2).performClick();
        StartTest.await(() -> StartTest.backend.smsCode("13900000021") != null);
        bind.getView().<android.widget.EditText>findViewById(R.id.gammBindPhoneVerifyCode).setText(StartTest.backend.smsCode("13900000021"));
        bind.getView().findViewById(R.id.gammToolbarRight).performClick();
        final Intent[] next = new Intent[1];
        StartTest.await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        Robolectric.buildActivity(MainActivity.class, next[0]).setup().pause().stop();
        // the app goes to the background
        android.app.ActivityManager.RunningAppProcessInfo process = new android.app.ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), null);
        process.importance = android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(app.getSystemService(android.app.ActivityManager.class)).setProcesses(java.util.Collections.singletonList(process));

        String deviceId = com.dorsara.assistlib.common.SharedPreferencesCompat.INSTANCE.get(app,
                com.dorsara.mobile.base.GammApplication.Companion.getDeviceIdKey(), "");
        StartTest.backend.requestAutoLogin(deviceId, "10.1.2.4", "征途");
        StartTest.await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(com.dorsara.mobile.ui.account.AccountAutoLoginFragment.class.getName(), next[0].getStringExtra(ContainerActivity.EXTRA_CLASS_NAME));
    }
}
