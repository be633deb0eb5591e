package com.evvenia.gup.payment.ui.web;

import android.webkit.WebSettings;
import android.webkit.WebView;

/** The settings a cashier page needs: scripts, its storage, and no saved passwords. */
public class WebSettingsConfigurator {
    public WebView configure(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setSavePassword(false);
        return webView;
    }
}
