package com.dorsara.mobile.netmodel

import com.dorsara.assistlib.common.NoProguard

/**
 * "code": 0,
 * "code_description": "success",
 * "systime": 1557414990,
 * "data": {
 * "lists": [
 * "67901************com",
 * "67902************com",
 * "67903************com",
 * ]
 *}
 */
class HistoryEmailResBean : BaseNetBean<HistoryEmailResBean.HistoryEmailDataBean>() {
    /**
     * Each entry is a masked email string as sent, and the list is null when the key is absent.
     */
    class HistoryEmailDataBean : NoProguard {
        var lists: MutableList<String>? = null
    }
}
