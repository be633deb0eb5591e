/*
 * A UniversalActivity that keeps its own view cache, separate from the parent's private one. It
 * inherits the NoBindAccountFragment root and the swipe-back handling.
 */
package com.dorsara.mobile.ui.common

import android.view.View
import java.util.HashMap

class WebSiteActivity : UniversalActivity() {
    private var viewCache: HashMap<Int, View?>? = null

    override fun onDestroy() {
        super.onDestroy()
    }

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
