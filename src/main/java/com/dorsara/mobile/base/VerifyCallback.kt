package com.dorsara.mobile.base

import com.dorsara.mobile.netmodel.VerifyExecResBean
import com.dorsara.mobile.netmodel.VerifyTypeResBean

/**
 * The answer of a safety verification (GammApplication.submitVerify / verifyExec): which checks
 * the server asks for, then whether the check passed. Each caller overrides the one it waits for.
 */
abstract class VerifyCallback {
    open fun onVerifyResult(success: Boolean, uid: String?, response: VerifyTypeResBean?) {
    }

    open fun onExecResult(success: Boolean, response: VerifyExecResBean?) {
    }
}
