/*
 * Declares callbacks for login type and account changes, authorization, account switching and page
 * closing.
 */
package com.evvenia.gup.aidl.interfaces;

public interface JsInterface {
    //login
    void bindGupType(String gupType);

    void changeInfo(String data);

    void authCallback();

    void loginAccountType(String data);

    void switchAccount();


    //xpage

    void closePage();

    void onClosePage();
}
