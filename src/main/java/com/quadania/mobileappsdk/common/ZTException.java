package com.quadania.mobileappsdk.common;

/** The texts the SDK shows for failed requests. */
public class ZTException {
    /** The server's own error text, or its code when it gave none. */
    public static String ServerFail(String error, int code) {
        return error == null || error.isEmpty() ? "server error " + code : error;
    }
}
