/*
 * Runs a three-step password reset inside a fragment, with the `step` field (1, 2 or 3) choosing
 * both what the toolbar's next-step button does and which theme pass applies. Step one reads the
 * uid, scene and a JSON verification-type result from the fragment bundle and either verifies at
 * once, closes the host with RESULT_OK, or builds one verification form. Pressing next posts the
 * collected answer through verifyIdentity, and a successful reply swaps in step two's password
 * fields. Step two checks both entries match and posts the new password through submitNewPassword,
 * whose success shows step three's finish button. Each step is a ViewStub inflated in turn, and
 * steps two and three first remove the container's first child.
 */
package com.dorsara.mobile.ui.account

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dorsara.assistlib.common.ActivityChecker
import com.dorsara.assistlib.network.HttpClient
import com.dorsara.mobile.R
import com.dorsara.mobile.ResourceIds.Id
import com.dorsara.mobile.base.AccountConstants
import com.dorsara.mobile.base.BaseFragment
import com.dorsara.mobile.base.BaseNetCallback
import com.dorsara.mobile.base.ErrorCodes
import com.dorsara.mobile.base.GammApplication
import com.dorsara.mobile.base.SafetyVerifyFragment
import com.dorsara.mobile.netmodel.BaseNetBean
import com.dorsara.mobile.netmodel.VerifyExecResBean
import com.dorsara.mobile.netmodel.VerifyTypeResBean
import com.dorsara.mobile.ui.ColorManager
import com.dorsara.mobile.ui.ResourceManager
import com.dorsara.mobile.ui.common.CommonTipsDialog
import com.dorsara.mobile.util.PhoneMasker
import com.dorsara.mobile.util.ViewUtils
import com.dorsara.mobile.util.ZTAppUtil
import com.dorsara.mobile.widget.common.PasswordToggleWidget
import com.dorsara.mobile.widget.common.VerifyCodeWidget
import com.google.gson.Gson
import okhttp3.Request
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.textColor

/**
 * Also receives the SMS resend request from VerifyCodeWidget through doSai.
 */
class AccountResetPasswordNew : BaseFragment(), VerifyCodeWidget.SaiVerifyCodeCallback {
    /**
     * Starts empty, is set from GammApplication in onCreateView when a uid exists, and is then
     * replaced by the bundle value in initStepOne.
     */
    var uid: String? = ""
        private set
    /**
     * Only initStepOne, initStepTwo and initStepThree change this, to 1, 2 and 3.
     */
    var step: Int
        private set
    private var rootView: View? = null
    private var resetPwdContainer: FrameLayout? = null
    var verifyCodeWidget: VerifyCodeWidget? = null
        private set
    private var inputWidget: PasswordToggleWidget? = null
    private var userName: String? = ""

    /**
     * Parsed from the bundle's data JSON in initStepOne, and stays null when that string is empty;
     * its code picks both the form built there and the field sent by verifyIdentity.
     */
    private var verifyType: VerifyTypeResBean? = null
    private var verifyInputRoot: ViewGroup? = null
    private var verifyTips: TextView? = null
    private var verifyTips2: TextView? = null
    private var verifyTips3: TextView? = null
    private var verifyInputImage: ImageView? = null
    private var verifyInput: EditText? = null
    private var mibaoCardRoot: ViewGroup? = null
    private var mibaoTip1: TextView? = null
    private var mibaoTip2: TextView? = null
    private var mibaoTip3: TextView? = null
    private var successIcon: ImageView? = null
    /**
     * Only set when the verification code is the mobile one; doSai does nothing while it is null
     * or empty.
     */
    var mobile: String? = null
        private set

    // step one
    private var stepOneRoot: View? = null
    private var tipR10: View? = null
    private var tipR11: View? = null
    private var tipV10: View? = null
    private var tipV11: View? = null
    private var tipT10: TextView? = null
    private var tipT11: TextView? = null
    private var tipI10: ImageView? = null

    // step two
    private var stepTwoRoot: View? = null
    private var stepTwoBg: View? = null
    private var stepTwoTipView: View? = null
    private var stepTwoTipText: TextView? = null
    private var successImage: ImageView? = null
    private var newPassword: EditText? = null
    private var newPasswordRoot: LinearLayout? = null
    private var confirmPassword: EditText? = null
    private var confirmPasswordRoot: LinearLayout? = null
    private var titlePwd: TextView? = null
    private var stepTwoDivider: View? = null

    private var successButton: View? = null
    private var stepThreeRoot: View? = null
    /**
     * Never filled in this class; clearCache empties it when the view is destroyed.
     */
    private var cache10: HashMap<*, *>? = null
    var screen: String? = null
        private set
    /**
     * Read by the step-two click handler, and null until initStepTwo has looked the view up.
     */
    val newPasswordInput: EditText?
        get() = newPassword
    val confirmPasswordInput: EditText?
        get() = confirmPassword

    init {
        step = 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        verifyCodeWidget = VerifyCodeWidget()
        inputWidget = PasswordToggleWidget()
    }

    /**
     * Runs after onCreateView, so the step-one views already exist when the theme is applied.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        applyTheme()
    }

    /**
     * Overrides the fixed black-on-white toolbar set in onCreateView with ColorManager's colours,
     * then restyles only the views of the current step; any step value other than 1 to 3 skips
     * that pass.
     */
    private fun applyTheme() {
        ColorManager.getInstance().applyBackground(contentView)
        val textColor: Int = ColorManager.getInstance().getTextColor()
        val backgroundRes: Int = ColorManager.getInstance().getBackgroundRes()
        val backIcon: Int = ResourceManager.getInstance().getDrawableId("gamm_toolbar_back_black")
        setupToolbar(contentView, "重置密码", textColor, backgroundRes, backIcon)
        ColorManager.getInstance().applyToolbarButton(contentView?.findViewById(Id.gammToolbarRight))
        when (step) {
            1 -> {
                applyStepOneTheme()
                return
            }
            2 -> {
                applyStepTwoTheme()
                return
            }
            3 -> {
                applyStepThreeTheme()
                return
            }
            else -> {
                return
            }
        }
    }

    /**
     * Looks each view up again through contentView rather than using the cached fields, and styles
     * both the plain input row and the security-card panel, whichever of them is shown.
     */
    private fun initVerifyViews() {
        //第一步输入验证码区域背景
        ColorManager.getInstance().applyTextColor(contentView?.findViewById(Id.gammSafeVerifyTips))
        ColorManager.getInstance().applyPanelColor(contentView?.findViewById<LinearLayout>(Id.gammSafeVerifyInputRoot))
        val textColor: Int = ColorManager.getInstance().getTextColor()
        val hintColor: Int = ColorManager.getInstance().getHintColor()
        // Colour values from ColorManager are resource ids, so they are resolved through
        // resources.getColor before use.
        contentView?.findViewById<EditText>(Id.gammSafeVerifyInput)?.setTextColor(resources.getColor(textColor))
        contentView?.findViewById<EditText>(Id.gammSafeVerifyInput)?.setHintTextColor(resources.getColor(hintColor))
        ColorManager.getInstance().applyPanelColor(contentView?.findViewById<LinearLayout>(Id.gammSafeVerifyMibaoCard))
        ColorManager.getInstance().applyTipColor(contentView?.findViewById(Id.gammSafeVerifyMibaoCardTips))
        ColorManager.getInstance().applyPanelColor(contentView?.findViewById<LinearLayout>(Id.gammSafeVerifyMibaoCardCoor))
        ColorManager.getInstance().applyTextColor(contentView?.findViewById(Id.gammSafeVerifyMibaoCardCoorTxt))
        ColorManager.getInstance().applyAccentColor(contentView?.findViewById<View>(Id.gammSafeVerifyMibaoCardCoorDivider))
        ColorManager.getInstance().applyPanelColor(contentView?.findViewById<LinearLayout>(Id.gammSafeVerifyMibaoCardPwd))
        ColorManager.getInstance().applyTextColor(contentView?.findViewById(Id.gammSafeVerifyMibaoCardPwdTxt))
        ColorManager.getInstance().applyAccentColor(contentView?.findViewById<View>(Id.gammSafeVerifyMibaoCardPwdDivider))
        contentView?.findViewById<EditText>(Id.gammVerifyMibaoCard)?.setTextColor(resources.getColor(textColor))
        contentView?.findViewById<EditText>(Id.gammVerifyMibaoCard)?.setHintTextColor(resources.getColor(hintColor))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with no parent, so the layout's root layout parameters are not applied against
        // the container.
        val root = inflater.inflate(R.layout.gamm_sdk_account_reset_password_view, null)
        setupToolbar(root, "重置密码", R.color.gamm_sdk_black, R.color.gamm_sdk_white, R.drawable.gamm_toolbar_back_black)
        val titleRight = root?.findViewById<TextView>(Id.gammToolbarRight)
        titleRight?.setVisibility(View.VISIBLE)
        titleRight?.setText("下一步")
        titleRight?.textColor = resources.getColor(R.color.gamm_sdk_black)
        // In step 1 this sends the typed answer with finishOnError false, so a failed check leaves
        // the screen open for another try; step 3 hides this button, so it has no branch.
        titleRight?.onClick { v ->
            when (step) {
                1 -> verifyIdentity(screen, uid, false)
                2 -> {
                    // Stops the SMS countdown, since leaving step two ends any use of the code
                    // widget.
                    verifyCodeWidget?.cancelCountDown()
                    val newPwd = newPasswordInput?.text.toString().trim()
                    val confirmPwd = confirmPasswordInput?.text.toString().trim()
                    // Both values are trimmed first, so entries made only of spaces count as empty
                    // and hit the first toast.
                    if (TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(confirmPwd)) {
                        GammApplication.showToast("请输入新密码")
                        return@onClick
                    }
                    if (newPwd != confirmPwd) {
                        GammApplication.showToast("两次新密码不一致")
                        return@onClick
                    }
                    submitNewPassword(newPwd)
                }
            }
        }
        resetPwdContainer = root.findViewById(Id.gamm_sdk_reset_pwd)
        rootView = root
        // Gives uid and userName the logged-in values as a fallback; initStepOne runs next and
        // overwrites uid from the bundle anyway.
        if (GammApplication.getUid() != null) {
            uid = GammApplication.getUid()
            userName = GammApplication.getLoginPhone()
        }
        initStepOne()
        return root
    }

    /**
     * Only called once both entries have passed the checks in the click handler; on an accepted
     * reply it moves to step three and shows a success toast, and on failure or error it only
     * hides the loading view.
     */
    fun submitNewPassword(newPass: String) {
        showLoading()
        val params: MutableMap<String, Any> = LinkedHashMap()
        params["password"] = newPass
        // uid must be non-null here, or the !! throws before any request is sent.
        params["uid"] = uid!!
        HttpClient.getInstance()
                .params(params)
                .url("https://api.example/account/reset-password")
                .enqueue(object : BaseNetCallback<BaseNetBean<Any?>?>() {
                    override fun onSuccess(request: Request?, bean: BaseNetBean<Any?>?): Boolean {
                        dismissLoading()
                        // When the base callback rejects the reply, the method stops here and the
                        // user stays on step two.
                        if (!super.onSuccess(request, bean)) return false
                        initStepThree()
                        GammApplication.showToast("密码修改成功")
                        return true
                    }

                    override fun onFailure(request: Request?, e: Throwable?) {
                        super.onFailure(request, e)
                        dismissLoading()
                    }

                    override fun onError(request: Request?, code: Int, message: String?) {
                        super.onError(request, code, message)
                        dismissLoading()
                    }
                })
    }

    /**
     * Order matters: views are looked up after the stub is inflated, and the bundle is read before
     * verifyType is used. A ViewStub is replaced by its layout once inflated, so a second call
     * finds no stub and the inflate is skipped.
     */
    fun initStepOne() {
        step = 1
        rootView?.findViewById<ViewStub>(Id.gamm_sdk_reset_pwd_step_one)?.inflate()
        stepOneRoot = rootView?.findViewById(R.id.gammResetStepOneRoot)
        tipR10 = rootView?.findViewById(R.id.gammResetStepOneTipR10)
        tipR11 = rootView?.findViewById(R.id.gammResetStepOneTipR11)
        tipV10 = rootView?.findViewById(R.id.gammResetStepOneTipV10)
        tipV11 = rootView?.findViewById(R.id.gammResetStepOneTipV11)
        tipT10 = rootView?.findViewById(R.id.gammResetStepOneTipT10)
        tipT11 = rootView?.findViewById(R.id.gammResetStepOneTipT11)
        tipI10 = rootView?.findViewById(R.id.gammResetStepOneTipI10)
        successIcon = rootView?.findViewById(R.id.gammResetStepOneTipI11)
        verifyInputRoot = rootView?.findViewById(R.id.gammSafeVerifyInputRoot)
        verifyTips2 = rootView?.findViewById(R.id.gammSafeVerifyTips2)
        verifyTips = rootView?.findViewById(R.id.gammSafeVerifyTips)
        verifyInputImage = rootView?.findViewById(R.id.gammSafeVerifyInputImg)
        verifyInput = rootView?.findViewById(R.id.gammSafeVerifyInput)
        mibaoCardRoot = rootView?.findViewById(R.id.gammSafeVerifyMibaoCard)
        verifyTips3 = rootView?.findViewById(R.id.gammSafeVerifyTips3)
        mibaoTip1 = rootView?.findViewById(R.id.gammVerifyMibao1)
        mibaoTip2 = rootView?.findViewById(R.id.gammVerifyMibao2)
        mibaoTip3 = rootView?.findViewById(R.id.gammVerifyMibao3)
        // Missing bundle keys give empty strings rather than null, so uid is never null after this
        // line.
        uid = bundle.getString(SafetyVerifyFragment.uidKey, "")
        screen = bundle.getString(SafetyVerifyFragment.sceenKey, "")
        val tempJson = bundle.getString(SafetyVerifyFragment.dataKey, "")
        if (!TextUtils.isEmpty(tempJson)) {
            verifyType = Gson().fromJson(tempJson, VerifyTypeResBean::class.java)
        }
        val verifyTypeData: VerifyTypeResBean.VerifyTypeDataBean?
        verifyTypeData = verifyType?.data?.firstOrNull()
        // Code 0 hides the input row and verifies straight away with finishOnError true, so a
        // failed automatic check closes the host instead of leaving an empty form.
        if (verifyType?.code == 0) {
            verifyInputRoot?.visibility = View.GONE
            verifyIdentity(screen, uid, true)
        } else if (verifyType?.code == 2015) {
            // Code 2015 skips every step and returns RESULT_OK with an empty intent to whoever
            // started the host activity.
            val intent = Intent()
            hostActivity?.setResult(Activity.RESULT_OK, intent)
            hostActivity?.finish()
        } else {
            verifyTips2?.text = verifyTypeData?.verify_tips
            when (verifyType?.code) {
                ErrorCodes.mobileVerify -> {
                    mobile = verifyTypeData?.mobile
                    verifyInputImage?.setImageResource(R.drawable.gamm_sms_verify_code)
                    // Index 2 puts the widget after the root's first two children, so the layout
                    // must already hold at least two; context!! throws if the fragment has been
                    // detached.
                    verifyInputRoot?.addView(verifyCodeWidget?.createPhoneVerifyView(context!!, verifyTypeData?.mobile, this), 2)
                    // The first send passes "0", while a resend from doSai passes "1".
                    verifyCodeWidget?.sendSmsCode(verifyCodeWidget?.getVerifyView(), verifyTypeData?.mobile ?: "", "0", this)
                    // Each "*" in the server message is replaced by the masked mobile number, for
                    // example "sent to *" becomes "sent to " plus the mask.
                    verifyTips?.text = verifyType?.msg?.replace("*", PhoneMasker.mask(verifyTypeData?.mobile) ?: "")
                }
                ErrorCodes.emailVerify -> {
                    verifyInput?.hint = activity?.resources?.getString(R.string.gamm_verify_email)
                    verifyInputImage?.setImageResource(R.drawable.gamm_sms_verify_code)
                    verifyInputRoot?.addView(verifyCodeWidget?.createEmailVerifyView(context!!, verifyTypeData?.email), 2)
                    verifyCodeWidget?.sendEmailCode(verifyCodeWidget?.getVerifyView(), verifyTypeData?.email ?: "", uid)
                    verifyTips?.text = verifyType?.msg?.replace("*", PhoneMasker.mask(verifyTypeData?.email) ?: "")
                }
                ErrorCodes.mibaoVerify -> {
                    mibaoCardRoot?.visibility = View.VISIBLE
                    verifyTips3?.text = verifyTypeData?.verify_tips
                    val coor = verifyTypeData?.coordinate
                    // The coordinate string is cut into three two-character labels, so "A1B2C3"
                    // gives "A1", "B2" and "C3". A string shorter than six characters shows a
                    // toast and leaves the labels unchanged.
                    if (coor != null && coor.length >= 6) {
                        mibaoTip1?.text = coor.subSequence(0, 2)
                        mibaoTip2?.text = coor.subSequence(2, 4)
                        mibaoTip3?.text = coor.subSequence(4, 6)
                    } else {
                        GammApplication.showToast("下发的密保卡坐标有误")
                    }
                }
                // This branch and the two below reuse the plain input row and change only its
                // hint, icon and tip, with no code sent.
                ErrorCodes.oldMibaoVerify -> {
                    verifyInput?.hint = activity?.resources?.getString(R.string.gamm_verify_old_mibao)
                    verifyInputImage?.setImageResource(R.drawable.gamm_bind_account_mibao)
                    verifyTips?.text = verifyType?.msg
                }
                ErrorCodes.idcardVerify -> {
                    verifyInput?.hint = activity?.resources?.getString(R.string.gamm_verify_idcard)
                    verifyInputImage?.setImageResource(R.drawable.gamm_bind_account_idcard)
                    verifyTips?.text = verifyType?.msg
                }
                ErrorCodes.oldPasswordVerify -> {
                    verifyInput?.hint = activity?.resources?.getString(R.string.gamm_verify_old_password)
                    verifyInputImage?.setImageResource(R.drawable.gamm_bind_account_idcard)
                    verifyTips?.text = verifyType?.msg
                }
            }
        }
        // Runs on every path, including code 2015 where the host is already finishing.
        applyStepOneTheme()
    }

    fun applyStepOneTheme() {
        ColorManager.getInstance().applyBackground(stepOneRoot)
        // Both step markers share this one Drawable instance.
        val drawStepOne = resources.getDrawable(ResourceManager.getInstance().getDrawableId("gamm_sdk_forget_password_step_w1_bg"))
        tipR10?.background = drawStepOne
        tipR11?.background = drawStepOne
        ColorManager.getInstance().applyAccentColor(tipV10)
        ColorManager.getInstance().applyAccentColor(tipV11)
        ColorManager.getInstance().applyTipColor(tipT10)
        ColorManager.getInstance().applyTipColor(tipT11)
        ViewUtils.setImageResource(ResourceManager.getInstance().getDrawableId("gamm_sdk_reset_pwd_pwd"), tipI10)
        ViewUtils.setImageResource(ResourceManager.getInstance().getDrawableId("gamm_sdk_reset_pwd_success"), successIcon)
        val textColor: Int = ColorManager.getInstance().getTextColor()
        val hintColor: Int = ColorManager.getInstance().getHintColor()
        // Ends by styling the verification inputs, so one call covers the whole step-one page.
        initVerifyViews()
    }

    /**
     * Called from verifyIdentity's success callback. removeViewAt(0) drops the container's first
     * child before the step-two stub is inflated, and it throws if the container has no children.
     */
    fun initStepTwo() {
        step = 2
        resetPwdContainer?.removeViewAt(0)
        rootView?.findViewById<ViewStub>(Id.gamm_sdk_reset_pwd_step_two)?.inflate()
        newPassword = rootView?.findViewById(R.id.gammResetNewPass)
        newPasswordRoot = rootView?.findViewById(R.id.gammResetNewPassRoot)
        confirmPassword = rootView?.findViewById(R.id.gammResetNewPassConfirm)
        confirmPasswordRoot = rootView?.findViewById(R.id.gammResetNewPassConfirmRoot)
        // The toggle view goes in at index 1 of each password row, and context!! throws if the
        // fragment has been detached.
        newPasswordRoot?.addView(inputWidget?.createToggleView(context!!, newPassword), 1)
        confirmPasswordRoot?.addView(inputWidget?.createToggleView(context!!, confirmPassword), 1)
        titlePwd = rootView?.findViewById(R.id.gammResetStepTwoTitlePwd00)
        stepTwoDivider = rootView?.findViewById(R.id.gammResetStepTwoDivider00)
        stepTwoRoot = rootView?.findViewById(R.id.gammResetStepTwoRoot)
        stepTwoBg = rootView?.findViewById(R.id.gammResetStepTwoTipR11)
        stepTwoTipView = rootView?.findViewById(R.id.gammResetStepTwoTipV11)
        stepTwoTipText = rootView?.findViewById(R.id.gammResetStepTwoTipT11)
        successImage = rootView?.findViewById(R.id.gammResetStepTwoTipI11)
        applyStepTwoTheme()
    }

    /**
     * Also called by applyTheme when step is 2, so every view it touches must already have been
     * looked up by initStepTwo.
     */
    fun applyStepTwoTheme() {
        ColorManager.getInstance().applyBackground(stepTwoRoot)
        ColorManager.getInstance().applyTextColor(titlePwd)
        ColorManager.getInstance().applyAccentColor(stepTwoDivider)
        val drawStepTwo = resources.getDrawable(ResourceManager.getInstance().getDrawableId("gamm_sdk_forget_password_step_w1_bg"))
        stepTwoBg?.background = drawStepTwo
        ColorManager.getInstance().applyAccentColor(stepTwoTipView)
        ColorManager.getInstance().applyTipColor(stepTwoTipText)
        ViewUtils.setImageResource(ResourceManager.getInstance().getDrawableId("gamm_sdk_reset_pwd_success"), successImage)
        ColorManager.getInstance().applyPanelColor(newPasswordRoot)
        ColorManager.getInstance().applyPanelColor(confirmPasswordRoot)
        val textColor: Int = ColorManager.getInstance().getTextColor()
        val hintColor: Int = ColorManager.getInstance().getHintColor()
        newPassword?.setTextColor(resources.getColor(textColor))
        newPassword?.setHintTextColor(resources.getColor(hintColor))
        confirmPassword?.setTextColor(resources.getColor(textColor))
        confirmPassword?.setHintTextColor(resources.getColor(hintColor))
    }

    /**
     * INVISIBLE keeps the toolbar button's space but stops it taking clicks, so the reset cannot
     * be submitted twice.
     */
    fun initStepThree() {
        step = 3
        rootView?.findViewById<TextView>(Id.gammToolbarRight)?.visibility = View.INVISIBLE
        resetPwdContainer?.removeViewAt(0)
        rootView?.findViewById<ViewStub>(Id.gamm_sdk_reset_pwd_step_three)?.inflate()
        successButton = rootView?.findViewById(R.id.gammResetPassSuccessBtn)
        successButton?.onClick { v -> hostActivity?.finish() }
        stepThreeRoot = rootView?.findViewById(R.id.gammResetStepThreeRoot)
        applyStepThreeTheme()
    }

    fun applyStepThreeTheme() {
        ColorManager.getInstance().applyBackground(stepThreeRoot)
    }

    /**
     * Builds the request in this order: verify_scene, uid, an optional passwd, then the one answer
     * field chosen by verifyType's code. LinkedHashMap keeps that insertion order. When the code
     * matches none of the six constants, no answer field is added.
     */
    private fun verifyIdentity(verifyScene: String?, uid: String?, finishOnError: Boolean) {
        // Clears any loading state left from an earlier request before this one starts.
        cancelLoading()
        val verifyParams: MutableMap<String, Any?> = LinkedHashMap()
        // A generated passwd is added only for scenes that start with AccountConstants' prefix; a
        // null scene never matches.
        if (verifyScene?.startsWith(AccountConstants.getPrefix()) == true) {
            val passwd = ZTAppUtil.generateNewDorratec(activity)
            verifyParams["passwd"] = passwd
        }
        when (verifyType?.code) {
            ErrorCodes.mobileVerify -> verifyParams["mpcode"] = contentView?.findViewById<EditText>(Id.gammSafeVerifyInput)?.text.toString().trim()
            ErrorCodes.emailVerify -> verifyParams["code"] = contentView?.findViewById<EditText>(Id.gammSafeVerifyInput)?.text.toString().trim()
            // The security-card answer comes from its own field, while every other type reads the
            // shared input row.
            ErrorCodes.mibaoVerify -> verifyParams["mt_passwd"] = contentView?.findViewById<EditText>(Id.gammVerifyMibaoCard)?.text.toString().trim()
            ErrorCodes.oldMibaoVerify -> verifyParams["old_passwd"] = contentView?.findViewById<EditText>(Id.gammSafeVerifyInput)?.text.toString().trim()
            ErrorCodes.idcardVerify -> verifyParams["idcard"] = contentView?.findViewById<EditText>(Id.gammSafeVerifyInput)?.text.toString().trim()
            ErrorCodes.oldPasswordVerify -> verifyParams["old_password"] = contentView?.findViewById<EditText>(Id.gammSafeVerifyInput)?.text.toString().trim()
        }
        val params: MutableMap<String, Any?> = LinkedHashMap()
        // A null scene or uid is sent as an empty string, not left out.
        params["verify_scene"] = verifyScene ?: ""
        params["uid"] = uid ?: ""
        params.putAll(verifyParams)
        HttpClient.getInstance()
                .params(params)
                .url("https://api.example/pre_verify/account/verify-exec")
                .enqueue(object : BaseNetCallback<VerifyExecResBean?>() {
                    override fun onSuccess(request: Request?, result: VerifyExecResBean?): Boolean {
                        dismissLoading()
                        // A reply the base callback rejects counts as a failure: the screen closes
                        // only for the automatic check from initStepOne, and stays open after a
                        // manual next tap.
                        if (!super.onSuccess(request, result)) {
                            if (finishOnError) {
                                hostActivity?.finish()
                            }
                            return false
                        }
                        initStepTwo()
                        return true
                    }

                    override fun onError(request: Request?, code: Int, message: String?) {
                        super.onError(request, code, message)
                        if (finishOnError) {
                            hostActivity?.finish()
                        }
                        dismissLoading()
                    }

                    override fun onFailure(request: Request?, e: Throwable?) {
                        super.onFailure(request, e)
                        if (finishOnError) {
                            hostActivity?.finish()
                        }
                        dismissLoading()
                    }

                    // Runs after the request ends, whether or not it was cancelled, so the loading
                    // view is dismissed even when neither success nor error handling ran.
                    override fun onFinish(request: Request?, cancelled: Boolean) {
                        super.onFinish(request, cancelled)
                        dismissLoading()
                    }
                })
    }

    /**
     * Only offers a resend when the activity passes ActivityChecker and a mobile number was set in
     * step one. The SMS is re-sent only after the user confirms the dialog.
     */
    override fun doSai() {
        if (!ActivityChecker.checkActivity(activity)) return
        if (mobile.isNullOrEmpty()) return
        CommonTipsDialog(activity!!, resources.getString(R.string.gamm_sai_verify_code), object : CommonTipsDialog.DialogCallback {
            override fun confirm() {
                verifyCodeWidget?.sendSmsCode(verifyCodeWidget?.getVerifyView(), mobile!!, "1", this@AccountResetPasswordNew)
            }
        }).show()
    }

    /**
     * Stores ColorManager's background resource in the base class's backgroundRes.
     */
    override fun initData() {
        backgroundRes = ColorManager.getInstance().getBackgroundRes()
    }

    /**
     * The toolbar back button closes the whole host activity rather than going back one step.
     */
    override fun onNavigationClick() {
        hostActivity.finish()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    override fun onToolbarMenuItemClick(item: MenuItem) {}
    /**
     * Empties the cache map; it is reached from onDestroyView after the base class's own teardown.
     */
    override fun clearCache() {
        cache10?.clear()
    }

    companion object {
        /**
         * uidKey, sceenKey and dataKey can be read from outside but only reassigned inside this
         * class.
         */
        private const val UID_ACCOUNT_KEY = "uidAccount"
        var uidKey: String = "uid"
            private set
        var sceenKey: String = "sceen"
            private set
        var dataKey: String = "data"
            private set
    }
}
