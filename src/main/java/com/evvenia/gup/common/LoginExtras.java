package com.evvenia.gup.common;

import com.quadania.mobileappsdk.common.ZTConsts;

/** The login SDK's server addresses and intent extras. */
public class LoginExtras {
    public static class Urls {
        /** The account server's login of a way of logging in (guest, passport, phone, ...). */
        public static final String authUrl = ZTConsts.Config.CONFIG_V5_LOGIN_URL + "/auth";
        /** The channel's answer for a logged-in account: its open id, entity and sign for the game. */
        public static final String channelInfoUrl = ZTConsts.Config.CONFIG_V4_LOGIN_URL + "/channel/info";
        /** The account server texts a login code to a phone, once the image captcha is answered. */
        public static final String smsUrl = ZTConsts.Config.CONFIG_V5_LOGIN_URL + "/sms/send";
    }

    public static class ExtraKeys {
        /** Set on a login page opened from the guest dialog. */
        public static final String FROM_TOURIST = "from_tourist";
    }
}
