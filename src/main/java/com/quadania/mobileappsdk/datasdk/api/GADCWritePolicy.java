package com.quadania.mobileappsdk.datasdk.api;

/** Where an event goes: into the record file for the next upload, or to the collector at once. */
public class GADCWritePolicy {
    public static final int GADC_WriteDataPolicyFile = 0;
    public static final int GADC_WriteDataPolicyNetwork = 1;
}
