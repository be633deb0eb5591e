package com.dorsara.mobile.ui.game;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.dorsara.assistlib.webview.AssistWebView;
import com.dorsara.assistlib.webview.OverrideUrlLoadingCallBack;
import com.dorsara.assistlib.webview.PageStartCallback;
import com.dorsara.assistlib.webview.ReceivedTitleCallback;
import com.dorsara.mobile.R;
import com.dorsara.mobile.base.BaseActivity;
import com.dorsara.mobile.base.BaseFragment;
import com.dorsara.mobile.base.GammApplication;

import org.jetbrains.annotations.NotNull;

/**
 * A web page hosted in an AssistWebView that is built in code. This fragment receives its start and
 * URL-override callbacks. Nothing here loads a URL.
 */
public class QrCodeFailedFragment extends BaseFragment implements OverrideUrlLoadingCallBack, PageStartCallback, ReceivedTitleCallback {
    /**
     * Created in onCreateView, so it is null before that runs.
     */
    AssistWebView webView;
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
        setBackgroundRes(R.color.gamm_white);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gamm_sdk_web_jubaoge_msg, null);
        setupToolbar(view, defaultTitle);
        // The fragment is passed to the constructor and also registered through the two setters
        // below.
        webView = new AssistWebView(getActivity(), this);
        webView.setStartCallback(this);
        webView.setOverrideUrlLoadingCallBack(this);
        ((ViewGroup) view.findViewById(R.id.gamm_sdk_WebContainer)).addView(webView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return view;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Only defers to the base class.
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Page titles are ignored, so the toolbar keeps defaultTitle from onCreateView.
     */
    @Override
    public void title(@NotNull String title) {
    }

    @Override
    public void start(@NotNull String url) {
        if (url.startsWith("weixin://")) {
            // Records whether startActivity actually ran. If there is no live last activity, or
            // the launch throws (for example when nothing handles the scheme), the page stays
            // open.
            boolean launched = false;
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (GammApplication.Companion.lastActivityRef() != null && GammApplication.Companion.lastActivityRef().get() != null) {
                    ((BaseActivity) GammApplication.Companion.lastActivityRef().get()).startActivity(intent);
                    launched = true;
                }
            } catch (Exception e) {
            }
            if (launched && getHostActivity() != null) {
                getHostActivity().finish();
            }
        } else if (url.startsWith("ztga://closeAction")) {
            Uri uri = Uri.parse(url);
            // The layer parameter is read, but the host is finished whatever its value.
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
        // The handleUrl result is returned directly, so false leaves loading to the caller.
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
