package com.dorsara.mobile.netmodel

import com.dorsara.assistlib.common.NoProguard

/**
 * auto-login/accounts: the accounts a client asking to log in may use, and that client.
 */
class AccountAutoLoginResBean : BaseNetBean<AccountAutoLoginResBean.DataBean>() {

    class DataBean : NoProguard {
        var lists: List<ListsBean>? = null
        var client_info: ClientInfoBean? = null

        class ListsBean : NoProguard {
            var uid: Long = 0
            var show_account: String = ""
            var show_icon: String = ""
            /** Accounts deposited with this one, which it may log in too. */
            var trusteeshipList: List<TrusteeshipBean>? = null
        }

        class TrusteeshipBean : NoProguard {
            var from_uid: Long = 0
            var icon: String = ""
            var show_account: String = ""
        }

        /** The client that asked: when, from which address, for which game. */
        class ClientInfoBean : NoProguard {
            var time: String = ""
            var client_ip: String = ""
            var game_type: String = ""
        }
    }
}
