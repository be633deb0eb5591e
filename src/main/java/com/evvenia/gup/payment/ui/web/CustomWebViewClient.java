package com.evvenia.gup.payment.ui.web;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evvenia.gup.payment.base.BaseWebDefault;

/** Tells the pay page's listener of its loading, and hands each address it opens to WebCallDispatcher. */
public class CustomWebViewClient extends WebViewClient {
    private final BaseWebDefault fragment;
    private IWebLoadListener loadListener;

    public CustomWebViewClient(BaseWebDefault fragment) {
        this.fragment = fragment;
    }

    public void setLoadListener(IWebLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        WebCallDispatcher.getInstance().dispatch(fragment, url);
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (loadListener != null) loadListener.onLoadStart(url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (loadListener != null) loadListener.onLoadEnd();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (loadListener != null) loadListener.onLoadError();
    }
}
