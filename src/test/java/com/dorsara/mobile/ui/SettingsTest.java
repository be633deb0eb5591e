package com.dorsara.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dorsara.assistlib.common.SharedPreferencesCompat;
import com.dorsara.assistlib.container.ContainerActivity;
import com.dorsara.assistlib.container.RootFragment;
import com.dorsara.assistlib.router.XRouter;
import com.dorsara.mobile.R;
import com.dorsara.mobile.base.GammApplication;
import com.dorsara.mobile.ui.setting.StartLockSetFragment;
import com.dorsara.mobile.ui.splash.SplashActivity;
import com.dorsara.mobile.widget.gesture.GestureHelper;
import com.dorsara.mobile.widget.gesture.LockView;
import com.dorsara.mobile.widget.gesture.LockViewTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The settings screens that the account tab's settings button opens. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SettingsTest {
    private Application app;
    private String deviceId;

    private void start() throws Exception {
        app = StartTest.appWithToken();
        deviceId = StartTest.startWithAccount(app);
    }

    private RootFragment open(String url) {
        return StartTest.open(app, url);
    }

    @Test
    public void settingsRecalibrateTheClockAndSwitchPushOffWithoutTouchingTheDeviceId() throws Exception {
        start();
        RootFragment settings = open("gamm://setting");
        StartTest.backend.setClockOffset(3600);
        try {
            settings.getView().findViewById(R.id.gammAdjustTime).performClick();
            StartTest.await(() -> SharedPreferencesCompat.INSTANCE.getLong(app, GammApplication.Companion.getMibaoTimeDiffKey(), 0) >= 3599);
            assertTrue(SharedPreferencesCompat.INSTANCE.getLong(app, GammApplication.Companion.getServerTimeDiffKey(), 0) >= 3599);
        } finally {
            StartTest.backend.setClockOffset(0);
        }
        settings.getView().findViewById(R.id.gammOpsMessage).performClick();
        assertTrue(SharedPreferencesCompat.INSTANCE.contains(app, GammApplication.Companion.getJpushStateFlagKey()));
        assertEquals(deviceId, SharedPreferencesCompat.INSTANCE.get(app, GammApplication.Companion.getDeviceIdKey(), ""));
        settings.getView().findViewById(R.id.gammOpsMessage).performClick();
        assertFalse(SharedPreferencesCompat.INSTANCE.contains(app, GammApplication.Companion.getJpushStateFlagKey()));
    }

    @Test
    public void logoutFromSettingsUnbindsTheDevice() throws Exception {
        start();
        RootFragment settings = open("gamm://setting");
        settings.getView().findViewById(R.id.gammLogout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.gammCommonConfirm).performClick();
        StartTest.await(() -> StartTest.backend.accounts(deviceId).isEmpty());
        assertTrue(StartTest.backend.accounts(deviceId).isEmpty());
    }

    @Test
    public void checkingForUpdatesOffersTheVersionInitNamedAndDownloadsItsPackage() throws Exception {
        StartTest.backend.setLatestVersion("9.9.9");
        try {
            start();
        } finally {
            StartTest.backend.setLatestVersion("");
        }
        open("gamm://setting").getView().findViewById(R.id.gammUpdate).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.gammCommonConfirm).performClick();
        // the download dialog fetches the package that init named
        android.app.Dialog download = ShadowDialog.getLatestDialog();
        download.findViewById(R.id.gamm_update).performClick();
        android.app.DownloadManager downloads = app.getSystemService(android.app.DownloadManager.class);
        long id = org.robolectric.util.ReflectionHelpers.getField(org.robolectric.util.ReflectionHelpers.getField(download, "downloadManager"), "downloadId");
        String url = shadowOf(shadowOf(downloads).getRequest(id)).getUri().toString();
        assertEquals(StartTest.backend.url() + "/download/gamm-9.9.9.apk", url);
        try (okhttp3.Response apk = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(url).build()).execute()) {
            assertEquals(200, apk.code());
        }
    }

    @Test
    public void theSerialPageShowsAndCopiesTheStoredSerial() throws Exception {
        start();
        RootFragment serial = open("gamm://serial");
        TextView number = serial.getView().findViewById(R.id.gammSerialNum);
        assertEquals("312345678", number.getText().toString());
        serial.getView().findViewById(R.id.gammSerialCopy).performClick();
        ShadowLooper.idleMainLooper();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("312345678", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        TextView version = open("gamm://about").getView().findViewById(R.id.gammAboutVersion);
        assertEquals("版本 " + GammApplication.Companion.versionName(), version.getText().toString());
    }

    @Test
    public void aGestureIsSavedOnlyWhenDrawnTheSameTwice() throws Exception {
        start();
        StartLockSetFragment set = (StartLockSetFragment) open("gamm://setstartlock");
        LockView lock = set.getView().findViewById(R.id.gammLockView);
        LockViewTest.layOut(lock);
        LockViewTest.draw(lock, 1, 2, 3, 6);
        LockViewTest.draw(lock, 7, 8, 9, 6);
        TextView tips = set.getView().findViewById(R.id.gammLockViewTips);
        assertEquals(app.getString(R.string.gamm_gesture_lock_tips3), tips.getText().toString());
        assertFalse(GestureHelper.INSTANCE.isEnabled());
        LockViewTest.draw(lock, 1, 2, 3, 6);
        StartTest.await(GestureHelper.INSTANCE::isEnabled);
        assertEquals("1236", GestureHelper.INSTANCE.loadGesture());
    }

    @Test
    public void feedbackSendsTheTypedMessageToTheChat() throws Exception {
        start();
        RootFragment feedback = open("gamm://feedback");
        EditText input = feedback.getView().findViewById(R.id.gammNewFeedbackInput);
        input.setText("无法登录");
        feedback.getView().findViewById(R.id.gammNewFeedbackContentSend).performClick();
        StartTest.await(() -> !StartTest.backend.feedback(deviceId).isEmpty());
        assertEquals("无法登录", StartTest.backend.feedback(deviceId).get(0).get("content"));
    }

    @Test
    public void voiceEnrolmentGetsItsAuthIdAndReportsTheUnavailableVoiceprintService() throws Exception {
        start();
        RootFragment voice = open("gamm://voicelock");
        TextView prepare = voice.getView().findViewById(R.id.gammVoiceLockDataPrepare);
        StartTest.await(() -> "数据下载失败，请重试！".contentEquals(prepare.getText()));
        assertEquals("数据下载失败，请重试！", prepare.getText().toString());
        assertEquals("", prepare.getTag());
        assertTrue(((com.dorsara.mobile.ui.setting.VoiceSettingFragment) voice).getAuthId().startsWith("gamm"));
    }
}
