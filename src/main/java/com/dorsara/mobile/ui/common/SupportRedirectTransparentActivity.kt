/*
 * Hosts a RootFragment whose class name comes from the launching intent, in a fullscreen window
 * with no title. onCreate stores the intent extras and builds the fragment before calling
 * super.onCreate. createFragment then hands back that prepared instance.
 */
package com.dorsara.mobile.ui.common

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.view.WindowManager
import com.dorsara.assistlib.container.RootFragment
import com.dorsara.mobile.base.BaseActivity
import java.util.HashMap

class SupportRedirectTransparentActivity : BaseActivity() {
    var extras: Bundle? = null
        private set
    private var fragment: RootFragment? = null
    private var viewCache: HashMap<Int, View?>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before any content view is set, so this runs ahead of
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)


        val className = intent.getStringExtra(classNameKey)
        extras = intent.extras

        if (!TextUtils.isEmpty(className)) {
            // The fragment is created by reflection and needs a public no-argument constructor. An
            // empty or missing name leaves fragment null, and a class that is not a RootFragment
            // fails the cast.
            fragment = Class.forName(className!!).newInstance() as RootFragment
        }

        super.onCreate(savedInstanceState)
    }

    override fun createRootFragment(): RootFragment? {
        return fragment
    }

    /**
     * Caches findViewById results by resource id. A stored null counts as a miss, so a missing
     * view is looked up again on every call.
     */
    override fun findCachedView(resId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }

        var view: View? = viewCache!![resId]

        if (view == null) {
            view = findViewById<View>(resId)
            viewCache!![resId] = view
        }

        return view
    }

    companion object {

        val flagKey = "flag"
        val classNameKey = "className"
    }
}
