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
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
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

public class BaseWebFragment extends BaseFragment implements OverrideUrlLoadingCallBack, PageStartCallback, ReceivedTitleCallback {
    TextView titleView = null;
    /**
     * Filled from the "website" bundle key in onCreateView. It is an empty string when that key is
     * missing.
     */
    String url = "";
    WebView webView;
    /**
     * Any non-empty "zoom" bundle value turns zoom on. The value itself is never inspected.
     */
    String zoomParam = "";
    String defaultTitle = "聚宝阁消息";
    String closeLabel = "关闭";

    @Override
    public void onNavigationClick() {
        if (getHostActivity() != null) {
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
        url = getBundle().getString("website", "");
        zoomParam = getBundle().getString("zoom", "");
        webView = view.findViewById(R.id.gamm_sdk_WebContainer);
        titleView = view.findViewById(R.id.gammToolbarTitle);
        return view;
    }

    /**
     * Needs onCreateView to have run first, because titleView stays null until then.
     */
    void showTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters here. configureSettings turns zoom off, so enableZoom must come after it,
        // or zoom would be switched back off. The clients must also be installed before loadUrl,
        // or the first navigation would bypass handleUrl.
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
                // Every title the page reports replaces the toolbar text.
                showTitle(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                ZTLog.d("gammweb site onPageStarted , " + view.getTitle());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                String view_title = view.getTitle();
                ZTLog.d("gammweb site onPageFinished,Title = " + view_title + " isnull = ");
                // The title is set again once loading ends, which covers pages whose title arrives
                // without a separate onReceivedTitle.
                showTitle(view_title);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load rather than proceeding.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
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
        // Zoom starts disabled. enableZoom is the only place in this class that turns it back on.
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

    /**
     * Pinch zoom works through the built-in controls, while setDisplayZoomControls(false) hides
     * the on-screen +/- buttons.
     */
    void enableZoom() {
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
    }

    /**
     * Ignored here, because page titles come from the chrome client installed in setupWebView.
     */
    @Override
    public void title(@NotNull String title) {
    }

    @Override
    public void start(@NotNull String url) {
        if (url.startsWith("weixin://")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Both the reference and its referent are checked before the cast to BaseActivity.
                // If the activity is gone, no intent is sent.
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
        } else {
            return false;
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Unlike the inner client, this returns handleUrl's result directly, so false leaves
        // loading to the caller.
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
    public void onToolbarMenuItemClick(@NotNull MenuItem item) {

    }
}
