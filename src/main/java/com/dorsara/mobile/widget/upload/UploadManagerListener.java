/*
 * Callbacks for a multi-file upload, keyed by request id: per-file completion, progress, and
 * waiting in the queue.
 */
package com.dorsara.mobile.widget.upload;

public interface UploadManagerListener{

    /**
     * 多个文件。每上传完成一个，会回调该接口，进行每个文件的状态
     */
    void uploadFinished(String requestId, String files);

    /**
     * 多个文件中，某个文件的进度
     */
    void uploading(String requestId,int progress);

    /**
     * 当前文件在队列里面等待上传
     */
    void uploadWait(String requestId);

}
