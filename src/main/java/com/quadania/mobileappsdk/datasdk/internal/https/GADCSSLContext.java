package com.quadania.mobileappsdk.datasdk.internal.https;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class GADCSSLContext {
    /** The system's TLS socket factory; null when TLS is not available. */
    public static SSLSocketFactory createSSLSocketFactory() {
        try {
            return SSLContext.getDefault().getSocketFactory();
        } catch (Exception e) {
            return null;
        }
    }
}
