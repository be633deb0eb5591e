package com.ixrenix.loginsdk.okhttp.callback;

import okhttp3.Call;

/** The body of a successful answer, or the error; either on the main thread, with the request's id. */
public abstract class StringCallback {
    public abstract void onResponse(String response, int id);

    public abstract void onError(Call call, Exception e, int id);
}
