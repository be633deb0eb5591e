/*
 * Decides whether the app must be unlocked again and which unlock page to show. needsUnlock
 * compares now with a stored start-lock time, then both routing methods try voice, then
 * fingerprint, then gesture, and take the first one that is enabled. navigateWithLock hands the
 * target page to the unlock page as a query parameter, or routes straight to it when no lock
 * applies. checkUnlock starts the unlock page for a result under requestCode, or calls the
 * callback at once.
 */
package com.dorsara.mobile.base

import com.dorsara.assistlib.common.SharedPreferencesCompat
import com.dorsara.assistlib.container.RootFragment
import com.dorsara.assistlib.router.XRouter
import com.dorsara.mobile.ui.setting.FingerUnLockFragment
import com.dorsara.mobile.ui.setting.StartLockFragment
import com.dorsara.mobile.ui.setting.VoiceUnLockFragment
import com.dorsara.mobile.widget.fingerprint.FingerprintHelperFactory
import com.dorsara.mobile.widget.fingerprint.FingerprintSettings
import com.dorsara.mobile.widget.gesture.GestureHelper
import com.dorsara.mobile.widget.voice.VoiceHelper
import java.util.Date

/**
 * 做锁策略.以及启动锁
 */
object LockDecider {
    /**
     * checkUnlock calls this only when no unlock page is started.
     */
    interface UnLockedCallback {
        fun unlock()
    }

    /**
     * 是否需要验证解锁了
     */
    fun needsUnlock():Boolean{
        // True once 60000 ms or more have passed since the stored time; a missing key reads as 0,
        // so now=1,000,000 gives 1,000,000 ≥ 60,000 and unlock is needed.
        return (Date().time-SharedPreferencesCompat.getLong(GammApplication.getAppContext(), GammApplication.getStartLockTimeKey(), 0))>=60*1000
    }

    /**
     * 只是跳转,没有返回结果
     * 有锁就先走锁,如果开启了锁的话
     */
    fun navigateWithLock(from: RootFragment, targetPage: String) {
        if (!needsUnlock()) {
            XRouter.Builder().from(from).build().to(targetPage).go()
            return
        }
        // Comparing with true treats a null result as disabled; this check order makes voice win
        // over fingerprint and gesture.
        if(VoiceHelper.isEnabled()==true) {
            XRouter.Builder().from(from).build().to("gamm://voiceunlock?" + VoiceUnLockFragment.getTargetPageKey() + "=" + targetPage).go()
            return
        }

        //指纹可用就进入指纹解锁
        if(FingerprintSettings.isEnabled()==true&& FingerprintHelperFactory.create(GammApplication.getAppContext()!!)?.isAvailable()==true){
            XRouter.Builder().from(from).build().to("gamm://fingerunlock?" + FingerUnLockFragment.targetPageKey + "=" + targetPage).go()
            return
        }

        if (GestureHelper.isEnabled()==true) {
            XRouter.Builder().from(from).build().to("gamm://startlock?" + StartLockFragment.getTargetPageKey() + "=" + targetPage).go()
        }else{
            // With no lock method enabled, this navigates as though no unlock were needed.
            XRouter.Builder().from(from).build().to(targetPage).go()
        }

    }

    /**
     * 需要解锁时启动解锁页并等待结果,否则直接回调unlock
     */
    fun checkUnlock(from: RootFragment, targetPage: String, requestCode: Int,unLockedCallback: UnLockedCallback?) {
        if (!needsUnlock()) {
            unLockedCallback?.unlock()
            return
        }
        if(VoiceHelper.isEnabled()==true) {
            // Unlike navigateWithLock, no target page is passed; the caller acts on the result for
            // requestCode.
            XRouter.Builder().from(from).build().to("gamm://voiceunlock?").startForResult(requestCode)
            return
        }
        //指纹可用就进入指纹解锁
        if(FingerprintSettings.isEnabled()==true&& FingerprintHelperFactory.create(GammApplication.getAppContext()!!)?.isAvailable()==true){
            XRouter.Builder().from(from).build().to("gamm://fingerunlock?").startForResult(requestCode)
            return
        }

        if (GestureHelper.isEnabled()==true) {
            XRouter.Builder().from(from).build().to("gamm://startlock?").startForResult(requestCode)
        }else{
            unLockedCallback?.unlock()
        }
    }

}
