/*
 * Settings screen for three startup-lock methods (gesture, fingerprint and voice) that shows the
 * state of each and sends taps to the matching flow. Gesture screens are opened for a result under
 * request code 1000, and onActivityResult re-reads the gesture state when one returns RESULT_OK.
 * The fingerprint switch writes FingerprintSettings directly. When no fingerprint is enrolled it
 * opens system settings and sets pendingRefresh, which onResume consumes once to enable or disable
 * the lock according to enrollment. Voice screens return no result, so onResume re-reads the voice
 * state every time the fragment comes back.
 */
package com.dorsara.mobile.ui.setting

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.dorsara.assistlib.common.ActivityChecker
import com.dorsara.assistlib.router.XRouter
import com.dorsara.mobile.R
import com.dorsara.mobile.base.BaseFragment
import com.dorsara.mobile.base.GammApplication
import com.dorsara.mobile.ui.common.CommonTipsDialog
import com.dorsara.mobile.widget.fingerprint.FingerprintHelper
import com.dorsara.mobile.widget.fingerprint.FingerprintHelperFactory
import com.dorsara.mobile.widget.fingerprint.FingerprintSettings
import com.dorsara.mobile.widget.fingerprint.SystemSettingsOpener
import com.dorsara.mobile.widget.gesture.GestureHelper
import com.dorsara.mobile.widget.voice.VoiceHelper

import org.jetbrains.anko.sdk25.coroutines.onClick

class MultiStartLockFragment : BaseFragment() {

    private var gestureStatusView: TextView? = null
    private var voiceStatusView: TextView? = null
    var fingerSwitch: ImageView? = null
    var fingerprintManager: FingerprintHelper? = null
    /**
     * Cached result of GestureHelper.isEnabled(), with null read as false; it decides whether a
     * gesture tap offers the manage dialog or the first-time setup route.
     */
    var gestureEnabled = false
    /**
     * Set only when the user confirms going to system settings; onResume reads it and clears it,
     * so the enrollment check runs once per trip.
     */
    var pendingRefresh = false
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.gamm_mutil_startlock_view, null)
        setupToolbar(view, "启动密码")

        // Created before the refresh calls below because refreshFingerprintSwitch asks it about
        // enrollment; if it is null, the `== true` check there fails and the switch shows closed.
        fingerprintManager= FingerprintHelperFactory.create(activity!!)

        gestureStatusView = view?.findViewById(R.id.gammMultiLockGestureStatus)
        fingerSwitch = view?.findViewById(R.id.gammMultiLockFingerSwitch)
        voiceStatusView = view?.findViewById(R.id.gammMultiLockVoiceStatus)

        // Must run before any click, since it sets gestureEnabled, which the gesture handler
        // branches on.
        refreshGestureStatus()
        refreshFingerprintSwitch()
        refreshVoiceStatus()
        // gesture
        view?.findViewById<LinearLayout>(R.id.gammMultiLockGesture)?.onClick {
            if (gestureEnabled) {
                if (ActivityChecker.checkActivity(activity)) {
                    StartLockSettingDialog(activity!!, object : StartLockSettingDialog.SelectedCallback {
                        override fun selected(pos: Int) {
                            // Request code 1000 is the only code onActivityResult handles.
                            XRouter.Builder().from(this@MultiStartLockFragment).build().to("gamm://startlock?${StartLockFragment.getOpsTypeKey()}=$pos").startForResult(1000)
                        }
                    }).show()
                }
            } else {
                XRouter.Builder().from(this@MultiStartLockFragment).build().to("gamm://setstartlock").startForResult(1000)
            }
        }

        // finger
        fingerSwitch?.onClick {
            // Fingerprint is offered only from API 23 (M) upward; on older versions the switch
            // just shows a toast and changes nothing.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                toast.show("设备不支持指纹密码操作")
                return@onClick
            }
            val enabled = FingerprintSettings.isEnabled()
            // A null result counts as disabled, so tapping then tries to enable.
            if (enabled == true) {
                FingerprintSettings.disable()
                fingerSwitch?.setImageResource(R.drawable.gamm_account_lock_close)
                toast.show("指纹密码关闭")
            } else {
                if (fingerprintManager?.isSupported() == false) {
                    toast.show("设备不支持指纹密码操作")
                    return@onClick
                }
                if (fingerprintManager?.isEnrolled() == false) {
                    // The lock is not enabled yet; onResume decides once the user comes back from
                    // system settings.
                    CommonTipsDialog(activity!!, "指纹未设置，是否进入系统设置？", object : CommonTipsDialog.DialogCallback {
                        override fun confirm() {
                            pendingRefresh = true
                            SystemSettingsOpener.open(GammApplication.getAppContext())
                        }
                    }).show()
                    return@onClick
                }
                FingerprintSettings.enable()
                fingerSwitch?.setImageResource(R.drawable.gamm_account_lock_open)
                toast.show("指纹密码开启")
            }
        }

        // voice
        view?.findViewById<LinearLayout>(R.id.gammMultiLockVoice)?.onClick {
            if (VoiceHelper.isEnabled() == true) {
                XRouter.Builder().from(this@MultiStartLockFragment).build().to("gamm://voicesettedlock").go()
            } else {
                XRouter.Builder().from(this@MultiStartLockFragment).build().to("gamm://voicelock").go()
            }
        }
        return view
    }

    override fun onResume() {
        super.onResume()
        if (pendingRefresh) {
            pendingRefresh = false
            // On return, enrollment alone decides the outcome: enrolled turns the lock on with a
            // toast, otherwise it is switched off silently.
            if (fingerprintManager?.isEnrolled() == true) {
                FingerprintSettings.enable()
                fingerSwitch?.setImageResource(R.drawable.gamm_account_lock_open)
                toast.show("指纹密码开启")
            } else {
                FingerprintSettings.disable()
                fingerSwitch?.setImageResource(R.drawable.gamm_account_lock_close)
            }
        }
        // Runs on every resume because the voice routes are started with go(), not for a result.
        refreshVoiceStatus()
    }

    private fun refreshGestureStatus() {
        gestureEnabled = GestureHelper.isEnabled() ?: false
        if (gestureEnabled) {
            gestureStatusView?.text = "已开启"
        } else {
            gestureStatusView?.text = "未开启"
        }
    }

    private fun refreshVoiceStatus() {
        val enable = VoiceHelper.isEnabled()
        if (enable == true) {
            voiceStatusView?.text = "已开启"
        } else {
            voiceStatusView?.text = "未开启"
        }
    }

    /**
     * The switch shows open only when the setting is on and a fingerprint is still enrolled; the
     * stored setting itself is left unchanged here.
     */
    private fun refreshFingerprintSwitch() {
        val enabled = FingerprintSettings.isEnabled()
        if (enabled == true) {
            if (fingerprintManager?.isEnrolled() == true) {
                fingerSwitch?.setImageResource(R.drawable.gamm_account_lock_open)
            } else {
                fingerSwitch?.setImageResource(R.drawable.gamm_account_lock_close)
            }
        } else {
            fingerSwitch?.setImageResource(R.drawable.gamm_account_lock_close)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only code 1000 is handled; a cancelled or non-OK result leaves the gesture label as it
        // was.
        when (requestCode) {
            1000 -> {
                if (resultCode == Activity.RESULT_OK) {
                    refreshGestureStatus()
                }
            }
        }
    }

    override fun initData() {
        backgroundRes = R.color.c2
    }

    override fun onToolbarMenuItemClick(item: MenuItem) {
    }

    override fun onNavigationClick() {
        // Closes the whole host activity rather than popping back within it.
        getHostActivity().finish()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
