/*
 * A full-screen dialog that cannot be cancelled and shows the privacy rules page in a WebView with
 * agree and refuse buttons. onCreate loads the layout, then initView wires the buttons and adds
 * the WebView. initData then builds the page URL with the platform as channel_id and loads it, so
 * initView must run first for mWebView to exist. GAAntiAddictionApi.isShowing is true from
 * initView until dismiss. Each button dismisses the dialog and sends a type-81 message of "agree"
 * or "refuse", and agreeing also stores a true flag. The loaded page can call openBaseWeb through
 * a JavaScript bridge.
 */
package com.quadania.mobileappsdk.sdk.permission;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.sdk.antiaddiction.GAAntiAddictionApi;

import java.lang.reflect.Method;

@Keep
public class GAPrivacyDialog extends Dialog {

    /**
     * The preference key written as true when the user agrees.
     */
    public static final String GIANT_USER_AGREE_PRIVACY = "giant_user_agree_privacy";

    public static final String TAG = "GAPrivacyDialog";
    private Context context;
    private WebView mWebView;
    private LinearLayout evvenia_base_id_lin_webview_content;
    private LinearLayout evvenia_base_id_webview_loading_dialog_lay;
    private boolean loginIsAuto = false;

    private Button disAgreePrivacy;
    private Button agreePrivacy;

    // 保证沉浸式全屏
    @Override
    protected void onStart() {
        super.onStart();
        View subDecor = getWindow().getDecorView();
        subDecor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    public GAPrivacyDialog(@NonNull Context context) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));

    }

    /**
     * The cast is unchecked. The caller's declared type decides it, and a mismatch throws
     * ClassCastException at the assignment.
     */
    public <T> T findCastViewById(String id) {
        return (T) findViewById(ResourceUtil.getId(context, id));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        setContentView(ResourceUtil.getLayoutId(context, "evvenia_base_layout_webview_privacy"));
        // The order matters: initData uses mWebView, which initView creates.
        initView();
        initData();

    }

    protected void initData() {
        String rulesUrl = context.getString(ResourceUtil.getStringId(context, "evvenia_base_string_enter_privacy_rule_url"));
        // Example: a resource URL U with platform 3 gives "U?channel_id=3". The resource URL is
        // expected to have no query string of its own.
        String url = rulesUrl + "?channel_id=" + IZTLibBase.getInstance().getPlatform();
        initWebviewData(url);
    }


    protected void initView() {
        // Set before anything is shown and cleared again only in dismiss.
        GAAntiAddictionApi.isShowing = true;

        evvenia_base_id_lin_webview_content = findCastViewById("evvenia_base_id_lin_webview_content");
        evvenia_base_id_webview_loading_dialog_lay = findCastViewById("evvenia_base_id_webview_loading_dialog_lay");

        LinearLayout evvenia_base_privacy_two_button = findCastViewById("evvenia_base_privacy_two_button");
        disAgreePrivacy = findCastViewById("evvenia_base_privacy_dis_agree");
        agreePrivacy = findCastViewById("evvenia_base_privacy_agree");

        evvenia_base_privacy_two_button.setVisibility(View.VISIBLE);

        disAgreePrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing first clears isShowing before listeners receive the refusal.
                dismiss();
                ZTMessage ztMessage = new ZTMessage();
                ztMessage.errcode = 0;
                ztMessage.put("type", "refuse");
                IZTLibBase.getInstance().sendMessage(81, ztMessage);
            }
        });

        agreePrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // The agreement flag is written before the message goes out.
                ZTSharedPrefs.putPair(context, GIANT_USER_AGREE_PRIVACY, true);
                ZTMessage ztMessage = new ZTMessage();
                ztMessage.errcode = 0;
                ztMessage.put("type", "agree");
                IZTLibBase.getInstance().sendMessage(81, ztMessage);
            }
        });


        // The WebView is built from the application context, so it holds no reference to the
        // dialog's context. It is added to the layout container by code instead of being declared
        // in the layout.
        mWebView = new WebView(context.getApplicationContext());
        mWebView.setHorizontalScrollBarEnabled(false);//水平不显示
        mWebView.setVerticalScrollBarEnabled(false); //垂直不显示
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(layoutParams);
        evvenia_base_id_lin_webview_content.addView(mWebView);

    }

    @SuppressLint({"AddJavascriptInterface", "JavascriptInterface"})
    private void initWebviewData(String url) {
        WebSettings webSettings = mWebView.getSettings();
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        //支持javascript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAppCacheEnabled(true);
        //优先使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        //默认编码
        webSettings.setDefaultTextEncodingName("utf-8");

        // Exposes this dialog to page scripts as forgetpwJsObject. On API 17 and later, only
        // methods annotated with @JavascriptInterface, here openBaseWeb, can be called.
        mWebView.addJavascriptInterface(this, "forgetpwJsObject");
        //避免webview明文保存密码
        mWebView.getSettings().setSavePassword(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            //禁止文件URL访问其他来源
            mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
            mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT >= 11) {
            //移除系统注入的JS接口
            mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
            mWebView.removeJavascriptInterface("accessibility");
            mWebView.removeJavascriptInterface("accessibilityTraversal");
        } else if (Build.VERSION.SDK_INT < 11) {
            try {
                Method method = mWebView.getClass().getDeclaredMethod("removeJavascriptInterface");
                method.invoke("searchBoxJavaBridge_");
            } catch (Exception e) {
            }


        }
        mWebView.loadUrl(url);
        //设置WebView的客户端
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //当前WebView加载
                mWebView.loadUrl(url);
                return true;

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The loading overlay covers each page from start until onPageFinished hides it.
                evvenia_base_id_webview_loading_dialog_lay.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                evvenia_base_id_webview_loading_dialog_lay.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }

            // The user is told of the certificate error and the load is cancelled whichever
            // button is chosen. If building that prompt fails, the handler is never called.
            @Override
            public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(context.getString(ResourceUtil.getStringId(context, "evvenia_base_webview_ssl_error")));
                    builder.setPositiveButton(context.getString(ResourceUtil.getStringId(context, "evvenia_base_webview_alert_continue")), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.cancel();
                        }
                    });
                    builder.setNegativeButton(context.getString(ResourceUtil.getStringId(context, "evvenia_base_webview_data_cancel")), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.cancel();
                        }
                    });
                    final AlertDialog dialogBuild = builder.create();
                    dialogBuild.show();
                } catch (Throwable e) {
                }
            }
        });
    }


    @Override
    public void dismiss() {
        super.dismiss();
        // This flag is cleared after the window closes, so code reading it sees false only once
        // the dialog is gone.
        GAAntiAddictionApi.isShowing = false;
    }

    @JavascriptInterface
    public void openBaseWeb(String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                IZTLibBase.getInstance().openBaseWeb(url);
            } catch (Throwable e) {
            }
        }
    }

}
