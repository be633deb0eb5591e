package com.quadania.mobileappsdk.utils;

import android.app.Application;

/** Keeps the application that the SDK's utilities work in. */
public class Utils {
    private static Application app;

    public static void init(Application application) {
        app = application;
    }
}
