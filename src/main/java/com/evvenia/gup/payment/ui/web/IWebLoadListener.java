package com.evvenia.gup.payment.ui.web;

/** A pay page's loading: started, ended, or failed. */
public interface IWebLoadListener {
    void onLoadStart(String url);

    void onLoadEnd();

    void onLoadError();
}
