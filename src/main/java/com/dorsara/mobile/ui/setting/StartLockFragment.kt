/*
 * Verifies the user's saved gesture, then carries out the operation requested through the
 * fragment's bundle. A finished gesture counts as an unlock. The unlock time is written to shared
 * preferences, and after 200 ms the host routes to the set-lock page, clears the gesture, or opens
 * a target page, and is then finished. The forgot-gesture link instead clears the gesture, login
 * state and preferences, and restarts the app at the splash screen.
 */
package com.dorsara.mobile.ui.setting

import android.app.Activity
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.dorsara.assistlib.common.ActivityChecker
import com.dorsara.assistlib.common.SharedPreferencesCompat
import com.dorsara.assistlib.router.XRouter
import com.dorsara.mobile.R
import com.dorsara.mobile.base.BaseFragment
import com.dorsara.mobile.base.GammApplication
import com.dorsara.mobile.ui.splash.SplashActivity
import com.dorsara.mobile.widget.gesture.GestureError
import com.dorsara.mobile.widget.gesture.GestureHelper
import com.dorsara.mobile.widget.gesture.LockGestureCallback
import kotlinx.android.synthetic.main.gamm_start_lock_view.view.*
import org.jetbrains.anko.sdk25.coroutines.onClick
import java.util.Date

/**
 * 验证手势密码
 */
class StartLockFragment : BaseFragment() {
    override fun isSwipeBackEnabled(): Boolean {
        return false
    }

    override fun onToolbarMenuItemClick(item: MenuItem) {
    }

    override fun onNavigationClick() {
    }

    override fun initData() {
        backgroundRes = R.color.c6
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.gamm_start_lock_view, null)
        root?.gammForgetLockCode?.paint?.flags = Paint.UNDERLINE_TEXT_FLAG
        root?.gammForgetLockCode?.paint?.isAntiAlias = true

        // Missing keys default to an empty string. A caller that passes no opsType falls through
        // to the targetPage branch, and with no targetPage either, the host only returns
        // RESULT_OK.
        val opsType = bundle.getString(opsTypeKey, "")
        val targetPage = bundle.getString(targetPageKey, "")

        // Gives the view the saved gesture as the code to check drawn gestures against.
        root?.gammLockViewConfirm?.lockedCodeNumbers = GestureHelper.loadGesture()
        root?.gammLockViewConfirm?.lockGestureCallback = object : LockGestureCallback {
            override fun onNodeConnected(number: Int) {

            }

            override fun onGestureError(type: GestureError) {
                if (type == GestureError.NOT_CONSISTENCE) {
                    root?.gammLockViewTips2?.text = getString(R.string.gamm_gesture_lock_tips8)
                }
                // The red colour is applied for every error type, but the text changes only for a
                // mismatch, so other errors turn the previous tip red.
                root?.gammLockViewTips2?.setTextColor(resources.getColor(R.color.c15))
            }

            override fun onGestureFinished(numbers: String) {
                root?.gammLockViewTips2?.text = getString(R.string.gamm_gesture_lock_tips7)
                root?.gammLockViewTips2?.setTextColor(resources.getColor(R.color.c9))

                // 记录本次解锁时间
                SharedPreferencesCompat.newBuilder(GammApplication.getAppContext()).put(GammApplication.getStartLockTimeKey(), Date().time).apply()

                // The delay keeps the success tip on screen for 200 ms. Then "0" reopens the
                // set-lock page, "1" removes the saved gesture and returns RESULT_OK, and any
                // other value goes to targetPage or returns RESULT_OK.
                Handler().postDelayed({
                    if (opsType == "0") {
                        XRouter.Builder().from(this@StartLockFragment).build()
                                .to("gamm://setstartlock")
                                .go()
                        toast.show("手势密码已重置")

                    } else if (opsType == "1") {
                        GestureHelper.clearGesture()
                        hostActivity.setResult(Activity.RESULT_OK)
                        toast.show("手势密码关闭")
                    } else {
                        if (!TextUtils.isEmpty(targetPage)) {
                            XRouter.Builder().from(this@StartLockFragment).build()
                                    .to(targetPage)
                                    .go()
                        } else {
                            hostActivity?.setResult(Activity.RESULT_OK)
                        }
                    }

                    // Runs after every branch, so the host is closed whichever operation was
                    // carried out.
                    hostActivity?.finish()
                }, 200)
            }
        }

        root?.gammForgetLockCode?.onClick {
            // The dialog is only built when the activity passes the check, which the activity!!
            // below relies on.
            if (ActivityChecker.checkActivity(activity)) {
                StartLockForgetDialog(activity!!, object : StartLockForgetDialog.DialogCallback {
                    override fun confirm() {
                        GestureHelper.clearGesture()

                        GammApplication.setLoggedIn(false)
                        GammApplication.setLoginState("")
                        GammApplication.setLoginPhone("")

                        SharedPreferencesCompat.clear(GammApplication.getAppContext())
                        GammApplication.resetSessionState()

                        val intent = Intent(GammApplication.getAppContext(), SplashActivity::class.java)
                        // NEW_TASK is needed because the activity is started from the application
                        // context, and CLEAR_TASK removes the existing activities so the splash
                        // screen starts a fresh task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        GammApplication.getAppContext()?.startActivity(intent)
                    }
                }).show()
            }
        }

        return root
    }

    /**
     * The keys are private and reached only through these getters. Callers put opsType ("0" reset,
     * "1" turn off, anything else to continue) and targetPage under them.
     */
    companion object {
        private var opsTypeKey = "opsType"
        private var targetPageKey = "targetPage"
        fun getOpsTypeKey(): String {
            return opsTypeKey
        }

        fun getTargetPageKey(): String {
            return targetPageKey
        }
    }
}
