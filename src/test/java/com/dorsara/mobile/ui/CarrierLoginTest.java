package com.dorsara.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.dorsara.mobile.R;
import com.ixrenix.loginsdk.AuthHelper;
import com.ixrenix.loginsdk.callback.AppInfoResultListener;
import com.ixrenix.loginsdk.callback.ResultCallBack;
import com.ixrenix.loginsdk.theme.TelecomThemeConfigs;
import com.ixrenix.loginsdk.ui.TelecomAuthLoginActivity;
import com.ixrenix.loginsdk.ui.TelecomWebViewActivity;
import com.unicom.xiaowo.login.ui.UnicomLoadingView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import cn.com.chinatelecom.account.api.CtAuth;
import cn.com.chinatelecom.account.api.CtSetting;

/** One-key login through the carriers' stand-ins, as a game's login page calls it. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CarrierLoginTest {

    /** What the login page heard from each carrier. */
    private static class Heard implements ResultCallBack {
        int mobileCode;
        JSONObject mobile;
        String unicom;
        String telecom;

        @Override
        public void onMobileResult(int resultCode, JSONObject jo) {
            mobileCode = resultCode;
            mobile = jo;
        }

        @Override
        public void onUnicomResult(String jo) {
            unicom = jo;
        }

        @Override
        public void onTelecomResult(String jo) {
            telecom = jo;
        }
    }

    /** A phone with the SIM on cellular data or on wifi, and the login SDK started anew on it. */
    private static AuthHelper phone(Application app, String simOperator, int network) throws Exception {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator(simOperator);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("13912345678");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, network, 0, true, NetworkInfo.State.CONNECTED));
        ReflectionHelpers.setStaticField(AuthHelper.class, "INSTANCE", null);
        ReflectionHelpers.setStaticField(com.cmic.sso.sdk.auth.AuthnHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(com.unicom.xiaowo.login.UniAuthHelper.class, "instance", null);
        return AuthHelper.getSingleton(app);
    }

    /** initSDK's answer: the config server's for the app at the phone's carrier. */
    private static Map<String, Object> init(AuthHelper helper) {
        final Object[] answer = new Object[1];
        helper.initSDK(new AppInfoResultListener() {
            @Override
            public void onRequestSuccess(Map<String, Object> result) {
                answer[0] = result;
            }

            @Override
            public void onRequestFail(Map<String, Object> result) {
                answer[0] = result;
            }
        }, null);
        StartTest.await(() -> answer[0] != null);
        @SuppressWarnings("unchecked") Map<String, Object> result = (Map<String, Object>) answer[0];
        return result;
    }

    @Test
    public void aChinaMobilePhoneGetsItsTokenOnceTheAppIsOpenForIt() throws Exception {
        Application app = StartTest.appWithToken();
        AuthHelper helper = phone(app, "46000", ConnectivityManager.TYPE_MOBILE);
        // not open for the app yet: the server's reason
        Map<String, Object> closed = init(helper);
        assertEquals(2000, closed.get("code"));
        assertTrue(((String) closed.get("msg")).startsWith("one-key login is not open"));

        StartTest.backend.registerLoginApp(app.getPackageName(), "mobile", "");
        assertEquals(0, init(helper).get("code"));
        Heard heard = new Heard();
        helper.getPhoneToken(null, null, heard, AuthHelper.CARRIER_MOBILE, 1);
        assertEquals(103000, heard.mobileCode);
        assertEquals(32, heard.mobile.getString("token").length());

        // the number cannot be had on wifi: the page hears the carrier's reason
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Heard refused = new Heard();
        helper.getPhoneToken(null, null, refused, AuthHelper.CARRIER_MOBILE, 2);
        assertEquals(-1, refused.mobileCode);
        assertEquals("cellular data is off", refused.mobile.getString("errorMsg"));
        assertEquals("-1", helper.getCurrentOperatorType());
    }

    @Test
    public void aChinaUnicomPhoneGetsItsAccessCode() throws Exception {
        Application app = StartTest.appWithToken();
        StartTest.backend.registerLoginApp(app.getPackageName(), "unicom", "");
        AuthHelper helper = phone(app, "46001", ConnectivityManager.TYPE_MOBILE);
        assertEquals(0, init(helper).get("code"));
        Heard heard = new Heard();
        helper.getPhoneToken(null, null, heard, AuthHelper.CARRIER_UNICOM, 1);
        JSONObject answer = new JSONObject(heard.unicom);
        assertEquals(0, answer.getInt("resultCode"));
        assertEquals("139****5678", answer.getJSONObject("resultData").getString("mobile"));
    }

    @Test
    public void aChinaTelecomPhoneLogsInOnItsPageOrCancels() throws Exception {
        Application app = StartTest.appWithToken();
        StartTest.backend.registerLoginApp(app.getPackageName(), "telecom", "");
        AuthHelper helper = phone(app, "46003", ConnectivityManager.TYPE_MOBILE);
        assertEquals(0, init(helper).get("code"));
        String[] preLogin = new String[1];
        helper.requestPreLogin(new CtSetting(), result -> preLogin[0] = result);
        String accessCode = new JSONObject(preLogin[0]).getJSONObject("data").getString("accessCode");

        helper.setTelecomThemeConfigs(app, new TelecomThemeConfigs.Builder().setNavText("游戏登录").build());
        Heard heard = new Heard();
        helper.getPhoneToken(accessCode, new CtSetting(), heard, AuthHelper.CARRIER_TELECOM, 1);
        Intent page = shadowOf(app).getNextStartedActivity();
        TelecomAuthLoginActivity login = Robolectric.buildActivity(TelecomAuthLoginActivity.class, page).setup().get();
        // the page wears the game's theme, and its clause opens the clause's page
        assertEquals("游戏登录", ((TextView) login.findViewById(R.id.tv_title)).getText().toString());
        Spanned clause = (Spanned) ((TextView) login.findViewById(R.id.tv_clause)).getText();
        clause.getSpans(0, clause.length(), ClickableSpan.class)[0].onClick(login.findViewById(R.id.tv_clause));
        Intent clausePage = shadowOf(login).getNextStartedActivity();
        assertEquals(TelecomWebViewActivity.class.getName(), clausePage.getComponent().getClassName());
        assertTrue(clausePage.getStringExtra("url").startsWith("https://"));
        login.findViewById(R.id.btn_login).performClick();
        JSONObject answer = new JSONObject(heard.telecom);
        assertEquals(0, answer.getInt("result"));
        assertTrue(answer.getJSONObject("data").has("accessToken"));

        // the same access code does not log in twice; the user's back is heard as a cancel
        Heard cancelled = new Heard();
        helper.getPhoneToken(accessCode, new CtSetting(), cancelled, AuthHelper.CARRIER_TELECOM, 2);
        TelecomAuthLoginActivity again = Robolectric.buildActivity(TelecomAuthLoginActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        again.findViewById(R.id.iv_back).performClick();
        assertEquals(1, new JSONObject(cancelled.telecom).getInt("result"));
        assertTrue(again.isFinishing());
        String[] reused = new String[1];
        CtAuth.getInstance().requestLogin(accessCode, new CtSetting(), result -> reused[0] = result);
        assertFalse(new JSONObject(reused[0]).getInt("result") == 0);
    }

    @Test
    public void theUnicomLoadingViewTurnsUntilStopped() throws Exception {
        UnicomLoadingView loading = new UnicomLoadingView(StartTest.appWithToken());
        loading.startAnimation();
        ShadowLooper.idleMainLooper();
        assertTrue(loading.getAnimation() != null && loading.getAnimation().getRepeatCount() == android.view.animation.Animation.INFINITE);
        loading.stopAnimation();
        ShadowLooper.idleMainLooper();
        assertTrue(loading.getAnimation() == null);
    }
}
