/*
 * Stand-in for the login SDK's share and third-party login module (WeChat, QQ, Google, Facebook,
 * Weibo, Twitter, LINE, Douyin: sign-in services, none served here). No platform is installed,
 * so a login through one starts nothing and nothing answers.
 */
package com.evvenia.gup.sharesdk;

import android.app.Activity;

public class MShareSDK {
    private static final MShareSDK instance = new MShareSDK();

    public static MShareSDK getInstance() {
        return instance;
    }

    public void doLogin(Activity activity, String platform, MShareSDKCallback callback) {
    }
}
