package com.dorsara.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dorsara.assistlib.container.ContainerActivity;
import com.dorsara.assistlib.container.RootFragment;
import com.dorsara.assistlib.router.LoginInterceptorManager;
import com.dorsara.assistlib.router.XRouter;
import com.dorsara.mobile.base.GammApplication;
import com.dorsara.mobile.sqlmodel.SelectedZoneBean;
import com.dorsara.mobile.ui.account.AccountAuthFragment;
import com.dorsara.mobile.ui.account.AccountAutoLoginFragment;
import com.dorsara.mobile.ui.account.MessageListFragment;
import com.dorsara.mobile.ui.common.NoBindAccountFragment;
import com.dorsara.mobile.ui.common.WebSiteFragment;
import com.dorsara.mobile.ui.game.GameListFragment;
import com.dorsara.mobile.ui.game.GameZoneHistorySelectedFragment;
import com.dorsara.mobile.ui.splash.NotifyDetailActivity;
import com.tencent.android.tpush.XGPushClickedResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RoutingTest {

    private static Intent open(Application app, String url) {
        new XRouter.Builder().build().to(url).go();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void theRouteParametersJoinedBy991ReachTheOpenedScreen() throws Exception {
        Application app = StartTest.appWithToken();
        Intent intent = open(app, "gamm://web?website=https://portal.example/help?a=1&991&native=1");
        assertEquals(WebSiteFragment.class.getName(), intent.getStringExtra(ContainerActivity.EXTRA_CLASS_NAME));

        ContainerActivity host = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
        RootFragment screen = (RootFragment) host.getSupportFragmentManager().findFragmentById(android.R.id.content);
        Bundle arguments = screen.getBundle();
        assertEquals("https://portal.example/help?a=1", arguments.getString("website"));
        assertEquals("1", arguments.getString(WebSiteFragment.Companion.getNativeKey()));
    }

    @Test
    public void aLoginOnlyRouteOpensTheLoginPageAndFollowsOnceLoggedIn() throws Exception {
        Application app = StartTest.appWithToken();
        GammApplication.Companion.setLoginState("");
        Intent intent = open(app, "gamm://authinfo?accountInfo={}");
        assertEquals(NoBindAccountFragment.class.getName(), intent.getStringExtra(ContainerActivity.EXTRA_CLASS_NAME));

        GammApplication.Companion.setLoginState("1001");
        LoginInterceptorManager.setIntercept(true);
        Intent held = shadowOf(app).getNextStartedActivity();
        assertEquals(AccountAuthFragment.class.getName(), held.getStringExtra(ContainerActivity.EXTRA_CLASS_NAME));
        assertEquals("{}", held.getBundleExtra(ContainerActivity.EXTRA_BUNDLE).getString(AccountAuthFragment.Companion.getAccountInfoKey()));
    }

    @Test
    public void declinedLoginDropsTheHeldRoute() throws Exception {
        Application app = StartTest.appWithToken();
        GammApplication.Companion.setLoginState("");
        open(app, "gamm://authinfo?accountInfo={}");
        LoginInterceptorManager.setIntercept(false);
        LoginInterceptorManager.setIntercept(true);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** The page that a tapped push or a link from outside opens. */
    private static NotifyDetailActivity notifyPage(Application app, Intent intent) {
        return Robolectric.buildActivity(NotifyDetailActivity.class, intent.setClass(app, NotifyDetailActivity.class)).setup().get();
    }

    private static Intent link(String type, String target) {
        return new Intent(Intent.ACTION_VIEW, new Uri.Builder().scheme("gamm").authority("notify")
                .appendQueryParameter("redirect_type", type).appendQueryParameter("redirect_uri", target).build());
    }

    private static String openedScreen(Application app) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : intent.getStringExtra(ContainerActivity.EXTRA_CLASS_NAME);
    }

    @Test
    public void aLinkOpensTheScreenItNamesAndClosesItsPage() throws Exception {
        Application app = StartTest.appWithToken();
        StartTest.startWithAccount(app);
        shadowOf(app).clearNextStartedActivities();
        NotifyDetailActivity page = notifyPage(app, link("1", "message_list"));
        assertEquals(MessageListFragment.class.getName(), openedScreen(app));
        assertTrue(page.isFinishing());
        // type 2 opens the address itself
        notifyPage(app, link("2", "gamm://selectedzone"));
        assertEquals(GameZoneHistorySelectedFragment.class.getName(), openedScreen(app));
    }

    @Test
    public void aRoleListLinkOpensTheStoredZonesOnceOneIsChosenElseTheGameList() throws Exception {
        Application app = StartTest.appWithToken();
        StartTest.startWithAccount(app);
        shadowOf(app).clearNextStartedActivities();
        notifyPage(app, link("1", "kickout_role_list"));
        Intent games = shadowOf(app).getNextStartedActivity();
        assertEquals(GameListFragment.class.getName(), games.getStringExtra(ContainerActivity.EXTRA_CLASS_NAME));
        assertEquals("1", games.getBundleExtra(ContainerActivity.EXTRA_BUNDLE).getString(GameListFragment.Companion.getFromTypeKey()));

        GammApplication.Companion.getDaoSession().getSelectedZoneBeanDao().insert(new SelectedZoneBean(7, "game", "z1", "zone", 1L));
        notifyPage(app, link("1", "kickout_role_list"));
        assertEquals(GameZoneHistorySelectedFragment.class.getName(), openedScreen(app));
    }

    @Test
    public void anAutoLoginLinkOffersTheWaitingClientsAccountsElseTheGameList() throws Exception {
        Application app = StartTest.appWithToken();
        String deviceId = StartTest.startWithAccount(app);
        shadowOf(app).clearNextStartedActivities();
        NotifyDetailActivity page = notifyPage(app, link("1", "auto_login"));
        StartTest.await(page::isFinishing);
        assertEquals(GameListFragment.class.getName(), openedScreen(app));

        StartTest.backend.requestAutoLogin(deviceId, "10.1.2.3", "game");
        NotifyDetailActivity asked = notifyPage(app, link("2", "auto_login"));
        StartTest.await(asked::isFinishing);
        assertEquals(AccountAutoLoginFragment.class.getName(), openedScreen(app));
    }

    @Test
    public void aTappedPushClosesItsPageOnlyWhenItNamesATarget() throws Exception {
        Application app = StartTest.appWithToken();
        Intent target = new Intent().putExtra(XGPushClickedResult.CUSTOM_CONTENT, "{\"jump_target\":\"message_list\"}");
        assertTrue(notifyPage(app, target).isFinishing());
        Intent plain = new Intent().putExtra(XGPushClickedResult.CUSTOM_CONTENT, "{\"title\":\"news\"}");
        assertFalse(notifyPage(app, plain).isFinishing());
    }
}
