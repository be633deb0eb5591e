/*
 * Describes a response whose inherited data list holds groups of accounts. Each account carries
 * its own nested list of entries, and those entries identify the account they came from through
 * from_uid and from_account.
 */
package com.dorsara.mobile.netmodel

import com.dorsara.assistlib.common.NoProguard
import java.io.Serializable

class AccountDepositReceiveResBean: BaseNetBean<AccountDepositReceiveResBean.AccountDepositReceiveDataBean>() {

    class AccountDepositReceiveDataBean: NoProguard{
        /**
         * Defaults to null rather than an empty list, so code reading it must null-check it.
         */
        var lists : MutableList<AccountDepositReceiveItemDataBean>? = null
    }

    class AccountDepositReceiveItemDataBean: NoProguard{
        var uid: String = ""
        var show_account: String = ""
        var trusteeshipList : MutableList<TrusteeshipListItemDataBean>? = null
    }

    /**
     * This is the only Serializable type in this model, so a single entry can be put into an
     * Intent or Bundle.
     */
    class TrusteeshipListItemDataBean: NoProguard, Serializable{
        var id: Int = 0
        var from_uid: String = ""
        var from_account: String = ""
        var unify_tokenring: String = ""
        var create_time: String = ""
        var status : String = ""
        var dorratec_sn : String = ""
        var dorratec_token : String = ""
        var _emptyDefault : String = ""
        var abnormally :  Int = 0
        var icon: String = ""
    }
}
