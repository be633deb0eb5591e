/*
 * Sets a new gesture in two passes. The first finished gesture becomes the view's code to match
 * and sets isConfirmed. The second records the unlock time, shows a toast, and after 200 ms saves
 * the gesture, returns RESULT_OK and finishes the host. TOO_LITTLE and NOT_CONSISTENCE errors are
 * shown as red tips.
 */
package com.dorsara.mobile.ui.setting

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.dorsara.assistlib.common.SharedPreferencesCompat
import com.dorsara.mobile.R
import com.dorsara.mobile.base.BaseFragment
import com.dorsara.mobile.base.GammApplication
import com.dorsara.mobile.widget.gesture.GestureError
import com.dorsara.mobile.widget.gesture.GestureHelper
import com.dorsara.mobile.widget.gesture.LockGestureCallback
import kotlinx.android.synthetic.main.gamm_set_start_lock_view.view.*
import java.util.Date

class StartLockSetFragment : BaseFragment() {

    override fun onToolbarMenuItemClick(item: MenuItem) {
    }

    /**
     * The toolbar back button closes the host without setting RESULT_OK.
     */
    override fun onNavigationClick() {
        hostActivity.finish()
    }

    override fun initData() {
        backgroundRes = R.color.c2
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.gamm_set_start_lock_view, null)
        setupToolbar(root, "设置手势密码")

        root?.gammLockView?.lockGestureCallback = object : LockGestureCallback {
            override fun onNodeConnected(number: Int) {

            }

            override fun onGestureError(type: GestureError) {
                if (type == GestureError.TOO_LITTLE) {
                    root?.gammLockViewTips?.text = getString(R.string.gamm_gesture_lock_tips4)
                } else if (type == GestureError.NOT_CONSISTENCE) {
                    root?.gammLockViewTips?.text = getString(R.string.gamm_gesture_lock_tips3)
                }
                root?.gammLockViewTips?.setTextColor(resources.getColor(R.color.c15))
            }

            override fun onGestureFinished(numbers: String) {
                // isConfirmed is never reset, so once the first pass is done, every later finished
                // gesture is handled as the confirming pass.
                if (!isConfirmed) {
                    isConfirmed = true
                    // Storing the first gesture as lockedCodeNumbers makes the view check the
                    // second pass against it.
                    root?.gammLockView?.lockedCodeNumbers = numbers
                    root?.gammLockViewTips?.text = getString(R.string.gamm_gesture_lock_tips2)
                    root?.gammLockViewTips?.setTextColor(resources.getColor(R.color.c9))
                } else {
                    root?.gammLockViewTips?.text = getString(R.string.gamm_gesture_lock_tips5)
                    root?.gammLockViewTips?.setTextColor(resources.getColor(R.color.c9))

                    // 记录本次解锁时间
                    SharedPreferencesCompat.newBuilder(GammApplication.getAppContext()).put(GammApplication.getStartLockTimeKey(), Date().time).apply()

                    Handler().postDelayed({
                        // The gesture is only saved after the delay, while the toast below appears
                        // at once.
                        GestureHelper.saveGesture(numbers)
                        hostActivity.setResult(Activity.RESULT_OK)
                        hostActivity.finish()
                    }, 200)

                    toast.show("手势密码开启")
                }
            }
        }

        root?.gammLockView?.lockMinNode = 4
        return root
    }

    /**
     * False until the first gesture is drawn; it decides which pass onGestureFinished is handling.
     */
    var isConfirmed = false
}
