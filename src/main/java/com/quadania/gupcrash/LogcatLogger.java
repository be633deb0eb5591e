/*
 * Implements Logger by passing each call straight to android.util.Log at the matching level,
 * forwarding the Throwable wherever one is given.
 */
package com.quadania.gupcrash;

import android.util.Log;

class LogcatLogger implements Logger {

    @Override
    public void warn(String tag, String message, Throwable t) {
        Log.w(tag, message, t);
    }

    @Override
    public void error(String tag, String message) {
        Log.e(tag, message);
    }

    @Override
    public void info(String tag, String message, Throwable t) {
        Log.i(tag, message, t);
    }

    @Override
    public void errorWithThrowable(String tag, String message, Throwable e) {
        Log.e(tag, message, e);
    }
}
