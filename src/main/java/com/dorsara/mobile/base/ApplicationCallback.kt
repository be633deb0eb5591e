/*
 * Lets an activity lifecycle listener override only the callbacks it needs: every callback has an
 * empty default body except onActivityResumed, which each implementer must still provide.
 */
package com.dorsara.mobile.base

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * 自定义 Application Callback
 */
interface ApplicationCallback : Application.ActivityLifecycleCallbacks{

    override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {

    }

    override fun onActivityDestroyed(activity: Activity?) {
    }

    override fun onActivityPaused(activity: Activity?) {
    }

    override fun onActivityResumed(activity: Activity?)

    override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {

    }

    override fun onActivityStarted(activity: Activity?) {

    }

    override fun onActivityStopped(activity: Activity?) {

    }
}
