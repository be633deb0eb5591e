package com.dorsara.mobile.base;

import com.dorsara.assistlib.common.ZTLog;
import com.dorsara.assistlib.network.callback.RequestCallback;
import com.dorsara.assistlib.network.progress.ZTProgressListener;
import com.dorsara.assistlib.router.XRouter;
import com.dorsara.mobile.netmodel.BaseNetBean;

import java.util.List;

import okhttp3.Request;

/**
 * The app's callback for its servers' answers. {@link #onSuccess} accepts only a bean with code 0:
 * any other code goes to {@link #onError(Request, int, String)} and gives false, so an override
 * that begins with {@code if (!super.onSuccess(request, bean)) return false} sees accepted answers
 * only. An accepted answer without data is offered to {@link #onEmpty()} first.
 */
public abstract class BaseNetCallback<T> implements RequestCallback<T>, ZTProgressListener {

    @Override
    public boolean onSuccess(Request request, T bean) {
        if (!(bean instanceof BaseNetBean)) {
            onError(request, -1, null);
            return false;
        }
        BaseNetBean<?> netBean = (BaseNetBean<?>) bean;
        Integer code = netBean.getCode();
        if (code == null || code != 0) {
            onError(request, code == null ? -1 : code, netBean.getMsg());
            return false;
        }
        List<?> data = netBean.getData();
        if ((data == null || data.isEmpty()) && onEmpty()) {
            return false;
        }
        onSuccess(bean);
        return true;
    }

    /**
     * An accepted answer, before the caller's own handling of it goes on.
     */
    public void onSuccess(T bean) {
    }

    /**
     * An accepted answer came without data; true when this callback handled it, which makes
     * {@link #onSuccess} give false.
     */
    public boolean onEmpty() {
        return false;
    }

    @Override
    public void onFailure(Request request, Throwable e) {
        ZTLog.e("request failed: " + (request != null ? request.url() : "") + " " + e);
    }

    /**
     * A refused answer is shown with its message and code. Code 1078 (the account must be checked
     * again) opens the 1078 page instead, for result 1078 to the screen in front.
     */
    @Override
    public void onError(Request request, int code, String msg) {
        ZTLog.e("request rejected: " + (request != null ? request.url() : "") + " " + code + " " + msg);
        if (code == AccountConstants.INSTANCE.getRequestCode()) {
            new XRouter.Builder().from(GammApplication.Companion.frontScreen()).build()
                    .to("gamm://error1078").startForResult(code);
        } else if (msg != null) {
            GammApplication.Companion.showToast(msg + "(" + code + ")");
        }
    }

    @Override
    public void onFinish(Request request, boolean success) {
    }

    @Override
    public void onProgress(long bytesRead, long contentLength, boolean done) {
    }
}
