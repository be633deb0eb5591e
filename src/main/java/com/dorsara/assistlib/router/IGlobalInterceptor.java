package com.dorsara.assistlib.router;

import android.net.Uri;

import com.dorsara.assistlib.container.RootFragment;

/**
 * Told of every route the router opens, with the screen it is opened from.
 */
public interface IGlobalInterceptor {
    void interceptor(Uri uri, RootFragment from);
}
