/*
 * Shows a forum web page in a full-screen Activity, with a bottom navigation bar, a loading
 * spinner and a retry view, and links the page to a remote service over AIDL. onCreate builds the
 * view tree. initData then applies WebView settings, reads the game id, URL and orientation from
 * the intent extras, and loads the URL. otherInit exposes the activity to page JavaScript as
 * "giant" and fetches the AIDL interface on a background thread. Page callbacks from
 * DefaultWebViewClient update pageStatus, which picks between the content and the retry view. File
 * inputs are routed through a bottom menu to the camera or a content picker and answered in
 * onActivityResult. Every finish may notify the remote side and then kills the process.
 */
package com.quadania.mobileappsdk.webview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.support.annotation.Keep;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quadania.mobileappsdk.aidl.IWebAidlCallback;
import com.quadania.mobileappsdk.aidl.IWebAidlInterface;
import com.quadania.mobileappsdk.aidl.RemoteWebBinderPool;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.notchtools.ZTNotchTools;
import com.quadania.mobileappsdk.sdk.view.ConfirmDialog;
import com.quadania.mobileappsdk.utils.ActivityUtils;
import com.quadania.mobileappsdk.utils.DipUtils;
import com.quadania.mobileappsdk.utils.LanguageUtils;
import com.quadania.mobileappsdk.utils.Utils;

import java.io.File;
import java.lang.reflect.Method;

public class GAForumWebActivity extends Activity implements View.OnClickListener, WebViewRequestCallback, Thread.UncaughtExceptionHandler{

    /**
     * Intent extra keys read in initData and doWithException. They are public, static and not
     * final, so any code can reassign them before the activity starts.
     */
    @Keep
    public static String WEB_GAMEID = "web_gameid";
    @Keep
    public static String WEB_ISLANDSCAPE = "web_islandscape";
    @Keep
    public static String WEB_URL = "load_url";

    /**
     * Game id taken from the WEB_GAMEID extra. It stays "" when no extras are passed, and
     * doWithException sends it with its error event.
     */
    @Keep
    public String gameId = "";

    /**
     * Load state of the current page: 0 means a load is in progress or succeeded, and -1 means the
     * main page failed. It is reset to 0 on each page start and on an index reload, and read in
     * onPageFinishedCallBack.
     */
    private int pageStatus = 0;

    /**
     * URL from the WEB_URL extra. It is loaded first in initData and again each time the index
     * button is pressed.
     */
    @Keep
    public String loadUrl = "";

    private final static String TAG = "GAForumWebActivity";
    private View loadingView;
    /**
     * Request codes that tell the picker result, the camera result and the permission result apart
     * in onActivityResult and onRequestPermissionsResult. REQ_CHOOSE is not referenced in this
     * class.
     */
    private final static int  FILECHOOSER_RESULTCODE =101;
    private final static int  REQ_CAMERA =102;
    private final static int  REQ_CHOOSE =103;
    private final static int CAMERA_PERMISSIONS_REQUEST_CODE = 104;
    private    ImageView evvenia_base_id_image_forum_web_next;
    private    ImageView evvenia_base_id_image_forum_web_previous;
    private    ImageView evvenia_base_id_image_forum_web_index;
    private    ImageView evvenia_base_id_image_forum_web_back;

    /**
     * Filled in asynchronously by otherInit's background thread. It stays null until the binder
     * lookup completes, so handleWebAction can run before it is set.
     */
    protected IWebAidlInterface webAidlInterface;
    /** webview **/
    @Keep
    public WebView webView;

    private LinearLayout retryLayout;
    private TextView evvenia_base_webview_retry_tv;
    /**
     * Pending file-input callbacks. mUploadMessage serves the older openFileChooser overloads and
     * mUploadCallbackAboveL serves onShowFileChooser. Each one is answered once and then set to
     * null, so a later result cannot reach a stale callback.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    /**
     * Absolute path the camera writes to. createImageFilePath must set it before getImageUri or
     * the camera result reads it.
     */
    private String mImageFilePath;
    /**
     * Status bar height from ZTNotchTools. When the webfitiphone string is "1", initView uses it
     * as the WebView's left and right margins, and it stays 0 if the notch lookup throws.
     */
    private int notchHight;

    /**
     * When true, finish tells the remote side with "webviewFinish". The ForumCallback reply clears
     * it so that a close requested by the remote side is not reported back.
     */
    private boolean isClose = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG,"onCreate");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);// 设置悬浮窗满屏
        // Every thread in the process now reports uncaught exceptions here, and uncaughtException
        // finishes the activity, which ends the process.
        Thread.setDefaultUncaughtExceptionHandler(this);
        try {
            // Must run before initView, because initView reads notchHight for the WebView margins.
            // Any failure is swallowed and leaves notchHight at 0.
            ZTNotchTools.getFullScreenTools().fullScreenDontUseStatus(this);
            notchHight = ZTNotchTools.getFullScreenTools().getStatusHeight(getWindow());
        } catch (Throwable throwable) {

        }
        try {
            // If building the views throws, doWithException reports the error and shows a dialog,
            // and the return skips initData because webView may not exist.
            setContentView(initView());
        } catch (Exception localException) {
            doWithException(localException);
            return;
        }
        initData();
        Utils.init(getApplication());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);
        // An activity being recreated from saved state is closed instead of restored. This means a
        // WebView whose URL and AIDL link were never set up is never shown.
        finish();
    }
    /**
     * Must run after initView, since it uses webView. The client is set before the settings and
     * the load so that the first page's start, finish and error events reach this activity.
     */
    public void initData() {

        webView.setWebViewClient(new DefaultWebViewClient(this, this, ""));
        initWebView();


        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            gameId = bundle.getString(WEB_GAMEID);
            boolean isLandscape = bundle.getBoolean(WEB_ISLANDSCAPE);
            loadUrl = bundle.getString(WEB_URL);
            // Orientation is applied only when extras exist. With no extras, gameId and loadUrl
            // stay "" and that empty URL is loaded.
            ActivityUtils.setRequestedOrientation(GAForumWebActivity.this, isLandscape);
        }

        otherInit();

        GiantSDKLog.getInstance().d(TAG, "url--" + loadUrl);

        webView.loadUrl(loadUrl);

    }
    @Keep
    public void otherInit() {

        // The page can call window.giant.logEvent(json). On API 17 and later only methods marked
        // @JavascriptInterface are reachable from JavaScript.
        webView.addJavascriptInterface(this,"giant");
        // The binder is looked up off the main thread. webAidlInterface is assigned from that
        // thread, so calls made before it finishes see null.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //更新webBinder
                IBinder webBinder = RemoteWebBinderPool.getInstance(GAForumWebActivity.this).queryBinder(2);
                webAidlInterface = IWebAidlInterface.Stub.asInterface(webBinder);
            }
        }).start();

    }

    /**
     * Called from page JavaScript. It forwards the JSON string to the remote side under the name
     * "ForumCallback".
     */
    @JavascriptInterface
    public void logEvent(String eventjsonStr) {
        GiantSDKLog.getInstance().i(TAG, "--eventjsonStr"+eventjsonStr);
        handleWebAction(1, "ForumCallback",eventjsonStr);

    }

    /**
     * Sends one action to the remote service, always with code 1. If the remote replies with
     * funcName "ForumCallback", the activity clears isClose and finishes. A null interface or a
     * RemoteException is only logged, so the action is dropped.
     */
    private void handleWebAction(int errCode, String funcName, String jsonResult){
        try {
            webAidlInterface.handleWebAction(1, funcName, jsonResult,  new IWebAidlCallback.Stub() {
                @Override
                public void onResult(int errCode, String funcName, String jsonResult) throws RemoteException {
                    if("ForumCallback".equals(funcName)){
                        isClose = false;
                        finish();
                    }
                }
            });
        }catch (Exception e){
            Log.e("giant", "handleWebAction异常"+e.getMessage());
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // JavaScript, DOM storage and database storage are on so the page's scripts and local
        // state work. Wide viewport together with overview mode fits the page to the screen width.
        WebSettings wSet = webView.getSettings();
        wSet.setJavaScriptEnabled(true);
        webView.requestFocus();
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        wSet.setAllowFileAccess(true);
        wSet.setSupportZoom(false);
        wSet.setUseWideViewPort(true);
        wSet.setLoadWithOverviewMode(true);
        wSet.setDefaultTextEncodingName("UTF-8");
        wSet.setJavaScriptCanOpenWindowsAutomatically(true);
        wSet.setLoadsImagesAutomatically(true);
        wSet.setCacheMode(WebSettings.LOAD_DEFAULT);

        wSet.setDomStorageEnabled(true);
        wSet.setDatabaseEnabled(true);
        wSet.setAppCacheEnabled(true);

        // HTTPS 页面只加载 HTTP 的图片等资源，不加载 HTTP 脚本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            wSet.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        /**
         * 下载链接交给系统处理，由外部应用打开。
         */
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        bugFixed();
    }

    /**
     * Turns off password saving and cross-file-URL access, and removes the listed JavaScript
     * interfaces by name. Because it runs after initWebView, these values win over any earlier
     * ones.
     */
    @SuppressWarnings("deprecation")
    private void bugFixed() {
        WebSettings wSet = webView.getSettings();
        // WebView使用file协议，导致JS可以在file域下互相访问（跨目录），出现cookie泄漏
        wSet.setSavePassword(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            wSet.setAllowFileAccessFromFileURLs(false);
            wSet.setAllowUniversalAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        } else {
            removeJavascriptInterface(webView);
        }
    }

    /**
     * Does its work only below API 11, where WebView has no public removeJavascriptInterface. Any
     * reflection failure is ignored.
     */
    public void removeJavascriptInterface(WebView webView) {
        try {
            if (Build.VERSION.SDK_INT < 11) { //3.0版本以下才处理
                Method method = webView.getClass().getDeclaredMethod("removeJavascriptInterface");
                method.invoke("searchBoxJavaBridge_");
            }
        } catch (Exception ignored) {
        }

    }

    /*
     *----------------------------------------------Custom Page
     */

    private void showErrorPage() {
        // Swaps the WebView for the retry view. The loading spinner is not touched here;
        // onProgressChanged controls it.
        retryLayout.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
    }

    private void showDefaultPage() {
        retryLayout.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }

    /**
     * Used by the index button before a reload. It hides the retry view but does not make the
     * WebView visible again; that happens in onPageFinishedCallBack through showDefaultPage.
     */
    private void showLoadingPage() {

        retryLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);

    }

    /**
     * Builds the whole layout in code on a RelativeLayout, stacked in this order: WebView,
     * centered 100 dp spinner, full-size retry view, and 45 dp bottom bar. Layout, id and string
     * resources are resolved by name through ResourceUtil. The M requirement comes from
     * Context.getColor(int).
     */
    @SuppressLint("InflateParams")
    @RequiresApi(api = Build.VERSION_CODES.M)
    private View initView() {

        RelativeLayout webview_root_layout = new RelativeLayout(this);
        //background
        try {
            // If the named color cannot be resolved or getColor throws, the background falls back
            // to white.
            webview_root_layout.setBackgroundColor(this.getColor(ResourceUtil.getColorId(this, "evvenia_base_color_webfitcolor")));
        }catch (Throwable throwable){
            webview_root_layout.setBackgroundColor(Color.WHITE);
        }
        // The WebView is built on the application context, not on the activity.
        webView = new WebView(this.getApplicationContext());
        webView.setBackgroundColor(Color.WHITE);
        RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        try {
            String  evvenia_base_string_webfitiphone = getString(ResourceUtil.getStringId(this, "evvenia_base_string_webfitiphone"));
            // The 45 dp bottom margin matches the height of the navigation bar added below, so the
            // bar does not cover page content. When the resource is "1", the notch height is also
            // added on the left and right, and a lookup failure uses the plain margins.
            if(!TextUtils.isEmpty(evvenia_base_string_webfitiphone)&&"1".equals(evvenia_base_string_webfitiphone)) {
                webViewParams.setMargins(notchHight,0, notchHight, DipUtils.dip2px(45, this));
            }else{
                webViewParams.setMargins(0,0,0, DipUtils.dip2px(45, this));
            }
        } catch (Throwable throwable) {
            webViewParams.setMargins(0,0,0, DipUtils.dip2px(45, this));

        }

        webview_root_layout.addView(webView, webViewParams);
        loadingView = LayoutInflater.from(this).inflate(ResourceUtil.getLayoutId(this, "evvenia_base_loading"), null);
        RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(DipUtils.dip2px(100, this), DipUtils.dip2px(100, this));
        loadingParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingView.setLayoutParams(loadingParams);
        webview_root_layout.addView(loadingView);

        // if fail
        retryLayout = new LinearLayout(this);
        LinearLayout.LayoutParams mRetryLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        View tempView = LayoutInflater.from(this).inflate(ResourceUtil.getLayoutId(this, "evvenia_base_webview_load_fail"), null);
        evvenia_base_webview_retry_tv = tempView.findViewById(ResourceUtil.getId(this, "evvenia_base_webview_retry_tv"));
        // The retry text view is hidden, so the failure layout is shown without it.
        evvenia_base_webview_retry_tv.setVisibility(View.GONE);
        tempView.setLayoutParams(mRetryLayoutParams);

        retryLayout.setLayoutParams(mRetryLayoutParams);
        retryLayout.setOrientation(LinearLayout.VERTICAL);
        retryLayout.addView(tempView);

        webview_root_layout.addView(retryLayout);

        retryLayout.setVisibility(View.GONE);

        //论坛底部导航栏
        LinearLayout linearlayout= new LinearLayout(this);
        RelativeLayout.LayoutParams linearlayoutParams = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout.LayoutParams tempParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, DipUtils.dip2px(45,this));

        // tempView is reused for the bottom bar. Each of its four image views gets this activity
        // as its click listener, and onClick tells them apart by view id.
        tempView = LayoutInflater.from(this).inflate(ResourceUtil.getLayoutId(this, "evvenia_base_forum_webview_bottom"), null);
        evvenia_base_id_image_forum_web_next = tempView.findViewById(ResourceUtil.getId(this, "evvenia_base_id_image_forum_web_next"));
        evvenia_base_id_image_forum_web_previous = tempView.findViewById(ResourceUtil.getId(this, "evvenia_base_id_image_forum_web_previous"));
        evvenia_base_id_image_forum_web_index = tempView.findViewById(ResourceUtil.getId(this, "evvenia_base_id_image_forum_web_index"));
        evvenia_base_id_image_forum_web_back = tempView.findViewById(ResourceUtil.getId(this, "evvenia_base_id_image_forum_web_back"));
        evvenia_base_id_image_forum_web_next.setOnClickListener(this);
        evvenia_base_id_image_forum_web_previous.setOnClickListener(this);
        evvenia_base_id_image_forum_web_index.setOnClickListener(this);
        evvenia_base_id_image_forum_web_back.setOnClickListener(this);
        tempView.setLayoutParams(tempParams);

        linearlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        linearlayout.setLayoutParams(linearlayoutParams);

        linearlayout.addView(tempView);
        webview_root_layout.addView(linearlayout);

        // The chrome client handles the spinner and file inputs. It is set here so it is in place
        // before initData loads the first URL.
        webView.setWebChromeClient(new ChromeClientImpl());
        return webview_root_layout;
    }

    /**
     * Reports a view-building failure and then asks the user to close. For a message of boom the
     * event payload is {"code":0,"msg":"boom"}, sent as event "pt.1001" for the current gameId.
     * Tapping the dialog button finishes the activity.
     */
    private void doWithException(Exception e) {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            gameId = bundle.getString(WEB_GAMEID);
        }
        String message = e.getLocalizedMessage();
        String errMsg = "{\"code\":" + 0 + ",\"msg\":\"" + message + "\"}";
        Log.e("giant", "0-----------"+message);
        // The shared IZTLibBase instance is created for this context before getInstance is called.
        IZTLibBase.newInstance(this);
        IZTLibBase.getInstance().onGAEvent(gameId, "pt.1001", errMsg, 0, true);

        getWindow().setBackgroundDrawableResource(android.R.color.white);
        ConfirmDialog dialog = new ConfirmDialog(GAForumWebActivity.this, getString(ResourceUtil.getStringId(this, "evvenia_base_webview_alert_msg")));
        dialog.setDialogCallback(new ConfirmDialog.ConfirmDialogCallback() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Resets the error flag for every new navigation, so an error from a previous page does not
     * carry over.
     */
    @Override
    public void onPageStartedCallBack(WebView view, String url, Bitmap favicon) {
        pageStatus = 0;
    }

    @Override
    public void onPageFinishedCallBack(WebView view, String url) {
        // The error view is chosen only when onReceivedErrorCallBack matched the main page's host
        // and scheme during this load.
        if (pageStatus == -1) {
            showErrorPage();
        } else {
            showDefaultPage();
        }
        statueNavigationBtns();
    }

    public void statueNavigationBtns(){

    }

    @Override
    public void onReceivedErrorCallBack(WebView view, int errorCode, String description, String failingUrl) {

        String url = view.getUrl();

        Log.d("WebView", "onReceivedErrorCallBack  code  = " + errorCode );

        try {
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(failingUrl)) {
                Uri mainUri = Uri.parse(url);
                Uri failingUri = Uri.parse(failingUrl);
                if (mainUri.getHost().equals(failingUri.getHost()) &&
                        mainUri.getScheme().equals(failingUri.getScheme())) {
                    pageStatus = -1;
                }
            }
        } catch (Exception e) {
        }

    }

    @Override
    public void onReceivedSslErrorCallBack(WebView view, SslErrorHandler handler, SslError error) {

    }

    @Override
    public boolean shouldOverrideUrlLoadingCallBack(WebView view, String url) {
        // Returning false lets the WebView load every URL itself.
        return false;
    }

    @Override
    public void shouldInterceptRequest(WebView view, String url) {

    }

    /**
     * Lets the web view client close the page, which goes through finish and its remote
     * notification.
     */
    @Override
    public void closePage() {
        finish();
    }

    @Override
    public void onClick(View v) {

        // Views are matched by comparing the clicked id with each bar button's id, so every button
        // needs a distinct id in the bar layout.
        int id = v.getId();
        if(id == evvenia_base_id_image_forum_web_back.getId()){
              finish();
        }else if(id == evvenia_base_id_image_forum_web_previous.getId()){
            if(webView!=null&&webView.canGoBack()){
                webView.goBack();
            }
        }else if(id == evvenia_base_id_image_forum_web_next.getId()){
            if(webView!=null&&webView.canGoForward()){
                webView.goForward();
            }
        }else if(id == evvenia_base_id_image_forum_web_index.getId()){
            // Reloads the starting URL from scratch. pageStatus is cleared first so the earlier
            // error does not decide the next finish.
            pageStatus = 0;
            showLoadingPage();
            webView.loadUrl(loadUrl);
        }
    }

    /**
     * Bound as the default handler in onCreate, so a crash on any thread closes the activity, and
     * finish then kills the process.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        this.finish();
    }
    /**
     * chrome client
     */
    private class ChromeClientImpl extends WebChromeClient {
        /**
         * 获取页面加载进度
         *
         * @param view
         * @param newProgress
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The spinner shows at any progress below 100 and hides at exactly 100. It turns back
            // on whenever progress drops, for example on a new navigation.
            super.onProgressChanged(view, newProgress);
            if (newProgress == 100) {
                loadingView.setVisibility(View.INVISIBLE);
            } else {
                loadingView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * 获取页面标题
         *
         * @param view
         * @param title
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

        }

        // For Android < 3.0
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            Log.e(TAG, "openFileChooser > < 3.0");
            openFileChooser(uploadMsg, "");
        }

        // For 3.0 <= Android < 4.1
        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
            Log.e(TAG, "openFileChooser > for 3.0+");
            mUploadMessage = valueCallback;
            showFileChooser();
        }

        // For 4.1 <= Android < 5.0
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            Log.e(TAG, "openFileChooser > 4.1.1");
            openFileChooser(uploadMsg, acceptType);
        }

        @Override// For Android 5.0+
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Returning true claims the request, so mUploadCallbackAboveL must later receive
            // exactly one value. onActivityResult and the menu's dismiss handler both do that.
            mUploadCallbackAboveL = filePathCallback;
            showFileChooser();
            return true;
        }

    }

    /**
     * The left choice opens the camera through the permission check, and the right choice opens
     * the content picker.
     */
    private void showFileChooser() {
        //弹窗
       new DialogBottomMenu(GAForumWebActivity.this, new DialogBottomMenu.BottomDialogCallBack() {
            @Override
            public void onClickLeft() {
                checkCameraPermission();
            }

            @Override
            public void onClickRight() {
               takePhoto();
            }


            @Override
            public void dismiss() {
                // Answers whichever callback is still pending with an empty array or null, so the
                // page's file input is released when the menu closes.
                if (mUploadMessage != null || mUploadCallbackAboveL != null) {
                    Uri[] results = {};
                    if (mUploadCallbackAboveL != null) {
                        mUploadCallbackAboveL.onReceiveValue(results);
                        mUploadCallbackAboveL = null;
                    }

                    if (mUploadMessage != null) {
                        mUploadMessage.onReceiveValue(null);
                        mUploadMessage = null;
                    }
                }
            }
        }).show();
    }

    /**
     * The camera opens directly only if both CAMERA and WRITE_EXTERNAL_STORAGE are already
     * granted. Otherwise both are requested, and the reply arrives in onRequestPermissionsResult
     * under code 104.
     */
    public void checkCameraPermission() {

        // 检测是否有相机权限
        if (ContextCompat.checkSelfPermission(GAForumWebActivity.this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(GAForumWebActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            // 有相机权限，开启相机
            showCamera();
        } else {
            // 没有相机权限，申请相机权限
            // requestCode为Activity的回调
            ActivityCompat.requestPermissions(GAForumWebActivity.this, new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    CAMERA_PERMISSIONS_REQUEST_CODE);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case CAMERA_PERMISSIONS_REQUEST_CODE:
                // 判断用户是否同意获取权限
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 用户同意使用相机
                    showCamera();
                } else {
                    // 用户不同意，向用户展示该权限作用
                    Toast.makeText(GAForumWebActivity.this, getString(ResourceUtil.getStringId(this, "evvenia_base_toast_no_camera_permission")), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    public void showCamera() {
        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The path has to be set first because getImageUri reads mImageFilePath. The camera app
        // writes the full image to the Uri given as EXTRA_OUTPUT.
        createImageFilePath();
        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, getImageUri());
        startActivityForResult(intentCamera, REQ_CAMERA);
    }

    private void createImageFilePath() {
            // The path is fixed, giantcameratemp/temp.jpg on external storage, so each capture
            // overwrites the previous one.
            mImageFilePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + "giantcameratemp" + File.separator +  "temp.jpg";
    }

    private Uri getImageUri() {
        File mImageFile = new File(mImageFilePath);
        // The parent folder is created if it does not exist, so the camera app can write the file.
        if (!mImageFile.getParentFile().exists()){
            mImageFile.getParentFile().mkdirs();
        }
        Uri imageUri;
        if (Build.VERSION.SDK_INT >= 24) {
            imageUri = FileProvider.getUriForFile(this, this.getPackageName() + ".giantfileProvider", mImageFile);
            Log.i("---",imageUri.toString());
        } else {
            imageUri = Uri.fromFile(mImageFile);
        }
        return imageUri;
    }

    private void takePhoto() {
        // Opens a chooser for any openable image content. The result comes back under
        // FILECHOOSER_RESULTCODE.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        try {
            // Results that arrive with no pending callback are ignored, for example after the
            // menu's dismiss has already answered it.
            if (mUploadMessage == null && mUploadCallbackAboveL == null) return;
            if (requestCode == FILECHOOSER_RESULTCODE) {
                // A cancelled pick or a missing intent becomes null for the single-Uri callback.
                Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
                if (mUploadCallbackAboveL != null) {

                    onActivityResultAboveL(requestCode, resultCode, intent);
                } else if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(result);
                    mUploadMessage = null;
                }
            } else if (requestCode == REQ_CAMERA) {//相机
                if (mUploadCallbackAboveL != null) {

                    Uri[] results = resultCode == RESULT_OK ? new Uri[]{Uri.fromFile(new File(mImageFilePath))} : new Uri[]{};
                    mUploadCallbackAboveL.onReceiveValue(results);
                    mUploadCallbackAboveL = null;
                } else if (mUploadMessage != null) {
                    Uri result = resultCode == RESULT_OK ? Uri.fromFile(new File(mImageFilePath)) : null;
                    mUploadMessage.onReceiveValue(result);
                    mUploadMessage = null;
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Turns a picker result into the Uri array for onShowFileChooser. A cancel gives null, which
     * becomes an empty array. OK with no intent also gives an empty array. With ClipData the array
     * takes every item, for example 3 items give 3 Uris, but a non-null data string then replaces
     * it with that single Uri. The callback is always answered once and then cleared.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {

        Uri[] results = null;

        if (resultCode == RESULT_OK) {
            if (intent == null) {
                results = new Uri[]{};
            } else {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null) results = new Uri[]{Uri.parse(dataString)};
            }
        }
        if (results != null) {
            mUploadCallbackAboveL.onReceiveValue(results);
            mUploadCallbackAboveL = null;
        } else {
            results = new Uri[]{};
            mUploadCallbackAboveL.onReceiveValue(results);
            mUploadCallbackAboveL = null;
        }
    }

    /**
     * Ends the whole process this activity runs in, not just the activity.
     */
    private void killProcessBypid() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        if(isClose) {
            handleWebAction(1, "webviewFinish", "Forum");
        }
        overridePendingTransition(0, 0);
        killProcessBypid();
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            // Loading about:blank and detaching the clients stops page activity before the
            // reference is dropped. The try covers a webView that initView never created.
            webView.loadUrl("about:blank");
            webView.clearHistory();
            webView.setTag(null);
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.removeAllViews();
            webView = null;
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key steps back in the WebView history. It switches the cache mode to
        // LOAD_NO_CACHE, which stays in force for later loads. When there is no history, the
        // activity finishes. Returning true consumes the key, so onBackPressed does not run while
        // webView exists.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView != null) {
                if (webView.canGoBack()) {
                    webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                    webView.goBack();
                } else {
                    finish();
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped by LanguageUtils before any resources are loaded, so every
        // string, layout and toast looked up afterwards uses that language.
        super.attachBaseContext(LanguageUtils.updateLanguage(newBase));
    }
}
