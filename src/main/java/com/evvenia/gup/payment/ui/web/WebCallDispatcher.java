package com.evvenia.gup.payment.ui.web;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.evvenia.gup.payment.base.BaseWeb;

/**
 * Opens an address of a pay page: web addresses in its WebView, any other (a wallet app's link)
 * in the app that handles it.
 */
public class WebCallDispatcher {
    private static final WebCallDispatcher instance = new WebCallDispatcher();

    public static WebCallDispatcher getInstance() {
        return instance;
    }

    public void dispatch(BaseWeb page, String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            if (page.getWebView() != null) page.getWebView().loadUrl(url);
            return;
        }
        try {
            page.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // no app on the phone handles the link; the page stays
        }
    }
}
