/*
 * Shows a fingerprint unlock screen, starts listening in onResume and stops it in onStop. On
 * success it records the unlock time, waits 300 ms, then either routes to the requested target
 * page or returns RESULT_OK, and finishes the host activity. After a final failure it starts a
 * 30-second lockout. The lockout's end time, in epoch seconds, is kept in shared preferences so
 * that a later failure can resume the remaining countdown instead of restarting it. When the
 * countdown completes it clears that entry, creates a new helper and listens again.
 */
package com.dorsara.mobile.ui.setting

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.dorsara.assistlib.common.SharedPreferencesCompat
import com.dorsara.assistlib.router.XRouter
import com.dorsara.mobile.R
import com.dorsara.mobile.base.BaseFragment
import com.dorsara.mobile.base.CountdownObserver
import com.dorsara.mobile.base.GammApplication
import com.dorsara.mobile.widget.fingerprint.FingerprintHelper
import com.dorsara.mobile.widget.fingerprint.FingerprintHelperFactory
import com.dorsara.mobile.widget.fingerprint.FingerprintResultListener
import com.dorsara.mobile.widget.gesture.GestureHelper

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.Date
import java.util.concurrent.TimeUnit

import org.jetbrains.anko.sdk25.coroutines.onClick

class FingerUnLockFragment : BaseFragment() {
    var fingerprintManager: FingerprintHelper? = null

    var tipsView: TextView? = null
    var disposable: Disposable? = null
    private var successDisposable: Disposable? = null
    /**
     * Route to open after a successful unlock; when empty, success sets RESULT_OK on the host
     * instead.
     */
    var targetPage = ""


    companion object {
        const val targetPageKey = "targetPage"
        /**
         * Filled with the seconds left in the lockout, computed as 30 minus the current countdown
         * value.
         */
        const val authFailedMessageFormat = "指纹尝试失败，您需要等待%s秒"
        // Stores the lock end time in seconds
        const val authFailedLockEndKey = "AUTH_FAILED_LOCK_END_TIMESTAMP"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.gamm_finger_unlock_view, null)
        fingerprintManager = FingerprintHelperFactory.create(GammApplication.getAppContext()!!)
        tipsView = view?.findViewById(com.dorsara.mobile.ResourceIds.Id.gammFingerUnlockTips)
        // Defaults to an empty string when the bundle has no target, which selects the RESULT_OK
        // path on success.
        targetPage = bundle.getString(StartLockFragment.getTargetPageKey(), "")
        if (GestureHelper.isEnabled() == true) {
            view?.findViewById<TextView>(com.dorsara.mobile.ResourceIds.Id.gammFingerUnlock2Gesture)?.onClick {
                // Hands the same target page to the gesture lock screen, then finishes this host
                // so only that screen remains.
                XRouter.Builder().from(this@FingerUnLockFragment).build()
                        .to("gamm://startlock?$targetPageKey=$targetPage").go()
                hostActivity.finish()
            }
        } else {
            view?.findViewById<TextView>(com.dorsara.mobile.ResourceIds.Id.gammFingerUnlock2Gesture)?.visibility = View.GONE
            // With the gesture switch hidden, the cancel button's right margin is zeroed; this
            // cast requires the button's parent to be a RelativeLayout.
            val layoutParams = view?.findViewById<TextView>(com.dorsara.mobile.ResourceIds.Id.gammFingerUnlockCancel)?.layoutParams
                    as RelativeLayout.LayoutParams
            layoutParams.rightMargin = 0
            view.findViewById<TextView>(com.dorsara.mobile.ResourceIds.Id.gammFingerUnlockCancel)?.layoutParams = layoutParams
        }
        view?.findViewById<TextView>(com.dorsara.mobile.ResourceIds.Id.gammFingerUnlockCancel)?.onClick {
            hostActivity.finish()
        }
        return view
    }

    override fun onResume() {
        super.onResume()
        startFingerprintAuth()
    }

    override fun onStop() {
        super.onStop()
        // Disposing here stops the countdown ticks while the screen is hidden; onResume starts
        // authentication again.
        fingerprintManager?.stopListening()
        disposable?.dispose()
    }

    fun startFingerprintAuth() {
        fingerprintManager?.authenticate(object : FingerprintResultListener {
            override fun onStartAuthenticateResult(isSuccess: Boolean) {

            }

            override fun onHardwareNotSupport() {
            }

            override fun onNotFingerDecode() {
            }

            override fun onAuthenticateSuccess() {
                // Saves the unlock time in milliseconds, unlike the lockout key, which holds
                // seconds.
                SharedPreferencesCompat.newBuilder(GammApplication.getAppContext()).put(GammApplication.getStartLockTimeKey(), Date().time).apply()
                tipsView?.text = "指纹校验成功"
                if (activity != null) {
                    tipsView?.setTextColor(activity?.resources?.getColor(R.color.c1)!!)
                }
                // The 300 ms delay keeps the success text visible before navigating; onDestroyView
                // disposes this timer so it cannot fire after the view is gone.
                successDisposable = Observable.timer(300, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                    if (!TextUtils.isEmpty(targetPage)) {
                        XRouter.Builder().from(this@FingerUnLockFragment).build().to(targetPage).go()
                    } else {
                        hostActivity?.setResult(Activity.RESULT_OK)
                    }
                    hostActivity?.finish()
                }, {})
            }

            override fun onAuthenticateFailed(isEnd: Boolean, code: Int, msg: String) {
                // isEnd marks a terminal failure; any other failure only shows the helper's
                // message.
                if (isEnd) {
                    // Resume a lock that is still running, else start a new 30 second lock
                    if (SharedPreferencesCompat.contains(GammApplication.getAppContext(), authFailedLockEndKey)) {
                        val diff = SharedPreferencesCompat.getLong(GammApplication.getAppContext(), authFailedLockEndKey, 0L) - Date().time / 1000
                        if (diff > 0L) {
                            // Example: stored end 1030, now 1012 gives diff 18, so values 12 to 30
                            // are emitted and the text counts down from 18 to 0.
                            startCountdown(30 - diff, diff)
                            return
                        }
                    }
                    SharedPreferencesCompat.newBuilder(GammApplication.getAppContext()).put(authFailedLockEndKey, Date().time / 1000 + 30).apply()
                    // Values 0 to 30 show 30 down to 0 over 30 seconds.
                    startCountdown(0, 30)
                } else {
                    tipsView?.text = msg
                }
            }
        })
    }

    override fun initData() {
        backgroundRes = R.color.c2
    }


    fun startCountdown(start: Long, count: Long) {
        // Emits count + 1 values starting at start, the first one immediately and then one per
        // second, so the final tick shows 0 before onComplete runs.
        Observable.intervalRange(start, count + 1, 0L, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : CountdownObserver<Long>() {
                    override fun onNext(t: Long) {
                        showCountdown(t)
                    }

                    override fun onSubscribe(d: Disposable) {
                        // Kept so that onStop can cancel the countdown.
                        disposable = d
                    }

                    fun showCountdown(t: Long) {
                        val message = String.format(authFailedMessageFormat, 30 - t)
                        tipsView?.text = message
                    }


                    override fun onComplete() {
                        // Removing the key makes the next terminal failure start a fresh 30-second
                        // lock.
                        SharedPreferencesCompat.remove(GammApplication.getAppContext(), authFailedLockEndKey)
                        tipsView?.text = "请轻触感应器验证指纹"
                        // A fresh helper is created before authentication restarts.
                        fingerprintManager = FingerprintHelperFactory.create(GammApplication.getAppContext()!!)
                        startFingerprintAuth()
                    }

                })
    }

    override fun onDestroyView() {
        successDisposable?.dispose()
        super.onDestroyView()
    }

    override fun onNavigationClick() {

    }

    override fun onToolbarMenuItemClick(item: MenuItem) {

    }

    /**
     * Returning false turns off swipe-back for this screen.
     */
    override fun isSwipeBackEnabled(): Boolean {
        return false
    }


}
