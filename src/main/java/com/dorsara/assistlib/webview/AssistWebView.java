package com.dorsara.assistlib.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The app's web view: JavaScript and DOM storage on, and its page events handed to the screen's
 * callbacks (page start, URL override, received title).
 */
public class AssistWebView extends WebView {
    private PageStartCallback startCallback;
    private OverrideUrlLoadingCallBack overrideCallback;

    public AssistWebView(Context context) {
        this(context, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public AssistWebView(Context context, final ReceivedTitleCallback titleCallback) {
        super(context);
        initSettings();
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (startCallback != null) {
                    startCallback.start(url);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return overrideCallback != null && overrideCallback.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return overrideCallback != null && overrideCallback.shouldOverrideUrlLoading(view, url);
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (titleCallback != null) {
                    titleCallback.title(title);
                }
            }
        });
    }

    public void setStartCallback(PageStartCallback callback) {
        this.startCallback = callback;
    }

    public void setOverrideUrlLoadingCallBack(OverrideUrlLoadingCallBack callback) {
        this.overrideCallback = callback;
    }

    /**
     * The settings the app's pages need: JavaScript and DOM storage.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void initSettings() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }

    public void enableZoom() {
        WebSettings settings = getSettings();
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
    }
}
