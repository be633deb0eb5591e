/* Stand-in for China Unicom's one-key login SDK callback (a sign-in service, not served): a JSON answer. */
package com.unicom.xiaowo.login;

public interface ResultListener {
    void onResult(String result);
}
