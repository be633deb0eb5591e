package com.quadania.mobileappsdk.http.httpservice.https;

import android.content.Context;
import android.net.Uri;

import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;
import com.quadania.mobileappsdk.http.httpservice.callback.ZTDefaultAsynCallback;
import com.dorsara.assistlib.network.response.ZTHttpBaseBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** The servers' certificate: whether its validity is checked, and its download when it expires. */
public class ZTCerDownload {
    public static boolean ISOPENCERVALIDITY = true;

    /** Saves the certificate at the address in the app's files, under the address's file name. */
    public static void downloadCerFile(final Context context, final String url) {
        ZTHttpService.get().url(url).enqueue(new ZTDefaultAsynCallback<ZTHttpBaseBean>() {
            @Override
            public void onSuccess(ZTHttpBaseBean bean) {
                File file = new File(new File(context.getFilesDir(), "cer"), Uri.parse(url).getLastPathSegment());
                file.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(bean.rawResponse.getBytes(StandardCharsets.UTF_8));
                } catch (IOException e) {
                    onNetFailure(e);
                }
            }
        });
    }
}
