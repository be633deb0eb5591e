/*
 * Shows either a real-name identity form or, once an identity is on record, a summary of the
 * stored name, id number and age. onCreateView chooses between two ViewStubs based on whether the
 * shared AccountAuthFragment.accountData holds a non-empty idcard. In the form, input filters
 * limit what the name and id fields accept. Tapping the name field opens a dropdown of past
 * identities that loadHistory fetched from onCreate, and a pick fills both fields and is kept in
 * selectedHistory. collectAuthInput turns the fields into an AuthBean, or into null after a toast.
 * When the authed callback fires, a rotation animation swaps the form for the summary partway
 * through and writes the new values back into accountData.
 */
package com.dorsara.mobile.ui.account

import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.InputFilter
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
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
import com.dorsara.mobile.netmodel.HistoryIdcardResBean
import com.dorsara.mobile.netmodel.UpdateIdcardResBean
import com.dorsara.mobile.util.ClipboardHelper
import com.dorsara.mobile.widget.PasswdRotateAnimation

import okhttp3.Request

import org.jetbrains.anko.sdk25.coroutines.onClick

class AccountRealNameAuthFragment : BaseFragment(), AccountAuthFragment.AuthedCallback {

    /**
     * Assigned only in setupUnauthViews, so it stays null when the fragment opened in the
     * identified state; the same holds for idcardEdit.
     */
    var realNameEdit: EditText? = null
        private set
    var idcardEdit: EditText? = null
        private set

    private val viewCache: HashMap<Int, View>? = null
    /**
     * Guards the animation listener: interpolatedTime is reported on every frame, and this flag
     * keeps the view swap and data write-back to a single run.
     */
    var authed: Boolean = false
    var rootView: ViewGroup? = null
        private set
    var historyPopup: PopupWindow? = null
        private set
    /**
     * The history entry last picked from the popup; collectAuthInput compares the current field
     * text against it to detect an unchanged pick.
     */
    var selectedHistory: HistoryIdcardResBean.HistoryIdcardItemDataBean? = null

    /**
     * Replaced by loadHistory with the first data item's lists, which may be null; the name field
     * opens the popup only when this is non-empty.
     */
    var historyList: List<HistoryIdcardResBean.HistoryIdcardItemDataBean>? = ArrayList()

    override fun initData() {
        backgroundRes = R.color.c7
    }

    override fun onNavigationClick() {
        getHostActivity().finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Starting the request here, before the view exists, gives the history list time to arrive
        // before the user taps the name field.
        loadHistory()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.gamm_account_realname_auth_view, null)
        rootView = view as ViewGroup
        val accountData = AccountAuthFragment.accountData
        // An empty idcard is treated the same as a missing one, so only a non-empty stored id
        // shows the summary layout.
        val identifyCode = if (TextUtils.isEmpty(accountData?.idcard)) null else accountData?.idcard
        if (identifyCode == null) {
            setupUnauthViews(view)
        } else {
            fillAuthedViews(view)
        }

        return view
    }

    /**
     * Runs when identification succeeds: it rotates the whole root around the screen centre over
     * 500 and performs the layout swap from inside the animation's time callback.
     */
    override fun authed(identifyBean: UpdateIdcardResBean.UpdateIdcardDataBean?) {
        val animation = PasswdRotateAnimation(
            getActivity()!!.getResources().displayMetrics.widthPixels / 2.0f,
            getActivity()!!.getResources().displayMetrics.heightPixels / 2.0f, false, 500
        )
        animation.setInterpolatedTimeListener(object : PasswdRotateAnimation.InterpolatedTimeListener {
            @Override
            override fun interpolatedTime(interpolatedTime: Float) {
                synchronized(this@AccountRealNameAuthFragment) {
                    // The swap happens once progress reaches 0.5, so the content changes midway
                    // through the rotation rather than at its start or end.
                    if (interpolatedTime >= 0.5f && !authed) {
                        authed = true
                        // Drops the root's first child before inflating the summary stub into its
                        // place.
                        rootView?.removeViewAt(0)
                        val stub: ViewStub? = rootView?.findViewById(ResourceIds.Id.gammRealnameAuthed)
                        stub?.inflate()
                        var text: TextView? = rootView?.findViewById(ResourceIds.Id.gammRealnameAuthedInfoName)
                        if (text != null) {
                            // Each label's current text acts as the format pattern; for example, a
                            // pattern holding one %s with show_name "Li" yields that pattern with
                            // "Li" substituted.
                            text.setText(String.format(
                                getView()?.findViewById<TextView>(ResourceIds.Id.gammRealnameAuthedInfoName)?.text.toString(),
                                identifyBean?.show_name
                            ))
                        }
                        text = rootView?.findViewById(ResourceIds.Id.gammRealnameAuthedInfoId)
                        if (text != null) {
                            text.setText(String.format(
                                getView()?.findViewById<TextView>(ResourceIds.Id.gammRealnameAuthedInfoId)?.text.toString(),
                                identifyBean?.show_idcard
                            ))
                        }
                        text = rootView?.findViewById(ResourceIds.Id.gammRealnameAuthedInfoAge)
                        if (text != null) {
                            text.setText(String.format(
                                getView()?.findViewById<TextView>(ResourceIds.Id.gammRealnameAuthedInfoAge)?.text.toString(),
                                identifyBean?.show_age
                            ))
                        }
                        (rootView?.findViewById<TextView>(ResourceIds.Id.gammRealnameAuthedTips))?.text =
                            Html.fromHtml(tipsText)
                        // The clickable range is found with indexOf and spans exactly the link
                        // text's length, so both literals must stay identical for the span to
                        // cover the right characters.
                        var msg = "如需修改实名信息，请前往portal.example进行注册资料修改"
                        val linkStartPos = msg.indexOf("portal.example")
                        val spannable: Spannable = SpannableStringBuilder(msg)
                        spannable.setSpan(object : ClickableSpan() {
                            @Override
                            override fun onClick(widget: View) {
                                val intent: Intent = Intent()
                                // An ACTION_VIEW intent with an https Uri hands the address to
                                // whatever app handles web links.
                                intent.setAction(Intent.ACTION_VIEW)
                                val url: Uri = Uri.parse("https://portal.example")
                                intent.setData(url)
                                startActivity(intent)
                            }

                            @Override
                            override fun updateDrawState(ds: TextPaint) {
                                // Calling super first keeps the default link styling, then
                                // underline and colour are forced on top of it.
                                super.updateDrawState(ds)
                                ds.setUnderlineText(true)
                                ds.setColor(resources.getColor(R.color.gamm_sdk_b1))
                            }
                        }, linkStartPos, linkStartPos + "portal.example".length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        (getView()?.findViewById<TextView>(ResourceIds.Id.editMessageTip))?.setMovementMethod(
                            LinkMovementMethod.getInstance()
                        )
                        (getView()?.findViewById<TextView>(ResourceIds.Id.editMessageTip))?.setHighlightColor(
                            resources.getColor(android.R.color.transparent)
                        ) //设置点击后的高亮颜色为透明
                        (getView()?.findViewById<TextView>(ResourceIds.Id.editMessageTip))?.setText(spannable)
                        val originTips = getView()?.findViewById<TextView>(ResourceIds.Id.editMessageTip)
                        // Writing the new values into the shared accountData lets a later
                        // onCreateView take the summary path. The !! dereferences throw if
                        // identifyBean or its show_idcard is null.
                        val accountAuthBean = AccountAuthFragment.accountData
                        if (accountAuthBean != null) {
                            accountAuthBean.idcard = identifyBean?.show_idcard!!
                        }
                        AccountAuthFragment.accountData?.realname = identifyBean!!.show_name
                        AccountAuthFragment.accountData?.show_age = identifyBean!!.show_age
                        AccountAuthFragment.accountData
                    }
                }
            }
        })
        // Keeps the rotation's final transform applied after the animation ends instead of
        // snapping back.
        animation.setFillAfter(true)
        rootView?.startAnimation(animation)
    }

    val tipsText: String = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;根据文化部《网络游戏管理暂行办法》有关要求及您的个人权益保障，网络游戏用户需使用有效身份证进行实名认证，确保安全登录游戏。<br/><br/>\n" +
            "        <font color=\"#ff0000\">根据国家相关规定，推出防沉迷系统。对于注册时身份信息不全、身份证未满 18 周岁、身份证号与姓名不一致的玩家将被纳入防沉迷范围，被纳入防沉迷的玩家，上线游戏将无法获得任何收益（包括经验、道具等）。</font>"

    /**
     * Inflates the form stub, wires the history popup to the name field, installs both input
     * filters and fills in the tips text.
     */
    private fun setupUnauthViews(view: View?) {
        val stub: ViewStub? = view?.findViewById(ResourceIds.Id.gammRealnameUnauth)
        stub?.inflate()
        realNameEdit = view?.findViewById(ResourceIds.Id.gammAuthRealName)
        if (realNameEdit != null) {
            // The tap opens the popup only once history has loaded with at least one entry; the
            // popup anchors below the name field's row.
            realNameEdit!!.onClick {
                if (!historyList.isNullOrEmpty()) {
                    val parent: LinearLayout? = view?.findViewById(ResourceIds.Id.gammAuthRealNameRoot)
                    toggleHistoryPopup(parent!!);
                }
            }
        }

        if (realNameEdit != null) {
            (realNameEdit)!!.filters = arrayOf<InputFilter>(object : InputFilter {
                // The length after the edit is the current length, minus the replaced range, plus
                // the inserted range. For example, 14 chars with 2 typed at the end gives
                // 14-0+2=16, which is over 15, so the insertion is dropped. Returning "" rejects
                // the change and returning source keeps it.
                override fun filter(
                    source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int
                ): CharSequence {
                    //限制输入后的总长度不超过15
                    if ((dest?.length ?: 0) - (dend - dstart) + (end - start) > 15) {
                        return "";
                    }
                    // Filters also run on setText, so text containing * from a history pick
                    // bypasses the name check and is kept as is.
                    if (source.toString().contains("*")) {
                        return source!!
                    }
                    // Any other input is accepted only when ClipboardHelper.isValidName approves
                    // it; otherwise the whole inserted chunk is discarded.
                    return if (ClipboardHelper.isValidName(source.toString())) source!! else ""
                }
            })
        }

        idcardEdit = view?.findViewById(ResourceIds.Id.gammAuthRealNameCode)
        if (idcardEdit != null) {
            (idcardEdit)!!.filters = arrayOf<InputFilter>(object : InputFilter {
                override fun filter(
                    source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int
                ): CharSequence {
                    //限制输入后的总长度不超过18
                    if ((dest?.length ?: 0) - (dend - dstart) + (end - start) > 18) {
                        return "";
                    }
                    if (source.toString().contains("*")) {
                        return source!!
                    }
                    // A single x or X is let through by itself; any other chunk, including
                    // multi-character pastes, must pass ClipboardHelper.isIdcardDigit.
                    return if (source.toString().equals("x") || source.toString().equals("X") ||
                        ClipboardHelper.isIdcardDigit(source.toString())
                    ) {
                        source!!
                    } else {
                        ""
                    }
                }
            })
        }

        (view?.findViewById<TextView>(ResourceIds.Id.gammAuthRealNameTips))?.text = Html.fromHtml(tipsText)
    }

    /**
     * Builds the summary from the stored accountData, mirroring the summary branch of the authed
     * callback but reading from the inflated view directly.
     */
    private fun fillAuthedViews(view: View?) {
        val stub: ViewStub? = view?.findViewById(ResourceIds.Id.gammRealnameAuthed)
        stub?.inflate()

        // As in the callback, the label's layout text is the format pattern and the stored value
        // fills it.
        var text: TextView? = view?.findViewById(ResourceIds.Id.gammRealnameAuthedInfoName)
        if (text != null) {
            text.setText(String.format(
                view?.findViewById<TextView>(ResourceIds.Id.gammRealnameAuthedInfoName)?.text.toString(),
                AccountAuthFragment.accountData?.realname
            ))
        }
        text = view?.findViewById(ResourceIds.Id.gammRealnameAuthedInfoId)
        if (text != null) {
            text.setText(String.format(
                view?.findViewById<TextView>(ResourceIds.Id.gammRealnameAuthedInfoId)?.text.toString(),
                AccountAuthFragment.accountData?.idcard
            ))
        }
        text = view?.findViewById(ResourceIds.Id.gammRealnameAuthedInfoAge)
        if (text != null) {
            text.setText(String.format(
                view?.findViewById<TextView>(ResourceIds.Id.gammRealnameAuthedInfoAge)?.text.toString(),
                AccountAuthFragment.accountData?.show_age
            ))
        }
        (view?.findViewById<TextView>(ResourceIds.Id.gammRealnameAuthedTips))?.text = Html.fromHtml(tipsText)
        val msg = "如需修改实名信息，请前往portal.example进行注册资料修改"
        val linkStartPos = msg.indexOf("portal.example")
        val spannable: Spannable = SpannableStringBuilder(msg)
        spannable.setSpan(object : ClickableSpan() {
            @Override
            override fun onClick(widget: View) {
                val intent: Intent = Intent()
                intent.setAction(Intent.ACTION_VIEW)
                val url: Uri = Uri.parse("https://portal.example")
                intent.setData(url)
                startActivity(intent)
            }

            @Override
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.setUnderlineText(true)
                ds.setColor(resources.getColor(R.color.gamm_sdk_b1))
            }
        }, linkStartPos, linkStartPos + "portal.example".length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        (view?.findViewById<TextView>(ResourceIds.Id.editMessageTip))?.movementMethod =
            LinkMovementMethod.getInstance()
        (view?.findViewById<TextView>(ResourceIds.Id.editMessageTip))?.setHighlightColor(
            resources.getColor(android.R.color.transparent)
        ) //设置点击后的高亮颜色为透明
        (view?.findViewById<TextView>(ResourceIds.Id.editMessageTip))?.text = spannable
        val originTips = view?.findViewById<TextView>(ResourceIds.Id.editMessageTip)
    }

    /**
     * Returns null after showing a toast when input is unusable; callers must treat null as stop.
     */
    fun collectAuthInput(): AccountAuthFragment.AuthBean? {
        val name = realNameEdit?.getText().toString().trim()
        val code = idcardEdit?.getText().toString().trim()

        //判断是否同历史一致
        if (name == selectedHistory?.tname && code == selectedHistory?.idcard) {
            val uid = selectedHistory?.uid ?: ""
            return AccountAuthFragment.AuthBean("", "", uid)
        }

        // Checks run in this order: empty name, then empty id, then ClipboardHelper.isValidIdcard.
        // The first failure shows its toast and stops.
        if (TextUtils.isEmpty(name)) {
            toast.show("姓名不能为空")
            return null
        }
        if (TextUtils.isEmpty(code)) {
            toast.show("身份证不能为空")
            return null
        }
        if (!ClipboardHelper.isValidIdcard(code)) {
            toast.show("身份证不合法")
            return null
        }
        return AccountAuthFragment.AuthBean(name, code)
    }

    /**
     * Posts an empty parameter map. On success only the first data item's lists is kept, and a
     * null response or data leaves historyList null.
     */
    fun loadHistory() {
        HttpClient.getInstance()
            .params(LinkedHashMap<String, Any>())
            .url("https://api.example/user/history-idcard")
            .enqueue(object : BaseNetCallback<HistoryIdcardResBean?>() {
                override fun onSuccess(request: Request?, resBean: HistoryIdcardResBean?): Boolean {
                    // When the base callback rejects the response, historyList keeps its previous
                    // value.
                    if (!super.onSuccess(request, resBean)) {
                        return false
                    }
                    historyList = resBean?.data?.firstOrNull()?.lists
                    return true
                }
            })
    }

    /**
     * The popup is built once and reused. Its adapter is given historyList as it stands on the
     * first call, while clicks read historyList at click time.
     */
    fun toggleHistoryPopup(parent: View) {
        if (historyPopup == null) {
            val inflater: LayoutInflater =
                getActivity()!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val historyWnd = inflater.inflate(R.layout.gamm_account_auth_history_view, null)
            (historyWnd.findViewById<ListView>(ResourceIds.Id.gammHistoryListView)).setAdapter(
                ArrayAdapter(
                    getActivity(), R.layout.gamm_account_auth_history_item_view, historyList
                )
            )
            (historyWnd.findViewById<ListView>(ResourceIds.Id.gammHistoryListView)).onItemClickListener =
                object : AdapterView.OnItemClickListener {
                    @Override
                    override fun onItemClick(parent: AdapterView<*>?, v: View, position: Int, arg3: Long) {
                        // Setting the fields passes them through the input filters, which is why
                        // masked values containing * must bypass the checks.
                        selectedHistory = historyList?.get(position)
                        if (realNameEdit != null) {
                            realNameEdit!!.setText(selectedHistory?.tname)
                        }
                        if (idcardEdit != null) {
                            idcardEdit!!.setText(selectedHistory?.idcard)
                        }
                        historyPopup?.dismiss()
                    }
                }
            // The width spans the full screen and the height wraps the list. A background drawable
            // together with outside-touchable lets touches outside the window dismiss it.
            historyPopup = PopupWindow(historyWnd)
            historyPopup!!.setWidth(resources.displayMetrics.widthPixels)
            historyPopup!!.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
            historyPopup!!.setBackgroundDrawable(BitmapDrawable())
            historyPopup!!.setOutsideTouchable(true)
        }
        // Repeated taps alternate between showing the popup below the anchor and dismissing it.
        if (historyPopup != null && historyPopup!!.isShowing()) {
            historyPopup!!.dismiss()
        } else {
            historyPopup?.showAsDropDown(parent)
        }
    }

    @Override
    override fun onToolbarMenuItemClick(item: MenuItem) {

    }

    override fun clearCache() {
        viewCache?.clear()
    }

    /**
     * Dismissing the popup before the view is destroyed keeps its window from staying attached to
     * a view that no longer exists.
     */
    override fun onDestroyView() {
        historyPopup?.dismiss()
        super.onDestroyView()
        clearCache()
    }
}
