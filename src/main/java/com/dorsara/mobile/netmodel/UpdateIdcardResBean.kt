/*
 * Holds a response with masked display values for an ID card number, an age and a name, each a
 * string that starts empty.
 */
package com.dorsara.mobile.netmodel

import com.dorsara.assistlib.common.NoProguard

class UpdateIdcardResBean : BaseNetBean<UpdateIdcardResBean.UpdateIdcardDataBean>() {
    /**
     * show_age is a string, not an integer, so it needs parsing before any numeric use.
     */
    class UpdateIdcardDataBean : NoProguard {
        /**
         * token展示隐私身份证号码 密文
         */
        var show_idcard: String = ""
        /**
         * 20 token展示隐私年纪
         */
        var show_age: String = ""

        /**
         * token展示隐私名字
         */
        var show_name: String = ""
    }
}
