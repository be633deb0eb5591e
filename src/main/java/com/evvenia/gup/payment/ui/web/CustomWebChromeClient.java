package com.evvenia.gup.payment.ui.web;

import android.webkit.WebChromeClient;

/** The pay page's chrome client: the platform's dialogs and progress. */
public class CustomWebChromeClient extends WebChromeClient {
}
