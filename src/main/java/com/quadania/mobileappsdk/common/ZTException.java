package com.quadania.mobileappsdk.common;

/** The texts the SDK shows for failed requests. */
public class ZTException {
    /** No answer: the network or the server could not be reached. */
    public static final String ConnectException = "网络连接失败，请检查网络后重试";

    /** The server's own error text, or its code when it gave none. */
    public static String ServerFail(String error, int code) {
        return error == null || error.isEmpty() ? "server error " + code : error;
    }
}
