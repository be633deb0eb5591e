/*
 * Shows the signed-in account's page and routes each tap to another screen, a dialog or a network
 * request. The page holds the name, avatar, balance, email and real-name badges, a five-star
 * safety grade, and the lock and dorratec switches. Account details arrive through
 * accountLoadSuccess or accountLoadFailed. The safety grade is fetched on every resume, and the
 * unread-message dot each time the page becomes visible. The avatar background comes from a
 * database query that stays subscribed until the view is destroyed. The two switches keep their
 * state in the icon tags, which the request methods read to choose an operation and the observers
 * rewrite after a reply; verification and message results return through onActivityResult.
 */
package com.dorsara.mobile.ui

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.dorsara.assistlib.common.ActivityChecker
import com.dorsara.assistlib.common.SharedPreferencesCompat
import com.dorsara.assistlib.common.ZTLog
import com.dorsara.assistlib.imgcompress.ImageCompressor
import com.dorsara.assistlib.imgcompress.OnCompressListener
import com.dorsara.assistlib.network.HttpClient
import com.dorsara.assistlib.router.XRouter
import com.dorsara.mobile.R
import com.dorsara.mobile.ResourceIds.Id
import com.dorsara.mobile.base.AccountConstants
import com.dorsara.mobile.base.BaseNetCallback
import com.dorsara.mobile.base.ErrorCodes
import com.dorsara.mobile.base.GammApplication
import com.dorsara.mobile.base.LazyLoadFragment
import com.dorsara.mobile.base.SafetyVerifyFragment
import com.dorsara.mobile.base.VerifyCallback
import com.dorsara.mobile.db.AccountKeys
import com.dorsara.mobile.netmodel.AccountInfoResBean.AccountInfoDataBean
import com.dorsara.mobile.netmodel.BaseNetBean
import com.dorsara.mobile.netmodel.MessageUnreadCountResBean
import com.dorsara.mobile.netmodel.UserGradeResBean
import com.dorsara.mobile.netmodel.UserGradeResBean.UserGradeDataBean
import com.dorsara.mobile.netmodel.VerifyTypeResBean
import com.dorsara.mobile.util.ViewUtils
import com.dorsara.mobile.ui.account.AccountAuthFragment
import com.dorsara.mobile.ui.account.AccountResetPasswordNew
import com.dorsara.mobile.ui.account.AccountSafeCheckerFragment
import com.dorsara.mobile.ui.common.CommonTipsDialog
import com.dorsara.mobile.ui.common.NoBindAccountDialog
import com.dorsara.mobile.widget.RippleLinearView
import com.dorsara.mobile.widget.fingerprint.FingerprintSettings
import com.dorsara.mobile.widget.gesture.GestureHelper
import com.dorsara.mobile.widget.voice.VoiceHelper
import com.google.gson.Gson
import com.squareup.sqlbrite3.SqlBrite

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit

import okhttp3.Request

import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.dip

/**
 * Fragment that is also the click listener for every tappable view bound in createView, and the
 * callback that receives the result of each account info load.
 */
class AccountFragment : LazyLoadFragment(), View.OnClickListener, IQueryAccountInfoCallback {

    /**
     * Set from the loaded account's uid as text; sent as the uid parameter of the lock request,
     * where null becomes an empty string.
     */
    private var uid: String? = ""
    /**
     * Account name copied from the last account load; null when that load carried no data.
     */
    private var account: String? = ""

    /**
     * Last account info delivered; null after a failed load. It is serialized to JSON for the
     * real-name and safety-check routes, and its account field decides which unbind dialog is
     * shown.
     */
    private var accountInfo: AccountInfoDataBean? = null
    /**
     * First entry of the grade response's data list, passed as JSON to the safety-check screen;
     * null when the reply had no data.
     */
    var userGrade: UserGradeDataBean? = null

    /**
     * The tag holds the lock state: null means unlocked, so the next lock request asks for "on";
     * "1" means locked.
     */
    var accountLockIcon: ImageView? = null
        private set
    /**
     * Its tag is "on" or "off" for the dorratec switch; requestSwitchDorratec and the click
     * observer both read it, and onActivityResult can set it.
     */
    var mibaoLockIcon: ImageView? = null
        private set

    private var accountNameView: TextView? = null
    private var avatarIcon: ImageView? = null
    private var safeLevelsLayout: LinearLayout? = null
    private var emailAuthIcon: ImageView? = null
    private var realNameAuthIcon: ImageView? = null
    private var balanceView: TextView? = null
    /**
     * Subscription to the avatar path query. It is disposed before each new query and when the
     * view is destroyed, so no callback reaches a view that is gone.
     */
    private var avatarQuery: Disposable? = null

    /**
     * Inflates without attaching to the container, pushes the title down by twice the status bar
     * height and sizes the upper area to half the screen width. For example, a 1080 px wide screen
     * gives a 540 px upper area. The cast requires the title's params to be LinearLayout params.
     */
    override fun createView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater?.inflate(R.layout.gamm_account_view, null)
        val titleParams = view?.findViewById<LinearLayout>(Id.gammAccountTitle)?.layoutParams as LinearLayout.LayoutParams
        titleParams.topMargin += getStatusBarHeight() * 2
        view!!.findViewById<LinearLayout>(Id.gammAccountTitle).layoutParams = titleParams
        val upperLayoutParams = view.findViewById<LinearLayout>(Id.gammAccountUpper).layoutParams
        upperLayoutParams.height = this.resources.displayMetrics.widthPixels / 2;
        view.findViewById<LinearLayout>(Id.gammAccountUpper).layoutParams = upperLayoutParams

        accountNameView = view.findViewById(Id.gammAccountCurrent)
        emailAuthIcon = view.findViewById(Id.gammAccountEmailAuth)
        realNameAuthIcon = view.findViewById(Id.gammAccountRealNameAuth)
        balanceView = view.findViewById(Id.gammAccountBalanceCount)
        safeLevelsLayout = view.findViewById(Id.gammSafeLevels)
        // The custom list background is applied only when the configured color passes
        // MainActivity's check; otherwise the layout keeps the background from the XML.
        if (MainActivity.isValidColor(GammApplication.getAccountListBgColor())) {
            view.findViewById<LinearLayout>(Id.gammAccountManager).backgroundDrawable = MainActivity.createTabBackground(context!!, GammApplication.getAccountListBgColor())
        }
        // Every view registered here needs a matching branch in onClick; an id with no branch
        // falls to else and does nothing.
        view.findViewById<RippleLinearView>(Id.gammResetPassword).setOnClickListener(this)
        accountLockIcon = view.findViewById(Id.gammAccountLock)
        mibaoLockIcon = view.findViewById(Id.gammMibaoLock)
        avatarIcon = view.findViewById(Id.gammAccountIcon)
        accountLockIcon?.setOnClickListener(this)
        view.findViewById<LinearLayout>(Id.gammAccountTitle).setOnClickListener(this)
        view.findViewById<RippleLinearView>(Id.gammAccountSetting).setOnClickListener(this)
        view.findViewById<LinearLayout>(Id.gammAccountManager).setOnClickListener(this)
        view.findViewById<RippleLinearView>(Id.gammAccountRealName).setOnClickListener(this)
        view.findViewById<RippleLinearView>(Id.gammAccountBalance).setOnClickListener(this)
        view.findViewById<RippleLinearView>(Id.gammAccountAppeal).setOnClickListener(this)
        view.findViewById<RippleLinearView>(Id.gammSafeCheck).setOnClickListener(this)
        view.findViewById<ImageView>(Id.gammMibaoLock).setOnClickListener(this)
        view.findViewById<RippleLinearView>(Id.gammAccountUnbind).setOnClickListener(this)
        view.findViewById<RippleLinearView>(Id.gammAccountLogout).setOnClickListener(this)
        view.findViewById<FrameLayout>(Id.gamm_message_icon).setOnClickListener(this)
        view.findViewById<ImageView>(Id.gamm_tip_off_icon).setOnClickListener(this)
        return view
    }

    override fun initData() {


    }

    /**
     * The avatar query starts here, once the content view exists. Its image is drawn as the
     * background of the upper area, not into avatarIcon.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadAvatar(contentView?.findViewById<LinearLayout>(Id.gammAccountUpper))
    }

    /**
     * Disposes the database subscription before the views go away, so a later table change cannot
     * redraw a detached view.
     */
    override fun onDestroyView() {
        avatarQuery?.dispose()
        avatarQuery = null
        super.onDestroyView()
    }

    /**
     * Queries the stored local avatar path for the current uid. SqlBrite emits again whenever the
     * account table changes, so the background is refreshed each time. Any earlier subscription is
     * disposed first, which keeps a single query live.
     */
    fun loadAvatar(avatarView: View?) {
        avatarQuery?.dispose()
        avatarQuery = GammApplication.getBriteDatabase()?.createQuery(
                AccountKeys.tableName(),
                AccountKeys.selectSql(),
                *arrayOf(AccountKeys.uidArg())
        )?.subscribe(object : Consumer<SqlBrite.Query> {
            override fun accept(result: SqlBrite.Query) {
                onQuery(result)
            }

            private fun onQuery(result: SqlBrite.Query) {
                // A null cursor ends this emission without any change.
                val cursor = result.run() ?: return
                // The cursor is closed in finally on every path. This includes the early return
                // when no row matches, which leaves the current background in place.
                val path = try {
                    if (cursor.count < 1) {
                        return
                    }
                    cursor.moveToFirst()
                    cursor.getString(cursor.getColumnIndex(AccountKeys.localPathColumn()))
                } finally {
                    cursor.close()
                }
                // The stored file goes through the compressor with ignoreBy(200), and the output
                // becomes the avatar view's background. The start and error callbacks are empty,
                // so a failed compression keeps the old background.
                ImageCompressor.from(activity)
                        .load(path)
                        .ignoreBy(200)
                        .listener(object : OnCompressListener {
                            override fun onStart() {

                            }

                            override fun onSuccess(file: File?) {
                                avatarView?.backgroundDrawable = BitmapDrawable.createFromPath(file?.absolutePath)
                            }

                            override fun onError(e: Throwable?) {

                            }

                        }).compress()
            }
        })
    }

    /**
     * Reloads the safety grade on every resume, so changes made on other screens show when the
     * user comes back, such as turning on a client option.
     */
    override fun onResume() {
        super.onResume()
        loadUserGrade()
    }

    /**
     * Fetches the unread count only when the page becomes visible; hiding the page triggers
     * nothing.
     */
    override fun onVisibleChanged(isVisibleToUser: Boolean) {
        if (isVisibleToUser) {
            loadUnreadCount()
        }
    }

    /**
     * Fills the header from the loaded data, and a null data takes every else branch. For example,
     * is_locked 0 gives tag null and the closed icon; any other value, or no data, gives tag "1"
     * and the open icon.
     */
    override fun accountLoadSuccess(data: AccountInfoDataBean?) {
        this.accountInfo = data
        uid = accountInfo?.uid?.toString()
        account = accountInfo?.account
        accountNameView?.text = accountInfo?.show_name
        if (accountInfo != null && accountInfo?.is_locked == 0) {
            accountLockIcon?.tag = null
            accountLockIcon?.setImageResource(R.drawable.gamm_account_lock_close)
        } else {
            accountLockIcon?.tag = "1"
            accountLockIcon?.setImageResource(R.drawable.gamm_account_lock_open)
        }
        // The dorratec shows as on only when is_dorratec_on is exactly 1; every other value, or no
        // data, sets the "off" tag.
        if (accountInfo != null && accountInfo?.is_dorratec_on == 1) {
            mibaoLockIcon?.tag = "on"
            mibaoLockIcon?.setImageResource(R.drawable.gamm_account_lock_open)
        } else {
            mibaoLockIcon?.tag = "off"
            mibaoLockIcon?.setImageResource(R.drawable.gamm_account_lock_close)
        }
        if (!TextUtils.isEmpty(accountInfo?.email)) {
            emailAuthIcon?.setImageResource(R.drawable.gamm_email_auth)
        } else {
            emailAuthIcon?.setImageResource(R.drawable.gamm_email_unauth)
        }
        if (!TextUtils.isEmpty(accountInfo?.idcard)) {
            realNameAuthIcon?.setImageResource(R.drawable.gamm_realname_auth)
        } else {
            realNameAuthIcon?.setImageResource(R.drawable.gamm_realname_unauth)
        }
        balanceView?.text = accountInfo?.point
        val icon = accountInfo?.show_icon
        // With no icon URL or no image view, the existing avatar image stays; only a non-empty URL
        // is loaded.
        if (icon.isNullOrEmpty() || avatarIcon == null) return
        ViewUtils.loadImage(accountInfo?.show_icon, avatarIcon)
    }

    /**
     * Resets the header to the no-account state: a fixed name text, a null lock tag, balance "0"
     * and both unauthenticated badges. The dorratec icon and the avatar are left as they were.
     */
    override fun accountLoadFailed() {
        this.accountInfo = null
        accountNameView?.text = "无账号"
        accountLockIcon?.tag = null
        accountLockIcon?.setImageResource(R.drawable.gamm_account_lock_close)
        balanceView?.text = "0"
        realNameAuthIcon?.setImageResource(R.drawable.gamm_realname_unauth)
        emailAuthIcon?.setImageResource(R.drawable.gamm_email_unauth)
    }

    /**
     * Redraws the five safety stars: the level gives the count of yellow stars, and grey ones fill
     * up to five. Levels above five are clamped, so 3 gives three yellow and two grey, and 8 gives
     * five yellow. A negative level, or a failed activity check, returns without changing the
     * current stars.
     */
    fun updateSafeLevels(level: Int) {
        if (!ActivityChecker.checkActivity(activity)) return
        if (level < 0) return
        var finalLevel = level
        if (finalLevel > 5) {
            finalLevel = 5
        }

        // Old stars are removed first, so repeated calls such as one per resume do not append more
        // icons.
        safeLevelsLayout?.removeAllViews()
        for (i in 0 until finalLevel) {
            val icon = ImageView(activity)
            icon.setImageResource(R.drawable.gamm_account_safe_star_yellow)
            // -2 is WRAP_CONTENT for both dimensions; each star gets a 6 dp left margin.
            val params = LinearLayout.LayoutParams(-2, -2)
            params.leftMargin = activity!!.dip(6)
            safeLevelsLayout?.addView(icon, params)
        }
        if (finalLevel < 5) {
            for (i in finalLevel until 5) {
                val grey = ImageView(activity)
                grey.setImageResource(R.drawable.gamm_account_safe_star_grey)
                val params = LinearLayout.LayoutParams(-2, -2)
                params.leftMargin = activity!!.dip(6)
                safeLevelsLayout?.addView(grey, params)
            }
        }
    }

    /**
     * Runs account verification for the current uid. Only when it succeeds and the activity is
     * still valid does it open the reset-password route, carrying the verification result as JSON,
     * the verified account and the account type. With no host activity it returns before
     * verifying.
     */
    fun startResetPassword() {
        val token = GammApplication.getUid()
        val container = hostActivity ?: return
        GammApplication.submitVerify(AccountConstants.accountType(), token, object : VerifyCallback() {
            override fun onVerifyResult(verified: Boolean, account: String?, bean: VerifyTypeResBean?) {
                if (!verified || !ActivityChecker.checkActivity(container)) return
                // Query parameters are joined with the "&991&" token, as in the other
                // multi-parameter routes in this class.
                XRouter.Builder().from(this@AccountFragment).build().to(("gamm://restpassword?" + SafetyVerifyFragment.dataKey + "=" + Gson().toJson(bean) + "&991&"
                        + SafetyVerifyFragment.uidKey + "=" + account + "&991&" + SafetyVerifyFragment.sceenKey + "=" + AccountConstants.accountType())).go()
            }
        })

    }

    /**
     * Dispatches on the view id; each branch returns, and unknown ids fall to else.
     */
    override fun onClick(v: View) {
        when (v.id) {
        // Reset password
            R.id.gammResetPassword -> {
                startResetPassword()
                return
            }
        // Message
            R.id.gamm_message_icon -> {
                // The stored max-read message id is removed before the messages screen opens.
                // Request code 1000 lets onActivityResult hide the red dot when that screen
                // returns RESULT_OK.
                SharedPreferencesCompat.remove(GammApplication.getAppContext(), GammApplication.getMaxReadMessageIdKey())
                RedirectNavigator.toMessageForResult(this, 1000)
                return
            }
        // Report
            R.id.gamm_tip_off_icon -> {
                // The report page address is the web host from ErrorCodes followed directly by the
                // uid.
                val token = GammApplication.getUid()
                XRouter.Builder().from(this).build().to(("gamm://web?website=" + ErrorCodes.webHost() + token)).go()
                return
            }
            // Toggles the account lock. requestLock sends the request on a new thread, and after a
            // successful reply the observer updates the icon on the main thread.
            R.id.gammAccountLock -> {
                class LockStateObserver : DisposableObserver<Any>() {
                    override fun onNext(value: Any) {
                        updateLockState(value as Boolean)
                    }

                    override fun onError(e: Throwable) {

                    }

                    override fun onComplete() {

                    }

                    /**
                     * The activity check comes first, since the reply may arrive after the
                     * fragment has left. true sets tag "1" with the open icon; false clears the
                     * tag and shows the closed icon.
                     */
                    private fun updateLockState(locked: Boolean) {
                        if (!ActivityChecker.checkActivity(activity)) return
                        if (locked) {
                            accountLockIcon?.tag = "1"
                            accountLockIcon?.setImageResource(R.drawable.gamm_account_lock_open)
                            toast.show(activity!!.resources.getString(R.string.gamm_account_loked))
                        } else {
                            accountLockIcon?.tag = null
                            accountLockIcon?.setImageResource(R.drawable.gamm_account_lock_close)
                            toast.show(activity!!.resources.getString(R.string.gamm_account_unloked))
                        }
                    }
                }
                val observable = Observable.create<Long>(object : ObservableOnSubscribe<Long> {
                    override fun subscribe(emit: ObservableEmitter<Long>) {
                        requestLock(emit)
                    }
                }).map(object : Function<Any, Boolean> {
                    override fun apply(t: Any): Boolean {
                        return nextLockState((t as Number).toLong())
                    }

                    private fun nextLockState(value: Long): Boolean {
                        return accountLockIcon?.tag == null
                    }
                }).subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())

                // The observer is kept in the shared disposables container together with the
                // fragment's other subscriptions.
                disposables.add(observable.subscribeWith(LockStateObserver()))
                return
            }
            R.id.gammAccountSetting -> {
                XRouter.Builder().from(this).build().to("gamm://setting").go()
                return
            }
            R.id.gammAccountLogout -> {
                confirmLogout()
                return
            }
            R.id.gammAccountRealName -> {
                XRouter.Builder().from(this).build().to(("gamm://authinfo?" + AccountAuthFragment.accountInfoKey + "=" + Gson().toJson(accountInfo))).go()
                return
            }
            R.id.gammSafeCheck -> {
                XRouter.Builder().from(this).build().to(("gamm://accountsafecheck?" + AccountSafeCheckerFragment.accountInfoKey + "=" + Gson().toJson(accountInfo) + "&991&" + AccountSafeCheckerFragment.gradeKey + "=" + Gson().toJson(userGrade))).go()
                return
            }
            R.id.gammAccountBalance -> {
                XRouter.Builder().from(this).build().to(("gamm://accountbalance")).go()
                return
            }
            // Toggles the dorratec. requestSwitchDorratec sends the option chosen from the current
            // tag and emits 2 on success.
            R.id.gammMibaoLock -> {
                class MibaoStateObserver : DisposableObserver<Any>() {
                    override fun onNext(value: Any) {
                        handleMibaoResult((value as Number).toLong())
                    }

                    /**
                     * Only code 2 is handled. If the switch was "on", it is set to "off" with the
                     * closed icon. Otherwise verification starts with request code 10000, and
                     * onActivityResult turns the switch on after a RESULT_OK.
                     */
                    private fun handleMibaoResult(code: Long) {
                        if (!ActivityChecker.checkActivity(activity)) return
                        when (code) {
                            2L -> if (mibaoLockIcon != null && mibaoLockIcon!!.tag != null && mibaoLockIcon!!.tag == "on") {
                                mibaoLockIcon!!.tag = "off"
                                mibaoLockIcon!!.setImageResource(R.drawable.gamm_account_lock_close)
                                toast.show(activity!!.resources.getString(R.string.gamm_mibao_loked))
                            } else {
                                // Turning the dorratec on needs verification first
                                GammApplication.verifyType(this@AccountFragment, AccountConstants.mibaoType(), GammApplication.getUid(), 10000)
                            }
                        }
                    }

                    override fun onError(e: Throwable) {

                    }

                    override fun onComplete() {

                    }
                }

                var observable = Observable.create<Long>(object : ObservableOnSubscribe<Long> {
                    override fun subscribe(emit: ObservableEmitter<Long>) {
                        requestSwitchDorratec(emit)
                    }
                })
                // Subscription runs on a new thread and results come back on the main thread,
                // where the icon is changed.
                observable = observable.subscribeOn(Schedulers.newThread())
                observable = observable.observeOn(AndroidSchedulers.mainThread())
                disposables.add(observable.subscribeWith(MibaoStateObserver()))
                return
            }
            R.id.gammAccountManager -> {
                RedirectNavigator.toAccountManager(this@AccountFragment)
                return
            }
            R.id.gammAccountUnbind -> {
                confirmUnbind()
                return
            }
            // Appeal only shows a waiting message; no request is made.
            R.id.gammAccountAppeal -> {
                toast.show(resources.getString(R.string.gamm_waiting_for))
                return
            }
            else -> return
        }
    }

    /**
     * Asks for confirmation first, and dismissing the dialog does nothing. On confirm it resets
     * the remembered tab to 0, stores an empty string under the dorratec serial key and sends the
     * logout request.
     */
    fun confirmLogout() {
        if (!ActivityChecker.checkActivity(activity)) return
        val dialog = CommonTipsDialog(activity!!, "退出将清空本地所有数据，\n 重新登录需要再次绑定手机，确定吗？", object : CommonTipsDialog.DialogCallback {
            override fun confirm() {
                MainActivity.setLastTabIndex(0)
                SharedPreferencesCompat.newBuilder(activity).put(GammApplication.getDorratecSnKey(), "").apply()
                requestLogout()
            }
        })
        dialog.show()
    }

    /**
     * With a non-empty account, asks to confirm unbinding that account by name. Without one, it
     * shows a dialog that offers the bind-account route.
     */
    fun confirmUnbind() {
        if (!TextUtils.isEmpty(accountInfo?.account)) {
            if (!ActivityChecker.checkActivity(activity)) return
            val dialog = CommonTipsDialog(activity!!, "确定解绑【" + accountInfo?.account + " 】账号吗？", object : CommonTipsDialog.DialogCallback {
                override fun confirm() {
                    requestUnbind()
                }
            })
            dialog.show()
        } else {
            val dialog = NoBindAccountDialog(activity!!, object : NoBindAccountDialog.DialogCallback {
                override fun confirm() {
                    XRouter.Builder().from(this@AccountFragment).build().to("gamm://bindaccount").go()
                }
            })
            dialog.show()
        }
    }

    /**
     * Sends a logout request with no parameters while a loading indicator shows. Every outcome
     * hides the indicator: failures at once, and success 200 ms after resetSessionState.
     */
    fun requestLogout() {
        showLoading()
        val params = LinkedHashMap<String, Any>()
        HttpClient.getInstance().params(params).url("https://api.gateway.example/device/logout").enqueue(object : BaseNetCallback<BaseNetBean<Any>>() {
            override fun onSuccess(request: Request?, bean: BaseNetBean<Any>?): Boolean {
                // A false result from the base check counts as failure: the loading is hidden and
                // the session state is not reset.
                if (!super.onSuccess(request, bean)) {
                    dismissLoading()
                    return false
                }
                GammApplication.resetSessionState()

                Single.timer(200, TimeUnit.MILLISECONDS)
                        .subscribe(object : Consumer<Long> {
                            override fun accept(t: Long?) {
                                dismissLoading()
                            }
                        })
                return true
            }

            override fun onError(request: Request?, code: Int, msg: String?) {
                super.onError(request, code, msg)
                dismissLoading()
            }

            override fun onFailure(request: Request?, e: Throwable?) {
                super.onFailure(request, e)
                dismissLoading()
            }

        })
    }

    /**
     * Request 1000 (messages) hides the red dot. Request 10000 (dorratec verification) marks the
     * switch on in both the icon and accountInfo, so a later toggle sends "off". Other codes and
     * results are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            val view = contentView?.findViewById<ImageView>(Id.gammMessageRedPoint) ?: return
            view.visibility = View.GONE
        }

        if (requestCode == 10000 && resultCode == Activity.RESULT_OK) {
            mibaoLockIcon?.tag = "on"
            accountInfo?.is_dorratec_on = 1
            mibaoLockIcon?.setImageResource(R.drawable.gamm_account_lock_open)
            toast.show("密保开启")
            return
        }

    }

    /**
     * Chooses the operation from the lock tag: null sends "on", anything else "off". It emits 3
     * only on a successful reply; errors and failures leave the emitter silent, so the icon does
     * not change.
     */
    fun requestLock(emit: ObservableEmitter<Long>) {
        val lockState = accountLockIcon?.tag
        var op = if (lockState == null) "on" else "off"
        val params = LinkedHashMap<String, Any>()
        params["uid"] = uid ?: ""
        params["op"] = op
        HttpClient.getInstance().params(params).url("https://api.gateway.example/account/lock").enqueue(object : BaseNetCallback<BaseNetBean<Any>>() {
            override fun onSuccess(request: Request?, bean: BaseNetBean<Any>?): Boolean {
                if (!super.onSuccess(request, bean)) {
                    return false
                }
                emit.onNext(3)
                return true
            }
        })
    }

    /**
     * Unbinds the account by uid, or by 0 when no info is loaded. On success it reloads the grade
     * and, when MainActivity is the host, asks it to fetch account info again; the loading hides
     * after 100 ms. Errors and failures hide it at once.
     */
    fun requestUnbind() {
        showLoading()
        val params = LinkedHashMap<String, Any>()
        params["uid"] = accountInfo?.uid ?: 0
        HttpClient.getInstance().params(params as MutableMap<String, Any>?).url("https://api.gateway.example/account/unbind").enqueue(object : BaseNetCallback<BaseNetBean<Any>>() {
            override fun onSuccess(request: Request?, bean: BaseNetBean<Any>?): Boolean {
                if (!super.onSuccess(request, bean)) {
                    dismissLoading()
                    return false
                }
                loadUserGrade()
                if (activity is MainActivity) {
                    (activity as MainActivity).fetchAccountInfo()
                }
                Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
                    override fun run() {
                        dismissLoading()
                    }
                }, 100)
                return true
            }

            override fun onError(request: Request?, code: Int, msg: String?) {
                super.onError(request, code, msg)
                dismissLoading()
            }

            override fun onFailure(request: Request?, e: Throwable?) {
                super.onFailure(request, e)
                dismissLoading()
            }
        })
    }

    /**
     * Sends "off" only when the tag is "on", otherwise "on". It emits 2 on a successful reply,
     * which is the code the click observer handles.
     */
    fun requestSwitchDorratec(emit: ObservableEmitter<Long>) {
        var op = "on"
        if (mibaoLockIcon != null && mibaoLockIcon?.tag != null && mibaoLockIcon?.tag == "on") {
            op = "off"
        }
        val params = LinkedHashMap<String, Any>()
        params["option"] = op
        HttpClient.getInstance().params(params).url("https://api.gateway.example/account/switch-dorratec").enqueue(object : BaseNetCallback<BaseNetBean<Any>>() {
            override fun onSuccess(request: Request?, bean: BaseNetBean<Any>?): Boolean {
                if (!super.onSuccess(request, bean)) {
                    return false
                }
                emit.onNext(2)
                return true
            }
        })
    }

    /**
     * Posts the client option flags and redraws the stars from the returned grade. An empty reply
     * draws five grey stars, and an error shows the message in a dialog when the activity is still
     * valid.
     */
    fun loadUserGrade() {
        // Client options as a binary number: voice, fingerprint, gesture
        val voiceState = if (VoiceHelper.isEnabled() == true) "1" else "0"
        val fingerState = if (FingerprintSettings.isEnabled() == true) "1" else "0"
        val gestureState = if (GestureHelper.isEnabled() == true) "1" else "0"
        // The three flags form a binary number with voice as the high bit. For example, voice on,
        // fingerprint off and gesture on give "101", which is 5; all off gives 0.
        val options = Integer.parseInt(voiceState + fingerState + gestureState, 2)
        val params = LinkedHashMap<String, Any>()
        params["client_options"] = options
        HttpClient.getInstance().params(params).url("https://api.gateway.example/user/grade").enqueue(object : BaseNetCallback<UserGradeResBean>() {

            override fun onEmpty(): Boolean {
                updateSafeLevels(0)
                return true
            }

            override fun onSuccess(request: Request?, bean: UserGradeResBean?): Boolean {
                if (!super.onSuccess(request, bean)) {
                    return false
                }
                // Only the first data entry is used. With no data the grade is null, and the stars
                // are drawn for level 0.
                userGrade = if (bean != null) if (bean.data != null) bean.data!![0] else null else null
                updateSafeLevels(userGrade?.account_safe_grade ?: 0)
                return true
            }

            override fun onError(request: Request?, code: Int, msg: String?) {
                super.onError(request, code, msg)
                if (!ActivityChecker.checkActivity(activity)) return
                val dialog = CommonTipsDialog(activity!!, msg ?: "", object : CommonTipsDialog.DialogCallback {
                    override fun confirm() {
                    }
                }, true)
                dialog.show()
            }
        })
    }

    /**
     * Sends the stored max-read message id, or 0 when none is stored, and shows the red dot when
     * the server reports unread messages. A count of zero does not hide the dot; only
     * onActivityResult hides it.
     */
    fun loadUnreadCount() {
        val params = LinkedHashMap<String, Any>()
        params["local_max_system_msg_id"] = SharedPreferencesCompat.getInt(GammApplication.getAppContext(), GammApplication.getMaxReadMessageIdKey(), 0)
        HttpClient.getInstance().params(params).url("https://api.gateway.example/system-msg/unread-num").enqueue(object : BaseNetCallback<MessageUnreadCountResBean>() {

            // An empty reply is treated as handled and leaves the dot as it is.
            override fun onEmpty(): Boolean {
                return true
            }

            override fun onSuccess(request: Request?, bean: MessageUnreadCountResBean?): Boolean {
                if (!super.onSuccess(request, bean)) {
                    return false
                }
                var unreadCount = 0
                if (bean != null && bean.data != null && bean.data!![0] != null) {
                    unreadCount = bean.data!![0]?.unread_num!!
                }
                if (unreadCount > 0) {
                    val view = contentView?.findViewById<ImageView>(Id.gammMessageRedPoint)
                            ?: return true
                    view.visibility = View.VISIBLE
                }
                return true
            }
        })
    }

    override fun onToolbarMenuItemClick(item: MenuItem) {

    }

    override fun onNavigationClick() {

    }

    /**
     * Only logs the event after the base class handles it.
     */
    override fun onLowMemory() {
        super.onLowMemory()
        ZTLog.e("onLowMemory")
    }
}
