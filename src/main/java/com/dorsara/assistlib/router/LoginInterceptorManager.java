package com.dorsara.assistlib.router;

/**
 * Ends a login interception: true once the user has logged in or verified, which opens the
 * route that was held back; false when the user declines, which drops it.
 */
public class LoginInterceptorManager {
    public static void setIntercept(boolean satisfied) {
        XRouter.finishInterception(satisfied);
    }
}
