/*
 * Acts as a pass-through screen that never stays open. When its host is a
 * SupportRedirectTransparentActivity, it reads a "website" string from the host's extras, passes
 * the string to LockDecider.navigateWithLock, and then finishes the host. The navigation click
 * also finishes the host.
 */
package com.dorsara.mobile.jpush

import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import com.dorsara.mobile.base.BaseFragment
import com.dorsara.mobile.base.LockDecider
import com.dorsara.mobile.ui.common.SupportRedirectTransparentActivity

class JPushTransparentFragment : BaseFragment() {

    companion object {
        private val websiteKey = "website"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A null activity gives a null it, which fails the is-check, so only the finish call below
        // runs.
        activity.let {
            if(it is SupportRedirectTransparentActivity){
                val extra = it.extras
                val protocol = extra?.getString(websiteKey)

                // A missing or empty "website" value closes the container and returns here, so the
                // navigation below is not reached for it.
                if(TextUtils.isEmpty(protocol)){
                    getHostActivity()?.finish()
                    return
                }

                // protocol is known to be non-empty here, so the empty fallback is there only to
                // satisfy the nullable type.
                LockDecider.navigateWithLock(this, protocol?: "")
            }
        }

        // Reached after navigation or when the host is some other activity type, so the container
        // closes in both cases.
        getHostActivity()?.finish()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * 初始化数据
     */
    override fun initData() {

    }

    /**
     * Toolbar点击事件回调
     * @param item MenuItem
     */
    override fun onToolbarMenuItemClick(item: MenuItem) {

    }

    override fun onNavigationClick() {
        getHostActivity()?.finish()
    }

    override fun clearCache() {

    }
}
