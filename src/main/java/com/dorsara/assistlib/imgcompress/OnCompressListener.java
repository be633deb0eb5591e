package com.dorsara.assistlib.imgcompress;

import java.io.File;

/**
 * Callbacks for one image compression: onStart first, then either onSuccess with the output file
 * or onError.
 */
public interface OnCompressListener {

    /**
     * Fired when the compression is started, override to handle in your own code
     */
    void onStart();

    /**
     * Fired when a compression returns successfully, override to handle in your own code
     */
    void onSuccess(File file);

    /**
     * Fired when a compression fails to complete, override to handle in your own code
     */
    void onError(Throwable e);
}
