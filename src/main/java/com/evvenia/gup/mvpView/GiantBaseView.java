package com.evvenia.gup.mvpView;

/** A login page that a request's answer is handed back to. */
public interface GiantBaseView {
}
