package com.quadania.mobileappsdk.common;

import android.app.Application;

import com.quadania.gupcrash.ActivityStack;

/**
 * The Application of a game built on the SDK: its open activities are kept (ActivityStack) so the
 * SDK's close buttons can end them all. In an app with an Application of its own getInstance is null.
 */
public class ZTBaseApplication extends Application {
    private static ZTBaseApplication instance;

    public static ZTBaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ActivityStack.getInstance().register(this);
    }

    /** Finishes every open activity of the game. */
    public void clearActivity() {
        ActivityStack.getInstance().finishAll();
    }
}
