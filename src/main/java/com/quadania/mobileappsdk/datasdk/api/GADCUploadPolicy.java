package com.quadania.mobileappsdk.datasdk.api;

/** When the recorded data are uploaded: as the app enters the background or the foreground. */
public class GADCUploadPolicy {
    public static final int GADC_UploadDataPolicyEnterBackground = 1;
    public static final int GADC_UploadDataPolicyEnterForground = 2;
}
