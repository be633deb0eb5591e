/*
 * Hosts a payment web page in a WebView and turns special links from that page into native
 * actions. onCreateView reads the "website" and "zoom" arguments and finds the views;
 * onActivityCreated then installs the clients and settings and loads the page. Links the page
 * follows through the WebViewClient, and links passed to the callback methods, go to handleUrl.
 * handleUrl can finish the host activity, reveal the toolbar's extra menu item, request an order
 * whose returned query is handed to AlipayPayer, or route to another web screen. The toolbar title
 * follows the page title, and the extra menu item is hidden again each time a page starts loading.
 */
package com.dorsara.mobile.ui.pay;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dorsara.assistlib.common.ZTLog;
import com.dorsara.assistlib.network.HttpClient;
import com.dorsara.assistlib.router.XRouter;
import com.dorsara.assistlib.webview.OverrideUrlLoadingCallBack;
import com.dorsara.assistlib.webview.PageStartCallback;
import com.dorsara.assistlib.webview.ReceivedTitleCallback;
import com.dorsara.mobile.R;
import com.dorsara.mobile.base.BaseFragment;
import com.dorsara.mobile.base.BaseNetCallback;
import com.dorsara.mobile.base.GammApplication;
import com.dorsara.mobile.netmodel.PayOrderResBean;
import com.dorsara.mobile.util.ClipboardHelper;
import com.dorsara.mobile.util.AppUtils;
import com.dorsara.mobile.util.ZTAppUtil;
import com.dorsara.mobile.ui.common.WebSiteFragment;
import com.dorsara.mobile.ui.pay.alipay.AlipayPayer;
import com.dorsara.mobile.ui.pay.alipay.PayResultDialog;
import com.google.gson.Gson;

import java.util.HashMap;

import okhttp3.Request;

import org.jetbrains.annotations.NotNull;

/**
 * Besides the WebViewClient set up in initWebClients, the three callback interfaces let other code
 * route links, scheme actions and page titles through this fragment.
 */
public class PayWebFragment extends BaseFragment implements OverrideUrlLoadingCallBack, PageStartCallback, ReceivedTitleCallback {
    String closeLabel = "关闭", defaultTitle = "聚宝阁消息";
    WebView webView;
    Toolbar toolbar;
    TextView toolbarTitle = null;
    /**
     * Both are filled from the fragment arguments in onCreateView; website gets the app version
     * appended in onActivityCreated, and any non-empty zoom turns zoom on.
     */
    String website = "", zoom = "";

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Runs after onCreateView, so webView, website and zoom are already set here.
        super.onActivityCreated(savedInstanceState);
        initWebClients();
        // Must follow initWebClients, because configureWebSettings inside it turns zoom support
        // off and this call turns it back on.
        if (!TextUtils.isEmpty(zoom))
            enableZoomControls();
        // The parameter is joined with "&", so the passed address is expected to already carry a
        // query string; since website is reread from the arguments in onCreateView, a recreated
        // view does not gain a second copy.
        website += ("&app_version=" + GammApplication.Companion.versionName());
        webView.loadUrl(website);
    }

    public void showMoreMenu() {
        // Shown when the page navigates to a showFilterBtnAction link and hidden at the start of
        // every page load; clicking it runs the page's showFilter script.
        toolbar.getMenu().findItem(R.id.gamm_game_web_more).setVisible(true);
    }

    public void hideMoreMenu() {
        toolbar.getMenu().findItem(R.id.gamm_game_web_more).setVisible(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.gamm_sdk_web_jubaoge_msg, null);
        setupToolbar(root, "", R.menu.gamm_toolbar_account_trade_detail_select_menu);
        toolbar = root.findViewById(R.id.gammToolbar);
        // Both argument reads need the fragment to have been given arguments; missing keys fall
        // back to empty strings.
        website = getArguments().getString("website", "");
        zoom = getArguments().getString("zoom", "");
        webView = root.findViewById(R.id.gamm_sdk_WebContainer);
        toolbarTitle = root.findViewById(R.id.gammToolbarTitle);
        return root;
    }

    void setToolbarTitle(String title) {
        toolbarTitle.setText(title);
    }

    /**
     * Must run before the first load, since the WebViewClient installed here decides how links are
     * followed; it also applies the settings in configureWebSettings.
     */
    public void initWebClients() {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                //设置console的输出信息
                Log.d("gammweb", consoleMessage.message() + " -- From line "
                        + consoleMessage.lineNumber() + " of "
                        + consoleMessage.sourceId());
                // Returning true marks the message as handled, so only this log line is written
                // for it.
                return true;
            }


            @Override
            public void onReceivedTitle(WebView view, String title) {
                ZTLog.d("gammweb site onReceivedTitle,Title = " + title);
                setToolbarTitle(title);
            }
        });

        webView.setWebViewClient(new WebViewClient() {


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                ZTLog.d("gammweb site onPageStarted , " + view.getTitle());
                hideMoreMenu();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                String title = view.getTitle();
                ZTLog.d("gammweb site onPageFinished,Title = " + title + " isnull = ");
                // The title is set here as well as in onReceivedTitle, so the toolbar ends with
                // whatever getTitle reports once loading ends.
                setToolbarTitle(title);
            }


            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                // Any certificate error cancels the load instead of proceeding.
                handler.cancel();
            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links that handleUrl consumes stop here; every other link is loaded in this same
                // WebView, and returning true keeps the system from also handling it.
                if (handleUrl(url)) return true;
                view.loadUrl(url);
                return true;
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Same flow as the String overload, for the request-based callback.
                if (handleUrl(request.getUrl().toString())) return true;
                view.loadUrl(request.getUrl().toString());
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                                        WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        });
        configureWebSettings();
    }

    /**
     * Zoom support starts off here; only enableZoomControls turns it back on.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebSettings() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
    }


    void enableZoomControls() {
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // Pinch zoom works through the built-in controls while their on-screen buttons stay
        // hidden.
        webView.getSettings().setDisplayZoomControls(false);
    }

    @Override
    public void initData() {
        setBackgroundRes(R.color.c2);
    }

    @Override
    public void onNavigationClick() {
        // The toolbar navigation button steps back through page history and, once none is left,
        // closes the host activity directly.
        if (webView.canGoBack()) webView.goBack();
        else if (getActivity() != null) getActivity().finish();
    }

    @Override
    public boolean onBackPressed() {
        // Back steps through page history first; only when none remains does the base fragment
        // decide.
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onToolbarMenuItemClick(@NotNull MenuItem item) {
        // Any menu item click asks the page to show its filter.
        callJsShowFilter("");
    }

    @Override
    public void start(@NotNull String urlPath) {
        if (urlPath.startsWith("weixin://")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlPath));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (GammApplication.Companion.lastActivityRef() != null &&
                        GammApplication.Companion.lastActivityRef().get() != null) {
                    GammApplication.Companion.lastActivityRef().get().startActivity(intent);
                }
            } catch (Exception e) {

            }
            // Any exception from starting the intent, such as no app resolving it, is ignored, and
            // the host activity closes either way.
            if (getActivity() != null) getActivity().finish();
        } else if (urlPath.startsWith("ztga://closeAction")) {
            // A closeAction link closes the host activity whatever its "layer" parameter holds.
            Uri uri = Uri.parse(urlPath);
            String queryParam = uri.getQueryParameter("layer");
            if (TextUtils.isEmpty(queryParam)) {
                //panel close
            }
            if (getActivity() != null) getActivity().finish();
        }
    }

    @Override
    public void title(@NotNull String title) {
        setToolbarTitle(title);
    }

    /**
     * Returns true when the link was consumed and must not load, false when the caller may load
     * it; null or empty input returns false. Checks run in order on substrings anywhere in the
     * URL, so a URL containing both "weixinpayclose" and "/dopay?" is treated as a close.
     */
    public boolean handleUrl(String url) {
        if (TextUtils.isEmpty(url)) return false;
        if (url.startsWith("ztga://closeAction") || url.contains("weixinpayclose")) {
            Uri uri = Uri.parse(url);
            String queryParam = uri.getQueryParameter("layer");
            if (TextUtils.isEmpty(queryParam)) {
                //panel close
            }
            if (getActivity() != null) getActivity().finish();
            return true;
        }
        else if (url.contains("showFilterBtnAction")) {
            showMoreMenu();
            return true;
        } else if (url.contains("/dopay?")) {
            // For example ".../dopay?uid=7&money=10&paytype=alipay" yields uid "7", money "10" and
            // paytype "alipay", which leads to createPayOrder("10", "7").
            HashMap<String, String> paramsMap = ZTAppUtil.parseParams(url);
            // A link missing any of the three keys is swallowed: true is returned and nothing
            // loads.
            if (!paramsMap.containsKey("uid") || !paramsMap.containsKey("money") || !paramsMap.containsKey("paytype"))
                return true;
            String uid = paramsMap.get("uid");
            String money = paramsMap.get("money");
            String payType = paramsMap.get("paytype");
            // A null paytype value, or one containing "wxpay", returns false so the link loads
            // normally; a paytype matching neither name is swallowed with nothing done.
            if (payType == null) return false;
            if (payType.contains("wxpay")) return false;
            else if (payType.contains("alipay")) {
                createPayOrder(money, uid);
            }
            return true;

        } else if (url.contains("/checkmweb?")) {
            // The page is only routed to when AppUtils finds that package installed; otherwise a
            // toast is shown. Both branches consume the link.
            if (AppUtils.checkAppExists("com.tencent.mm"))
                openWebPage(url);
            else toast.show("您未安装微信，无法支付！");
            return true;
        }
        return false;
    }

    public void showPayResult(String query) {
        // Each run builds a new AlipayPayer; payAgain from the result dialog reruns this method
        // with the same query, so a retry reuses the existing order without a new request.
        new AlipayPayer(getActivity(), query).pay(new PayResultDialog.DialogCallback() {
            @Override
            public void payAgain() {
                showPayResult(query);
            }
        });
    }

    public void openWebPage(String url) {
        // Gson turns this map into a one-entry JSON object with a Referer key, passed to the web
        // screen as its headers parameter.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Referer", "https://gamm3.quadania.com");
        String headers_data = new Gson().toJson(headers);
        // The target URL and the two WebSiteFragment keys are joined with the "&991&" separator,
        // with the native key set to 1.
        new XRouter.Builder().from(this).build().to("gamm://web?website=" + url + "&991&" + WebSiteFragment.Companion.getNativeKey() + "=1" + "&991&" + WebSiteFragment.Companion.getHeadersKey() + "=" + headers_data).go();
    }

    public void createPayOrder(final String money, final String uid) {
        // The loading indicator started here is dismissed on both paths of onSuccess.
        showLoading();
        HashMap<String, Object> map = new HashMap<>();
        map.put("money", money);
        map.put("uid", uid);
        // gameid, zoneid and charid are sent as empty strings; only money and uid come from the
        // page link.
        map.put("gameid", "");
        map.put("zoneid", "");
        map.put("charid", "");
        HttpClient.getInstance().params(map).url("https://gamm3.quadania.cn/pay/create-order").enqueue(new BaseNetCallback<PayOrderResBean>() {
            @Override

            public boolean onSuccess(Request request, PayOrderResBean response) {
                // When the base callback rejects the response, loading is dismissed and false is
                // returned without starting payment.
                if (!super.onSuccess(request, response)) {
                    dismissLoading();
                    return false;
                }
                dismissLoading();
                if (ZTAppUtil.isValidResponse(response)) {
                    // 此时，前往支付
                    String query = response.getData().get(0).getQuery();
                    showPayResult(query);
                }
                // The value returned is the base callback's verdict on the response.
                return super.onSuccess(request, response);
            }

            @Override
            public void onError(Request request, int errorCode, String error) {
                // Error and failure handling are left entirely to BaseNetCallback.
                super.onError(request, errorCode, error);
            }

            @Override
            public void onFailure(Request request, Throwable e) {
                super.onFailure(request, e);
            }
        });
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Unlike the WebViewClient overloads, these callback versions return handleUrl's answer
        // directly, so false leaves loading the link to the caller.
        return handleUrl(url);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // A null request or URL counts as not handled.
        if (request != null && request.getUrl() != null)
            return handleUrl(request.getUrl().toString());
        return false;
    }

    public void callJsShowFilter(String filterName) {
        // evaluateJavascript exists from API 19; older versions run the same call by loading a
        // javascript: URL, which gives back no result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript("javascript:showFilter()", new ValueCallback() {

                @Override
                public void onReceiveValue(Object value) {
                    // The script's result arrives as a JSON-encoded String and is only logged.
                    logJsValue((String) value);
                }

                public void logJsValue(final String value) {
                    ZTLog.d(" WebViewActivity call Js Method 'javascript:showFilter()' onReceiveValue , value =" + value);
                }
            });
        } else {
            webView.loadUrl("javascript:showFilter()");
        }

    }


}
