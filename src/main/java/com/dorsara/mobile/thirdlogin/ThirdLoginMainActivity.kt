/*
 * Hosts third-party login by supplying an AccountAutoLoginFragment as this activity's root
 * fragment.
 */
package com.dorsara.mobile.thirdlogin

import com.dorsara.assistlib.container.RootFragment
import com.dorsara.mobile.base.BaseActivity
import com.dorsara.mobile.ui.account.AccountAutoLoginFragment

class ThirdLoginMainActivity : BaseActivity() {
    override fun createRootFragment(): RootFragment? {
        return AccountAutoLoginFragment()
    }
}
