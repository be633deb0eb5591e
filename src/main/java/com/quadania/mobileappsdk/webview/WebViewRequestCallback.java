package com.quadania.mobileappsdk.webview;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

/** What a page of the SDK hears from its DefaultWebViewClient. */
public interface WebViewRequestCallback {
    void onPageStartedCallBack(WebView view, String url, Bitmap favicon);

    void onPageFinishedCallBack(WebView view, String url);

    void onReceivedErrorCallBack(WebView view, int errorCode, String description, String failingUrl);

    void onReceivedSslErrorCallBack(WebView view, SslErrorHandler handler, SslError error);

    boolean shouldOverrideUrlLoadingCallBack(WebView view, String url);

    void shouldInterceptRequest(WebView view, String url);

    /** The page asked to be closed by loading the close URL. */
    void closePage();
}
