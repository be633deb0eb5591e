package com.dorsara.assistlib.network.ssl;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * TLS for the app's client: the platform's trusted certificates, through one shared context.
 */
public class SslSocketHelper {
    private static X509TrustManager trustManager;
    private static SSLSocketFactory socketFactory;

    public static synchronized TrustManager trustManager() {
        if (trustManager == null) {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                trustManager = (X509TrustManager) factory.getTrustManagers()[0];
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
        return trustManager;
    }

    public static synchronized SSLSocketFactory socketFactory() {
        if (socketFactory == null) {
            try {
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, new TrustManager[]{trustManager()}, null);
                socketFactory = context.getSocketFactory();
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
        return socketFactory;
    }
}
