/*
 * Lets the user bind an email address: the fragment shows either an unbound form (email box,
 * history dropdown, verification code widget) or a bound summary, picked when the view is created
 * by whether AccountAuthFragment.accountData holds an email. Previously used emails are fetched
 * once in onCreate into emailHistory, which feeds the dropdown popup. The host reads the form
 * through getAuthInput and calls authed after a successful bind, which plays a rotation and swaps
 * the form for the summary half way through; the change link plays the reverse flip. The switching
 * flag, checked while synchronized on the fragment, lets each flip swap layouts only once.
 */
package com.dorsara.mobile.ui.account

import android.content.Context
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView
import com.dorsara.assistlib.network.HttpClient
import com.dorsara.mobile.R
import com.dorsara.mobile.ResourceIds
import com.dorsara.mobile.base.BaseFragment
import com.dorsara.mobile.base.BaseNetCallback
import com.dorsara.mobile.netmodel.HistoryEmailResBean
import com.dorsara.mobile.netmodel.UpdateIdcardResBean
import com.dorsara.mobile.util.ClipboardHelper
import com.dorsara.mobile.widget.PasswdRotateAnimation
import com.dorsara.mobile.widget.common.VerifyCodeWidget
import okhttp3.Request
import org.jetbrains.anko.sdk25.coroutines.onClick

class AccountEmailAuthFragment : BaseFragment(), AccountAuthFragment.AuthedCallback{

    /**
     * Built on the first showHistoryPopup call and reused afterwards, so its list is whatever
     * emailHistory held at that moment.
     */
    var historyPopup: PopupWindow? = null
    var unAuthLayout: LinearLayout? = null
    var authedLayout: LinearLayout? = null
    var emailEdit: EditText? = null
    private var codeEdit: EditText? = null
    private var authInfoView: TextView? = null
    private var changeView: TextView? = null
    /**
     * True once a flip has swapped layouts; only the change link and getAuthInput set it back to
     * false, so another swap can happen.
     */
    var switching: Boolean = false
    var rootView: ViewGroup? = null
    /**
     * Replaced wholesale by loadEmailHistory and may end up null.
     */
    var emailHistory: List<String>? = mutableListOf()
    private var verifyCodeWidget: VerifyCodeWidget? = null
    private var map: HashMap<*, *>? = null

    override fun onToolbarMenuItemClick(item: MenuItem) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        verifyCodeWidget = VerifyCodeWidget()
        // The request is asynchronous, so the history can arrive after the view exists; the
        // dropdown checks emailHistory at click time.
        loadEmailHistory()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.gamm_account_email_auth_view, null)
        // Kept as the view that authed rotates.
        rootView = view as ViewGroup?
        val bean = AccountAuthFragment.accountData
        // A null or empty email means nothing is bound yet, so the unbound form is shown.
        if(TextUtils.isEmpty(bean?.email)) {
            setupUnAuthView(view)
        } else {
            setupAuthedView(view)
        }
        return view
    }

    override fun authed(idCard: UpdateIdcardResBean.UpdateIdcardDataBean?) {
        // Stops any running code countdown before the form is hidden.
        verifyCodeWidget?.cancelCountDown()
        // Pivots on the middle of the screen.
        val rotateAnimation = PasswdRotateAnimation(activity!!.resources.displayMetrics.widthPixels / 2.0f, activity!!.resources.displayMetrics.heightPixels / 2.0f, false, 500)
        rotateAnimation.setInterpolatedTimeListener(object : PasswdRotateAnimation.InterpolatedTimeListener {
            override fun interpolatedTime(progress: Float) {
                synchronized(this@AccountEmailAuthFragment) {
                    // The listener fires on every frame, so without switching each frame past the
                    // half-way mark would hide the form and rebuild the summary again.
                    if (progress >= 0.5f && !switching) {
                        switching = true
                        unAuthLayout?.run {
                            visibility = View.GONE
                        }
                        // Passes the typed email so the summary shows the address just bound
                        // instead of the one in accountData.
                        setupAuthedView(rootView, emailEdit?.text.toString())
                    }
                }
            }
        })
        rotateAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {

            }

            override fun onAnimationEnd(animation: Animation?) {
                // Removes the animation kept by fillAfter once the flip has finished.
                view?.clearAnimation()
            }

            override fun onAnimationStart(animation: Animation?) {

            }
        })
        rotateAnimation.fillAfter = true
        rootView?.startAnimation(rotateAnimation)
    }

    override fun initData() {
        backgroundRes = R.color.c7
    }

    override fun onNavigationClick() {
        hostActivity.finish()
    }

    fun loadEmailHistory() {
        HttpClient.getInstance().params(LinkedHashMap<Any, Any>()).url("https://service.example/user/history-email").enqueue(object : BaseNetCallback<HistoryEmailResBean>() {
            override fun onSuccess(call: Request?, bean: HistoryEmailResBean?): Boolean {
                // When the base callback rejects the response, emailHistory keeps its previous
                // value.
                if (!super.onSuccess(call, bean)) {
                    return false
                }
                // A null or empty data field, or a null first entry, sets the history to null.
                emailHistory = bean?.data?.firstOrNull()?.lists
                return true
            }
        })
    }

    fun showHistoryPopup(view: View) {
        // The list, click handling and popup sizing are set up only on the first call.
        if (historyPopup == null) {
            val layoutInflater = activity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val contentView = layoutInflater.inflate(R.layout.gamm_account_auth_history_view, null)
            val listView = contentView.findViewById<ListView>(ResourceIds.Id.gammHistoryListView)
            // The adapter holds the list emailHistory points to now; a later reassignment of
            // emailHistory does not reach it.
            listView.adapter = ArrayAdapter(activity, R.layout.gamm_account_auth_history_item_view, emailHistory)
            contentView.findViewById<ListView>(ResourceIds.Id.gammHistoryListView).onItemClickListener = object: AdapterView.OnItemClickListener {
                override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    emailEdit?.also {
                        // The clicked row index is used to read the same list that was used to
                        // build the rows.
                        it.setText(emailHistory?.get(position))
                    }
                    historyPopup?.dismiss()
                }
            }

            historyPopup = PopupWindow(contentView)
            historyPopup?.width = resources.displayMetrics.widthPixels
            historyPopup?.height = WindowManager.LayoutParams.WRAP_CONTENT
            // A background drawable together with isOutsideTouchable lets a tap outside the popup
            // close it.
            historyPopup?.setBackgroundDrawable(BitmapDrawable())
            historyPopup?.isOutsideTouchable = true
        }
        // Each call toggles the popup: a second tap on the email box closes it.
        if (historyPopup != null && historyPopup!!.isShowing) {
            historyPopup?.dismiss()
        } else {
            // Drops below the email row, one pixel lower.
            historyPopup?.showAsDropDown(view, 0, 1)
        }
    }

    fun setupUnAuthView(view: View?, switch: Boolean = false) {
        unAuthLayout = view?.findViewById(ResourceIds.Id.gammEmailUnAuth)
        unAuthLayout?.visibility = View.VISIBLE
        emailEdit = view?.findViewById(ResourceIds.Id.gammAuthEmail)
        emailEdit?.onClick {
            // The dropdown is only offered when history has at least one entry.
            if(!emailHistory.isNullOrEmpty())
                showHistoryPopup(view?.findViewById<LinearLayout>(ResourceIds.Id.gammAuthEmailRoot)!!)
        }
        codeEdit = view?.findViewById(ResourceIds.Id.gammAuthCode)
        emailEdit?.setText("")
        codeEdit?.setText("")

        //验证码
        var childCount = 1
        view?.findViewById<LinearLayout>(ResourceIds.Id.gammAuthCodeRoot)?.also { childCount = it.childCount }
        if(childCount  >  1){
            view?.findViewById<LinearLayout>(ResourceIds.Id.gammAuthCodeRoot)?.removeViewAt(1)
        }
        // The new widget is bound to the email box and to the account uid.
        view?.findViewById<LinearLayout>(ResourceIds.Id.gammAuthCodeRoot)?.addView(verifyCodeWidget?.createPhoneOrMailView(this.context!!, emailEdit, false, AccountAuthFragment.accountData?.uid.toString()), 1)
    }

    fun setupAuthedView(view: View?, email: String? = "") {
        // Only the first call looks up views and wires the change link; later calls just refresh
        // the text and show the layout again. onDestroyView clears authedLayout so a new view gets
        // wired afresh.
        if (authedLayout == null) {
            authedLayout = view?.findViewById(ResourceIds.Id.gammEmailAuthed)
            authedLayout?.visibility = View.VISIBLE
            authInfoView = view?.findViewById(ResourceIds.Id.gammEmailAuthInfo)
            changeView = view?.findViewById(ResourceIds.Id.gammEmailAuthChange)
            var authedEmail = email
            // From authed the typed address is used; from onCreateView email defaults to "", so
            // the address comes from accountData.
            if(TextUtils.isEmpty(authedEmail)) {
                authedEmail = AccountAuthFragment.accountData?.email
            }
            authInfoView?.text = "认证邮箱：" + authedEmail
            changeView?.paint?.flags = Paint.UNDERLINE_TEXT_FLAG
            changeView?.paint?.isAntiAlias = true
            changeView?.onClick {
                // Reset so the coming reverse flip can swap layouts once.
                switching = false
                val rotateAnimation = PasswdRotateAnimation(activity!!.resources.displayMetrics.widthPixels / 2.0f, activity!!.resources.displayMetrics.heightPixels / 2.0f, true, 500)
                rotateAnimation.setInterpolatedTimeListener(object : PasswdRotateAnimation.InterpolatedTimeListener {
                    override fun interpolatedTime(progress: Float) {
                        synchronized(this@AccountEmailAuthFragment) {
                            if (progress >= 0.5f && !switching) {
                                switching = true
                                authedLayout?.run {
                                    visibility = View.GONE
                                }
                                // Rebuilds the form on the same view this summary was set up with,
                                // clearing both fields and replacing the code widget.
                                setupUnAuthView(view, true)
                            }
                        }
                    }
                })
                rotateAnimation.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationRepeat(animation: Animation?) {

                    }

                    override fun onAnimationEnd(animation: Animation?) {
                        view?.clearAnimation()
                    }

                    override fun onAnimationStart(animation: Animation?) {

                    }
                })
                rotateAnimation.fillAfter = true
                view?.startAnimation(rotateAnimation)
            }
        } else {
            var authedEmail = email
            if(TextUtils.isEmpty(authedEmail)) {
                authedEmail = AccountAuthFragment.accountData?.email
            }
            authInfoView?.text = "认证邮箱：" + authedEmail
            authedLayout?.visibility = View.VISIBLE
        }
    }

    fun getAuthInput(): AccountAuthFragment.AuthBean? {
        switching = false
        val email = emailEdit?.text.toString()
        val trim = email.trim()
        if (TextUtils.isEmpty(trim)) {
            toast.show("邮箱不能为空")
            return null
        }
        if (!ClipboardHelper.isEmail(trim)) {
            toast.show("非法邮箱号码")
            return null
        }
        val authNum = codeEdit?.text.toString().trim()
        if (TextUtils.isEmpty(authNum)) {
            toast.show("请先验证邮箱")
            return null
        }
        return AccountAuthFragment.AuthBean(trim, authNum)
    }

    /**
     * True only when the form has been set up and is visible; false before setup or after a flip
     * hides it.
     */
    fun isUnAuthShowing(): Boolean {
        return (unAuthLayout != null && unAuthLayout!!.visibility == View.VISIBLE)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Forces setupAuthedView to look up views again when the view is recreated.
        authedLayout = null
        clearCache()
    }

    override fun clearCache() {
        map?.clear()
    }
}
