/* Stand-in for China Unicom's one-key login SDK (a sign-in service, not served): starts a loading view's animation. */
package com.unicom.xiaowo.login.ui;

class k implements Runnable {
    private final UnicomLoadingView view;

    k(UnicomLoadingView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.startAnimation(view.mAnimation);
    }
}
