/*
 * Runs a voice-password unlock screen. Holding the wave image fades in the lock panel. When that
 * fade ends, the screen makes an 8-digit number, shows it spaced out and passes it to a
 * VoiceVerifier that was given the stored phrase in onCreate, with this fragment as the listener.
 * Releasing or cancelling the touch stops the fade, fades the panel out and stops recording. On
 * success, after 300 ms, it saves the unlock time and routes to targetPage. The verifier lives
 * from onCreate to onDestroy, and the fingerprint and gesture links pass targetPage on.
 */
package com.dorsara.mobile.ui.setting

import android.Manifest
import android.animation.Animator
import android.animation.ObjectAnimator
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.dorsara.assistlib.common.SharedPreferencesCompat
import com.dorsara.assistlib.permissionservice.Permission
import com.dorsara.assistlib.router.XRouter
import com.dorsara.mobile.R
import com.dorsara.mobile.ResourceIds
import com.dorsara.mobile.base.BaseFragment
import com.dorsara.mobile.base.GammApplication
import com.dorsara.mobile.widget.WaveView
import com.dorsara.mobile.widget.fingerprint.FingerprintSettings
import com.dorsara.mobile.widget.gesture.GestureHelper
import com.dorsara.mobile.widget.voice.IVoiceVerifyWrappedListener
import com.dorsara.mobile.widget.voice.VoiceHelper
import com.dorsara.mobile.widget.voice.VoiceVerifier
import com.iflytek.cloud.util.VerifierUtil

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.Date
import java.util.concurrent.TimeUnit

import org.jetbrains.anko.sdk25.coroutines.onClick

class VoiceUnLockFragment : BaseFragment(), IVoiceVerifyWrappedListener {
    /**
     * Nullable because onDestroy releases it and sets it to null; every use goes through ?., so
     * late animation or touch callbacks do nothing after that.
     */
    var verifier: VoiceVerifier? = null
        private set
    /**
     * Route that opens after a successful check; empty when the argument is missing.
     */
    var targetPage: String = ""
        private set
    /**
     * Keeps the fade-in so stopRecordingAnimation can cancel it before it reaches verification.
     */
    private var recordAnimator: Animator? = null
    private var unlockTimer: Disposable? = null

    companion object {
        private var targetPageKey: String = "targetPage"

        /**
         * Read-only access to the key; the backing var is private to the companion.
         */
        fun getTargetPageKey(): String {
            return targetPageKey
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Asks for RECORD_AUDIO before any recording; no handler is passed, so this class does not
        // act on the result.
        Permission.PermissionBuilder()
                .setContext(activity)
                .setPermissions(
                        Manifest.permission.RECORD_AUDIO
                )
                .build()
                .permission(null)

        // The argument is read with StartLockFragment's key, defaulting to "".
        this.targetPage = this.bundle.getString(StartLockFragment.getTargetPageKey(), "")
        this.verifier = VoiceVerifier()
        // An empty phrase is set when no password is stored.
        this.verifier?.setPhrase(VoiceHelper.getPassword() ?: "")
    }

    override fun onDestroy() {
        // The timer is disposed here too, so a pending 300 ms success navigation does not fire
        // after destroy.
        this.verifier?.release()
        this.verifier = null
        unlockTimer?.dispose()
        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.gamm_unlock_voice_lock_view, null)
        root?.findViewById<ImageView>(ResourceIds.Id.gammUnlockVoicekWaveImg)?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                // Press starts the fade-in and recording flow; release or cancel reverses it.
                if (event?.action == MotionEvent.ACTION_DOWN) {
                    root.findViewById<TextView>(ResourceIds.Id.gammUnlockVoiceTips)?.setText("录音中...")
                    startRecordingAnimation()
                } else if (event?.action == MotionEvent.ACTION_UP || event?.action == MotionEvent.ACTION_CANCEL) {
                    root.findViewById<TextView>(ResourceIds.Id.gammUnlockVoiceTips)?.setText("取消录音...")
                    stopRecordingAnimation()
                }
                // Returning true consumes the whole gesture so ACTION_UP reaches this listener;
                // ACTION_CANCEL is handled like ACTION_UP; other actions change nothing.
                return true
            }
        })

        // When fingerprint unlock is off the link is hidden; otherwise it routes to fingerprint
        // unlock with the same targetPage and finishes the host activity.
        if (FingerprintSettings.isEnabled() == false) {
            root?.findViewById<TextView>(ResourceIds.Id.gammUnlockVoice2Finger)?.visibility = View.GONE
        } else {
            root?.findViewById<TextView>(ResourceIds.Id.gammUnlockVoice2Finger)?.onClick {
                XRouter.Builder()
                        .from(this@VoiceUnLockFragment)
                        .build()
                        .to("gamm://fingerunlock?${FingerUnLockFragment.targetPageKey}=$targetPage")
                        .go()
                hostActivity.finish()
            }
        }
        // Same pattern for gesture unlock, routed through startlock.
        if (GestureHelper.isEnabled() == false) {
            root?.findViewById<TextView>(ResourceIds.Id.gammUnlockVoice2Gesture)?.visibility = View.GONE
        } else {
            root?.findViewById<TextView>(ResourceIds.Id.gammUnlockVoice2Gesture)?.onClick {
                XRouter.Builder()
                        .from(this@VoiceUnLockFragment)
                        .build()
                        .to("gamm://startlock?${StartLockFragment.getTargetPageKey()}=$targetPage")
                        .go()
                hostActivity.finish()
            }
        }
        return root
    }

    /**
     * Fades the panel alpha from 0 to 0.97 over 200 ms. The wave starts when the fade starts, but
     * verification only begins at its end, so a release within 200 ms never starts a check.
     */
    fun startRecordingAnimation() {
        ObjectAnimator.ofFloat(view?.findViewById<RelativeLayout>(ResourceIds.Id.gammUnlockVoiceLock),
                "alpha",
                0f,
                0.97f).apply {
            recordAnimator = this
            duration = 200
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {
                }

                override fun onAnimationEnd(animation: Animator?) {
                    // A new 8-digit number for each attempt; the user reads it aloud.
                    val verifyNum = VerifierUtil.generateNumberPassword(8)
                    view?.findViewById<TextView>(ResourceIds.Id.gammUnlockVoiceNumber)?.setText(spaceOutText(verifyNum))
                    verifier?.verify(verifyNum, this@VoiceUnLockFragment)
                }

                override fun onAnimationCancel(animation: Animator?) {
                }

                override fun onAnimationStart(animation: Animator?) {
                    view?.findViewById<WaveView>(ResourceIds.Id.gammUnlockVoiceWave)?.startWave()
                }
            })
            start()
        }
    }

    fun stopRecordingAnimation() {
        // Listeners must be removed first, because Animator.cancel() also calls onAnimationEnd,
        // which would otherwise start verification.
        recordAnimator?.removeAllListeners()
        recordAnimator?.cancel()
        // Fades out from the panel's current alpha, or from 0 if the view is gone; the wave and
        // recording stop when this fade starts, not when it ends.
        ObjectAnimator.ofFloat(view?.findViewById<RelativeLayout>(ResourceIds.Id.gammUnlockVoiceLock),
                "alpha",
                view?.findViewById<RelativeLayout>(ResourceIds.Id.gammUnlockVoiceLock)?.alpha ?: 0f,
                0f).apply {
            duration = 200
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {
                }

                override fun onAnimationEnd(animation: Animator?) {
                }

                override fun onAnimationCancel(animation: Animator?) {
                }

                override fun onAnimationStart(animation: Animator?) {
                    view?.findViewById<WaveView>(ResourceIds.Id.gammUnlockVoiceWave)?.stopWave()
                    verifier?.stopRecording()
                }
            })
            start()
        }
    }

    /**
     * Verifier callback: success schedules navigation, and failure resets the recording UI.
     */
    override fun verifyResult(isSuccess: Boolean, message: String?) {
        if (isSuccess) {
            view?.run {
                findViewById<TextView>(ResourceIds.Id.gammUnlockVoiceTips)?.setText("验证成功...")
            }
            // The 300 ms delay keeps the success tip visible; observeOn moves the work to the main
            // thread because it routes and finishes the activity.
            unlockTimer = Observable.timer(300, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        // Remember when the app was last unlocked
                        SharedPreferencesCompat.newBuilder(GammApplication.getAppContext())
                                .put(GammApplication.getStartLockTimeKey(), Date().time)
                                .apply()
                        // With an empty target only the timestamp is written and the screen stays
                        // open.
                        if (!TextUtils.isEmpty(targetPage)) {
                            XRouter.Builder()
                                    .from(this@VoiceUnLockFragment)
                                    .build()
                                    .to(targetPage)
                                    .go()
                            hostActivity?.finish()
                        }

                    }
        } else {
            // Failure reuses the stop path and then shows the verifier's message, or "failed" when
            // it is null.
            stopRecordingAnimation()
            toast.show(message ?: "failed")
        }
    }

    /**
     * Puts three spaces between characters, e.g. "1234" becomes "1   2   3   4". It is only called
     * with the 8-digit number, so array[0] exists.
     */
    private fun spaceOutText(num: String): String {
        val array = num.toCharArray()
        var str = array[0].toString()
        for (i in 1..array.size - 1) {
            str += "   " + array[i]
        }
        return str
    }


    /**
     * Sets the screen background color.
     */
    override fun initData() {
        backgroundRes = R.color.c2
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Toolbar menu clicks do nothing here.
     */
    override fun onToolbarMenuItemClick(item: MenuItem) {
    }

    /**
     * The swipe-back gesture is turned off for this screen.
     */
    override fun isSwipeBackEnabled(): Boolean {
        return false
    }

    /**
     * Navigation clicks do nothing here.
     */
    override fun onNavigationClick() {
    }
}
