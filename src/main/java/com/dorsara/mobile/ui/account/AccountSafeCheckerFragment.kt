/*
 * Shows an account security check screen. Account info and a grade arrive in the fragment's bundle
 * as JSON and are parsed in onCreateView. A check icon then spins, and when it stops, up to five
 * level stars pop in and eight security rows fade in one after another. After each row's fade, its
 * callback confirms the activity is still usable and, if the matching setting is on, swaps the
 * row's tip to an "authed" string in color c8. Tapping a row opens an auth route, a lock route or
 * a web page built from the parsed beans, or closes the screen.
 */
package com.dorsara.mobile.ui.account

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.dorsara.assistlib.common.ActivityChecker
import com.dorsara.assistlib.router.XRouter
import com.dorsara.mobile.R
import com.dorsara.mobile.ResourceIds.Id
import com.dorsara.mobile.base.BaseFragment
import com.dorsara.mobile.netmodel.AccountInfoResBean
import com.dorsara.mobile.netmodel.UserGradeResBean
import com.dorsara.mobile.ui.common.WebSiteFragment
import com.dorsara.mobile.widget.fingerprint.FingerprintSettings
import com.dorsara.mobile.widget.gesture.GestureHelper
import com.dorsara.mobile.widget.voice.VoiceHelper
import com.google.gson.Gson

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

import org.jetbrains.anko.textColor

class AccountSafeCheckerFragment : BaseFragment(), View.OnClickListener {

    companion object {
        /**
         * Bundle key whose value is the JSON form of an AccountInfoDataBean. It is read in
         * onCreateView and reused as a key name elsewhere only through AccountAuthFragment's own
         * key.
         */
        var accountInfoKey = "accountInfo"

        /**
         * Bundle key whose value is the JSON form of a UserGradeDataBean.
         */
        var gradeKey = "grade"

        /**
         * Milliseconds between the starts of consecutive row fades. Row n starts at n * 150 ms, so
         * the eighth row (n = 7) starts 1050 ms after animateSafeItems runs.
         */
        private var delayStep = 150

    }

    /**
     * Stays null unless the bundle holds a non-empty string. Every reader uses safe calls, so null
     * just leaves the default tips and account text.
     */
    var accountInfo: AccountInfoResBean.AccountInfoDataBean? = null

    /**
     * Parsed like accountInfo. The star count and the tips for the second-password and PC rows
     * come from it.
     */
    var userGrade: UserGradeResBean.UserGradeDataBean? = null

    override fun initData() {

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflated with a null parent, so the root's XML layout params are not resolved against
        // container.
        val contentView = inflater.inflate(R.layout.gamm_account_safe_check_view, null)
        // Stored in the base class field, which startRotation, animateSafeItems and
        // animateLevelStars read later.
        this.contentView = contentView
        setupToolbar(contentView, "\u8d26\u53f7\u5b89\u5168\u4f53\u68c0", R.color.c4,
                R.color.app_transparent, R.drawable.gamm_toolbar_back_white)
        val toolbar = contentView?.findViewById<Toolbar>(Id.gammToolbar)
        val toolbarLayoutParams = toolbar?.layoutParams as LinearLayout.LayoutParams
        // The cast assumes the toolbar's parent is a LinearLayout. Adding getStatusBarHeight() to the
        // top margin keeps the toolbar below the status bar, and the layout params are then set
        // back on the toolbar.
        toolbarLayoutParams.topMargin += getStatusBarHeight()
        contentView.findViewById<Toolbar>(Id.gammToolbar)?.layoutParams = toolbarLayoutParams

        // The "" default means a missing key and an empty value both skip parsing and leave
        // accountInfo null.
        val accountContent = bundle.getString(accountInfoKey, "")
        if (!TextUtils.isEmpty(accountContent)) {
            accountInfo = Gson().fromJson(accountContent, AccountInfoResBean.AccountInfoDataBean::class.java)
        }

        val gradeContent = bundle.getString(gradeKey, "")
        if (!TextUtils.isEmpty(gradeContent)) {
            userGrade = Gson().fromJson(gradeContent, UserGradeResBean.UserGradeDataBean::class.java)
        }
        val safeCheckAccount = contentView.findViewById<LinearLayout>(Id.gammAccountCheckAccount)
        (safeCheckAccount?.getChildAt(0) as TextView).text = accountInfo?.account
        // The rotation's end listener drives the star and row animations, so the beans must be
        // parsed before this call.
        startRotation()
        // All eight rows share this fragment as their listener, and onClick dispatches on the view
        // id.
        contentView.findViewById<RelativeLayout>(Id.gammSafeCheckEmailRoot).setOnClickListener(this)
        contentView.findViewById<RelativeLayout>(Id.gammSafeCheckRealNameRoot).setOnClickListener(this)
        contentView.findViewById<RelativeLayout>(Id.gammSafeCheckGestureRoot).setOnClickListener(this)
        contentView.findViewById<RelativeLayout>(Id.gammSafeCheckSpecialRoot).setOnClickListener(this)
        contentView.findViewById<RelativeLayout>(Id.gammSafeCheckMibaoRoot).setOnClickListener(this)
        contentView.findViewById<RelativeLayout>(Id.gammSafeCheckPhoneRoot).setOnClickListener(this)
        contentView.findViewById<RelativeLayout>(Id.gammSafeCheckSecondRoot).setOnClickListener(this)
        contentView.findViewById<RelativeLayout>(Id.gammSafeCheckPcRoot).setOnClickListener(this)
        return contentView
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // The email, phone and real-name rows share one auth route. accountInfo is serialized
            // back to JSON in the query, and Gson writes a null bean as "null".
            R.id.gammSafeCheckEmailRoot, R.id.gammSafeCheckPhoneRoot,
            R.id.gammSafeCheckRealNameRoot -> {
                XRouter.Builder().from(this).build()
                        .to("gamm://authinfo?${AccountAuthFragment.accountInfoKey}=${Gson().toJson(accountInfo)}")
                        .go()
            }
            // The gesture and special rows both open the multi-start lock route.
            R.id.gammSafeCheckGestureRoot, R.id.gammSafeCheckSpecialRoot -> {
                XRouter.Builder().from(this).build()
                        .to("gamm://multistartlock")
                        .go()
            }
            // The Mibao row does not route. It closes the host activity.
            R.id.gammSafeCheckMibaoRoot -> {
                hostActivity?.finish()
            }
            // is_bind carries userGrade's computer_bind. If userGrade is null, the string template
            // inserts "null" instead.
            R.id.gammSafeCheckPcRoot -> {
                XRouter.Builder().from(this).build().to("gamm://web?website=https://portal.example/web/public/computer-bind?is_bind=${userGrade?.computer_bind}&991&${WebSiteFragment.nativeKey}=1")
                        .go()
            }
            // Same pattern as the PC row, but is_bind comes from game_2passwd.
            R.id.gammSafeCheckSecondRoot -> {
                XRouter.Builder().from(this).build().to("gamm://web?website=https://portal.example/web/public/game2-passwd?is_bind=${userGrade?.game_2passwd}&991&${WebSiteFragment.nativeKey}=1")
                        .go()
            }
        }
    }

    fun startRotation() {
        val contentView = contentView
        // Rotates the check icon from 0 to 360 degrees.
        val animator = ObjectAnimator.ofFloat(contentView?.findViewById<ImageView>(Id.gammAccountCheckAnim), "rotation",
                0.0f, 360.0f)
        animator.duration = 1000
        // With repeatCount 1 and RESTART, the 1000 ms spin plays twice, so onAnimationEnd fires
        // about 2000 ms after start.
        animator.repeatCount = 1
        animator.repeatMode = ValueAnimator.RESTART

        animator.addListener(object : BaseAnimatorListener() {
            override fun onAnimationEnd(animator: Animator?) {
                // The end callback runs seconds later, so the activity may be gone. In that case
                // both follow-up animations are skipped.
                if (ActivityChecker.checkActivity(activity)) {
                    // A null grade becomes 0, which animateLevelStars treats as no stars.
                    animateLevelStars(userGrade?.account_safe_grade ?: 0)
                    animateSafeItems()
                }
            }
        })
        animator.start()
    }

    fun animateSafeItems() {
        val contentView = contentView
        // Each row gets its own fadeIn with a growing delay. All eight fades start together in
        // this method, and only their delays stagger them. Each callback re-checks the activity
        // before touching resources, because activity!! would throw once it is detached.
        fadeIn(contentView?.findViewById<RelativeLayout>(Id.gammSafeCheckEmailRoot), 0.times(delayStep).toLong(), object : AnimCallback {
            override fun animFinished() {
                if (!ActivityChecker.checkActivity(activity)) {
                    return
                }
                // An email that is null or empty keeps the default tip.
                if (!TextUtils.isEmpty(accountInfo?.email)) {
                    contentView?.findViewById<TextView>(Id.gammSafeCheckEmailTips)?.text = activity!!.resources.getString(R.string.gamm_safe_checker_email_authed)
                    contentView?.findViewById<TextView>(Id.gammSafeCheckEmailTips)?.textColor = activity!!.resources.getColor(R.color.c8)
                }
            }
        })
        fadeIn(contentView?.findViewById<RelativeLayout>(Id.gammSafeCheckRealNameRoot), 1.times(delayStep).toLong(), object : AnimCallback {
            override fun animFinished() {
                if (!ActivityChecker.checkActivity(activity)) {
                    return
                }
                if (!TextUtils.isEmpty(accountInfo?.idcard)) {
                    contentView?.findViewById<TextView>(Id.gammSafeCheckRealNameTips)?.text = activity!!.resources.getString(R.string.gamm_safe_checker_realname_authed)
                    contentView?.findViewById<TextView>(Id.gammSafeCheckRealNameTips)?.textColor = activity!!.resources.getColor(R.color.c8)
                }
            }
        })

        fadeIn(contentView?.findViewById<RelativeLayout>(Id.gammSafeCheckGestureRoot), 2.times(delayStep).toLong(), object : AnimCallback {
            override fun animFinished() {
                if (!ActivityChecker.checkActivity(activity)) {
                    return
                }
                // The == true comparison treats any result other than true as off.
                if (GestureHelper.isEnabled() == true) {
                    contentView?.findViewById<TextView>(Id.gammSafeCheckGestureTips)?.text = activity!!.resources.getString(R.string.gamm_safe_checker_gesture_authed)
                    contentView?.findViewById<TextView>(Id.gammSafeCheckGestureTips)?.textColor = activity!!.resources.getColor(R.color.c8)
                }
            }
        })

        fadeIn(contentView?.findViewById<RelativeLayout>(Id.gammSafeCheckSpecialRoot), 3.times(delayStep).toLong(), object : AnimCallback {
            override fun animFinished() {
                // Both settings are read before the activity check. Voice wins: if both are on,
                // only the authed2 text is shown.
                val isFingerOpen = FingerprintSettings.isEnabled()
                val isSpeechOpen = VoiceHelper.isEnabled()
                if (!ActivityChecker.checkActivity(activity)) {
                    return
                }
                if (isSpeechOpen == true) {
                    contentView?.findViewById<TextView>(Id.gammSafeCheckSpecialTips)?.text = activity!!.resources.getString(R.string.gamm_safe_checker_special_authed2)
                    contentView?.findViewById<TextView>(Id.gammSafeCheckSpecialTips)?.textColor = activity!!.resources.getColor(R.color.c8)
                } else if (isFingerOpen == true) {
                    contentView?.findViewById<TextView>(Id.gammSafeCheckSpecialTips)?.text = activity!!.resources.getString(R.string.gamm_safe_checker_special_authed)
                    contentView?.findViewById<TextView>(Id.gammSafeCheckSpecialTips)?.textColor = activity!!.resources.getColor(R.color.c8)
                }
            }
        })

        fadeIn(contentView?.findViewById<RelativeLayout>(Id.gammSafeCheckMibaoRoot), 4.times(delayStep).toLong(),
                object : AnimCallback {
                    override fun animFinished() {
                        if (!ActivityChecker.checkActivity(activity)) {
                            return
                        }
                        // Only is_dorratec_on == 1 counts as enabled. Any other value, or a null
                        // accountInfo, leaves the default tip.
                        if (accountInfo != null && accountInfo?.is_dorratec_on == 1) {
                            contentView?.findViewById<TextView>(Id.gammSafeCheckMibaoTips)?.text = activity!!.resources.getString(R.string.gamm_safe_checker_mibao_authed)
                            contentView?.findViewById<TextView>(Id.gammSafeCheckMibaoTips)?.textColor = activity!!.resources.getColor(R.color.c8)
                        }
                    }
                })
        fadeIn(contentView?.findViewById<RelativeLayout>(Id.gammSafeCheckSecondRoot), 5.times(delayStep).toLong(), object : AnimCallback {
            override fun animFinished() {
                if (!ActivityChecker.checkActivity(activity)) {
                    return
                }
                // Only game_2passwd == 1 counts as bound. Any other value, or a null grade, keeps
                // the default tip.
                if (userGrade != null && userGrade?.game_2passwd == 1) {
                    contentView?.findViewById<TextView>(Id.gammSafeCheckSecondTips)?.text = activity!!.resources.getString(R.string.gamm_safe_checker_second_authed)
                    contentView?.findViewById<TextView>(Id.gammSafeCheckSecondTips)?.textColor = activity!!.resources.getColor(R.color.c8)
                }
            }
        })
        fadeIn(contentView?.findViewById<RelativeLayout>(Id.gammSafeCheckPhoneRoot), 6.times(delayStep).toLong(), object : AnimCallback {
            override fun animFinished() {
                if (!ActivityChecker.checkActivity(activity)) {
                    return
                }
                if (!TextUtils.isEmpty(accountInfo?.phonenum)) {
                    contentView?.findViewById<TextView>(Id.gammSafeCheckPhoneTips)?.text = activity!!.resources.getString(R.string.gamm_safe_checker_phone_authed)
                    contentView?.findViewById<TextView>(Id.gammSafeCheckPhoneTips)?.textColor = activity!!.resources.getColor(R.color.c8)
                }
            }
        })

        fadeIn(contentView?.findViewById<RelativeLayout>(Id.gammSafeCheckPcRoot), 7.times(delayStep).toLong(), object : AnimCallback {
            override fun animFinished() {
                if (!ActivityChecker.checkActivity(activity)) {
                    return
                }
                // Only computer_bind == 1 counts, matching the is_bind value the PC row sends on
                // click.
                if (userGrade != null && userGrade?.computer_bind == 1) {
                    contentView?.findViewById<TextView>(Id.gammSafeCheckPcTips)?.text = activity!!.resources.getString(R.string.gamm_safe_checker_pc_authed)
                    contentView?.findViewById<TextView>(Id.gammSafeCheckPcTips)?.textColor = activity!!.resources.getColor(R.color.c8)
                }
            }
        })

    }

    /**
     * Fades a view's alpha from 0 to 1 over 200 ms after the given delay. When the fade ends, it
     * calls the callback first and only then sets the view to VISIBLE.
     */
    fun fadeIn(view: View?, delay: Long, animCallback: AnimCallback) {
        val animatorSet = AnimatorSet()
        val animator = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f)
        animatorSet.duration = 200
        animatorSet.startDelay = delay
        animatorSet.playTogether(animator)
        animatorSet.addListener(object : BaseAnimatorListener() {
            override fun onAnimationEnd(animator: Animator?) {
                animCallback.animFinished()
                view?.visibility = View.VISIBLE
            }
        })
        animatorSet.start()
    }

    /**
     * Pops in one star per grade level, capped at 5. For example, level 3 animates stars 0, 1 and
     * 2 starting at 0, 150 and 300 ms, and level 8 shows five stars. A level of 0 or below shows
     * none.
     */
    fun animateLevelStars(level: Int) {
        if (!ActivityChecker.checkActivity(activity)) {
            return
        }
        if (level <= 0) {
            return
        }
        var showCount = level
        if (level > 5) {
            showCount = 5
        }

        for (index in 0 until showCount) {
            // Uses a literal 150, which matches delayStep, so stars and rows step at the same
            // pace.
            val delay = (index).times(150).toLong()

            // The levels row must have an ImageView child at each index up to showCount - 1, so it
            // needs five for a full grade.
            val levelImage = contentView?.findViewById<LinearLayout>(Id.gammAccountCheckLevels)?.getChildAt(index) as ImageView

            val animatorSet = AnimatorSet()
            // Each star scales through 0, 1, 1.5 and back to 1 on both axes within 150 ms, giving
            // an overshoot pop.
            val animator1 = ObjectAnimator.ofFloat(levelImage, "scaleX", 0.0f, 1.0f, 1.5f, 1.0f)
            val animator2 = ObjectAnimator.ofFloat(levelImage, "scaleY", 0.0f, 1.0f, 1.5f, 1.0f)


            animatorSet.playTogether(animator1, animator2)
            animatorSet.duration = 150
            animatorSet.startDelay = delay




            animatorSet.start()
            // This timer fires at the same delay as the star's scale start. It swaps in the blue
            // star image on the main thread, so each star turns blue as it begins to grow.
            Single.timer(delay, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ _ ->
                        levelImage?.setImageResource(R.drawable.gamm_account_safe_star_blue)
                    })
        }
    }

    /**
     * The toolbar's back icon closes the host activity.
     */
    override fun onNavigationClick() {
        hostActivity.finish()
    }

    override fun onToolbarMenuItemClick(item: MenuItem) {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Called by fadeIn after a row's fade ends and before the row is set to VISIBLE.
     */
    interface AnimCallback {
        fun animFinished()
    }

    /**
     * Gives empty bodies for all four animator callbacks, so the anonymous listeners in this class
     * override only onAnimationEnd.
     */
    abstract inner class BaseAnimatorListener : Animator.AnimatorListener {
        override fun onAnimationRepeat(animator: Animator?) {
        }

        override fun onAnimationEnd(animator: Animator?) {
        }

        override fun onAnimationCancel(animator: Animator?) {
        }

        override fun onAnimationStart(animator: Animator?) {
        }
    }
}
