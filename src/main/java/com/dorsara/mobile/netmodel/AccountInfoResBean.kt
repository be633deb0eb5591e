/*
 * Holds one account profile as the data element of a response. The profile is Serializable so it
 * can be passed in a Bundle, and AccountListResBean.toAccountInfo builds it from a list entry.
 */
package com.dorsara.mobile.netmodel

import com.dorsara.assistlib.common.NoProguard
import java.io.Serializable

class AccountInfoResBean : BaseNetBean<AccountInfoResBean.AccountInfoDataBean>()  {

    class AccountInfoDataBean: NoProguard, Serializable{
        var uid: Long = 0
        var account: String = ""
        var real_account: String = ""
        var phonenum: String = ""
        var is_dorratec_on: Int = 0
        var unify_tokenring: String = ""
        var point: String = ""
        var is_locked: Int = 0
        var is_verified: Int = 0
        var type: Int = 0
        var realname: String = ""
        var idcard: String = ""
        var email: String = ""
        var show_age: String = ""
        var show_name: String = ""
        var show_icon: String = ""
    }
}
