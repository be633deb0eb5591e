/* Stand-in for iFlytek's init callback (not served). */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
