/*
 * Stand-in for China Mobile's one-key login SDK theme (a sign-in service, not served): the
 * authorization page's look as a caller builds it, kept as named values.
 */
package com.cmic.sso.sdk;

import java.util.HashMap;
import java.util.Map;

public class AuthThemeConfig {
    private final Map<String, Object> values;

    private AuthThemeConfig(Map<String, Object> values) {
        this.values = values;
    }

    /** The value a setter gave, by the setter's name without "set" (for example "LogBtnText"). */
    public Object get(String name) {
        return values.get(name);
    }

    public static class Builder {
        private final Map<String, Object> values = new HashMap<>();

        private Builder put(String name, Object value) {
            values.put(name, value);
            return this;
        }

        public Builder setSwitchOffsetY(int offsetY) { return put("SwitchOffsetY", offsetY); }
        public Builder setSmsLogBtnImgPath(String path) { return put("SmsLogBtnImgPath", path); }
        public Builder setSmsNavText(String text) { return put("SmsNavText", text); }
        public Builder setSmsLogBtnText(String text) { return put("SmsLogBtnText", text); }
        public Builder setSmsLogBtnTextColor(int color) { return put("SmsLogBtnTextColor", color); }
        public Builder setNavColor(int color) { return put("NavColor", color); }
        public Builder setNavText(String text) { return put("NavText", text); }
        public Builder setNavTextColor(int color) { return put("NavTextColor", color); }
        public Builder setNavReturnImgPath(String path) { return put("NavReturnImgPath", path); }
        public Builder setLogoImgPath(String path) { return put("LogoImgPath", path); }
        public Builder setLogoWidthDip(int width) { return put("LogoWidthDip", width); }
        public Builder setLogoHeightDip(int height) { return put("LogoHeightDip", height); }
        public Builder setLogoOffsetY(int offsetY) { return put("LogoOffsetY", offsetY); }
        public Builder setLogoHidden(boolean hidden) { return put("LogoHidden", hidden); }
        public Builder setNumberColor(int color) { return put("NumberColor", color); }
        public Builder setSwitchAccHidden(boolean hidden) { return put("SwitchAccHidden", hidden); }
        public Builder setSwitchAccTextColor(int color) { return put("SwitchAccTextColor", color); }
        public Builder setNumFieldOffsetY(int offsetY) { return put("NumFieldOffsetY", offsetY); }
        public Builder setLogBtnText(String text) { return put("LogBtnText", text); }
        public Builder setLogBtnOffsetY(int offsetY) { return put("LogBtnOffsetY", offsetY); }
        public Builder setLogBtnTextColor(int color) { return put("LogBtnTextColor", color); }
        public Builder setLogBtnImgPath(String path) { return put("LogBtnImgPath", path); }
        public Builder setUncheckedImgPath(String path) { return put("UncheckedImgPath", path); }
        public Builder setCheckedImgPath(String path) { return put("CheckedImgPath", path); }
        public Builder setPrivacyOffsetY(int offsetY) { return put("PrivacyOffsetY", offsetY); }
        public Builder setClauseOne(String name, String url) { put("ClauseOneName", name); return put("ClauseOneUrl", url); }
        public Builder setClauseColor(int baseColor, int clauseColor) { put("ClauseBaseColor", baseColor); return put("ClauseColor", clauseColor); }
        public Builder setSloganOffsetY(int offsetY) { return put("SloganOffsetY", offsetY); }
        public Builder setSloganTextColor(int color) { return put("SloganTextColor", color); }
        public Builder setPrivacyState(boolean state) { return put("PrivacyState", state); }

        public AuthThemeConfig build() {
            return new AuthThemeConfig(new HashMap<>(values));
        }
    }
}
