/*
 * Switches one inflated layout between a phone verification form and a display of the verified
 * phone number. onCreateView picks the starting state from whether AccountAuthFragment.accountData
 * has a phonenum. authed and the change link each run a PasswdRotateAnimation and swap the visible
 * layout once the interpolated time reaches half way; the authing flag, checked under a lock on
 * the fragment, makes that swap happen once per animation. collectAuthInput reads and checks the
 * form and clears authing, so the next animation can switch again.
 */
package com.dorsara.mobile.ui.account

import android.graphics.Paint
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.dorsara.mobile.R
import com.dorsara.mobile.ResourceIds
import com.dorsara.mobile.base.BaseFragment
import com.dorsara.mobile.netmodel.AccountInfoResBean
import com.dorsara.mobile.netmodel.UpdateIdcardResBean
import com.dorsara.mobile.widget.PasswdRotateAnimation
import com.dorsara.mobile.widget.common.VerifyCodeWidget
import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * 账户认证Fragment，认证手机
 */
class AccountPhoneAuthFragment : BaseFragment(), AccountAuthFragment.AuthedCallback {

    /**
     * Created once in onCreate and reused each time the form is rebuilt; authed cancels its
     * countdown before switching away from the form.
     */
    private var verifyCodeWidget: VerifyCodeWidget? = null

    /**
     * Guard for the half-way swap: false lets the next listener call past 0.5 switch the layout,
     * and that call sets it true so later frames do nothing.
     */
    private var authing = false

    private var viewCache: HashMap<Int, View>? = null

    fun setAuthing(authing: Boolean) {
        this.authing = authing
    }

    fun isAuthing() = authing

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        verifyCodeWidget = VerifyCodeWidget()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val contentView = inflater.inflate(R.layout.gamm_account_phone_auth_view, null)
        val info: AccountInfoResBean.AccountInfoDataBean? = AccountAuthFragment.accountData
        // TextUtils.isEmpty is true for null as well, so a missing accountData or phonenum also
        // opens the form.
        if (TextUtils.isEmpty(info?.phonenum)) {
            showPhoneAuthForm(contentView)
        } else {
            showAuthedPhone(contentView)
        }
        return contentView
    }

    override fun authed(idCard: UpdateIdcardResBean.UpdateIdcardDataBean?) {
        // Stops the code countdown, since the form that shows it is about to be hidden.
        verifyCodeWidget?.cancelCountDown()
        // 切换
        val fromXDegrees = activity!!.resources.displayMetrics.widthPixels/2f
        val fromYDegrees = activity!!.resources.displayMetrics.heightPixels/2f
        val animation = PasswdRotateAnimation(
            fromXDegrees,
            fromYDegrees,
            false,
            500
        )
        animation.setInterpolatedTimeListener { interpolatedTime ->
            synchronized(this@AccountPhoneAuthFragment) {
                // The listener can be called on many frames past 0.5, so only the first one with
                // authing false does the swap.
                if (interpolatedTime >= 0.5f && !isAuthing()) {
                    setAuthing(true)
                    contentView?.let {
                        it.findViewById<LinearLayout>(ResourceIds.Id.gammPhoneUnAuth)?.visibility = View.GONE
                    }
                    // Passes the number typed into the form, so the verified view shows it even
                    // while accountData's phonenum is still empty.
                    showAuthedPhone(contentView, contentView?.findViewById<EditText>(ResourceIds.Id.gammAuthPhone)?.text.toString())
                }
            }
        }
        animation.setAnimationListener(object : Animation.AnimationListener {

            override fun onAnimationRepeat(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                // This clears the fragment's view while the animation was started on contentView;
                // both are expected to be the same view.
                view?.clearAnimation()
            }

            override fun onAnimationStart(animation: Animation?) {
            }
        })

        // Keeps the animation's end state applied after it finishes, until onAnimationEnd clears
        // it.
        animation.fillAfter = true
        contentView?.startAnimation(animation)
    }

    /**
     * 显示手机未认证表单
     */
    fun showPhoneAuthForm(contentView: View?, trans: Boolean = false) {
        // 切换到认证表单
        contentView?.findViewById<LinearLayout>(ResourceIds.Id.gammPhoneAuthed)?.visibility = View.GONE
        contentView?.findViewById<LinearLayout>(ResourceIds.Id.gammPhoneUnAuth)?.visibility = View.VISIBLE
        // 填充数据（清空表单内容）
        contentView?.findViewById<EditText>(ResourceIds.Id.gammAuthPhone)?.setText("")
        contentView?.findViewById<EditText>(ResourceIds.Id.gammAuthCode)?.setText("")
        // Falls back to 1 when the root is missing, so nothing is removed. On the first call the
        // count is 1 and the widget view is simply added at index 1. On a later return to the form
        // the count is 2, so the old widget view is removed first and views don't stack.
        val childCount = contentView?.findViewById<LinearLayout>(ResourceIds.Id.gammAuthCodeRoot)?.childCount ?: 1
        if (childCount > 1) {
            contentView?.findViewById<LinearLayout>(ResourceIds.Id.gammAuthCodeRoot)?.removeViewAt(1)
        }
        contentView?.findViewById<LinearLayout>(ResourceIds.Id.gammAuthCodeRoot)
            ?.addView(verifyCodeWidget?.createPhoneOrMailView(context!!,
                contentView.findViewById(ResourceIds.Id.gammAuthPhone), true, AccountAuthFragment.accountData?.uid.toString()),
                1)
    }

    /**
     * 显示已认证手机
     */
    fun showAuthedPhone(contentView: View?, phone: String? = "") {
        // 切换到已认证手机
        contentView?.findViewById<LinearLayout>(ResourceIds.Id.gammPhoneUnAuth)?.visibility = View.GONE
        contentView?.findViewById<LinearLayout>(ResourceIds.Id.gammPhoneAuthed)?.visibility = View.VISIBLE
        // 加载手机
        var authPhone = if (TextUtils.isEmpty(phone)) AccountAuthFragment.accountData?.phonenum else phone
        contentView?.run { findViewById<TextView>(ResourceIds.Id.gammPhoneAuthInfo)?.text = "认证手机：$authPhone" }
        // 更换修改（下划线）
        contentView?.run { findViewById<TextView>(ResourceIds.Id.gammPhoneAuthChange)?.paint?.flags = Paint.UNDERLINE_TEXT_FLAG }
        contentView?.run { findViewById<TextView>(ResourceIds.Id.gammPhoneAuthChange)?.paint?.isAntiAlias = true }
        contentView?.run {
            // 点击更换：旋转切换回认证表单
            findViewById<TextView>(ResourceIds.Id.gammPhoneAuthChange)?.onClick {
                // Clears the guard before the animation starts, so the half-way swap back to the
                // form can fire.
                setAuthing(false)
                val fromXDegrees = activity!!.resources.displayMetrics.widthPixels/2f
                val fromYDegrees = activity!!.resources.displayMetrics.heightPixels/2f
                val animation = PasswdRotateAnimation(
                    fromXDegrees,
                    fromYDegrees,
                    true,
                    500
                )
                animation.setInterpolatedTimeListener { interpolatedTime ->
                    synchronized(this@AccountPhoneAuthFragment) {
                        if (interpolatedTime >= 0.5f && !isAuthing()) {
                            setAuthing(true)
                            findViewById<LinearLayout>(ResourceIds.Id.gammPhoneAuthed)?.visibility = View.GONE
                            showPhoneAuthForm(contentView, true)
                        }
                    }
                }
                animation.setAnimationListener(object : Animation.AnimationListener {

                    override fun onAnimationRepeat(animation: Animation?) {
                    }

                    override fun onAnimationEnd(animation: Animation?) {
                        // Removes the finished animation, together with the transform that
                        // fillAfter kept, from the view it ran on.
                        contentView.clearAnimation()
                    }

                    override fun onAnimationStart(animation: Animation?) {
                    }
                })

                animation.fillAfter = true
                contentView.startAnimation(animation)
            }
        }
    }

    fun isPhoneAuthFormShown(): Boolean {
        // False when the view or the form layout is missing, as well as when the form is hidden.
        return contentView?.findViewById<LinearLayout>(ResourceIds.Id.gammPhoneUnAuth)?.visibility == View.VISIBLE
    }

    fun collectAuthInput() : AccountAuthFragment.AuthBean? {
        // Clears the guard so the animation in authed can swap to the verified view.
        setAuthing(false)
        val phone = contentView?.findViewById<EditText>(ResourceIds.Id.gammAuthPhone)?.text.toString().trim()
        // The phone is checked before the code, so when both are empty only the phone message is
        // shown.
        if (TextUtils.isEmpty(phone)) {
            toast.show("手机号不能为空")
            return null
        }
        val code = contentView?.findViewById<EditText>(ResourceIds.Id.gammAuthCode)?.text.toString().trim()
        if (TextUtils.isEmpty(code)) {
            toast.show("短信验证码不能为空")
            return null
        }
        // Both values are trimmed and non-empty when they reach AuthBean.
        return AccountAuthFragment.AuthBean(phone, code)
    }


    override fun onToolbarMenuItemClick(menuItem: MenuItem) {
    }

    override fun onNavigationClick() {
        // Back navigation closes the whole host activity rather than just this fragment.
        hostActivity.finish()
    }

    override fun clearCache() {
        viewCache?.clear()
    }

    override fun initData() {
        backgroundRes = R.color.c7
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after super.onDestroyView, dropping cached views once the view hierarchy is gone.
        clearCache()
    }

}
