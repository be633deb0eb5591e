/*
 * Shows a one-tap phone-number login screen, styles it from an optional TelecomThemeConfigs passed
 * in the launching Intent, and reports the user's choice through the listener held by AuthHelper.
 * onCreate reads the theme and then calls initView. initView binds the layout's views, sizes the
 * status-bar spacer, and applies colours, texts, drawables and margins only when a theme was
 * supplied. Tapping back sends "1" to the listener and closes the screen; tapping login sends "0"
 * and hands this activity to AuthHelper.setLoginContext. setClauseTheme turns the clause name
 * inside the agreement sentence into a link that opens TelecomWebViewActivity.
 */
package com.ixrenix.loginsdk.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.chinatelecom.account.api.ResultListener;

import com.ixrenix.loginsdk.AuthHelper;
import com.ixrenix.loginsdk.R;
import com.ixrenix.loginsdk.theme.TelecomThemeConfigs;
import com.ixrenix.loginsdk.utils.DisplayUtil;

public class TelecomAuthLoginActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Null when the Intent carries no "themeConfigs" extra; every styling step checks for that and
     * otherwise leaves the layout's defaults in place.
     */
    private TelecomThemeConfigs mTelecomThemeConfigs ;

    private Toolbar mToolbar;
    private ImageView mBack;
    private View mStatusBar;
    private TextView mTitle;
    private ImageView mLogo;
    private TextView mPhone;
    private TextView mSlogan;
    private Button mBtnLogin;

    private LinearLayout mLlBottom;
    private ImageView mClauseIcon;
    private TextView mClause;

    /**
     * Drawable ids for the agreement checkbox; when a theme exists, initView replaces both with
     * ids resolved by name from the theme, and only the checked one is ever shown.
     */
    private int mClauseUncheckedIcon = R.drawable.unicomsdk_unchecked;

    private int mClauseCheckedIcon = R.drawable.unicomsdk_checked;

    private static final String mClauseURL = "https://e.189.cn/sdk/agreement/detail.do?hidetop=true";
    private boolean mCheckClause = true;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent flag lets content draw beneath the status bar, which is why initView
        // sizes the mStatusBar spacer to the status bar's height on the same API levels.
        if (Build.VERSION.SDK_INT >= 19) {
            //设置状态栏透明
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // The layout must be set before initView looks up views, and the theme must be read before
        // initView uses it.
        setContentView(R.layout.layout_auth);
        mTelecomThemeConfigs = (TelecomThemeConfigs) getIntent().getSerializableExtra("themeConfigs");
        initView();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // The listener is fetched on every click, so when it is null, back and login taps do
        // nothing at all, not even closing the screen.
        ResultListener listener = AuthHelper.getCheckListener();
        // Clicks on the clause icon fall through both branches and are ignored; of the three
        // registered views, only the login button reaches the login branch.
        if (i == R.id.iv_back) {
            //返回事件的回调
            if (listener != null) {
                listener.onResult("1");
                finish();
            }
        } else if (i != R.id.iv_clause_icon) {
            //手机认证一键登录
            if (listener != null) {
                listener.onResult("0");
                // After reporting "0" the activity stays open and is passed to AuthHelper rather
                // than being finished here.
                AuthHelper.setLoginContext(this);
            }
        }
    }

    private void initView() {
        mStatusBar = findViewById(R.id.status_bar);
        mBack = findViewById(R.id.iv_back);
        mTitle = findViewById(R.id.tv_title);
        mToolbar = findViewById(R.id.toolbar);
        mLogo = findViewById(R.id.iv_logo);
        mPhone = findViewById(R.id.tv_phone);
        mSlogan = findViewById(R.id.tv_slogan);
        mBtnLogin = findViewById(R.id.btn_login);

        mLlBottom = findViewById(R.id.ll_bottom);
        mClauseIcon = findViewById(R.id.iv_clause_icon);
        mClause = findViewById(R.id.tv_clause);

        mBack.setOnClickListener(this);
        mBtnLogin.setOnClickListener(this);
        mClauseIcon.setOnClickListener(this);


        // The spacer stays at its layout height below API 19, where the status bar is not made
        // translucent.
        if (Build.VERSION.SDK_INT >= 19) {
            //获取状态栏高度
            int statusBarHeight = DisplayUtil.getStatusBarHeight(this);
            DisplayUtil.setViewHeight(mStatusBar, statusBarHeight);

            if (mTelecomThemeConfigs != null){
                mStatusBar.setBackgroundColor(mTelecomThemeConfigs.getNavColor());
            }
        }

        if (mTelecomThemeConfigs != null){
            //标题栏背景色
            mToolbar.setBackgroundColor(mTelecomThemeConfigs.getNavColor());
            //标题
            mTitle.setText(mTelecomThemeConfigs.getNavText());
            //标题文字颜色
            mTitle.setTextColor(mTelecomThemeConfigs.getNavTextColor());

            // Drawable names from the theme are resolved to ids in this app's package through
            // getIdentifier; logo width, height and all vertical offsets go through
            // DisplayUtil.dip2px before being applied as sizes and top margins.
            Resources resources = getResources();
            //返回按钮图片路径
            int navReturnImgPath = resources.getIdentifier(mTelecomThemeConfigs.getNavReturnImgPath(), "drawable", getPackageName());
            mBack.setImageResource(navReturnImgPath);

            //logo图片路径
            int logoImgPath = resources.getIdentifier(mTelecomThemeConfigs.getLogoImgPath(),"drawable",getPackageName());
            mLogo.setImageResource(logoImgPath);
            //logo 宽度，高度
            int logoWidth = DisplayUtil.dip2px(this,mTelecomThemeConfigs.getLogoWidth());
            int logoHeight = DisplayUtil.dip2px(this,mTelecomThemeConfigs.getLogoHeight());
            DisplayUtil.setViewWidthHeight(mLogo,logoWidth,logoHeight);

            mLogo.setVisibility(mTelecomThemeConfigs.isLogoHidden() ? View.GONE : View.VISIBLE);
            DisplayUtil.setMargins(mLogo,0,DisplayUtil.dip2px(this,mTelecomThemeConfigs.getLogoOffsetY()),0,0);

            //手机号码颜色
            mPhone.setTextColor(mTelecomThemeConfigs.getNumberColor());
            DisplayUtil.setMargins(mPhone,0,DisplayUtil.dip2px(this,mTelecomThemeConfigs.getNumFieldOffsetY()),0,0);

            //slogan颜色
            mSlogan.setTextColor(mTelecomThemeConfigs.getSloganTextColor());
            DisplayUtil.setMargins(mSlogan,0, DisplayUtil.dip2px(this,mTelecomThemeConfigs.getSloganOffsetY()),0,0);

            //登录按钮文本
            mBtnLogin.setText(mTelecomThemeConfigs.getLogBtnText());
            //登录按钮文本颜色
            mBtnLogin.setTextColor(mTelecomThemeConfigs.getLogBtnTextColor());

            int logBtnBackgroundPath = resources.getIdentifier(mTelecomThemeConfigs.getLogBtnBackgroundPath(),"drawable",getPackageName());
            mBtnLogin.setBackgroundResource(logBtnBackgroundPath);
            DisplayUtil.setMargins(mBtnLogin,0,DisplayUtil.dip2px(this,mTelecomThemeConfigs.getLogBtnOffsetY()),0,0);

            //协议
            setClauseTheme("登录即同意"+ mTelecomThemeConfigs.getClauseName() +"并授权统一认证使用您的本机号码",mClause);
            mClause.setTextColor(mTelecomThemeConfigs.getClauseBaseColor());

            // The privacy offset is the bottom margin of the agreement row, so it is measured from
            // the screen's bottom, unlike the top margins set above.
            DisplayUtil.setMargins(mLlBottom,0,0,0,DisplayUtil.dip2px(this,mTelecomThemeConfigs.getPrivacyOffsetY()));

            //同意协议的两个图标 高度宽度未设置
            //协议选项按钮关闭状态图片
            mClauseUncheckedIcon = resources.getIdentifier(mTelecomThemeConfigs.getUncheckedImgPath(),"drawable",getPackageName());
            //协议选项按钮开启状态图标
            mClauseCheckedIcon = resources.getIdentifier(mTelecomThemeConfigs.getCheckedImgPath(),"drawable",getPackageName());

        }

        //协议选项默认显示为选中
        mClauseIcon.setImageResource(mClauseCheckedIcon);
    }

    /**
     * 设置协议文本样式
     *
     * @param content 协议文本
     * @param marker  显示协议文本的控件
     */
    private void setClauseTheme(String content, TextView marker) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(content);
        String markStr = "天翼";
        if (mTelecomThemeConfigs != null){
            markStr = mTelecomThemeConfigs.getClauseName();
        }
        // Finds where the clause name starts; the sentence built in initView has five characters
        // before it, so, unless the name also occurs in that prefix, a six-character name gives
        // mark 5 and the span covers indices 5 up to 11.
        int mark = content.indexOf(markStr);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                //隐私协议，跳转到WebViewActivity展示url
                Intent intent = new Intent(TelecomAuthLoginActivity.this,TelecomWebViewActivity.class);
                // The link opens the theme's clause URL, or the fixed default when no theme
                // exists.
                intent.putExtra("url",mTelecomThemeConfigs == null ? mClauseURL : mTelecomThemeConfigs.getClauseUrl());
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // Gray is applied first and then replaced by the theme's clause colour when a
                // theme exists; the underline marks the link either way.
                ds.setColor(getResources().getColor(R.color.gray));
                ds.setUnderlineText(true);
                if (mTelecomThemeConfigs != null){
                    ds.setColor(mTelecomThemeConfigs.getClauseColor());
                }
            }
        };
        int markLength = 10;
        if (mTelecomThemeConfigs != null){
            markLength = mTelecomThemeConfigs.getClauseName().length();
        }
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the link from growing over text inserted at either edge.
        spannableStringBuilder.setSpan(clickableSpan, mark, mark+markLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A transparent highlight stops the TextView from painting a background over the link
        // while it is pressed, and LinkMovementMethod is what routes taps on the text to the
        // ClickableSpan's onClick.
        marker.setHighlightColor(Color.TRANSPARENT);
        marker.setText(spannableStringBuilder);
        marker.setMovementMethod(LinkMovementMethod.getInstance());
    }

}
