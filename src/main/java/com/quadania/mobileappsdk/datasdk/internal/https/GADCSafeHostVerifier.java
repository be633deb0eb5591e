package com.quadania.mobileappsdk.datasdk.internal.https;

import java.util.Arrays;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/** Accepts only the listed hosts, each with a certificate valid for it. */
public class GADCSafeHostVerifier implements HostnameVerifier {
    private final String[] hosts;

    public GADCSafeHostVerifier(String[] hosts) {
        this.hosts = hosts;
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return Arrays.asList(hosts).contains(hostname)
                && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
