package com.dorsara.mobile.widget.voice

import org.json.JSONArray

/**
 * 下载结果
 */
interface IVoiceDownloadWrappedListener {
    /**
     * 报告下载结果
     *
     * @param array 声音模板组数
     */
    fun finishedDownload(array: JSONArray?)
}
