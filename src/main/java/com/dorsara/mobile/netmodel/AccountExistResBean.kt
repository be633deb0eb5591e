/*
 * Describes a response whose data list holds lookup results with a uid, an email, and both phone
 * fields.
 */
package com.dorsara.mobile.netmodel

import com.dorsara.assistlib.common.NoProguard

class AccountExistResBean: BaseNetBean<AccountExistResBean.AccountExistDataBean>() {

    class AccountExistDataBean: NoProguard{
        var uid : String = ""
        var email : String = ""
        var show_phone : String = ""
        var phone : String = ""
    }
}
