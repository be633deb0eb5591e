/*
 * A title-less activity whose default root is a NoBindAccountFragment, returned from
 * createFragment. After super.onCreate, it attaches a SwipeBackHelper if the root fragment is a
 * BaseFragment with swipe-back enabled.
 */
package com.dorsara.mobile.ui.common

import android.os.Bundle
import android.view.View
import android.view.Window
import com.dorsara.assistlib.container.RootFragment
import com.dorsara.mobile.base.BaseActivity
import com.dorsara.mobile.base.BaseFragment
import com.dorsara.mobile.widget.SwipeBackHelper
import java.util.HashMap

open class UniversalActivity : BaseActivity() {
    private var viewCache: HashMap<Int, View?>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)

        val fragment = createRootFragment()
        if (fragment is BaseFragment && fragment.isSwipeBackEnabled()) {
            SwipeBackHelper(this).attach(this)
        }
    }

    override fun createRootFragment(): RootFragment? {
        return NoBindAccountFragment()
    }

    /**
     * This is a lazy per-id view cache. Null results are not treated as hits and are looked up
     * again.
     */
    override fun findCachedView(resId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }

        var view = viewCache!![resId]

        if (view == null) {
            view = findViewById<View>(resId)
            viewCache!![resId] = view
        }

        return view
    }
}
