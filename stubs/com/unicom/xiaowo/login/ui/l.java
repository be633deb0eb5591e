/* Stand-in for China Unicom's one-key login SDK (a sign-in service, not served): stops a loading view's animation. */
package com.unicom.xiaowo.login.ui;

class l implements Runnable {
    private final UnicomLoadingView view;

    l(UnicomLoadingView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.clearAnimation();
    }
}
