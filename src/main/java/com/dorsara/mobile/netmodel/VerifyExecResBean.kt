/*
 * Holds the result of a verification run, carried as a single integer uid.
 */
package com.dorsara.mobile.netmodel

import com.dorsara.assistlib.common.NoProguard

/**
 * ttp验证执行返回
 */
class VerifyExecResBean : BaseNetBean<VerifyExecResBean.VerifyExecDataBean>() {
    class VerifyExecDataBean : NoProguard {
        var uid: Int = 0
            /**
             * The private setter lets outside Kotlin code read uid but not assign it.
             */
            private set
    }
}
