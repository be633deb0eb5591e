/*
 * Holds the visual settings for the one-tap mobile login screen and hands them to the
 * com.cmic.sso.sdk AuthThemeConfig builder. Callers fill a MobileThemeConfigs.Builder, whose
 * fields start with working defaults, then call build() to copy every value into a new
 * MobileThemeConfigs. They pass that object to the static getMobileTheme, which copies each value
 * into a fresh AuthThemeConfig.Builder. Offsets, colors and image names travel unchanged along
 * this path; the only value altered is the clause name, which the builder wraps in 《》 marks. A
 * built object holds only primitives and Strings, and no code here assigns its fields after
 * construction.
 */
package com.ixrenix.loginsdk.theme;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.cmic.sso.sdk.AuthThemeConfig;

import java.io.Serializable;

/**
 * Being Serializable, a built theme can be stored in a Bundle or Intent as a Serializable extra,
 * because every field is a primitive or a String. The Builder does not implement Serializable and
 * stays with the code that fills it.
 */
public class MobileThemeConfigs implements Serializable {

    /**导航栏颜色*/
    private int navColor = -1;
    /**导航栏文字*/
    private String navText;
    /**导航栏文字颜色*/
    private int navTextColor = -1;
    /**导航栏返回按钮图片路径*/
    private String navReturnImgPath;
    /**logo图片路径*/
    private String logoImgPath;
    /**协议复选框状态 */
    private boolean privacyState;
    /** logo图片宽度*/
    private int logoWidth = -1;
    /** logo图片高度*/
    private int logoHeight = -1;
    /** logo图片y轴偏移量*/
    private int logoOffsetY = -1;
    /** logo图片是否隐藏*/
    private boolean logoHidden;
    /** 手机号数字颜色*/
    private int numberColor = -1;
    /** 切换按钮是否隐藏*/
    private boolean switchAccHidden;
    /** 切换按钮颜色*/
    private int switchAccTextColor = -1;
    /** 切换按钮偏移量*/
    private int switchAccOffsetY = -1;
    /** 手机号字段y轴偏移量*/
    private int numFieldOffsetY = -1;
    /** 登录按钮显示文字*/
    private String logBtnText;
    /** 登录按钮y轴偏移量*/
    private int logBtnOffsetY = -1;
    /** 登录按钮文字颜色*/
    private int logBtnTextColor = -1;
    /** 登录按钮图片*/
    private String logBtnBackgroundPath;
    /** 复选框没选中状态图片*/
    private String uncheckedImgPath;
    /** 复选框选中状态图片*/
    private String checkedImgPath;
    /** 隐私条款偏移量*/
    private int privacyOffsetY = -1;
    /**  用户协议名称 */
    private String CLAUSE_NAME=null;
    /**  用户协议URL地址 */
    private String CLAUSE_URL=null;
    /** 协议基础文字颜色*/
    private int CLAUSE_BASE_COLOR=-1;
    /** 用户协议颜色*/
    private int CLAUSE_COLOR=-1;
    /**  标语文字y轴偏移量 */
    private int sloganOffsetY = -1;
    /**  标语文字颜色 */
    private int sloganTextColor = -1;
    /** 短信登录按钮图片*/
    private String smsLogBtnImgPath;
    /** 短信登录导航栏文字*/
    private String smsNavText;
    /** 短信登录按钮文字*/
    private String smsLogBtnText;
    /** 短信登录按钮文字颜色*/
    private int smsLogBtnTextColor = -1;

    public int getSwitchAccOffsetY() { return this.switchAccOffsetY; }

    public int getNavColor() {
        return this.navColor;
    }

    public String getNavText() {
        return this.navText;
    }

    public int getNavTextColor() {
        return this.navTextColor;
    }

    public String getNavReturnImgPath() {
        return this.navReturnImgPath;
    }

    public String getLogoImgPath() {
        return this.logoImgPath;
    }

    public boolean getPrivacyState() {
        return this.privacyState;
    }

    public int getLogoWidth() {
        return this.logoWidth;
    }

    public int getLogoHeight() {
        return this.logoHeight;
    }

    public int getLogoOffsetY() {
        return this.logoOffsetY;
    }

    public boolean isLogoHidden() {
        return this.logoHidden;
    }

    public int getNumberColor() {
        return this.numberColor;
    }

    public boolean isSwitchAccHidden() {
        return this.switchAccHidden;
    }

    public int getSwitchAccTextColor() { return this.switchAccTextColor; }

    public int getNumFieldOffsetY() { return this.numFieldOffsetY; }

    public String getLogBtnText() { return this.logBtnText; }

    public int getLogBtnOffsetY() { return this.logBtnOffsetY; }

    public int getLogBtnTextColor() { return this.logBtnTextColor; }

    public String getLogBtnBackgroundPath() { return this.logBtnBackgroundPath; }

    public String getUncheckedImgPath() { return this.uncheckedImgPath; }

    public String getCheckedImgPath() { return this.checkedImgPath; }

    public int getPrivacyOffsetY() { return this.privacyOffsetY; }

    public String getClauseName() { return this.CLAUSE_NAME; }

    public String getClauseUrl() { return this.CLAUSE_URL; }

    public int getClauseBaseColor() { return this.CLAUSE_BASE_COLOR; }

    public int getClauseColor() { return this.CLAUSE_COLOR; }

    public int getSloganOffsetY() { return this.sloganOffsetY; }

    public int getSloganTextColor() { return this.sloganTextColor; }

    /**
     * Returns smsLogBtnImgPath, the image set through Builder.setSmsLogBtnImgPath, and
     * getMobileTheme passes it to setSmsLogBtnImgPath. The one-tap button background set by
     * Builder.setLogBtnImgPath is read through getLogBtnBackgroundPath instead.
     */
    public String getLogBtnImgPath() { return this.smsLogBtnImgPath; }

    /**
     * Private, so instances come only from Builder.build(). Every Builder field is copied one to
     * one, so the -1 initializers on the fields above never survive into a built object, and the
     * Builder's defaults are the effective ones. Later changes to the same Builder do not reach an
     * object already built, since primitives are copied by value and Strings cannot be modified.
     */
    private MobileThemeConfigs(Builder builder) {
        this.navColor = builder.navColor;
        this.navText = builder.navText;
        this.navTextColor = builder.navTextColor;
        this.navReturnImgPath = builder.navReturnImgPath;
        this.logoImgPath = builder.logoImgPath;
        this.privacyState = builder.privacyState;
        this.logoWidth = builder.logoWidth;
        this.logoHeight = builder.logoHeight;
        this.logoOffsetY = builder.logoOffsetY;
        this.logoHidden = builder.logoHidden;
        this.numberColor = builder.numberColor;
        this.switchAccHidden = builder.switchAccHidden;
        this.switchAccTextColor = builder.switchAccTextColor;
        this.numFieldOffsetY = builder.numFieldOffsetY;
        this.logBtnText = builder.logBtnText;
        this.logBtnOffsetY = builder.logBtnOffsetY;
        this.logBtnTextColor = builder.logBtnTextColor;
        this.logBtnBackgroundPath = builder.logBtnBackgroundPath;
        this.switchAccOffsetY = builder.switchAccOffsetY;
        this.uncheckedImgPath = builder.uncheckedImgPath;
        this.checkedImgPath = builder.checkedImgPath;
        this.privacyOffsetY = builder.privacyOffsetY;
        this.CLAUSE_NAME = builder.CLAUSE_NAME;
        this.CLAUSE_URL = builder.CLAUSE_URL;
        this.CLAUSE_BASE_COLOR = builder.CLAUSE_BASE_COLOR;
        this.CLAUSE_COLOR = builder.CLAUSE_COLOR;
        this.sloganOffsetY = builder.sloganOffsetY;
        this.sloganTextColor = builder.sloganTextColor;
        this.smsLogBtnImgPath = builder.smsLogBtnImgPath;
        this.smsNavText = builder.smsNavText;
        this.smsLogBtnText = builder.smsLogBtnText;
        this.smsLogBtnTextColor = builder.smsLogBtnTextColor;
    }

    /**
     * Starts with a complete default theme, so build() works without any setter call. Each setter
     * stores its argument without checking it and returns this for chaining; null Strings and any
     * int are accepted as given. One Builder can build several objects, each a snapshot of the
     * fields at the moment of that call.
     */
    public static class Builder {
        private int navColor = -16742704;

        /**
         * Sets switchAccOffsetY, which getMobileTheme forwards to AuthThemeConfig's
         * setSwitchOffsetY. This is the only setter for that field, and its default is 300.
         */
        public Builder setSwitchOffsetY(int offsetY) {
            this.switchAccOffsetY = offsetY;
            return this;
        }

        private String navText = "登录";

        private int navTextColor = -1;

        private String navReturnImgPath = "ic_back";

        private String logoImgPath = "mobile_logo";

        /**
         * privacyState defaults to true unless setPrivacyState(false) is called; getMobileTheme
         * forwards it as its last step.
         */
        private boolean privacyState = true;

        private int logoWidth = 70;

        private int logoHeight = 70;

        /**
         * With the defaults, the elements stack downward from the title bar. The logo sits at 100
         * and, with height 70, ends at 170. The number field follows at 184, then the slogan at
         * 224, the login button at 254 and the switch-account control at 300.
         */
        private int logoOffsetY = 100;

        private boolean logoHidden = false;

        private int numberColor = -16742704;

        /**
         * Has no initializer, so it starts as Java's default false and the switch-account control
         * is not hidden unless setSwitchAccHidden(true) is called.
         */
        private boolean switchAccHidden;

        private int switchAccTextColor = -11365671;

        private int switchAccOffsetY = 300;

        private int numFieldOffsetY = 184;

        private String logBtnText = "本机号码一键登录";

        private int logBtnOffsetY = 254;

        private int logBtnTextColor = -1;

        private String logBtnBackgroundPath = "umcsdk_login_btn_bg";

        private String uncheckedImgPath = "uncheck_image";

        private String checkedImgPath = "check_image";

        private int privacyOffsetY = 30;

        /**
         * Both clause fields stay null until setClauseOne is called, and getMobileTheme then
         * forwards the nulls unchanged to the SDK's setClauseOne.
         */
        private String CLAUSE_NAME = null;

        private String CLAUSE_URL = null;

        private int CLAUSE_BASE_COLOR = -10066330;

        private int CLAUSE_COLOR = -16007674;

        private int sloganOffsetY = 224;

        private int sloganTextColor = -10066330;

        private String smsNavText = "登录";

        private String smsLogBtnText = "短信验证码登录";

        private int smsLogBtnTextColor = -1;

        /**
         * Defaults to the same image name as logBtnBackgroundPath, so both buttons share one
         * background until either one is set.
         */
        private String smsLogBtnImgPath = "umcsdk_login_btn_bg";

        /**
         * The SMS fields set by these setters have no public getter. getMobileTheme reads them
         * directly, which works because it is a static method of the same class.
         */
        public Builder setSmsNavText(String text) {
            this.smsNavText = text;
            return this;
        }

        public Builder setSmsLogBtnText(String text) {
            this.smsLogBtnText = text;
            return this;
        }

        public Builder setSmsLogBtnTextColor(int color) {
            this.smsLogBtnTextColor = color;
            return this;
        }

        public Builder setSmsLogBtnImgPath(String path) {
            this.smsLogBtnImgPath = path;
            return this;
        }

        public Builder setNavColor(int color) {
            this.navColor = color;
            return this;
        }

        public Builder setNavText(String text) {
            this.navText = text;
            return this;
        }

        public Builder setNavTextColor(int color) {
            this.navTextColor = color;
            return this;
        }

        public Builder setNavReturnImgPath(String path) {
            this.navReturnImgPath = path;
            return this;
        }

        public Builder setLogoImgPath(String path) {
            this.logoImgPath = path;
            return this;
        }

        public Builder setPrivacyState(boolean state) {
            this.privacyState = state;
            return this;
        }

        public Builder setLogoWidthDip(int width) {
            this.logoWidth = width;
            return this;
        }

        public Builder setLogoHeightDip(int height) {
            this.logoHeight = height;
            return this;
        }

        public Builder setLogoOffsetY(int offsetY) {
            this.logoOffsetY = offsetY;
            return this;
        }

        public Builder setLogoHidden(boolean isHidden) {
            this.logoHidden = isHidden;
            return this;
        }

        public Builder setNumberColor(int color) {
            this.numberColor = color;
            return this;
        }

        public Builder setSwitchAccHidden(boolean isHidden) {
            this.switchAccHidden = isHidden;
            return this;
        }

        public Builder setSwitchAccTextColor(int color) {
            this.switchAccTextColor = color;
            return this;
        }

        public Builder setNumFieldOffsetY(int offsetY) {
            this.numFieldOffsetY = offsetY;
            return this;
        }

        public Builder setLogBtnText(String logBtnText) {
            this.logBtnText = logBtnText;
            return this;
        }

        public Builder setLogBtnOffsetY(int offsetY) {
            this.logBtnOffsetY = offsetY;
            return this;
        }

        public Builder setLogBtnTextColor(int textColor) {
            this.logBtnTextColor = textColor;
            return this;
        }

        public Builder setLogBtnImgPath(String path) {
            this.logBtnBackgroundPath = path;
            return this;
        }

        public Builder setUncheckedImgPath(String path) {
            this.uncheckedImgPath = path;
            return this;
        }

        public Builder setCheckedImgPath(String path) {
            this.checkedImgPath = path;
            return this;
        }

        public Builder setPrivacyOffsetY(int offsetY) {
            this.privacyOffsetY = offsetY;
            return this;
        }

        /**
         * A non-empty name is wrapped in 《》 marks, so "用户协议" is stored as "《用户协议》". A null or ""
         * name is stored as is, since TextUtils.isEmpty is true for both. The wrap runs on every
         * call, so passing an already wrapped name gives doubled marks. A second call replaces
         * both the name and the URL.
         */
        public Builder setClauseOne(String protocolName, String protocolUrl) {
            if (!TextUtils.isEmpty(protocolName)) {
                this.CLAUSE_NAME = "《" + protocolName + "》";
            } else {
                this.CLAUSE_NAME = protocolName;
            }
            this.CLAUSE_URL = protocolUrl;
            return this;
        }

        /**
         * Sets both colors in one call, so changing one of them means passing the other again.
         * getMobileTheme hands them to the SDK's setClauseColor in the same order, base color
         * first.
         */
        public Builder setClauseColor(int protocolBaseColor, int protocolColor) {
            this.CLAUSE_BASE_COLOR = protocolBaseColor;
            this.CLAUSE_COLOR = protocolColor;
            return this;
        }

        public Builder setSloganOffsetY(int offsetY) {
            this.sloganOffsetY = offsetY;
            return this;
        }

        public Builder setSloganTextColor(int textColor) {
            this.sloganTextColor = textColor;
            return this;
        }

        /**
         * Returns a new snapshot on each call. The Builder is not reset, so it can be changed and
         * built again.
         */
        public MobileThemeConfigs build() {
            return new MobileThemeConfigs(this);
        }
    }

    /**
     * Creates a new AuthThemeConfig.Builder on every call and copies all fields of prefix into it.
     * It returns the builder rather than a built AuthThemeConfig, so the caller can add SDK
     * settings this class does not hold before building. A null prefix throws NullPointerException
     * at the first getter call, before anything is returned.
     */
    public static AuthThemeConfig.Builder getMobileTheme(MobileThemeConfigs prefix) {
        AuthThemeConfig.Builder mobileTheme = new AuthThemeConfig.Builder();
        mobileTheme.setSwitchOffsetY(prefix.getSwitchAccOffsetY());
        mobileTheme.setSmsLogBtnImgPath(prefix.getLogBtnImgPath());
        // The SMS texts and color are read straight from the fields because they have no getters;
        // the SMS image path above comes through getLogBtnImgPath.
        mobileTheme.setSmsNavText(prefix.smsNavText);
        mobileTheme.setSmsLogBtnText(prefix.smsLogBtnText);
        mobileTheme.setSmsLogBtnTextColor(prefix.smsLogBtnTextColor);
        mobileTheme.setNavColor(prefix.getNavColor());
        mobileTheme.setNavText(prefix.getNavText());
        mobileTheme.setNavTextColor(prefix.getNavTextColor());

        // Image settings pass through as plain String names, with defaults such as "ic_back" and
        // "mobile_logo", and this class never checks them.
        mobileTheme.setNavReturnImgPath(prefix.getNavReturnImgPath());
        mobileTheme.setLogoImgPath(prefix.getLogoImgPath());
        mobileTheme.setLogoWidthDip(prefix.getLogoWidth());
        mobileTheme.setLogoHeightDip(prefix.getLogoHeight());
        mobileTheme.setLogoOffsetY(prefix.getLogoOffsetY());
        mobileTheme.setLogoHidden(prefix.isLogoHidden());

        mobileTheme.setNumberColor(prefix.getNumberColor());

        mobileTheme.setSwitchAccHidden(prefix.isSwitchAccHidden());
        mobileTheme.setSwitchAccTextColor(prefix.getSwitchAccTextColor());
        //设置号码栏相对于标题栏下边缘y偏移
        mobileTheme.setNumFieldOffsetY(prefix.getNumFieldOffsetY());
        mobileTheme.setLogBtnText(prefix.getLogBtnText());
        //设置登录按钮相对于标题栏下边缘y偏移
        mobileTheme.setLogBtnOffsetY(prefix.getLogBtnOffsetY());
        //设置登录按钮文字颜色
        mobileTheme.setLogBtnTextColor(prefix.getLogBtnTextColor());
        //设置登录按钮背景图片
        mobileTheme.setLogBtnImgPath(prefix.getLogBtnBackgroundPath());
        //设置复选框未选中图片
        mobileTheme.setUncheckedImgPath(prefix.getUncheckedImgPath());
        //设置复选框选中图片
        mobileTheme.setCheckedImgPath(prefix.getCheckedImgPath());
        //设置隐私条款相对于标题栏下边缘y偏移
        mobileTheme.setPrivacyOffsetY(prefix.getPrivacyOffsetY());
        //设置协议1名称与URL
        mobileTheme.setClauseOne(prefix.getClauseName(), prefix.getClauseUrl());
        //设置隐私条款基色与协议色
        mobileTheme.setClauseColor(prefix.getClauseBaseColor(), prefix.getClauseColor());
        //设置标语栏相对于标题栏下边缘y偏移
        mobileTheme.setSloganOffsetY(prefix.getSloganOffsetY());
        //设置标语栏文字颜色
        mobileTheme.setSloganTextColor(prefix.getSloganTextColor());
        mobileTheme.setPrivacyState(prefix.getPrivacyState());
        return mobileTheme;
    }

    public void setTheme(Application application, MobileThemeConfigs prefix) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                Log.i("", "");
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }
}
