package com.dorsara.assistlib.network.progress;

/**
 * 通知进度监听
 */
@Deprecated
public interface ZTProgressListener {
    /**
     * @param bytesRead     已经拷贝的字节数
     * @param contentLength 总的字节数
     * @param done          是否拷贝完成
     */
    void onProgress(long bytesRead, long contentLength, boolean done);
}
