package com.dorsara.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.dorsara.assistlib.container.ContainerActivity;
import com.dorsara.assistlib.container.RootFragment;
import com.dorsara.assistlib.router.LoginInterceptorManager;
import com.dorsara.assistlib.router.XRouter;
import com.dorsara.mobile.base.GammApplication;
import com.dorsara.mobile.ui.account.AccountAuthFragment;
import com.dorsara.mobile.ui.common.NoBindAccountFragment;
import com.dorsara.mobile.ui.common.WebSiteFragment;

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
}
