package com.evvenia.gup.http;

import com.dorsara.assistlib.network.response.ZTHttpBaseBean;
import com.quadania.mobileappsdk.http.httpservice.callback.ZTDefaultAsynCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An account server's answer as JSON with its HTTP status and the login channel it names, the
 * server's error text with its status, or no answer.
 */
public abstract class JsonCallback extends ZTDefaultAsynCallback<ZTHttpBaseBean> {
    public abstract void onResponse(int statusCode, JSONObject response, String channel);

    public abstract void onError(int statusCode, String channel);

    public abstract void onFailure(Throwable throwable);

    @Override
    public void onSuccess(ZTHttpBaseBean bean) {
        try {
            JSONObject response = new JSONObject(bean.rawResponse);
            onResponse(200, response, response.optString("channel"));
        } catch (JSONException e) {
            onFailure(e);
        }
    }

    @Override
    public void onServerFailure(int errorCode, String message) {
        onError(errorCode, message);
    }

    @Override
    public void onNetFailure(Throwable e) {
        onFailure(e);
    }
}
