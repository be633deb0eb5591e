package com.quadania.mobileappsdk.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Hands a WebView's page events to the page's WebViewRequestCallback (the context is the page's).
 * Loading a URL that starts with the close URL (none when empty) closes the page instead.
 */
public class DefaultWebViewClient extends WebViewClient {
    private final WebViewRequestCallback callback;
    private final String closeUrl;

    public DefaultWebViewClient(Context context, WebViewRequestCallback callback, String closeUrl) {
        this.callback = callback;
        this.closeUrl = closeUrl;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        callback.onPageStartedCallBack(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        callback.onPageFinishedCallBack(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        callback.onReceivedErrorCallBack(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        callback.onReceivedSslErrorCallBack(view, handler, error);
        super.onReceivedSslError(view, handler, error);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (!TextUtils.isEmpty(closeUrl) && url != null && url.startsWith(closeUrl)) {
            callback.closePage();
            return true;
        }
        return callback.shouldOverrideUrlLoadingCallBack(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        callback.shouldInterceptRequest(view, url);
        return super.shouldInterceptRequest(view, url);
    }
}
