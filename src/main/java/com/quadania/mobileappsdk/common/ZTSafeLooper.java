package com.quadania.mobileappsdk.common;

import android.app.Application;
import android.os.Build;
import android.util.Log;

import com.quadania.mobileappsdk.http.RequestParams;
import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;
import com.dorsara.assistlib.network.response.ZTHttpBaseBean;
import com.quadania.mobileappsdk.http.httpservice.callback.ZTDefaultAsynCallback;

/** Reports the app's crashes to the SDK's crash server, then lets the crash go on as before. */
public class ZTSafeLooper {
    public static void installWithUploadUrl(final Application application, final String url) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            RequestParams params = new RequestParams();
            params.put("package", application.getPackageName());
            params.put("model", Build.MODEL);
            params.put("os_version", String.valueOf(Build.VERSION.SDK_INT));
            params.put("thread", thread.getName());
            params.put("stack", Log.getStackTraceString(error));
            ZTHttpService.post().url(url).addParams(params).enqueue(new ZTDefaultAsynCallback<ZTHttpBaseBean>());
            if (previous != null) previous.uncaughtException(thread, error);
        });
    }
}
