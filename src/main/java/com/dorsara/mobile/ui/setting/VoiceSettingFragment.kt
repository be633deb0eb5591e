/*
 * Runs the voice-password enrollment screen. On creation it asks for record-audio permission,
 * fetches an auth id over HTTP, deletes any stored voice model and then downloads prompt data
 * through VoiceManager. The fragment listens for download, enroll and model-command callbacks:
 * finishedDownload stores the data and sets a tag that the press handler checks before it records.
 * Holding the wave image records one round with its digits shown, and releasing stops it. After a
 * successful enrollment the stop and re-record buttons slide in, and their delete or reset results
 * arrive in execResult.
 */
package com.dorsara.mobile.ui.setting

import android.animation.Animator
import android.animation.AnimatorSet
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
import com.dorsara.assistlib.network.HttpClient
import com.dorsara.assistlib.permissionservice.Permission
import com.dorsara.mobile.R
import com.dorsara.mobile.ResourceIds
import com.dorsara.mobile.base.BaseFragment
import com.dorsara.mobile.base.BaseNetCallback
import com.dorsara.mobile.netmodel.VoiceAuthIdResBean
import com.dorsara.mobile.widget.WaveView
import com.dorsara.mobile.widget.voice.IVoiceDownloadWrappedListener
import com.dorsara.mobile.widget.voice.IVoiceEnrollWrappedListener
import com.dorsara.mobile.widget.voice.IVoiceModelExecWrappedListener
import com.dorsara.mobile.widget.voice.VoiceHelper
import com.dorsara.mobile.widget.voice.VoiceManager
import okhttp3.Request
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.json.JSONArray

class VoiceSettingFragment : BaseFragment(), IVoiceDownloadWrappedListener, IVoiceEnrollWrappedListener, IVoiceModelExecWrappedListener {
    /**
     * Prompt data indexed by enrollment round: element 0 is shown on the first press and element
     * nextIndex in enrollNext.
     */
    var voiceData: JSONArray? = null

    /**
     * Resting x positions of the stop and re-record buttons, captured after the first layout;
     * animateLockButtons slides the buttons to or from them, and both stay 0 until captured.
     */
    var stopX = 0f
    var againX = 0f

    var dataPrepareText: TextView? = null
    var numberText: TextView? = null
    var waveView: WaveView? = null
    var tipsText: TextView? = null
    var stopText: TextView? = null
    var againText: TextView? = null

    var voiceManager: VoiceManager? = null
    /**
     * Empty until the auth id request succeeds; later passed to VoiceHelper.markEnrolled.
     */
    var authId: String = ""
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; the fade-in end checks it so that a
     * release during the 200 ms fade starts no enrollment.
     */
    var isPressing = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The permission request gets a null callback, so nothing here waits for the user's answer
        // before continuing.
        Permission.PermissionBuilder()
                .setContext(activity)
                .setPermissions(android.Manifest.permission.RECORD_AUDIO)
                .build()
                .permission(null)
        voiceManager = VoiceManager()
        // Starts the chain of auth id, model deletion and data download that ends in
        // finishedDownload.
        requestAuthId() //拉取认证id
    }

    override fun onDestroy() {
        voiceManager?.release()
        voiceManager = null
        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without a parent, so the root's layout params come from whatever container
        // later adds it.
        val view = inflater.inflate(R.layout.gamm_set_voice_lock_view, null)
        setupToolbar(view, "设置语音密码")
        // Sizes the status bar filler to the status bar height and paints it with backgroundRes,
        // which initData sets.
        val layoutParams = view?.findViewById<View>(ResourceIds.Id.gammVoiceFillStatuBar)?.layoutParams
        view?.findViewById<View>(ResourceIds.Id.gammVoiceFillStatuBar)?.setBackgroundResource(backgroundRes)
        layoutParams?.height = getStatusBarHeight()
        view?.findViewById<View>(ResourceIds.Id.gammVoiceFillStatuBar)?.layoutParams = layoutParams

        //初始化控件
        dataPrepareText = view?.findViewById(ResourceIds.Id.gammVoiceLockDataPrepare)
        numberText = view?.findViewById(ResourceIds.Id.gammVoiceLockNumber)
        waveView = view?.findViewById(ResourceIds.Id.gammSettingVoiceLockWave)
        tipsText = view?.findViewById(ResourceIds.Id.gammSettingVoiceLockTips)
        againText = view?.findViewById(ResourceIds.Id.gammSettingVoiceLockAgain)
        stopText = view?.findViewById(ResourceIds.Id.gammSettingVoiceLockStop)

        //点击中间按钮
        view?.findViewById<ImageView>(ResourceIds.Id.gammSettingVoiceLockWaveImg)?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when (event?.action) {
                    MotionEvent.ACTION_DOWN -> {
                        isPressing = true
                        // The tag is "1" only after a successful download, so presses before then,
                        // or after a failed download, do nothing but set isPressing.
                        if (dataPrepareText?.tag != null && !TextUtils.isEmpty("${dataPrepareText?.tag}")) {
                            //显示数字并开始录音
                            val rootView = view.findViewById<RelativeLayout>(ResourceIds.Id.gammSettingVoiceLock)
                            // An alpha of 0 marks the first press: the overlay fades in over 200
                            // ms before enrollment starts, while later presses start recording at
                            // once.
                            if (rootView != null && rootView.alpha == 0f) {
                                dataPrepareText?.text = ""
                                val animator = ObjectAnimator.ofFloat(view.findViewById<RelativeLayout>(ResourceIds.Id.gammSettingVoiceLock), "alpha", 0f, 0.97f)
                                animator.duration = 200
                                animator.addListener(object : Animator.AnimatorListener {
                                    override fun onAnimationStart(animation: Animator?) {
                                        waveView?.startWave()
                                    }

                                    override fun onAnimationEnd(animation: Animator?) {
                                        // For example "1234" is shown as "1   2   3   4".
                                        numberText?.text = formatDigits("${voiceData?.get(0)}")
                                        if (isPressing) voiceManager?.startEnroll(this@VoiceSettingFragment)
                                    }

                                    override fun onAnimationCancel(animation: Animator?) {
                                    }

                                    override fun onAnimationRepeat(animation: Animator?) {
                                    }
                                })
                                animator.start()
                            } else {
                                // Every press after the first resets the tip to round one and
                                // restarts enrollment from element 0 of the data.
                                tipsText?.text = "第1次正在录制..."
                                waveView?.startWave()
                                numberText?.text = formatDigits("${voiceData?.get(0)}")
                                voiceManager?.startEnroll(this@VoiceSettingFragment)
                            }
                        }
                    }
                    // Stops the wave and enrollment on any release, even if the press never
                    // started recording.
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        isPressing = false
                        waveView?.stopWave()
                        voiceManager?.stopEnroll()
                    }
                }
                // Consuming every event is needed for this view to keep receiving the matching
                // ACTION_UP.
                return true
            }
        })

        //停止
        stopText?.onClick {
            //满足条件后，继续执行方法体
            if (stopText?.alpha == 0f) return@onClick
            // Taps are ignored while the button is faded to alpha 0, the state
            // animateLockButtons(false) leaves it in.
            showLoading()
            // The result arrives in execResult, which closes the screen and clears the password on
            // success.
            voiceManager?.execModelCommand(VoiceManager.deleteModelCommand(), this@VoiceSettingFragment)
        }

        //重录
        againText?.onClick {
            //满足条件后，继续执行方法体
            if (againText?.alpha == 0f) return@onClick
            showLoading()
            // The buttons are hidden and the tip reset right away, before the reset result reaches
            // execResult.
            voiceManager?.execModelCommand(VoiceManager.resetModelCommand(), this@VoiceSettingFragment)
            tipsText?.text = "等待录制"
            animateLockButtons(false)
        }
        // Posting defers the read until after layout, when the x positions are final.
        view?.post {
            stopX = stopText?.x ?: 0f
            againX = againText?.x ?: 0f
        }
        return view
    }

    fun requestAuthId() {
        // Sends no parameters; the response's first data entry provides the auth id.
        HttpClient.getInstance()
                .params(mutableMapOf<String, Any>())
                .url("https://api.example/voice-lock/auth-id")
                .enqueue(object : BaseNetCallback<VoiceAuthIdResBean>() {
                    override fun onSuccess(call: Request?, response: VoiceAuthIdResBean?): Boolean {
                        // A false result from the base callback is handled as a failed download.
                        if (!super.onSuccess(call, response)) {
                            finishedDownload(null)
                            return false
                        }
                        authId = response?.data?.firstOrNull()?.iflytek_auth_id ?: ""
                        if (TextUtils.isEmpty(authId)) {
                            finishedDownload(null)
                            return false
                        }
                        voiceManager?.setAuthId(authId)
                        // This delete uses its own listener, so the fragment's execResult does not
                        // run and the screen stays open. The download starts whatever isSuccess
                        // says.
                        voiceManager?.execModelCommand(VoiceManager.deleteModelCommand(), object : IVoiceModelExecWrappedListener {
                            override fun execResult(cmd: Int, isSuccess: Boolean, failedStr: String) {
                                voiceManager?.downloadData(this@VoiceSettingFragment)
                            }
                        })
                        return true
                    }

                    override fun onFailure(call: Request?, e: Throwable?) {
                        super.onFailure(call, e)
                        finishedDownload(null)
                    }

                    override fun onError(call: Request?, code: Int, message: String?) {
                        super.onError(call, code, message)
                        finishedDownload(null)
                    }
                })
    }

    /**
     * Null means failure; network errors, failed responses and an empty auth id all end here with
     * null.
     */
    override fun finishedDownload(data: JSONArray?) {
        if (data != null) { //保存数据，并显示
            voiceData = data
            dataPrepareText?.text = "数据下载成功，请录音！"
            dataPrepareText?.tag = "1"
        } else {
            dataPrepareText?.text = "数据下载失败，请重试！"
            dataPrepareText?.tag = ""
        }
    }

    /**
     * Leaves the lock buttons as they are, so the user can press again to retry.
     */
    override fun enrollFailed(failed: String) {
        toast.show(failed)
        waveView?.stopWave()
        tipsText?.text = "录制失败"
    }

    /**
     * Reveals the stop and re-record buttons and records that this auth id has enrolled.
     */
    override fun enrollSuccess() {
        waveView?.stopWave()
        toast.show("声音录入成功")
        tipsText?.text = "完成录制"
        animateLockButtons()
        VoiceHelper.markEnrolled(authId)
    }

    /**
     * nextIndex is zero-based: for nextIndex 1 the tip reads round 2 and the digits come from
     * element 1.
     */
    override fun enrollNext(nextIndex: Int) {
        tipsText?.text = "第${nextIndex + 1}次正在录制..."
        numberText?.text = formatDigits("${voiceData?.get(nextIndex)}")
    }

    /**
     * Dispatches on the command code by comparing it with the values VoiceManager's command
     * functions return.
     */
    override fun execResult(cmd: Int, isSuccess: Boolean, failedStr: String) {

        when (cmd) {
            VoiceManager.deleteModelCommand() -> {
                dismissLoading()
                if (isSuccess) {
                    toast.show("声音模型已删除")
                    // A successful delete closes the screen and clears the stored password.
                    hostActivity?.finish() //关闭当前界面
                    VoiceHelper.clearPassword()
                } else {
                    toast.show("声音模型删除失败，请重试")
                }
            }
            VoiceManager.resetModelCommand() -> {
                dismissLoading()
                if (isSuccess) {
                    toast.show("准备完成，请长按重录")
                    // On success only the password is cleared; the user re-records with the next
                    // long press.
                    VoiceHelper.clearPassword()
                } else {
                    toast.show("声音模型删除，无法重录，请重试")
                }
            }
            // Query results are ignored.
            VoiceManager.queryModelCommand() -> {
            }
        }
    }


    override fun onNavigationClick() {
        hostActivity.finish()
    }

    override fun initData() {
        // Supplies the colour used for the status bar filler in onCreateView.
        backgroundRes = R.color.c2
    }

    /**
     * Puts three spaces between characters; the input must not be empty, because numbers[0] throws
     * on an empty array.
     */
    private fun formatDigits(num: String): String {
        val numbers = "$num".toCharArray()
        var msg = "${numbers[0]}"
        val size = numbers.size
        for (i in 1 until size) {
            msg += "   ${numbers[i]}"
        }
        return msg
    }

    /**
     * With isDisplay true, both buttons become visible, slide from screen centre to stopX and
     * againX and fade in over 200 ms. With false they run the reverse over 250 ms and become GONE
     * when it ends. For example, a width of 1080 px gives a centre offset of 540.
     */
    private fun animateLockButtons(isDisplay: Boolean = true) {
        val density = resources.displayMetrics
        val offset = density.widthPixels / 2
        if (isDisplay) {
            stopText?.visibility = View.VISIBLE
            againText?.visibility = View.VISIBLE
            val animator = AnimatorSet()

            val stopAnimator = ObjectAnimator.ofFloat(stopText, "alpha", 0f, 1f)
            val againAnimator = ObjectAnimator.ofFloat(againText, "alpha", 0f, 1f)

            val stopXAnimator = ObjectAnimator.ofFloat(stopText, "x", offset.toFloat(), stopX)
            val againXAnimator = ObjectAnimator.ofFloat(againText, "x", offset.toFloat(), againX)

            animator.playTogether(stopAnimator, againAnimator, stopXAnimator, againXAnimator)
            animator.duration = 200
            animator.start()
        } else {

            val animator = AnimatorSet()

            val stopAnimator = ObjectAnimator.ofFloat(stopText, "alpha", 1f, 0f)
            val againAnimator = ObjectAnimator.ofFloat(againText, "alpha", 1f, 0f)

            val stopXAnimator = ObjectAnimator.ofFloat(stopText, "x", stopX, offset.toFloat())
            val againXAnimator = ObjectAnimator.ofFloat(againText, "x", againX, offset.toFloat())

            animator.playTogether(stopAnimator, againAnimator, stopXAnimator, againXAnimator)
            animator.duration = 250
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {
                }

                override fun onAnimationEnd(animation: Animator?) {
                    stopText?.visibility = View.GONE
                    againText?.visibility = View.GONE
                }

                override fun onAnimationCancel(animation: Animator?) {
                }

                override fun onAnimationStart(animation: Animator?) {
                }
            })
            animator.start()

        }
    }

    /**
     * The toolbar menu has no actions on this screen.
     */
    override fun onToolbarMenuItemClick(menuItem: MenuItem) {
    }
}
