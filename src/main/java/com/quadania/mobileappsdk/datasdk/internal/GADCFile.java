package com.quadania.mobileappsdk.datasdk.internal;

import android.content.Context;

import com.dorsara.assistlib.common.ThreadHandler;
import com.quadania.mobileappsdk.log.GiantSDKLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The collected records on disk, one JSON object a line, and their upload: the lines written so
 * far are zipped and sent by GADCUploader as "dmfile" to the collector; the zip is removed once it
 * is accepted and sent again with the next upload otherwise.
 */
public class GADCFile {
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
            for (File file : pending) {
                GADCUploader.uploadFile(context, file);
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
