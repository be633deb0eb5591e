/*
 * Styles a third-party login screen that this code does not create, and finds it at run time by
 * its class name. Callers set values on a Builder, whose fields hold the defaults, and call
 * build() to copy them into a new instance. They then pass that instance to setTheme with the
 * Application. setTheme registers lifecycle callbacks: when the matching activity is created they
 * request a translucent status bar, and each time it starts they look up views by id and apply
 * colors, texts, drawables, sizes and top margins from the config. Image settings are drawable
 * resource names, looked up at run time in the host app's package.
 */
package com.ixrenix.loginsdk.theme;

import android.app.Activity;
import android.app.Application;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrenix.loginsdk.R;
import com.ixrenix.loginsdk.utils.DisplayUtil;

import java.io.Serializable;

/**
 * Function: 自定义联通一键登录样式
 */

public class UnicomThemeConfigs implements Serializable {
    /**
     * Colors are packed ARGB ints, and -1 is 0xFFFFFFFF, opaque white. The private constructor is
     * reached only through Builder.build(), and it overwrites this field with the Builder's value,
     * so setTheme sees the Builder default rather than this initializer.
     */
    private int navColor = -1;

    public int getSwitchAccOffsetY()
    {
        return switchAccOffsetY;
    }

    public int getNavColor()
    {
        return navColor;
    }

    public String getNavText()
    {
        return navText;
    }

    public int getNavTextColor()
    {
        return navTextColor;
    }

    public String getNavReturnImgPath()
    {
        return navReturnImgPath;
    }

    public String getLogoImgPath()
    {
        return logoImgPath;
    }

    public int getLogoWidth()
    {
        return logoWidth;
    }

    public int getLogoHeight()
    {
        return logoHeight;
    }

    public int getLogoOffsetY()
    {
        return logoOffsetY;
    }

    public boolean isLogoHidden()
    {
        return logoHidden;
    }

    public int getNumberColor()
    {
        return numberColor;
    }

    public boolean isSwitchAccHidden()
    {
        return switchAccHidden;
    }

    public int getSwitchAccTextColor()
    {
        return switchAccTextColor;
    }

    public int getNumFieldOffsetY()
    {
        return numFieldOffsetY;
    }

    public String getLogBtnText()
    {
        return logBtnText;
    }

    public int getLogBtnOffsetY()
    {
        return logBtnOffsetY;
    }

    public int getLogBtnTextColor()
    {
        return logBtnTextColor;
    }

    public String getLogBtnBackgroundPath()
    {
        return logBtnBackgroundPath;
    }

    public String getUncheckedImgPath()
    {
        return uncheckedImgPath;
    }

    public String getCheckedImgPath()
    {
        return checkedImgPath;
    }

    public int getPrivacyOffsetY()
    {
        return privacyOffsetY;
    }

    public String getClauseName()
    {
        return CLAUSE_NAME;
    }

    public String getClauseUrl()
    {
        return CLAUSE_URL;
    }

    public int getClauseBaseColor()
    {
        return CLAUSE_BASE_COLOR;
    }

    public int getClauseColor()
    {
        return CLAUSE_COLOR;
    }

    public int getSloganOffsetY()
    {
        return sloganOffsetY;
    }

    public int getSloganTextColor()
    {
        return sloganTextColor;
    }

    private String navText;
    private int navTextColor = -1;
    /**
     * The fields ending in ImgPath or BackgroundPath hold drawable resource names, not file paths.
     * setTheme resolves them with Resources.getIdentifier under the "drawable" type in the
     * activity's package.
     */
    private String navReturnImgPath;

    private String logoImgPath;
    /**
     * Logo size is given in dip as passed to the Builder. setTheme passes it through
     * DisplayUtil.dip2px before sizing the logo view.
     */
    private int logoWidth = -1;
    private int logoHeight = -1;
    /**
     * Each field ending in OffsetY is a top margin in dip for one view. setTheme applies it
     * through DisplayUtil.setMargins with the left, right and bottom arguments passed as 0.
     */
    private int logoOffsetY = -1;
    private boolean logoHidden;

    private int numberColor = -1;
    private boolean switchAccHidden;
    private int switchAccTextColor = -1;
    private int switchAccOffsetY = -1;
    private int numFieldOffsetY = -1;
    private String logBtnText;
    private int logBtnOffsetY = -1;
    private int logBtnTextColor = -1;
    private String logBtnBackgroundPath;

    private String uncheckedImgPath;
    private String checkedImgPath;

    private int privacyOffsetY = -1;


    private String CLAUSE_NAME = null;
    private String CLAUSE_URL = null;
    private int CLAUSE_BASE_COLOR = -1;
    private int CLAUSE_COLOR = -1;


    private int sloganOffsetY = -1;
    private int sloganTextColor = -1;

    /**
     * Reads every value from the unicomThemeConfigs argument, never from the instance it is called
     * on. Each call registers one more callback that lives as long as the Application, and nothing
     * here removes it, so repeated calls apply the styling once per registration.
     */
    public void setTheme(Application application, final UnicomThemeConfigs unicomThemeConfigs) {
        // If either argument is null it returns without registering anything, and the login screen
        // keeps the look its own layout gives it.
        if (unicomThemeConfigs == null || application == null) {
            return;
        }

        // These callbacks fire for every activity in the process. Only the class-name check inside
        // each one narrows the work to the login screen.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // An exact string comparison on the runtime class name, so a subclass of that
                // activity would not match and would not be styled.
                if (activity.getClass().getName().equals("com.unicom.xiaowo.login.LoginActivity")) {  //联通登录页
                    // 4.4及以上版本开启
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // On API 19 and up, FLAG_TRANSLUCENT_STATUS lets the window draw under the
                        // status bar. That is why onActivityStarted later sizes the status_bar
                        // view to the status bar height and paints it with the nav color. The flag
                        // is set here, during creation, rather than on start.
                        Window window = activity.getWindow();
                        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    }
                }
            }

            @Override
            public void onActivityStarted(final Activity activity) {
                // Runs on every start, not only the first. Returning to the screen re-applies the
                // same values. By this point the activity's own onCreate has set its content view,
                // so findViewById can find the views.
                if (activity.getClass().getName().equals("com.unicom.xiaowo.login.LoginActivity")) {  //联通登录页
                    // Used for getIdentifier. A name with no matching drawable returns 0, and the
                    // setters below take 0 as no background or no image rather than throwing.
                    Resources resources = activity.getResources();
                    // Every lookup is null-checked, so a layout lacking an id just skips that
                    // step. The casts assume any view found has the stated type; a different type
                    // throws ClassCastException.
                    View statusBar = activity.findViewById(R.id.status_bar);
                    if (statusBar != null) {
                        // Makes the placeholder as tall as the real status bar, so the header
                        // starts below the area the translucent flag opened up.
                        DisplayUtil.setViewHeight(statusBar, DisplayUtil.getStatusBarHeight(activity));
                        statusBar.setBackgroundColor(unicomThemeConfigs.getNavColor());
                    }

                    // The header gets the same navColor as the status bar placeholder, so the two
                    // show as one band of color.
                    RelativeLayout relativeLayout = (RelativeLayout) activity.findViewById(R.id.unicomsdk_login_head);
                    if (relativeLayout != null) {
                        relativeLayout.setBackgroundColor(unicomThemeConfigs.getNavColor());
                    }

                    TextView titleTextView = (TextView) activity.findViewById(R.id.unicomsdk_title_name_text);
                    if (titleTextView != null) {
                        titleTextView.setText(unicomThemeConfigs.getNavText());
                        titleTextView.setTextColor(unicomThemeConfigs.getNavTextColor());
                    }

                    Button button = (Button) activity.findViewById(R.id.unicomsdk_title_return_button);
                    if (button != null) {
                        // The return button's background is replaced by the named drawable,
                        // default ic_back.
                        button.setBackgroundResource(resources.getIdentifier(unicomThemeConfigs.getNavReturnImgPath(), "drawable", activity.getPackageName()));
                    }

                    ImageView logoImageView = (ImageView) activity.findViewById(R.id.unicomsdk_logo_img);
                    if (logoImageView != null) {
                        logoImageView.setImageResource(resources.getIdentifier(unicomThemeConfigs.getLogoImgPath(), "drawable", activity.getPackageName()));
                        // Both sides go through dip2px; with the Builder defaults the logo gets a
                        // 70 by 70 dip box.
                        DisplayUtil.setViewWidthHeight(logoImageView, DisplayUtil.dip2px(activity, unicomThemeConfigs.getLogoWidth()), DisplayUtil.dip2px(activity, unicomThemeConfigs.getLogoHeight()));
                        // GONE also removes the logo's space from layout, unlike INVISIBLE, which
                        // would keep the gap.
                        logoImageView.setVisibility(unicomThemeConfigs.isLogoHidden() ? View.GONE : View.VISIBLE);
                        // The logo's top margin, default 100 dip.
                        DisplayUtil.setMargins(logoImageView, 0, DisplayUtil.dip2px(activity, unicomThemeConfigs.getLogoOffsetY()), 0, 0);
                    }
                    // 手机号字段
                    TextView textView1 = (TextView) activity.findViewById(R.id.unicomsdk_mobile_number);
                    if (textView1 != null) {
                        textView1.setTextColor(unicomThemeConfigs.getNumberColor());
                        // The phone number's top margin, default 184 dip. With the defaults the
                        // margins run logo 100, number 184, slogan 224, button 254, switch-account
                        // 320.
                        DisplayUtil.setMargins(textView1, 0, DisplayUtil.dip2px(activity, unicomThemeConfigs.getNumFieldOffsetY()), 0, 0);
                    }

                    TextView tvSlogan = (TextView) activity.findViewById(R.id.tv_slogan);
                    if (tvSlogan != null) {
                        tvSlogan.setTextColor(unicomThemeConfigs.getSloganTextColor());
                        // The slogan's text color, default 0xFF666666, and top margin, default 224
                        // dip.
                        DisplayUtil.setMargins(tvSlogan, 0, DisplayUtil.dip2px(activity, unicomThemeConfigs.getSloganOffsetY()), 0, 0);
                    }

                    RelativeLayout btnRl = (RelativeLayout) activity.findViewById(R.id.unicomsdk_login_btn);
                    if (btnRl != null) {
                        // The login button is a RelativeLayout container, not a Button. Its margin
                        // (default 254 dip) and background drawable are set here, while its label
                        // is a separate TextView handled next.
                        DisplayUtil.setMargins(btnRl, 0, DisplayUtil.dip2px(activity, unicomThemeConfigs.getLogBtnOffsetY()), 0, 0);
                        btnRl.setBackgroundResource(resources.getIdentifier(unicomThemeConfigs.getLogBtnBackgroundPath(), "drawable", activity.getPackageName()));
                    }
                    TextView textView2 = (TextView) activity.findViewById(R.id.unicomsdk_quick_login_text);
                    if (textView2 != null) {
                        // The label text and color inside the button container. A null text from
                        // the config goes straight to setText.
                        textView2.setText(unicomThemeConfigs.getLogBtnText());
                        textView2.setTextColor(unicomThemeConfigs.getLogBtnTextColor());
                    }

                    TextView textView3 = (TextView) activity.findViewById(R.id.unicomsdk_switch_account);
                    if (textView3 != null) {
                        textView3.setTextColor(unicomThemeConfigs.getSwitchAccTextColor());
                        // The switch-account link takes its color, a top margin (default 320 dip),
                        // and GONE when hidden.
                        DisplayUtil.setMargins(textView3, 0, DisplayUtil.dip2px(activity, unicomThemeConfigs.getSwitchAccOffsetY()), 0, 0);
                        textView3.setVisibility(unicomThemeConfigs.isSwitchAccHidden() ? View.GONE : View.VISIBLE);
                    }
                    
                    
                    ImageView img = (ImageView) activity.findViewById(R.id.iv_clause_icon);
                    if (img != null) {
                        // The agreement icon gets the checked image name, default
                        // unicomsdk_checked, when the screen starts.
                        img.setImageResource(resources.getIdentifier(unicomThemeConfigs.getCheckedImgPath(), "drawable", activity.getPackageName()));
                    }

                    TextView tvClauseBase = (TextView) activity.findViewById(R.id.unicomsdk_login_sure);
                    if (tvClauseBase != null) {
                        // The plain agreement text and the authorized text below both use the base
                        // color (default 0xFF666666). Only the agreement name uses CLAUSE_COLOR
                        // (default 0xFF0BBE06), so that name stands out from the text around it.
                        tvClauseBase.setTextColor(unicomThemeConfigs.getClauseBaseColor());
                    }

                    TextView tvClause = (TextView) activity.findViewById(R.id.unicomsdk_login_agreement);
                    if (tvClause != null) {
                        tvClause.setTextColor(unicomThemeConfigs.getClauseColor());
                    }


                    TextView tvClauseAuth = (TextView) activity.findViewById(R.id.unicomsdk_login_authorized);
                    if (tvClauseAuth != null) {
                        tvClauseAuth.setTextColor(unicomThemeConfigs.getClauseBaseColor());
                    }

                    RelativeLayout rlBottom = (RelativeLayout) activity.findViewById(R.id.rl_bottom);
                    if (rlBottom != null) {
                        // The bottom privacy block's top margin, default 30 dip.
                        DisplayUtil.setMargins(rlBottom, 0, DisplayUtil.dip2px(activity, unicomThemeConfigs.getPrivacyOffsetY()), 0, 0);
                    }


                }

            }

            // The remaining callbacks exist only because the interface requires them, and do
            // nothing.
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


    /**
     * Holds the defaults for every themed value. Each setter stores one value and returns this, so
     * calls can be chained before build().
     */
    public static class Builder {
        /**
         * Stores the switch-account link's top margin in dip into switchAccOffsetY, whose default
         * of 320 is declared further down.
         */
        public Builder setSwitchOffsetY(int switchOffsetY)
        {
            this.switchAccOffsetY = switchOffsetY;
            return this;
        }

        public Builder setSmsNavText(String smsNavText)
        {
            this.smsNavText = smsNavText;
            return this;
        }

        public Builder setSmsLogBtnText(String smsLogBtnText)
        {
            this.smsLogBtnText = smsLogBtnText;
            return this;
        }

        public Builder setSmsLogBtnTextColor(int smsLogBtnTextColor)
        {
            this.smsLogBtnTextColor = smsLogBtnTextColor;
            return this;
        }

        public Builder setSmsLogBtnImgPath(String smsLogBtnImgPath)
        {
            this.smsLogBtnImgPath = smsLogBtnImgPath;
            return this;
        }

        /**
         * The 0xFF alpha byte makes this color fully opaque. A color written without it, such as
         * 0x0285F7, has alpha 0 and would draw nothing, so custom colors need the alpha byte too.
         */
        private int navColor = 0xFF0285F7;

        public Builder setNavColor(int navColor)
        {
            this.navColor = navColor;
            return this;
        }

        private String navText = "一键登录";

        public Builder setNavText(String navText)
        {
            this.navText = navText;
            return this;
        }

        private int navTextColor = 0xFFFFFFFF;

        public Builder setNavTextColor(int navTextColor)
        {
            this.navTextColor = navTextColor;
            return this;
        }

        private String navReturnImgPath = "ic_back";

        public Builder setNavReturnImgPath(String navReturnImgPath)
        {
            this.navReturnImgPath = navReturnImgPath;
            return this;
        }

        /**
         * A drawable name that must exist in the host app's package. If it does not, getIdentifier
         * returns 0 and the logo view shows no image.
         */
        private String logoImgPath = "mobile_logo";

        public Builder setLogoImgPath(String logoImgPath)
        {
            this.logoImgPath = logoImgPath;
            return this;
        }

        /**
         * The default logo size is a 70 dip square; the setters for width and height take dip
         * values.
         */
        private int logoWidth = 70;

        public Builder setLogoWidthDip(int logoWidth)
        {
            this.logoWidth = logoWidth;
            return this;
        }

        private int logoHeight = 70;

        public Builder setLogoHeightDip(int logoHeight)
        {
            this.logoHeight = logoHeight;
            return this;
        }

        /**
         * The logo's default top margin in dip, applied through setMargins in setTheme.
         */
        private int logoOffsetY = 100;

        public Builder setLogoOffsetY(int logoOffsetY)
        {
            this.logoOffsetY = logoOffsetY;
            return this;
        }

        private boolean logoHidden = false;

        public Builder setLogoHidden(boolean logoHidden)
        {
            this.logoHidden = logoHidden;
            return this;
        }

        private int numberColor = 0xFF0086D0;

        public Builder setNumberColor(int numberColor)
        {
            this.numberColor = numberColor;
            return this;
        }

        private boolean switchAccHidden;

        public Builder setSwitchAccHidden(boolean switchAccHidden)
        {
            this.switchAccHidden = switchAccHidden;
            return this;
        }

        private int switchAccTextColor = 0xFF5292D9;

        public Builder setSwitchAccTextColor(int switchAccTextColor)
        {
            this.switchAccTextColor = switchAccTextColor;
            return this;
        }

        /**
         * The switch-account link's default top margin in dip, changed through setSwitchOffsetY.
         */
        private int switchAccOffsetY = 320;

        private int numFieldOffsetY = 184;

        public Builder setNumFieldOffsetY(int numFieldOffsetY)
        {
            this.numFieldOffsetY = numFieldOffsetY;
            return this;
        }

        private String logBtnText = "本机号码一键登录";

        public Builder setLogBtnText(String logBtnText)
        {
            this.logBtnText = logBtnText;
            return this;
        }

        /**
         * The default top margin, in dip, of the login button container.
         */
        private int logBtnOffsetY = 254;

        public Builder setLogBtnOffsetY(int logBtnOffsetY)
        {
            this.logBtnOffsetY = logBtnOffsetY;
            return this;
        }

        private int logBtnTextColor = 0xFFFFFFFF;

        public Builder setLogBtnTextColor(int logBtnTextColor)
        {
            this.logBtnTextColor = logBtnTextColor;
            return this;
        }

        /**
         * The default background drawable name for the login button container, resolved the same
         * way as the other image names.
         */
        private String logBtnBackgroundPath = "umcsdk_login_btn_bg";

        public Builder setLogBtnImgPath(String logBtnBackgroundPath)
        {
            this.logBtnBackgroundPath = logBtnBackgroundPath;
            return this;
        }

        private String uncheckedImgPath = "unicomsdk_unchecked";

        public Builder setUncheckedImgPath(String uncheckedImgPath)
        {
            this.uncheckedImgPath = uncheckedImgPath;
            return this;
        }

        private String checkedImgPath = "unicomsdk_checked";

        public Builder setCheckedImgPath(String checkedImgPath)
        {
            this.checkedImgPath = checkedImgPath;
            return this;
        }

        private int privacyOffsetY = 30;

        public Builder setPrivacyOffsetY(int privacyOffsetY)
        {
            this.privacyOffsetY = privacyOffsetY;
            return this;
        }

        /**
         * The base color covers the plain agreement text and the authorized text; the other covers
         * the agreement name. Both change only through setClauseColor.
         */
        private int CLAUSE_BASE_COLOR = 0xFF666666;
        private int CLAUSE_COLOR = 0xFF0BBE06;


        /**
         *
         * @param CLAUSE_BASE_COLOR 协议普通文字颜色
         * @param CLAUSE_COLOR 协议名称文字颜色
         */
        public Builder setClauseColor(int CLAUSE_BASE_COLOR,int CLAUSE_COLOR)
        {
            // Both colors are replaced together, so changing only one still means passing the
            // current value of the other.
            this.CLAUSE_BASE_COLOR = CLAUSE_BASE_COLOR;
            this.CLAUSE_COLOR = CLAUSE_COLOR;
            return this;
        }

        private int sloganOffsetY = 224;

        public Builder setSloganOffsetY(int sloganOffsetY)
        {
            this.sloganOffsetY = sloganOffsetY;
            return this;
        }

        private int sloganTextColor = 0xFF666666;

        public Builder setSloganTextColor(int sloganTextColor)
        {
            this.sloganTextColor = sloganTextColor;
            return this;
        }


        private String smsNavText = "登录";

        private String smsLogBtnText = "短信验证码登录";

        private int smsLogBtnTextColor = 0xFFFFFFFF;

        private String smsLogBtnImgPath = "umcsdk_login_btn_bg";
        

        /**
         * Each call returns a new config built from the Builder's current values, and the Builder
         * stays usable for later calls.
         */
        public UnicomThemeConfigs build() {
            return new UnicomThemeConfigs(this);
        }

    }

    /**
     * Private, so Builder.build() is the only way to create an instance. It copies field by field,
     * so a new themed value needs a Builder field, a line here and a getter before setTheme can
     * read it.
     */
    private UnicomThemeConfigs(Builder builder) {
        this.navColor = builder.navColor;
        this.navText = builder.navText;
        this.navTextColor = builder.navTextColor;
        this.navReturnImgPath = builder.navReturnImgPath;

        this.logoImgPath = builder.logoImgPath;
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

        // The clause colors are copied from the Builder like the other values, so their Builder
        // defaults reach setTheme when setClauseColor is never called.
        this.CLAUSE_BASE_COLOR = builder.CLAUSE_BASE_COLOR;
        this.CLAUSE_COLOR = builder.CLAUSE_COLOR;

        this.sloganOffsetY = builder.sloganOffsetY;
        this.sloganTextColor = builder.sloganTextColor;
        
        
    }

}
