package com.dorsara.assistlib.webview;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;

public interface OverrideUrlLoadingCallBack {

  /**
   * @param view    The WebView that is initiating the callback.
   * @param request Object containing the details of the request.
   * @return True if the {@link android.webkit.WebView} has handled the url
   * -- whether to trigger a new intent, close the webView or take further actions depending on the url .
   * Otherwise, return false.
   */
  boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request);

  /**
   * String-URL overload of the same decision; implementations should keep it in step with the
   * request overload so both give the same answer.
   */
  boolean shouldOverrideUrlLoading(WebView view, String url);
}
