package com.quadania.mobileappsdk.http.httpservice.callback;

import com.dorsara.assistlib.network.response.ZTHttpBaseBean;
import com.quadania.mobileappsdk.log.GiantSDKLog;

/** The answer to an SDK request, on the main thread; failures are logged unless overridden. */
public class ZTDefaultAsynCallback<T extends ZTHttpBaseBean> {
    private static final String TAG = "ZTHttpService";

    public void onSuccess(T bean) {
    }

    /** The server answered with an HTTP error code. */
    public void onServerFailure(int errorCode, String message) {
        GiantSDKLog.getInstance().e(TAG, "server failure " + errorCode + ": " + message);
    }

    /** No answer: the network or the server could not be reached. */
    public void onNetFailure(Throwable e) {
        GiantSDKLog.getInstance().e(TAG, "net failure: " + e);
    }
}
