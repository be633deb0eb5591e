package com.dorsara.assistlib.router;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dorsara.assistlib.container.ContainerActivity;
import com.dorsara.assistlib.container.FragmentAnimBean;
import com.dorsara.assistlib.container.RootFragment;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Opens screens by route: {@code gamm://name?k1=v1&991&k2=v2}. The pairs are joined by the literal
 * {@code &991&}, so values may hold '&', '?' and '='; each pair is split at its first '='. The
 * asset {@value #ROUTES} names the screen of each route, an Activity or a {@link RootFragment}
 * (hosted in a {@link ContainerActivity}); a ",login" after the class marks a route that opens
 * the "login" route instead while the user is logged out.
 */
public class XRouter {
    public static final String SEPARATOR = "&991&";
    static final String ROUTES = "xrouter_routes.properties";
    private static final String LOGIN_ROUTE = "login";

    private static Application application;
    private static IGlobalInterceptor globalInterceptor;
    private static IExtraDecisionLoginInterceptor loginInterceptor;
    private static Properties routes;
    private static XRouter intercepted;

    private final RootFragment from;
    private String url;

    public static void init(Application app, IGlobalInterceptor global, IExtraDecisionLoginInterceptor login) {
        application = app;
        globalInterceptor = global;
        loginInterceptor = login;
    }

    private boolean push;
    private FragmentAnimBean anim;

    private XRouter(RootFragment from) {
        this.from = from;
    }

    /**
     * The animations of a pushed screen.
     */
    public XRouter setAnim(FragmentAnimBean anim) {
        this.anim = anim;
        return this;
    }

    public XRouter to(String url) {
        this.url = url;
        return this;
    }

    public void go() {
        open(-1);
    }

    public void startForResult(int requestCode) {
        open(requestCode);
    }

    /**
     * The route's parameters, as the opened screen receives them.
     */
    static Bundle parseParams(String url) {
        Bundle bundle = new Bundle();
        int query = url.indexOf('?');
        if (query < 0) {
            return bundle;
        }
        for (String pair : url.substring(query + 1).split(SEPARATOR)) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                bundle.putString(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return bundle;
    }

    private Context context() {
        if (from != null && from.getActivity() != null) {
            return from.getActivity();
        }
        return application;
    }

    private void open(int requestCode) {
        Context context = context();
        Uri uri = Uri.parse(url);
        String name = uri.getHost();
        String[] route = route(context, name);
        if (globalInterceptor != null) {
            globalInterceptor.interceptor(uri, from);
        }
        Bundle params = parseParams(url);
        if (route.length > 1 && "login".equals(route[1].trim())
                && loginInterceptor != null && !loginInterceptor.loginDecision()) {
            intercepted = this;
            route = route(context, LOGIN_ROUTE);
            params = new Bundle();
        }
        Intent intent;
        try {
            Class<?> target = Class.forName(route[0].trim());
            if (push && context instanceof ContainerActivity && RootFragment.class.isAssignableFrom(target)) {
                ((ContainerActivity) context).push((RootFragment) target.newInstance(), params, anim);
                return;
            }
            if (Activity.class.isAssignableFrom(target)) {
                intent = new Intent(context, target).putExtras(params);
            } else {
                intent = new Intent(context, ContainerActivity.class)
                        .putExtra(ContainerActivity.EXTRA_CLASS_NAME, target.getName())
                        .putExtra(ContainerActivity.EXTRA_BUNDLE, params);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No screen for " + url, e);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (requestCode >= 0 && from != null && from.isAdded()) {
            from.startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }

    private static String[] route(Context context, String name) {
        if (routes == null) {
            Properties table = new Properties();
            try (InputStream in = context.getAssets().open(ROUTES)) {
                table.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("No route table " + ROUTES, e);
            }
            routes = table;
        }
        String target = routes.getProperty(name);
        if (target == null) {
            throw new IllegalArgumentException("Unknown route " + name);
        }
        return target.split(",");
    }

    static void finishInterception(boolean satisfied) {
        XRouter pending = intercepted;
        intercepted = null;
        if (satisfied && pending != null) {
            new XRouter(null).to(pending.url).go();
        }
    }

    public static class Builder {
        private RootFragment from;

        public Builder from(RootFragment from) {
            this.from = from;
            return this;
        }

        public XRouter build() {
            return new XRouter(from);
        }

        /**
         * The screen opens on top of this one in the same container activity, and back returns.
         */
        public XRouter push() {
            XRouter router = new XRouter(from);
            router.push = true;
            return router;
        }
    }
}
