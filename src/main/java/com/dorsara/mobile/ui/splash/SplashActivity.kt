/*
 * Hosts the splash screen by returning SplashFragment as its root fragment. It forwards resume to
 * the game SDK and pause to the push service.
 */
package com.dorsara.mobile.ui.splash

import android.os.Bundle
import com.dorsara.assistlib.container.RootFragment
import com.dorsara.mobile.base.BaseActivity
import com.tencent.android.tpush.XGPushManager
import com.quadania.mobileappsdk.common.IZTLibBase

/**
 * 开屏页面
 */
class SplashActivity : BaseActivity() {

    override fun createRootFragment(): RootFragment {
        return SplashFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        // The SDK instance may be absent, so resume is forwarded only when getInstance returns
        // non-null, and this happens before the base class resumes.
        if (null != IZTLibBase.getInstance()) {
            IZTLibBase.getInstance().onResumeQuadaNia()
        }
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
        XGPushManager.onActivityStoped(this)
    }
}
