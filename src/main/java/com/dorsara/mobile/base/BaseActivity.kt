package com.dorsara.mobile.base

import android.view.View
import com.dorsara.assistlib.container.ContainerActivity

/**
 * The app's screens: a container of one root fragment, or of the content view a subclass gives.
 */
abstract class BaseActivity : ContainerActivity() {

    /**
     * A view of the content by id; subclasses may keep the views they looked up.
     */
    open fun findCachedView(resId: Int): View? = findViewById(resId)
}
