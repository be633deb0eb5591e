package com.evvenia.gup.payment.ui.web;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quadania.mobileappsdk.common.ResourceUtil;

/** A pay page's views: its WebView, with a loading bar over it and the failure text in its place. */
public class WebLayoutHolder {
    private final Context context;
    private ProgressBar loadingBar;
    private View retryLayout;

    public WebLayoutHolder(Context context) {
        this.context = context;
    }

    public View createContentView(WebView webView) {
        FrameLayout root = new FrameLayout(context);
        if (webView != null) {
            root.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        TextView retry = new TextView(context);
        retry.setText(ResourceUtil.getStringId(context, "evvenia_base_webview_load_fail"));
        retry.setGravity(Gravity.CENTER);
        retry.setVisibility(View.GONE);
        retryLayout = retry;
        root.addView(retry, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loadingBar = new ProgressBar(context);
        loadingBar.setVisibility(View.GONE);
        root.addView(loadingBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return root;
    }

    public ProgressBar getLoadingBar() {
        return loadingBar;
    }

    public View getRetryLayout() {
        return retryLayout;
    }
}
