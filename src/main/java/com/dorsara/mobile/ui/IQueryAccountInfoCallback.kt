/*
 * Callback pair reporting whether account info loading failed or succeeded.
 */
package com.dorsara.mobile.ui

import com.dorsara.mobile.netmodel.AccountInfoResBean

interface IQueryAccountInfoCallback {
    fun accountLoadFailed()
    fun accountLoadSuccess(data: AccountInfoResBean.AccountInfoDataBean?)
}
