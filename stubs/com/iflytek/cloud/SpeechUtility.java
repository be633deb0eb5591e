/*
 * Stand-in for iFlytek's speech SDK entry point (not served by any registry; a speech service):
 * creating it with the app's parameters ("appid=...") succeeds, and it recognises nothing.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility();
    }
}
