/*
 * Holds the colours, texts, image names, sizes and vertical offsets for a login screen and its SMS
 * login variant, packed into one Serializable value object. Callers fill a nested Builder that
 * starts from preset defaults, chain its setters, and call build(). build() hands the Builder to
 * the private constructor, which copies each value into the outer fields. The outer class has
 * getters only, so a built instance is read but not changed through its own methods.
 */
package com.ixrenix.loginsdk.theme;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * Description：电信主题配置
 */
public class TelecomThemeConfigs implements Serializable {

    /**
     * Each outer field is assigned by the private constructor from the Builder. A getter therefore
     * returns the Builder's value, either its default or the one a setter stored, and never the
     * initializer written here.
     */
    private int navColor = -1;
    private String navText;
    private int navTextColor = -1;
    private String navReturnImgPath;
    private String logoImgPath;
    private int logoWidth = -1;
    private int logoHeight = -1;
    private int logoOffsetY = -1;
    private boolean logoHidden;
    private int numberColor = -1;
    private boolean switchAccHidden;
    private int numFieldOffsetY = -1;
    private String logBtnText;
    private int logBtnOffsetY = -1;
    private int logBtnTextColor = -1;
    private String logBtnBackgroundPath;
    private String uncheckedImgPath;
    private String checkedImgPath;
    private int privacyOffsetY = -1;
    /**
     * Stores the clause name as setClauseOne left it: wrapped in 《》 when it was non-empty, or the
     * null or empty value as passed. The Builder's preset default is copied here unwrapped.
     */
    private String CLAUSE_NAME = null;
    private String CLAUSE_URL = null;
    private int CLAUSE_BASE_COLOR = -1;
    private int CLAUSE_COLOR = -1;
    private int sloganOffsetY = -1;
    private int sloganTextColor = -1;

    private String smsNavText;
    private String smsLogBtnText;
    private int smsLogBtnTextColor;            //短信按钮文字颜色
    private String smsLogBtnImgPath;

    public String getSmsLogBtnImgPath() {
        return smsLogBtnImgPath;
    }

    public String getSmsNavText() {
        return smsNavText;
    }

    public String getSmsLogBtnText() {
        return smsLogBtnText;
    }

    /**
     * Returns -1 when the Builder's default was kept. As an Android ARGB int, -1 is 0xFFFFFFFF,
     * opaque white.
     */
    public int getSmsLogBtnTextColor() {
        return smsLogBtnTextColor;
    }

    public int getNavColor() {
        return navColor;
    }

    public String getNavText() {
        return navText;
    }

    public int getNavTextColor() {
        return navTextColor;
    }

    public String getNavReturnImgPath() {
        return navReturnImgPath;
    }

    public String getLogoImgPath() {
        return logoImgPath;
    }

    public int getLogoWidth() {
        return logoWidth;
    }

    public int getLogoHeight() {
        return logoHeight;
    }

    public int getLogoOffsetY() {
        return logoOffsetY;
    }

    public boolean isLogoHidden() {
        return logoHidden;
    }

    public int getNumberColor() {
        return numberColor;
    }

    public boolean isSwitchAccHidden() {
        return switchAccHidden;
    }

    public int getNumFieldOffsetY() {
        return numFieldOffsetY;
    }

    public String getLogBtnText() {
        return logBtnText;
    }

    public int getLogBtnOffsetY() {
        return logBtnOffsetY;
    }

    public int getLogBtnTextColor() {
        return logBtnTextColor;
    }

    public String getLogBtnBackgroundPath() {
        return logBtnBackgroundPath;
    }

    public String getUncheckedImgPath() {
        return uncheckedImgPath;
    }

    public String getCheckedImgPath() {
        return checkedImgPath;
    }

    public int getPrivacyOffsetY() {
        return privacyOffsetY;
    }

    /**
     * Returns the stored form, so after setClauseOne("Terms", url) this yields "《Terms》", not
     * "Terms".
     */
    public String getClauseName() {
        return CLAUSE_NAME;
    }

    public String getClauseUrl() {
        return CLAUSE_URL;
    }

    public int getClauseBaseColor() {
        return CLAUSE_BASE_COLOR;
    }

    public int getClauseColor() {
        return CLAUSE_COLOR;
    }

    public int getSloganOffsetY() {
        return sloganOffsetY;
    }

    public int getSloganTextColor() {
        return sloganTextColor;
    }

    /**
     * Copies every Builder field once, at build time. Setter calls made on the Builder afterwards
     * do not reach this instance, and the same Builder can be changed and built again to get a
     * separate config. Every copied value is a primitive or an immutable String, which keeps the
     * whole object serializable.
     */
    private TelecomThemeConfigs(Builder builder) {
        navColor = builder.navColor;
        navText = builder.navText;
        navTextColor = builder.navTextColor;
        navReturnImgPath = builder.navReturnImgPath;
        logoImgPath = builder.logoImgPath;
        logoWidth = builder.logoWidth;
        logoHeight = builder.logoHeight;
        logoOffsetY = builder.logoOffsetY;
        logoHidden = builder.logoHidden;
        numberColor = builder.numberColor;
        switchAccHidden = builder.switchAccHidden;
        numFieldOffsetY = builder.numFieldOffsetY;
        logBtnText = builder.logBtnText;
        logBtnOffsetY = builder.logBtnOffsetY;
        logBtnTextColor = builder.logBtnTextColor;
        logBtnBackgroundPath = builder.logBtnBackgroundPath;
        uncheckedImgPath = builder.uncheckedImgPath;
        checkedImgPath = builder.checkedImgPath;
        privacyOffsetY = builder.privacyOffsetY;
        CLAUSE_NAME = builder.CLAUSE_NAME;
        CLAUSE_URL = builder.CLAUSE_URL;
        CLAUSE_BASE_COLOR = builder.CLAUSE_BASE_COLOR;
        CLAUSE_COLOR = builder.CLAUSE_COLOR;
        sloganOffsetY = builder.sloganOffsetY;
        sloganTextColor = builder.sloganTextColor;
        smsNavText = builder.smsNavText;
        smsLogBtnText = builder.smsLogBtnText;
        smsLogBtnTextColor = builder.smsLogBtnTextColor;
        smsLogBtnImgPath = builder.smsLogBtnImgPath;
    }

    /**
     * Each setter assigns its field as given, with no range or null check, and returns this so
     * that calls can be chained. Fields not set keep the defaults below.
     */
    public static class Builder {

        /**
         * Colours are ARGB ints with the alpha byte first, so the leading 0xff makes them opaque.
         * A value of -1 is 0xFFFFFFFF, opaque white.
         */
        private int navColor = 0xff0285F7;
        private String navText = "一键登录";
        private int navTextColor = -1;
        /**
         * Image fields are plain name strings, passed through unchanged to the built config.
         */
        private String navReturnImgPath = "ic_back";
        private String logoImgPath = "icon_logo";
        private int logoWidth = 70;
        private int logoHeight = 70;
        private int logoOffsetY = 100;
        private boolean logoHidden = false;
        private int numberColor = 0xff0086D0;
        /**
         * Has no initializer, so the account-switch control is not hidden unless
         * setSwitchAccHidden(true) is called.
         */
        private boolean switchAccHidden;
        private int switchAccTextColor = 0xff5292D9;
        private int switchAccOffsetY = 300;

        /**
         * The default vertical offsets increase in this order: logo 100, number field 184, slogan
         * 224, login button 254. The privacy offset of 30 is the smallest of them.
         */
        private int numFieldOffsetY = 184;
        private String logBtnText = "本机号码一键登录";
        private int logBtnOffsetY = 254;
        private int logBtnTextColor = -1;
        private String logBtnBackgroundPath = "bg_login_button";
        private String uncheckedImgPath = "unicomsdk_unchecked";
        private String checkedImgPath = "unicomsdk_checked";
        private int privacyOffsetY = 30;
        /**
         * This default is stored without 《》. Only setClauseOne adds the brackets, so the default
         * name and a name set through that method reach getClauseName in different forms.
         */
        private String CLAUSE_NAME = "天翼账号认证服务条款";
        private String CLAUSE_URL = "https://e.189.cn/sdk/agreement/detail.do?hidetop=true";
        private int CLAUSE_BASE_COLOR = 0xff666666;
        private int CLAUSE_COLOR = 0xff0BBE06;
        private int sloganOffsetY = 224;
        private int sloganTextColor = 0xff666666;

        private String smsNavText = "登录";
        private String smsLogBtnText = "短信验证码登录";
        /**
         * The -1 default is opaque white. The outer class's own smsLogBtnTextColor has no
         * initializer, but the constructor always replaces it with this value.
         */
        private int smsLogBtnTextColor = -1;
        private String smsLogBtnImgPath = "umcsdk_login_btn_bg";

        //修改短信登录按钮，下方切换账号的偏移量， 默认偏移量是300
        public Builder setSwitchOffsetY(int switchOffsetY) {
            this.switchAccOffsetY = switchOffsetY;
            return this;
        }

        //自定义修改短信登录，头部标题栏，默认登录
        public Builder setSmsNavText(String smsNavText) {
            this.smsNavText = smsNavText;
            return this;
        }

        //自定义修改短信登录按钮 text内容，默认 短信验证码登录
        public Builder setSmsLogBtnText(String smsLogBtnText) {
            this.smsLogBtnText = smsLogBtnText;
            return this;
        }

        //自定义修改短信登录按钮 text颜色，默认白色
        public Builder setSmsLogBtnTextColor(int smsLogBtnTextColor) {
            // Any int is accepted as given. Pass a value with a 0xff alpha byte for an opaque
            // colour, because 0x00RRGGBB is fully transparent.
            this.smsLogBtnTextColor = smsLogBtnTextColor;
            return this;
        }

        //自定义修改短信登录按钮，的背景色 默认umcsdk_login_btn_bg
        public Builder setSmsLogBtnImgPath(String smsLogBtnImgPath) {
            this.smsLogBtnImgPath = smsLogBtnImgPath;
            return this;
        }

        /**
         * 授权页导航栏颜色
         */
        public Builder setNavColor(int navColor) {
            this.navColor = navColor;
            return this;
        }

        public Builder setNavText(String navText) {
            this.navText = navText;
            return this;
        }

        public Builder setNavTextColor(int navTextColor) {
            this.navTextColor = navTextColor;
            return this;
        }

        public Builder setNavReturnImgPath(String navReturnImgPath) {
            this.navReturnImgPath = navReturnImgPath;
            return this;
        }

        public Builder setLogoImgPath(String logoImgPath) {
            this.logoImgPath = logoImgPath;
            return this;
        }

        /**
         * Stores into logoWidth, whose default is 70. The value is kept as given; no unit
         * conversion happens here.
         */
        public Builder setLogoWidthDip(int logoWidth) {
            this.logoWidth = logoWidth;
            return this;
        }

        public Builder setLogoHeightDip(int logoHeight) {
            this.logoHeight = logoHeight;
            return this;
        }

        public Builder setLogoOffsetY(int logoOffsetY) {
            this.logoOffsetY = logoOffsetY;
            return this;
        }

        /**
         * When true, the built config reports the logo as hidden. The logo size, image and offset
         * fields keep their values either way.
         */
        public Builder setLogoHidden(boolean logoHidden) {
            this.logoHidden = logoHidden;
            return this;
        }

        public Builder setNumberColor(int numberColor) {
            this.numberColor = numberColor;
            return this;
        }

        public Builder setSwitchAccHidden(boolean switchAccHidden) {
            this.switchAccHidden = switchAccHidden;
            return this;
        }

        public Builder setSwitchAccTextColor(int switchAccTextColor) {
            this.switchAccTextColor = switchAccTextColor;
            return this;
        }

        public Builder setNumFieldOffsetY(int numFieldOffsetY) {
            this.numFieldOffsetY = numFieldOffsetY;
            return this;
        }

        public Builder setLogBtnText(String logBtnText) {
            this.logBtnText = logBtnText;
            return this;
        }

        public Builder setLogBtnOffsetY(int logBtnOffsetY) {
            this.logBtnOffsetY = logBtnOffsetY;
            return this;
        }

        public Builder setLogBtnTextColor(int logBtnTextColor) {
            this.logBtnTextColor = logBtnTextColor;
            return this;
        }

        /**
         * The setter's name differs from its field: it fills logBtnBackgroundPath, which
         * getLogBtnBackgroundPath returns.
         */
        public Builder setLogBtnImgPath(String logBtnBackgroundPath) {
            this.logBtnBackgroundPath = logBtnBackgroundPath;
            return this;
        }

        public Builder setUncheckedImgPath(String uncheckedImgPath) {
            this.uncheckedImgPath = uncheckedImgPath;
            return this;
        }

        public Builder setCheckedImgPath(String checkedImgPath) {
            this.checkedImgPath = checkedImgPath;
            return this;
        }

        public Builder setPrivacyOffsetY(int privacyOffsetY) {
            this.privacyOffsetY = privacyOffsetY;
            return this;
        }

        /**
         * 配置一条运营商协议和URL, 名称非空时自动加上《》
         *
         * @param clauseName 协议名称
         * @param clauseUrl  协议URL
         * @return Builder
         */
        public Builder setClauseOne(String clauseName, String clauseUrl) {
            // TextUtils.isEmpty is true for both null and "", so those values skip wrapping and
            // are stored as they are. "Terms" becomes "《Terms》". A name that already carries
            // brackets is wrapped again, so "《Terms》" becomes "《《Terms》》".
            if (!TextUtils.isEmpty(clauseName)) {
                clauseName = "《" + clauseName + "》";
            }
            // Name and URL are assigned together, so each call replaces the whole pair, even when
            // one of them is null. Calling the method again keeps only the last pair.
            CLAUSE_NAME = clauseName;
            CLAUSE_URL = clauseUrl;
            return this;
        }

        /**
         * 设置隐私协议条文颜色
         *
         * @param clauseBaseColor 基础文字颜色
         * @param clauseColor     协议文字颜色
         * @return Builder
         */
        public Builder setClauseColor(int clauseBaseColor, int clauseColor) {
            // Both colours are assigned in one call. Clause text uses clauseColor, and the rest of
            // the privacy line uses clauseBaseColor.
            CLAUSE_BASE_COLOR = clauseBaseColor;
            CLAUSE_COLOR = clauseColor;
            return this;
        }

        public Builder setSloganOffsetY(int sloganOffsetY) {
            this.sloganOffsetY = sloganOffsetY;
            return this;
        }

        public Builder setSloganTextColor(int sloganTextColor) {
            this.sloganTextColor = sloganTextColor;
            return this;
        }

        /**
         * 创建自定义主题
         *
         * @return TelecomThemeConfigs
         */
        public TelecomThemeConfigs build() {
            // Builder.this is the Builder on which build() is called. Each call creates a new
            // config from the Builder's values at that moment.
            return new TelecomThemeConfigs(Builder.this);
        }

    }

}
