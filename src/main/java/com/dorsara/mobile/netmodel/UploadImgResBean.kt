package com.dorsara.mobile.netmodel

import com.dorsara.assistlib.common.NoProguard

class UploadImgResBean : BaseNetBean<UploadImgResBean.UploadImgDataBean>() {
    class UploadImgDataBean : NoProguard {
        /**
         * The list is nullable; each item carries its own code and msg, so uploads succeed or fail
         * one by one.
         */
        var res_lists: List<UploadImgItemDataBean>? = null
    }

    class UploadImgItemDataBean : NoProguard {
        var code: Int = 0
        var msg: String = ""
        var imgId: Int = 0
    }
}
