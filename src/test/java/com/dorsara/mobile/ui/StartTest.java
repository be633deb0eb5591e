package com.dorsara.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.dorsara.assistlib.common.AppDebugConfigHelper;
import com.dorsara.assistlib.common.SharedPreferencesCompat;
import com.dorsara.assistlib.container.ContainerActivity;
import com.dorsara.assistlib.container.RootFragment;
import com.dorsara.assistlib.router.XRouter;
import com.dorsara.backend.GammBackend;
import com.dorsara.mobile.R;
import com.dorsara.mobile.base.GammApplication;
import com.dorsara.mobile.db.AccountKeys;
import com.dorsara.mobile.ui.splash.SplashActivity;
import com.dorsara.mobile.util.ZTAppUtil;
import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartTest {
    /** The backend stand-in of every test of the app (its JVM ends with the tests). */
    static final GammBackend backend;

    static {
        try {
            backend = GammBackend.start(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        backend.addGame(7, "征途", backend.url() + "/web/game/7", backend.url() + "/img/7.png", backend.url() + "/img/7-banner.png");
    }

    /** Runs the main looper (answers arrive on it) until the condition holds. */
    static void await(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            ShadowLooper.idleMainLooper();
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    /** The app as the launcher starts it, with a token already stored on the device. */
    static Application appWithToken() throws ReflectiveOperationException {
        // each test starts the app anew in this one JVM, where Picasso's singleton outlives it
        Field picasso = Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        picasso.set(null, null);
        // and so do the data SDK's, made with the application of the test that first used them, and
        // the count of started activities that the last test left, and the forum's binder pool
        for (Class<?> type : new Class<?>[]{com.quadania.mobileappsdk.datasdk.api.GADCSDKApi.class, com.quadania.mobileappsdk.datasdk.other.IGADCBase.class,
                com.quadania.mobileappsdk.aidl.RemoteWebBinderPool.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        for (Class<?> type : new Class<?>[]{GammApplication.class, com.quadania.mobileappsdk.datasdk.api.CompatibleApplicationHandles.class}) {
            Field started = type.getDeclaredField("activityCount");
            started.setAccessible(true);
            started.setInt(null, 0);
        }
        // and the websocket that an earlier test's main screen opened, registered with its serial
        com.dorsara.mobile.websocket.ZTWebSockectApi.getInstance().disconnect();
        // the login SDK's last tap, on the clock of an earlier test
        org.robolectric.util.ReflectionHelpers.setStaticField(com.evvenia.gup.common.FastClickFilter.class, "lastClick", -1000L);
        Field tracking = com.quadania.mobileappsdk.datasdk.api.CompatibleApplicationHandles.class.getDeclaredField("tracking");
        tracking.setAccessible(true);
        ((java.util.concurrent.atomic.AtomicBoolean) tracking.get(null)).set(false);
        // test classes may run in sandboxes of their own, each with its backend: point the app at
        // this one
        System.setProperty(AppDebugConfigHelper.API_HOST_SETTING, backend.url());
        // the app starts its main process's parts only where it finds its own process by pid
        ShadowProcess.setPid(4242);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SharedPreferencesCompat.INSTANCE.newBuilder(app)
                .put(GammApplication.Companion.getDorratecSnKey(), "312345678")
                .put(GammApplication.Companion.getDorratecTokenKey(), "0123456789abcdef0123456789abcdef")
                .apply();
        return app;
    }

    /** Runs the splash, binds account 1001 "player1" to the device and logs it in; gives the device id. */
    static String startWithAccount(Application app) {
        Robolectric.buildActivity(SplashActivity.class).setup();
        await(() -> shadowOf(app).getNextStartedActivity() != null);
        String deviceId = SharedPreferencesCompat.INSTANCE.get(app, GammApplication.Companion.getDeviceIdKey(), "");
        backend.bindAccount(deviceId, 1001, "player1", "13812345678");
        GammApplication.Companion.setLoginState("1001");
        return deviceId;
    }

    /** Opens the route and gives the screen it shows. */
    static RootFragment open(Application app, String url) {
        new XRouter.Builder().build().to(url).go();
        Intent intent = shadowOf(app).getNextStartedActivity();
        ContainerActivity host = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
        return (RootFragment) host.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Prints the texts a screen shows, as the README's start command reports them. */
    static void show(String screen, Activity activity) {
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println(screen + ":" + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @Test
    public void theLauncherSavesInitAndOpensTheMainScreen() throws Exception {
        Application app = appWithToken();
        show("splash", Robolectric.buildActivity(SplashActivity.class).setup().get());
        final Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);

        assertFalse(SharedPreferencesCompat.INSTANCE.get(app, GammApplication.Companion.getDeviceIdKey(), "").isEmpty());
        assertFalse(SharedPreferencesCompat.INSTANCE.get(app, GammApplication.Companion.getRandKeyName(), "").isEmpty());
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        show("main", Robolectric.buildActivity(MainActivity.class, next[0]).setup().get());
    }

    @Test
    public void aDeviceReportThatFailsIsSentAgainAtTheNextStart() throws Exception {
        Application app = appWithToken();
        java.util.Map<String, Object> handlers = org.robolectric.util.ReflectionHelpers.getField(backend, "handlers");
        Object report = handlers.get("/device/info");
        Class<?> handler = Class.forName("com.dorsara.backend.GammBackend$Handler");
        java.util.concurrent.atomic.AtomicInteger refused = new java.util.concurrent.atomic.AtomicInteger();
        handlers.put("/device/info", java.lang.reflect.Proxy.newProxyInstance(handler.getClassLoader(), new Class<?>[]{handler}, (proxy, method, args) -> {
            refused.incrementAndGet();
            throw new IllegalArgumentException("the report is refused");
        }));
        try {
            Robolectric.buildActivity(SplashActivity.class).setup();
            await(() -> refused.get() == 1);
        } finally {
            handlers.put("/device/info", report);
        }
        assertEquals("", SharedPreferencesCompat.INSTANCE.get(app, GammApplication.Companion.getDeviceMd5Key(), ""));

        Robolectric.buildActivity(SplashActivity.class).setup();
        await(() -> shadowOf(app).getNextStartedActivity() != null);
        assertFalse(SharedPreferencesCompat.INSTANCE.get(app, GammApplication.Companion.getDeviceMd5Key(), "").isEmpty());
    }

    @Test
    public void theMainScreenShowsTheDynamicPasswordOfTheStoredToken() throws Exception {
        Application app = appWithToken();
        String before = ZTAppUtil.generateNewDorratec(app);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String after = ZTAppUtil.generateNewDorratec(app);

        GridView digits = main.findViewById(R.id.gammLoginPasswd);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < digits.getAdapter().getCount(); i++) {
            shown.append(digits.getAdapter().getItem(i));
        }
        assertEquals(8, shown.length());
        assertTrue(shown.toString().equals(before) || shown.toString().equals(after));
    }

    @Test
    public void aPublishedSkinIsSavedWithItsImagesAndColours() throws Exception {
        java.util.Map<String, String> skin = new java.util.HashMap<>();
        skin.put("index_bg", backend.putFile("/img/skin/index_bg.png", new byte[]{1, 2, 3}));
        skin.put("progress_bar_color", "#FF5500");
        backend.publishSkin(skin);
        try {
            Application app = appWithToken();
            Robolectric.buildActivity(SplashActivity.class).setup();
            await(() -> shadowOf(app).getNextStartedActivity() != null);
            // a known device asks for the skin at its next start
            ((GammApplication) app).loadSkin();
            final String[] path = new String[1];
            await(() -> (path[0] = skinPath("index_bg")) != null);

            assertEquals("#FF5500", GammApplication.Companion.getProgressBarColor());
            assertTrue(java.util.Arrays.equals(new byte[]{1, 2, 3}, java.nio.file.Files.readAllBytes(new java.io.File(path[0]).toPath())));
        } finally {
            backend.publishSkin(new java.util.HashMap<>());
        }
    }

    /** The local file of a skin image, as the screens' queries read it. */
    private static String skinPath(String key) {
        try (android.database.Cursor cursor = GammApplication.Companion.getBriteDatabase()
                .query(AccountKeys.selectSql(), key)) {
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(AccountKeys.localPathColumn())) : null;
        }
    }
}
