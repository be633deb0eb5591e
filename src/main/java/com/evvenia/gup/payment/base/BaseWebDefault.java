/*
 * Default web fragment that acts as its own IWebViewInit. newInstance stores the URL in the
 * arguments. BaseWeb then configures the WebView with WebSettingsConfigurator, a
 * CustomWebViewClient and a CustomWebChromeClient, and initViews hands the page URL to
 * WebCallDispatcher. The load listener keeps the holder's loading bar, the retry layout and the
 * WebView's visibility in step with page loads.
 */
package com.evvenia.gup.payment.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evvenia.gup.payment.ui.web.CustomWebChromeClient;
import com.evvenia.gup.payment.ui.web.CustomWebViewClient;
import com.evvenia.gup.payment.ui.web.IWebLoadListener;
import com.evvenia.gup.payment.ui.web.IWebViewInit;
import com.evvenia.gup.payment.ui.web.WebArgument;
import com.evvenia.gup.payment.ui.web.WebCallDispatcher;
import com.evvenia.gup.payment.ui.web.WebSettingsConfigurator;

public class BaseWebDefault extends BaseWeb implements IWebViewInit {
    private static final String TAG = "BaseWebDefault";

    public static BaseWebDefault newInstance(String url) {
        Bundle args = new Bundle();
        args.putString(WebArgument.URL.name(), url);
        BaseWebDefault fragment = new BaseWebDefault();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public WebView initWebViewSettings(WebView webView) {
        WebSettingsConfigurator configurator = new WebSettingsConfigurator();
        return configurator.configure(webView);
    }

    @Override
    public WebViewClient initWebViewClient() {
        CustomWebViewClient webViewClient = new CustomWebViewClient(this);
        webViewClient.setLoadListener(new IWebLoadListener() {
            @Override
            public void onLoadStart(String url) {
                // webHolder is null after onDestroyView, so callbacks that arrive then change
                // nothing.
                if (webHolder == null) {
                    return;
                }
                if (webHolder.getLoadingBar() != null) {
                    // The loading bar is shown only for URLs under one checkout prefix; other
                    // loads leave it as it is but still hide the retry layout.
                    if (url.startsWith("https://checkout.example/app")) {
                        webHolder.getLoadingBar().setVisibility(View.VISIBLE);
                    }
                }
                if (webHolder.getRetryLayout() != null) {
                    webHolder.getRetryLayout().setVisibility(View.GONE);
                }
                webView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadEnd() {
                if (webHolder == null) {
                    return;
                }
                if (webHolder.getLoadingBar() != null) {
                    webHolder.getLoadingBar().setVisibility(View.GONE);
                }
            }

            @Override
            public void onLoadError() {
                if (webHolder == null) {
                    return;
                }
                if (webHolder.getLoadingBar() != null) {
                    webHolder.getLoadingBar().setVisibility(View.GONE);
                }
                if (webHolder.getRetryLayout() != null) {
                    webHolder.getRetryLayout().setVisibility(View.VISIBLE);
                }
                // On error the WebView is hidden so only the retry layout shows; the next
                // onLoadStart makes it visible again.
                webView.setVisibility(View.GONE);
            }
        });
        return webViewClient;
    }

    @Override
    public WebChromeClient initWebChromeClient() {
        return new CustomWebChromeClient();
    }

    @Override
    public Object getContentView() {
        // Runs from BaseFragment.onCreateView after webHolder is created; getWebView yields null
        // if the WebView was never initialized.
        return webHolder.createContentView(getWebView());
    }

    @Override
    public void initViews(@Nullable Bundle savedInstanceState, View view) {
        // getPageUrl never returns null, so dispatch runs on every view creation, with an empty
        // string when no URL was passed.
        if (null != getPageUrl()) {
            WebCallDispatcher.getInstance().dispatch(this, getPageUrl());
        }
    }

    @Override
    public IWebViewInit getWebViewInit() {
        return this;
    }
}
