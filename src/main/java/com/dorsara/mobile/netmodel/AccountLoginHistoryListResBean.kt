package com.dorsara.mobile.netmodel

import com.dorsara.assistlib.common.NoProguard

/**
 * user/login-record: the account's logins in a game, one page of them.
 */
class AccountLoginHistoryListResBean : BaseNetBean<AccountLoginHistoryListResBean.DataBean>() {
    class DataBean : NoProguard {
        var list: List<ListBean>? = null

        class ListBean : NoProguard {
            var time: String = ""
            var ip: String = ""
            var addr: String = ""
        }
    }
}
