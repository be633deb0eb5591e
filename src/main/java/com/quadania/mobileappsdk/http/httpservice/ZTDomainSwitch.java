package com.quadania.mobileappsdk.http.httpservice;

import org.json.JSONObject;

/** The SDK servers' alternative hosts, as the startup configuration lists them. */
public class ZTDomainSwitch {
    private static final ZTDomainSwitch INSTANCE = new ZTDomainSwitch();
    private JSONObject serverList = new JSONObject();

    public static ZTDomainSwitch getInstance() {
        return INSTANCE;
    }

    public synchronized void setServerList(JSONObject serverList) {
        this.serverList = serverList;
    }
}
