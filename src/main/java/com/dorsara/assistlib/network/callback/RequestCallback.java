package com.dorsara.assistlib.network.callback;

import okhttp3.Request;

/**
 * What {@link com.dorsara.assistlib.network.HttpClient} reports of a request, always on the main
 * thread. T is the bean the response body is parsed into.
 */
public interface RequestCallback<T> {
    /**
     * The server answered with a 2xx status and this bean; true when the caller accepted it.
     */
    boolean onSuccess(Request request, T bean);

    /**
     * The request failed before a usable answer: no connection, timeout or an unreadable body.
     */
    void onFailure(Request request, Throwable e);

    /**
     * A failing status (HTTP) or, from the app's callbacks, a failing business code.
     */
    void onError(Request request, int code, String msg);

    /**
     * Last call for every request, with whether it ended in an accepted answer.
     */
    void onFinish(Request request, boolean success);
}
