/*
 * Describes the sending side, paired with the receive model. Each entry names its destination
 * through to_uid and to_account, and the account groups also carry show_name.
 */
package com.dorsara.mobile.netmodel

import com.dorsara.assistlib.common.NoProguard

class AccountDepositSendResBean: BaseNetBean<AccountDepositSendResBean.AccountDepositSendDataBean>() {

    class AccountDepositSendDataBean: NoProguard{
        var lists : MutableList<AccountDepositSendItemDataBean>? = null
    }

    class AccountDepositSendItemDataBean: NoProguard{
        var uid: String = ""
        var show_account : String = ""
        var show_name : String = ""
        var trusteeshipList : MutableList<TrusteeshipListItemDataBean>? = null
    }

    /**
     * Shares its simple name with the receive-side entry type, so it must be qualified with its
     * outer class when both are imported.
     */
    class TrusteeshipListItemDataBean: NoProguard{
        var id: Int = 0
        var to_uid: String = ""
        var to_account: String = ""
        var create_time: String = ""
        var status : String = ""
        var icon: String = ""
    }
}
