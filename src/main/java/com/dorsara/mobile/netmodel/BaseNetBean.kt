package com.dorsara.mobile.netmodel

import com.dorsara.assistlib.network.response.ZTHttpBaseBean

/**
 * Net Bean & Net Base Class
 */

open class BaseNetBean<T>: ZTHttpBaseBean() {

    /**
     * Both fields are nullable, so a missing code or msg in the response is stored as null, not as
     * these defaults.
     */
    var code: Int? = 0
    var msg: String? = ""
    var data: List<T>? = null
}
