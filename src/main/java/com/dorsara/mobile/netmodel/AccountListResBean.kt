/*
 * Describes a response listing accounts and converts a single list entry into the profile type
 * from AccountInfoResBean. The entry holds the same data as the profile, but some fields have
 * different names, so toAccountInfo copies each field one by one. Fields missing from the entry
 * keep the profile defaults.
 */
package com.dorsara.mobile.netmodel

import com.dorsara.assistlib.common.NoProguard
import java.io.Serializable

class AccountListResBean: BaseNetBean<AccountListResBean.AccountListDataBean>()  {

    class AccountListDataBean: NoProguard{
        /**
         * This is a read-only List, unlike the MutableList used by the deposit models.
         */
        var lists : List<AccountListItemDataBean>? = null
    }

    class AccountListItemDataBean: NoProguard, Serializable{
        var uid: Long = 0
        var account: String = ""
        var real_account: String = ""
        var phone_num: String = ""
        var is_dorratec_on: Int = 0
        var unify_tokenring: String = ""
        var point: String = ""
        var is_locked: Int = 0
        var is_verified: Int = 0
        var show_age: String = ""
        var tname: String = ""
        var idcard: String = ""
        var type: Int = 0
        var email: String = ""
        var show_icon: String = ""
        var show_name: String = ""
    }

    companion object{
        /**
         * A null item produces a profile with every field at its default, 0 or "", instead of a
         * null result.
         */
        fun toAccountInfo(item: AccountListItemDataBean?) : AccountInfoResBean.AccountInfoDataBean{
            return AccountInfoResBean.AccountInfoDataBean().apply {
                uid = item?.uid ?: 0L
                account = item?.account ?: ""
                real_account = item?.real_account ?: ""
                // The two types name some fields differently: phone_num becomes phonenum here and
                // tname becomes realname. Renaming a field on either side means updating this
                // mapping.
                phonenum = item?.phone_num ?: ""
                is_dorratec_on = item?.is_dorratec_on ?: 0
                is_locked = item?.is_locked ?: 0
                is_verified = item?.is_verified ?: 0
                type = item?.type ?: 0

                realname = item?.tname ?: ""
                idcard = item?.idcard ?: ""
                show_age = item?.show_age ?: ""
                email = item?.email ?: ""
                unify_tokenring = item?.unify_tokenring ?: ""
                point = item?.point ?: ""
                show_name = item?.show_name ?: ""
                show_icon = item?.show_icon ?: ""
            }
        }
    }
}
