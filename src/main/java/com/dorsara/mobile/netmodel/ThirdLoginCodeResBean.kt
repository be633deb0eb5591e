/*
 * Holds a response carrying a login code, an app id and a return URL, each a nullable string that
 * starts empty.
 */
package com.dorsara.mobile.netmodel

import com.dorsara.assistlib.common.NoProguard
import java.io.Serializable

class ThirdLoginCodeResBean : BaseNetBean<ThirdLoginCodeResBean.ThirdLoginCodeDataBean>() {
    /**
     * Serializable, so the code, app id and return URL can be handed on together as one object.
     */
    class ThirdLoginCodeDataBean : NoProguard, Serializable {
        /**
         * "1223"	登录code
         */
        var code: String? = ""

        /**
         * "32223"	应用ID
         */
        var app_id: String? = ""

        /**
         * 回调URL
         */
        var return_url: String? = ""
    }
}
