/*
 * Runs one account security check inside a host activity. A JSON list of verification types
 * arrives in the fragment's arguments and is parsed once in onCreateView. The response code picks
 * which input is shown (phone code, email code, mibao card, old mibao or idcard) and which request
 * key submitVerify later fills from it. A code of 0 shows no input and submits at once.
 * submitVerify passes the scene, uid and collected parameters to GammApplication.verifyExec, whose
 * callback either returns RESULT_OK with the uid to the host or shows the error.
 */
package com.dorsara.mobile.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dorsara.assistlib.common.ActivityChecker
import com.dorsara.assistlib.common.ZTLog
import com.dorsara.mobile.R
import com.dorsara.mobile.netmodel.VerifyExecResBean
import com.dorsara.mobile.netmodel.VerifyTypeResBean
import com.dorsara.mobile.util.PhoneMasker
import com.dorsara.mobile.util.ZTAppUtil
import com.dorsara.mobile.ui.common.CommonTipsDialog
import com.dorsara.mobile.widget.common.VerifyCodeWidget
import com.google.gson.Gson
import org.jetbrains.anko.sdk25.coroutines.onClick

class SafetyVerifyFragment : BaseFragment(), VerifyCodeWidget.SaiVerifyCodeCallback {

    /**
     * Created anew in each onCreateView, so doSai resends through the widget of the current view.
     */
    var verifyCodeWidget: VerifyCodeWidget? = null
    /**
     * Parsed from the dataKey JSON. Its code is read again by submitVerify, onNavigationClick and
     * onBackPressed, so all of them follow the mode chosen at creation.
     */
    private var verifyTypeResBean: VerifyTypeResBean? = null
    /**
     * Set only in the mobileVerify branch, so doSai shows its resend dialog only for phone checks.
     */
    var mobile: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        verifyCodeWidget = VerifyCodeWidget()
        val v = inflater.inflate(R.layout.gamm_safe_verify_view, null)
        setupToolbar(v, "安全验证", R.color.c10, R.color.c7, R.drawable.gamm_toolbar_back_black)
        // A missing argument becomes an empty string, not null, so submitVerify always gets
        // non-null scene and uid values.
        val uid: String = bundle.getString(uidKey, "")
        val sceen: String= bundle.getString(sceenKey, "")
        val verifyStr = bundle.getString(dataKey, "")
        // With no JSON the bean stays null, its code is null, and the null != 0 test below sends
        // it into the input branch.
        if (! TextUtils.isEmpty(verifyStr)) {
            ZTLog.d("verifyStr ="+verifyStr)
            verifyTypeResBean = Gson().fromJson<VerifyTypeResBean>(verifyStr, VerifyTypeResBean::class.java)
        }
        // True only when the bean and its data list both exist and the list is empty; a null list
        // yields null, not 0, and falls through.
        if (verifyTypeResBean?.data?.size == 0) {
            verifyTypeResBean?.msg?.let { toast.show(it) }
            hostActivity?.finish()
            return v
        }
        val verifyType: VerifyTypeResBean.VerifyTypeDataBean? = verifyTypeResBean?.data?.firstOrNull()
        // Any nonzero code waits for the user to press the toolbar button; code 0 submits
        // immediately in the else branch.
        if (verifyTypeResBean?.code != 0) {
            v?.findViewById<TextView>(R.id.gammToolbarRight)?.visibility  = View.VISIBLE
            v?.findViewById<TextView>(R.id.gammToolbarRight)?.text="完成"
            v?.findViewById<TextView>(R.id.gammToolbarRight)?.setTextColor(resources.getColor(R.color.c10))
            v?.findViewById<TextView>(R.id.gammToolbarRight)?.onClick {
                submitVerify(sceen, uid)
            }
            v?.findViewById<TextView>(R.id.gammSafeVerifyTips2)?.text = verifyType?.verify_tips

            when (verifyTypeResBean?.code) {
                ErrorCodes.mobileVerify -> {//手机
                    mobile = verifyType?.mobile
                    v?.findViewById<ImageView>(R.id.gammSafeVerifyInputImg)?.setImageResource(R.drawable.gamm_sms_verify_code)
                    // Index 2 puts the widget's view third in the input row, so the layout must
                    // already hold at least two children there.
                    v?.findViewById<LinearLayout>(R.id.gammSafeVerifyInputRoot)?.addView(
                            verifyCodeWidget?.createPhoneVerifyView(context!!, verifyType?.mobile, callback = this), 2)
                    // The first send passes "0"; the resend in doSai passes "1" for the same
                    // number.
                    verifyCodeWidget?.sendSmsCode(verifyCodeWidget?.getVerifyView(), verifyType?.mobile ?: "", "0", this)
                    // Every "*" in the server message becomes the masked number; if masking
                    // returns null, the "*" is simply removed.
                    v?.findViewById<TextView>(R.id.gammSafeVerifyTips)?.text = verifyTypeResBean?.msg?.replace("*",
                                    PhoneMasker.mask(verifyType?.mobile) ?: "")
                }
                ErrorCodes.emailVerify -> {//邮箱
                    v?.findViewById<EditText>(R.id.gammSafeVerifyInput)?.hint = activity?.resources?.getString(R.string.gamm_verify_email)
                    v?.findViewById<ImageView>(R.id.gammSafeVerifyInputImg)?.setImageResource(R.drawable.gamm_sms_verify_code)
                    v?.findViewById<LinearLayout>(R.id.gammSafeVerifyInputRoot)?.addView(
                            verifyCodeWidget?.createEmailVerifyView(context!!, verifyType?.email), 2)
                    verifyCodeWidget?.sendEmailCode(verifyCodeWidget?.getVerifyView(), verifyType?.email ?: "", uid)
                    v?.findViewById<TextView>(R.id.gammSafeVerifyTips)?.text = verifyTypeResBean?.msg?.replace("*", PhoneMasker.mask(
                                                    verifyType?.email) ?: "")
                }
                ErrorCodes.mibaoVerify -> {//密保卡
                    v?.findViewById<LinearLayout>(R.id.gammSafeVerifyMibaoCard)?.visibility = View.VISIBLE
                    v?.findViewById<TextView>(R.id.gammSafeVerifyTips3)?.text = verifyType?.verify_tips
                    // The elvis binds before >=, so a missing coordinate counts as length 0. For
                    // "A1B2C3" the three boxes show "A1", "B2" and "C3", and characters past the
                    // sixth are ignored.
                    if (verifyType?.coordinate?.length ?: 0 >= 6) {
                        val coordinate = verifyType?.coordinate
                        v?.findViewById<TextView>(R.id.gammVerifyMibao1)?.text = coordinate?.subSequence(0, 2)
                        v?.findViewById<TextView>(R.id.gammVerifyMibao2)?.text = coordinate?.subSequence(2, 4)
                        v?.findViewById<TextView>(R.id.gammVerifyMibao3)?.text = coordinate?.subSequence(4, 6)
                    } else {
                        toast.show("下发的密保卡坐标有误")
                    }
                }
                ErrorCodes.oldMibaoVerify -> {//旧密保卡
                    v?.findViewById<EditText>(R.id.gammSafeVerifyInput)?.hint = activity?.resources?.getString(R.string.gamm_verify_old_mibao)
                    v?.findViewById<ImageView>(R.id.gammSafeVerifyInputImg)?.setImageResource(R.drawable.gamm_bind_account_mibao)
                    v?.findViewById<TextView>(R.id.gammSafeVerifyTips)?.text = verifyTypeResBean?.msg
                }
                ErrorCodes.idcardVerify -> {//证件号码
                    v?.findViewById<EditText>(R.id.gammSafeVerifyInput)?.hint = activity?.resources?.getString(R.string.gamm_verify_idcard)
                    v?.findViewById<ImageView>(R.id.gammSafeVerifyInputImg)?.setImageResource(R.drawable.gamm_bind_account_idcard)
                    v?.findViewById<TextView>(R.id.gammSafeVerifyTips)?.text = verifyTypeResBean?.msg
                }
            }
        } else {
            v?.findViewById<LinearLayout>(R.id.gammSafeVerifyInputRoot)?.visibility = View.GONE
            // The true flag makes a failed automatic submit close the host, since no input is
            // shown to retry with.
            submitVerify(sceen, uid, true)
        }
        // Not reached on the empty-data early return, though onDestroy still clears the flag.
        GammApplication.setVerifying(true)
        return v
    }

    private fun submitVerify(sceen: String, uid: String, finnishOnErr: Boolean = false) {
        cancelLoading()
        val params = mutableMapOf<String, Any>()
        // Only scenes containing the password marker get a freshly generated passwd value, sent
        // alongside the check's own field.
        if (sceen.contains(AccountConstants.passwordMarker())) {
            val dorratec = ZTAppUtil.generateNewDorratec(activity)
            params["passwd"] = dorratec
        }
        when (verifyTypeResBean?.code) {
            // Each branch reads its field when the user submits, trimmed, under the key the server
            // expects for that mode. An unmatched code adds nothing.
            ErrorCodes.mobileVerify -> params.put("mpcode", contentView?.findViewById<EditText>(R.id.gammSafeVerifyInput)?.text.toString().trim())
            ErrorCodes.emailVerify -> params.put("code", contentView?.findViewById<EditText>(R.id.gammSafeVerifyInput)?.text.toString().trim())
            // The mibao answer comes from gammVerifyMibaoCard, not from the shared
            // gammSafeVerifyInput used by the other modes.
            ErrorCodes.mibaoVerify -> params.put("mt_passwd", contentView?.findViewById<EditText>(R.id.gammVerifyMibaoCard)?.text.toString().trim())
            ErrorCodes.oldMibaoVerify -> params.put("old_passwd", contentView?.findViewById<EditText>(R.id.gammSafeVerifyInput)?.text.toString().trim())
            ErrorCodes.idcardVerify -> params.put("idcard", contentView?.findViewById<EditText>(R.id.gammSafeVerifyInput)?.text.toString().trim())
        }
        GammApplication.verifyExec(sceen, uid, params, object : VerifyCallback() {
            override fun onExecResult(success: Boolean, beanData: VerifyExecResBean?) {
                dismissLoading()
                if (success) {
                    val intent = Intent()
                    intent.putExtra(uidKey, uid)
                    // The uid goes back under uidKey so the caller can match the result to the
                    // account it asked about.
                    hostActivity?.setResult(Activity.RESULT_OK, intent)
                    hostActivity?.finish()
                } else {
                    if (finnishOnErr) {
                        hostActivity?.finish()
                    }
                    // The toast shows even when the host has just been finished, falling back to a
                    // fixed text when the response has no msg.
                    toast.show(beanData?.msg ?: "认证失败")
                }
            }
        })
    }

    override fun doSai() {
        // Skips the dialog when ActivityChecker rejects the current activity.
        if (ActivityChecker.checkActivity(activity)) {
            if (!mobile.isNullOrEmpty()) {
                CommonTipsDialog(activity!!, resources.getString(R.string.gamm_sai_verify_code),
                        object : CommonTipsDialog.DialogCallback {
                            override fun confirm() {
                                if (verifyCodeWidget != null) {
                                    // this@SafetyVerifyFragment is needed because a plain this
                                    // here would be the DialogCallback object, not the widget's
                                    // callback.
                                    verifyCodeWidget?.sendSmsCode(verifyCodeWidget?.getVerifyView(), mobile!!, "1", this@SafetyVerifyFragment)
                                }
                            }
                        }).show()

            }
        }
    }

    override fun onDestroy() {
        // Pairs with setVerifying(true) in onCreateView, so the application flag stays set for the
        // whole lifetime of this screen.
        GammApplication.setVerifying(false)
        super.onDestroy()
    }

    override fun onNavigationClick() {
        // With code 0 the toolbar back does nothing, leaving the automatic submit to finish or
        // fail on its own.
        if (verifyTypeResBean?.code != 0) {
            hostActivity?.finish()
        }
    }

    /**
     * The back key is taken, and does nothing, once the check's type has loaded.
     */
    override fun onBackPressed() : Boolean {
        // Code 0 returns true; any other code, or a bean that never parsed, returns false.
        return verifyTypeResBean?.code == 0
    }

    override fun onToolbarMenuItemClick(item: MenuItem) {
    }

    override fun initData() {
        // Set here and applied by the base fragment, not by this class.
        backgroundRes = R.color.c7
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    private var cache2: HashMap<*,*>? = null
    /**
     * A null cache2 makes this a no-op; otherwise the map is emptied in place on each view
     * teardown.
     */
    override fun clearCache() {
        cache2?.clear()
    }


    /**
     * These keys name the arguments read in onCreateView, and uidKey also names the extra in the
     * result intent.
     */
    companion object{
        val dataKey: String = "data"
        val uidKey: String = "uid"
        val sceenKey: String = "sceen"
    }
}
