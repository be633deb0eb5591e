/*
 * Hosts one WebView for the URL stored in the arguments under WebArgument.URL, driven by the
 * fragment lifecycle. onAttach stores the context. onCreate reads the URL and builds the WebView
 * through the subclass's IWebViewInit: settings, both clients, a JavaScript bridge named giant,
 * and downloads handed to an ACTION_VIEW intent. Pause and resume are forwarded to the WebView. It
 * survives view recreation, is blanked and cleared in onDestroy, and is destroyed in onDetach.
 */
package com.evvenia.gup.payment.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebView;

import com.evvenia.gup.payment.ui.web.IWebViewInit;
import com.evvenia.gup.payment.ui.web.JsBridgeFactory;
import com.evvenia.gup.payment.ui.web.WebArgument;
import com.evvenia.gup.payment.ui.web.WebLayoutHolder;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

public abstract class BaseWeb extends BaseFragment {
    protected WebView webView = null;
    private final ReferenceQueue<WebView> refQueue = new ReferenceQueue<>();
    private String pageUrl = null;
    protected Context context;
    /**
     * Set only once initWebView finishes with a non-null IWebViewInit; getWebView returns null
     * while it is false.
     */
    private boolean webInitialized = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before creation, as newInstance does; a fragment without them
        // fails here.
        pageUrl = getArguments().getString(WebArgument.URL.name());
        initWebView();
    }

    @SuppressLint("JavascriptInterface")
    private void initWebView() {
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        } else {
            IWebViewInit webViewInit = getWebViewInit();
            if (webViewInit != null) {
                // Built on the application context, which is already stored because onAttach runs
                // before onCreate.
                webView = new WeakReference<>(new WebView(context.getApplicationContext()), refQueue).get();
                webView = webViewInit.initWebViewSettings(webView);
                webView.setWebViewClient(webViewInit.initWebViewClient());
                webView.setWebChromeClient(webViewInit.initWebChromeClient());
                // Pages reach the bridge object from JavaScript as window.giant.
                webView.addJavascriptInterface(JsBridgeFactory.create(this), "giant");
                webView.setDownloadListener(new DownloadListener() {
                    @Override
                    public void onDownloadStart(String url, String s1, String s2, String s3, long l) {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                });
                webInitialized = true;
            }
        }
    }


    public WebLayoutHolder getWebHolder() {
        if (webHolder == null) {
            webHolder = new WebLayoutHolder(context);
        }
        return webHolder;
    }

    /**
     * Lazily creates a bare WebView if none exists, but reports null unless initWebView finished,
     * so callers must handle null.
     */
    public WebView getWebView() {
        if (webView == null) {
            webView = new WebView(context.getApplicationContext());
        }
        if (webInitialized) {
            return webView;
        } else {
            return null;
        }
    }

    public String getPageUrl() {
        // Never returns null: a missing URL argument becomes the empty string.
        if (pageUrl == null) {
            pageUrl = "";
        }
        return pageUrl;
    }

    public abstract IWebViewInit getWebViewInit();

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        if (webView != null) {
            try {
                // The view is detached from any parent before being destroyed. An
                // IllegalArgumentException from either call is logged, and the references are
                // still cleared afterwards.
                if (webView.getParent() != null) (((ViewGroup) webView.getParent())).removeView(webView);
                webView.destroy();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            webView = null;
            context = null;
        }
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        // the web view outlives the view and goes into the next one, so it leaves the old one
        if (webView != null && webView.getParent() != null) ((ViewGroup) webView.getParent()).removeView(webView);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (null != webView) {
            // Loading a blank page replaces the current content before history, form data, find
            // matches and SSL choices are cleared; the WebView itself is destroyed later in
            // onDetach.
            webView.loadUrl("about:blank");
            webView.clearHistory();
            webView.removeAllViews();
            webView.clearFormData();
            webView.clearMatches();
            webView.clearSslPreferences();
        }
        super.onDestroy();
    }
}
