package com.dorsara.assistlib.network.ssl;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Accepts a TLS peer only for the listed hosts, and only when its certificate matches the host.
 */
public class AllowedHostVerifier implements HostnameVerifier {
    private final Set<String> allowedHosts;

    public AllowedHostVerifier(String[] allowedHosts) {
        this.allowedHosts = new HashSet<>(Arrays.asList(allowedHosts));
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return allowedHosts.contains(hostname)
                && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
