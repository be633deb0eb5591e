/*
 * Stand-in for iFlytek's speech SDK entry point (not served by any registry; a speech service):
 * creating it with the app's parameters ("appid=...") succeeds, and it recognises nothing.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private static SpeechUtility utility;

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        utility = new SpeechUtility();
        return utility;
    }
}
