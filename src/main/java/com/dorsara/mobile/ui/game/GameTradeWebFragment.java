/*
 * Hosts a trade web page in the layout's WebView, with the same load, title and closeAction
 * handling as BaseWebFragment. It adds a "read all" toolbar action and in-page back navigation.
 * The page drives the toolbar button by navigating to a URL containing showReadAllBtnAction, which
 * handleUrl intercepts to reveal the button. Every page start hides it again. Tapping the button
 * calls the page's JavaScript function ReadAllCallback. The navigation icon and the back key both
 * step back through web history first and only close the host when there is no history left.
 * Console messages from the page go to logcat.
 */
package com.dorsara.mobile.ui.game;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dorsara.assistlib.common.ZTLog;
import com.dorsara.assistlib.webview.OverrideUrlLoadingCallBack;
import com.dorsara.assistlib.webview.PageStartCallback;
import com.dorsara.assistlib.webview.ReceivedTitleCallback;
import com.dorsara.mobile.R;
import com.dorsara.mobile.base.BaseActivity;
import com.dorsara.mobile.base.BaseFragment;
import com.dorsara.mobile.base.GammApplication;

import org.jetbrains.annotations.NotNull;

public class GameTradeWebFragment extends BaseFragment implements OverrideUrlLoadingCallBack, PageStartCallback, ReceivedTitleCallback {
    TextView titleView = null;
    String url = "";
    WebView webView;
    String zoomParam = "";
    String defaultTitle = "聚宝阁消息";
    String closeLabel = "关闭";
    /**
     * This is the toolbar's right-hand text view. It is hidden on every page start, shown by a
     * showReadAllBtnAction navigation, and tapping it calls notifyReadAll.
     */
    TextView readAllView;

    @Override
    public void onNavigationClick() {
        // Steps back through the WebView history first. The host is finished only when there is
        // nothing left to go back to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else if (getHostActivity() != null) {
            getHostActivity().finish();
        }
    }

    @Override
    public void initData() {
        setBackgroundRes(R.color.c2);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gamm_sdk_web_jubaoge_msg, null);
        setupToolbar(view, "");
        readAllView = view.findViewById(R.id.gammToolbarRight);
        readAllView.setTextColor(getResources().getColor(R.color.c4));
        readAllView.setText("全部已读");
        readAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty argument produces the script javascript:ReadAllCallback('').
                notifyReadAll("");
            }
        });
        url = getBundle().getString("website", "");
        zoomParam = getBundle().getString("zoom", "");
        webView = view.findViewById(R.id.gamm_sdk_WebContainer);
        titleView = view.findViewById(R.id.gammToolbarTitle);
        return view;
    }

    void showTitle(String title) {
        titleView.setText(title);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupWebView();
        if (!TextUtils.isEmpty(zoomParam)) {
            enableZoom();
        }
        webView.loadUrl(url);
    }

    public void setupWebView() {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                ZTLog.d("gammweb site onReceivedTitle,Title = " + title);
                showTitle(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // A null message is left to the default handling. Otherwise the message, its line
                // and its source go to the "gammweb" tag, and returning true marks it as handled.
                if (consoleMessage == null) {
                    return super.onConsoleMessage(consoleMessage);
                } else {
                    Log.d("gammweb", consoleMessage.message() + " -- From line "
                            + consoleMessage.lineNumber() + " of "
                            + consoleMessage.sourceId());
                    return true;
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                ZTLog.d("gammweb site onPageStarted , " + view.getTitle());
                // The button must be requested again on each load. A showReadAllBtnAction URL is
                // intercepted and never loaded, so it does not fire this hide.
                readAllView.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                String view_title = view.getTitle();
                ZTLog.d("gammweb site onPageFinished,Title = " + view_title + " isnull = ");
                showTitle(view_title);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load rather than proceeding.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Always returns true. URLs that handleUrl does not consume are reloaded into this
                // same view, and consumed ones never load.
                if (!handleUrl(url)) {
                    view.loadUrl(url);
                }
                return true;
            }

            @TargetApi(21)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Same handling for API 21+, which delivers the target as a WebResourceRequest.
                if (!handleUrl(request.getUrl().toString())) {
                    view.loadUrl(request.getUrl().toString());
                }
                return true;
            }


            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        });
        configureSettings();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureSettings() {
        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setAllowFileAccess(true);
        // Zoom starts disabled. It is turned back on only by enableZoom, which runs after this.
        webSetting.setSupportZoom(false);
        webSetting.setUseWideViewPort(true);//将图片调整到适合webview的大小
        webSetting.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webSetting.setDefaultTextEncodingName("UTF-8");
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);//支持通过JS打开新窗口
        webSetting.setLoadsImagesAutomatically(true);//支持自动加载图片
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSetting.setDomStorageEnabled(true);
        webSetting.setDatabaseEnabled(true);
        webSetting.setAppCacheEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Guarded because setMixedContentMode exists only from API 21 (LOLLIPOP).
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    void enableZoom() {
        // Built-in pinch zoom is enabled, while the on-screen zoom buttons stay hidden.
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
    }

    @Override
    public void title(@NotNull String title) {
        // Unlike BaseWebFragment, titles from the callback also reach the toolbar.
        showTitle(title);
    }

    @Override
    public void start(@NotNull String url) {
        if (url.startsWith("weixin://")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (GammApplication.Companion.lastActivityRef() != null && GammApplication.Companion.lastActivityRef().get() != null) {
                    ((BaseActivity) GammApplication.Companion.lastActivityRef().get()).startActivity(intent);
                }
            } catch (Exception e) {
            }
            if (getHostActivity() != null) {
                getHostActivity().finish();
            }
        } else if (url.startsWith("ztga://closeAction")) {
            Uri uri = Uri.parse(url);
            String layer = uri.getQueryParameter("layer");
            if (TextUtils.isEmpty(layer)) {

            }
            if (getHostActivity() != null) {
                getHostActivity().finish();
            }
        }
    }

    public boolean handleUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (url.startsWith("ztga://closeAction")) {
            String layer = Uri.parse(url).getQueryParameter("layer");
            if (TextUtils.isEmpty(layer)) {
            }
            if (getHostActivity() != null) {
                getHostActivity().finish();
            }
            return true;
        } else if (url.contains("showReadAllBtnAction")) {
            readAllView.setVisibility(View.VISIBLE);
            return true;
        } else {
            return false;
        }
    }


    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returns handleUrl's result directly, leaving loading to the caller when it is false.
        return handleUrl(url);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // A null request or a null URL is reported as not handled.
        if (request == null) {
            return false;
        }
        if (request.getUrl() == null) {
            return false;
        }
        return handleUrl(request.getUrl().toString());
    }

    @Override
    public boolean onBackPressed() {
        // When there is web history, the key is consumed by going back. Otherwise the base class
        // decides.
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onBackPressed();
    }

    public void notifyReadAll(String params) {
        // params is placed verbatim between single quotes. For example, "a" gives
        // javascript:ReadAllCallback('a').
        final String script = "javascript:ReadAllCallback('" + params + "')";
        // On API 19+ the script is evaluated and its result is logged. Older versions run it
        // through loadUrl, which returns no result.
        if (Build.VERSION.SDK_INT >= 19) {
            webView.evaluateJavascript(script, new ValueCallback() {
                @Override
                public void onReceiveValue(Object value) {
                    // The raw ValueCallback receives the script's result as a String, which makes
                    // the cast valid.
                    logValue((String) value);
                }

                public void logValue(String value) {
                    ZTLog.d(" WebViewActivity call Js Method '" + script + "' onReceiveValue , value =" + value);
                }
            });
        } else {
            webView.loadUrl(script);
        }
    }


    @Override
    public void onToolbarMenuItemClick(@NotNull MenuItem item) {

    }
}
