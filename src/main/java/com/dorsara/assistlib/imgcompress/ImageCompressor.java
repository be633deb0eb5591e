package com.dorsara.assistlib.imgcompress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Compresses a local image to a JPEG file in the app's cache, off the main thread:
 * {@code ImageCompressor.from(context).load(path).quality(70).listener(l).compress()}. An image of
 * at most {@link #ignoreBy} KB is handed back as it is. The listener is called on the main thread.
 */
public class ImageCompressor {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static volatile int generation;

    private final Context context;
    private String path;
    private int quality = 80;
    private int ignoreByKb = 0;
    private OnCompressListener listener;

    private ImageCompressor(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ImageCompressor from(Context context) {
        return new ImageCompressor(context);
    }

    /** Drops the results of compressions still running, so no listener hears of them. */
    public static void cancel(Context context, String tag) {
        generation++;
    }

    public ImageCompressor load(String path) {
        this.path = path;
        return this;
    }

    public ImageCompressor quality(int quality) {
        this.quality = quality;
        return this;
    }

    public ImageCompressor ignoreBy(int kb) {
        this.ignoreByKb = kb;
        return this;
    }

    public ImageCompressor listener(OnCompressListener listener) {
        this.listener = listener;
        return this;
    }

    public void compress() {
        if (listener != null) {
            listener.onStart();
        }
        final int started = generation;
        new Thread(() -> {
            try {
                File result = compressNow();
                MAIN.post(() -> {
                    if (listener != null && started == generation) listener.onSuccess(result);
                });
            } catch (IOException | RuntimeException e) {
                MAIN.post(() -> {
                    if (listener != null && started == generation) listener.onError(e);
                });
            }
        }, "ImageCompressor").start();
    }

    private File compressNow() throws IOException {
        File source = new File(path);
        if (!source.isFile()) {
            throw new IOException("No image at " + path);
        }
        if (source.length() <= ignoreByKb * 1024L) {
            return source;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            throw new IOException("Not an image: " + path);
        }
        File target = new File(context.getCacheDir(), "compressed_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(target)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } finally {
            bitmap.recycle();
        }
        return target;
    }
}
