package com.quadania.mobileappsdk.common;

import android.text.TextUtils;

/** Where the game is published. */
public class ZTGiantTools {
    /** An overseas game: its startup configuration gives overseas privacy terms and no Chinese ones. */
    public static boolean isOverseas() {
        return !TextUtils.isEmpty(IZTLibBase.getUserInfo().get(ZTConsts.User.PRIVACY_OVERSEA))
                && TextUtils.isEmpty(IZTLibBase.getUserInfo().get(ZTConsts.User.PRIVACY_CHINA));
    }
}
