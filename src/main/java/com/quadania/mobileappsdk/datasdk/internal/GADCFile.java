package com.quadania.mobileappsdk.datasdk.internal;

import android.content.Context;

import com.dorsara.assistlib.common.ThreadHandler;
import com.dorsara.assistlib.network.HttpClient;
import com.dorsara.assistlib.network.callback.RequestCallback;
import com.dorsara.assistlib.network.response.ZTHttpBaseBean;
import com.quadania.mobileappsdk.log.GiantSDKLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.Request;

/**
 * The collected records on disk, one JSON object a line, and their upload: the lines written so
 * far are zipped and sent as "dmfile" to the collector; the zip is removed once it is accepted and
 * sent again with the next upload otherwise.
 */
public class GADCFile {
    private static final String UPLOAD_URL = "https://beacon.vendor.example/dm/multiCollect";

    private static File dir(Context context) {
        File dir = new File(context.getFilesDir(), "gadc");
        dir.mkdirs();
        return dir;
    }

    public static synchronized void write(Context context, String content) {
        try (FileOutputStream out = new FileOutputStream(new File(dir(context), "records.txt"), true)) {
            out.write((content + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            GiantSDKLog.getInstance().e("GADCFile", "write: " + e.getMessage());
        }
    }

    public static void traverseToZipAndUpload(final Context context) {
        ThreadHandler.getSub("gadc").execute(() -> {
            zipRecords(context);
            File[] pending = dir(context).listFiles((d, name) -> name.endsWith(".zip"));
            if (pending == null) {
                return;
            }
            for (final File file : pending) {
                HttpClient.getInstance().params(new HashMap<String, Object>()).addFile("dmfile", file).url(UPLOAD_URL)
                        .enqueue(new RequestCallback<ZTHttpBaseBean>() {
                            @Override
                            public boolean onSuccess(Request request, ZTHttpBaseBean bean) {
                                return file.delete();
                            }

                            @Override
                            public void onFailure(Request request, Throwable e) {
                                GiantSDKLog.getInstance().e("GADCFile", "upload: " + e);
                            }

                            @Override
                            public void onError(Request request, int code, String msg) {
                                GiantSDKLog.getInstance().e("GADCFile", "upload: " + code + " " + msg);
                            }

                            @Override
                            public void onFinish(Request request, boolean success) {
                            }
                        });
            }
        });
    }

    /** Moves the records written so far into a new zip; null when there were none. */
    private static synchronized File zipRecords(Context context) {
        File records = new File(dir(context), "records.txt");
        if (!records.exists() || records.length() == 0) {
            return null;
        }
        File zip = new File(dir(context), "gadc_" + System.currentTimeMillis() + ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("records.txt"));
            out.write(java.nio.file.Files.readAllBytes(records.toPath()));
            out.closeEntry();
        } catch (IOException e) {
            zip.delete();
            return null;
        }
        records.delete();
        return zip;
    }
}
