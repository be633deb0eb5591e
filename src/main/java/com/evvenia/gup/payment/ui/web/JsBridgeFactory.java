package com.evvenia.gup.payment.ui.web;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.evvenia.gup.payment.base.BaseWeb;

/** The "giant" object that a pay page's scripts call. */
public class JsBridgeFactory {
    public static Object create(BaseWeb page) {
        return new PayBridge(page);
    }

    /** The page asks to be closed: its screen ends. */
    static class PayBridge {
        private final BaseWeb page;

        PayBridge(BaseWeb page) {
            this.page = page;
        }

        @JavascriptInterface
        public void closePage() {
            final Activity activity = page.getActivity();
            if (activity != null) activity.runOnUiThread(activity::finish);
        }
    }
}
