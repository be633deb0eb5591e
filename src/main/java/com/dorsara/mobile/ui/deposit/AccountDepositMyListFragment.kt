/*
 * Shows a list of accounts, each with a nested list of trusteeship entries, in one of two modes
 * chosen by the "from" argument. With a non-empty value it lists accounts the user already holds
 * and offers QR-code login and a dynamic password; with an empty value it lists pending notices to
 * accept or reject. loadAccountList runs on every onResume: it empties accountList, posts a status
 * query, and on success fills accountList from the first data entry and refreshes AccountAdapter.
 * AccountAdapter draws one row per account plus a trailing footer, and each row gets its own
 * TrusteeshipAdapter over that account's trusteeshipList. Accept and reject remove the entry from
 * that shared list on success and redraw both rows, while the QR button stores selectedBean so
 * that onActivityResult can pass it to QrCodeScannerResultService.
 */
package com.dorsara.mobile.ui.deposit

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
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
import com.dorsara.assistlib.network.HttpClient
import com.dorsara.assistlib.router.XRouter
import com.dorsara.mobile.R
import com.dorsara.mobile.ResourceIds
import com.dorsara.mobile.base.BaseFragment
import com.dorsara.mobile.base.BaseNetCallback
import com.dorsara.mobile.base.GammApplication
import com.dorsara.mobile.base.QrCodeScannerResultService
import com.dorsara.mobile.netmodel.AccountDepositReceiveResBean
import com.dorsara.mobile.netmodel.AccountDepositReceiveResBean.TrusteeshipListItemDataBean
import com.dorsara.mobile.netmodel.BaseNetBean
import com.dorsara.mobile.util.ClipboardHelper
import com.dorsara.mobile.util.ZTAppUtil
import com.dorsara.mobile.ui.account.QrCodeFragment
import com.dorsara.mobile.ui.common.CommonTipsDialog
import com.dorsara.mobile.widget.EmptyRecycleView
import com.google.gson.Gson
import com.squareup.picasso.Picasso

import okhttp3.Request

import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.sdk25.coroutines.onClick

class AccountDepositMyListFragment : BaseFragment() {

    //来源标记，非空时显示我托管的账号，为空时显示托管通知
    var fromValue: String = ""
        private set
    //被选择的item信息
    var selectedBean: TrusteeshipListItemDataBean? = null
    //账号列表
    var accountList: MutableList<AccountDepositReceiveResBean.AccountDepositReceiveItemDataBean>? = mutableListOf()

    /**
     * Set in onCreateView and stays null before then, so the safe-call refreshes in
     * loadAccountList do nothing if no view exists yet.
     */
    var recycleView: EmptyRecycleView? = null
        private set
    var accountAdapter: AccountAdapter? = null
        private set
    // 他人提示信息
    private val othersTips: String = "下面是别人委托给您托管的账号列表，请尽快处理。<br/>\n" +
            "        同意后您可以通过<font color=\"#ff0000\">账号+游戏密码+密保动态密码</font>登录游戏和网站。<br/>\n" +
            "        其中，游戏密码需要私下从好友处获取，动态密码可以从<b>我托管的账号</b>页面查询。"
    // 自己提示信息
    private val selfTips: String = "您现在可以通过<font color=\"#ff0000\">账号+游戏密码+密保动态密码</font>登录游戏和网站。<br/>\n" +
            "        同时可以使用二维码扫描快捷方式进行登录。"

    companion object {
        /**
         * Bundle key that onCreate reads to fill fromValue; callers put the source mark under this
         * key.
         */
        var FROM_TYPE: String = "from"
            private set
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read here, before onCreateView, because the title, the tips text, the query status and
        // both button meanings all depend on it; a missing key gives "", which selects notice
        // mode.
        fromValue = bundle.getString(FROM_TYPE, "")
    }

    override fun onResume() {
        super.onResume()
        loadAccountList()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.gamm_deposit_list_view, null)
        contentView = view

        val title: String
        // Non-empty selects the "my hosted accounts" title with selfTips; empty selects the notice
        // title with othersTips.
        if (!TextUtils.isEmpty(fromValue)) {
            title = "我托管的账号"
            view?.findViewById<TextView>(ResourceIds.Id.gammDepositListTips)?.let {
                it.text = Html.fromHtml(selfTips)
            }
        } else {
            title = "托管通知"
            view?.findViewById<TextView>(ResourceIds.Id.gammDepositListTips)?.let {
                it.text = Html.fromHtml(othersTips)
            }
        }
        setupToolbar(view, title)

        recycleView = view?.findViewById<EmptyRecycleView>(ResourceIds.Id.gammDepositRecycleView)
        recycleView?.layoutManager = LinearLayoutManager(context)

        // The footer must be set before the adapter is attached, because createItemHolder and the
        // AccountHolder init both read the lateinit mFooterView, and reading it unset would throw
        // UninitializedPropertyAccessException.
        accountAdapter = AccountAdapter()
        accountAdapter?.setFooterView(inflater.inflate(R.layout.gamm_game_list_footer_view, null)!!)
        recycleView?.adapter = accountAdapter

        return view
    }

    /**
     * 获取账号列表
     */
    fun loadAccountList() {
        // Clearing first and refreshing makes the old rows vanish while the request runs; the
        // footer still shows, because the count is size plus one.
        accountList = mutableListOf()
        recycleView?.adapter?.notifyDataSetChanged()
        val params = LinkedHashMap<String, Any?>()
        // Hosted mode asks for "accepted" entries and notice mode for "created" ones, so a notice
        // accepted here next appears in hosted mode.
        params["status"] = if (!TextUtils.isEmpty(fromValue)) "accepted" else "created"
        HttpClient.getInstance().params(
                params).url("https://api.example/trusteeship/query-to")
                .enqueue(object : BaseNetCallback<AccountDepositReceiveResBean>() {
                    override fun onSuccess(request: Request?, bean: AccountDepositReceiveResBean?): Boolean {
                        // When the base callback rejects the response, only the loading view is
                        // dismissed and accountList stays empty from the reset above.
                        val ret = super.onSuccess(request, bean)
                        if (!ret) {
                            dismissLoading()
                            return false
                        }
                        // Only the first element of data is used; an empty or null data array
                        // leaves accountList null, which shows no account rows.
                        accountList = bean?.data?.getOrNull(0)?.lists
                        recycleView?.adapter?.notifyDataSetChanged()
                        hideLoadingLayout()
                        return true
                    }

                })
    }

    /**
     * 处理扫描结果
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The request code must match the one passed to startForResult by the QR button in
        // TrusteeshipAdapter.
        if (requestCode == 49374 && resultCode == Activity.RESULT_OK) {
            if (ActivityChecker.checkActivity(activity)) {
                // The returned intent is reused as the service intent: setClass redirects it to
                // QrCodeScannerResultService while keeping the scanner's extras, and the selected
                // entry is added as JSON.
                data?.setClass(activity, QrCodeScannerResultService::class.java)
                // selectedBean was stored by the QR button just before the scan started, so it
                // names the entry whose QR button was pressed.
                data?.putExtra(QrCodeScannerResultService.getAccountExtraKey(), Gson().toJson(selectedBean))
                activity!!.startService(data)
            }
        }
    }

    /**
     * 拒绝托管
     */
    fun rejectTrusteeship(
            list: MutableList<TrusteeshipListItemDataBean>?,
            parentPosition: Int, position: Int,
            adapter: TrusteeshipAdapter?) {
        // The inner list, the position in it and the outer row index are all kept so the success
        // handler can update both levels without reloading.
        showLoading()
        val params = LinkedHashMap<String, Any?>()
        // A null list sends an empty trust_id instead of skipping the request.
        params["trust_id"] = list?.get(position)?.id ?: ""
        HttpClient.getInstance().params(
                params).url("https://api.example/trusteeship/drop")
                .enqueue(object : BaseNetCallback<BaseNetBean<Any>>() {
                    override fun onSuccess(request: Request?, bean: BaseNetBean<Any>?): Boolean {
                        val ret = super.onSuccess(request, bean)
                        if (!ret) {
                            dismissLoading()
                            return false
                        }
                        dismissLoading()
                        // Removing from the list object shared with TrusteeshipAdapter keeps its
                        // count in step with notifyItemRemoved. For example, removing position 1
                        // of three entries leaves two, and the inner list animates that one
                        // removal.
                        list?.removeAt(position) //移除此数据
                        adapter?.notifyItemRemoved(position)
                        // Redrawing the outer row runs bindItem again, which builds a new
                        // TrusteeshipAdapter; if the list is now empty, that pass inserts the
                        // placeholder entry.
                        accountAdapter?.notifyItemChanged(parentPosition)
                        return true
                    }

                    // Failure and error paths also dismiss loading, so the spinner never stays up
                    // after any outcome of the request.
                    override fun onFailure(request: Request?, e: Throwable?) {
                        super.onFailure(request, e)
                        dismissLoading()
                    }

                    override fun onError(request: Request?, code: Int, msg: String?) {
                        super.onError(request, code, msg)
                        dismissLoading()
                    }

                })
    }

    /**
     * 同意托管
     */
    fun acceptTrusteeship(
            list: MutableList<TrusteeshipListItemDataBean>?,
            parentPosition: Int,
            position: Int,
            adapter: TrusteeshipAdapter?) {
        showLoading()
        val params = LinkedHashMap<String, Any?>()
        params["trust_id"] = list?.get(position)?.id ?: ""
        // Accepting sends a freshly generated dorratec value alongside the trust id.
        params["passwd"] = ZTAppUtil.generateNewDorratec(activity)
        // Same flow as rejectTrusteeship apart from the endpoint, the extra passwd field and the
        // success toast.
        HttpClient.getInstance().params(
                params).url("https://api.example/trusteeship/accept")
                .enqueue(object : BaseNetCallback<BaseNetBean<Any>>() {
                    override fun onSuccess(request: Request?, bean: BaseNetBean<Any>?): Boolean {
                        val ret = super.onSuccess(request, bean)
                        if (!ret) {
                            dismissLoading()
                            return false
                        }
                        dismissLoading()
                        list?.removeAt(position) //移除此数据
                        adapter?.notifyItemRemoved(position)
                        accountAdapter?.notifyItemChanged(parentPosition)
                        // The toast points the user to hosted mode, where the accepted entry now
                        // appears.
                        toast.show("已经同意，可以在我的托管账号继续操作")
                        return true
                    }

                    override fun onFailure(request: Request?, e: Throwable?) {
                        super.onFailure(request, e)
                        dismissLoading()
                    }

                    override fun onError(request: Request?, code: Int, msg: String?) {
                        super.onError(request, code, msg)
                        dismissLoading()
                    }

                })
    }

    override fun initData() {
        // Sets the page background colour through the base fragment.
        backgroundRes = R.color.c2
    }

    override fun onNavigationClick() {
        // Both the toolbar navigation and the back key clear the last-activity reference;
        // navigation finishes the host activity itself, while back leaves the result to the base
        // class.
        GammApplication.setLastActivityRef(null)
        hostActivity.finish()
    }

    override fun onBackPressed(): Boolean {
        GammApplication.setLastActivityRef(null)
        return super.onBackPressed()
    }

    override fun onDestroy() {
        // Resets the application's debug flag before the base teardown runs.
        GammApplication.setDebugFlag(false)
        super.onDestroy()
    }

    override fun onToolbarMenuItemClick(item: MenuItem) {
    }

    /**
     * Outer list with one row per account plus one footer row; each account row holds a nested
     * RecyclerView for that account's trusteeship entries.
     */
    inner class AccountAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Type 0 marks an account row and footerViewType (1) marks the footer; getItemViewType
         * returns nothing else.
         */
        private var itemViewType: Int = 0
        lateinit var mFooterView: View
        private val footerViewType: Int = 1

        fun setFooterView(footerView: View) {
            mFooterView = footerView
        }

        override fun getItemCount(): Int {
            // One extra slot for the footer: three accounts give a count of 4, and position 3 is
            // the footer.
            return (accountList?.size ?: 0) + 1
        }

        override fun getItemViewType(position: Int): Int {
            return if (position == itemCount - 1) {
                footerViewType
            } else {
                itemViewType
            }
        }

        override fun onCreateViewHolder(group: ViewGroup, i: Int): RecyclerView.ViewHolder {
            return createItemHolder(group, i)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
            // Both view types are built as AccountHolder by createItemHolder, so this cast matches
            // every holder this adapter creates.
            bindItem(holder as AccountHolder, i)
        }

        fun createItemHolder(parent: ViewGroup, viewType: Int): AccountHolder {
            if (viewType == footerViewType) {
                // The footer holder wraps the same mFooterView instance each time rather than
                // inflating a new one.
                return AccountHolder(mFooterView)
            }
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.gamm_deposit_list_item_view, parent, false)
            return AccountHolder(itemView)
        }

        fun bindItem(holder: AccountHolder, position: Int) {
            // The footer holder never had its lateinit fields set in init, so it must return
            // before any of them is touched.
            if (position == itemCount - 1) { //footerView类型
                return
            }
            holder.gammDepositAdd.visibility = View.GONE //此页面不显示
            val item = accountList?.get(position)
            holder.gammDepositAccount.text = item?.show_account
            // A fresh layout manager and adapter are set on every bind, so a recycled row never
            // keeps the previous account's entries.
            holder.gammDepositTrusteeshipListView.layoutManager = LinearLayoutManager(context)
            var trusteeshipAdapter = item?.trusteeshipList
            // An account with no entries gets a one-item list holding a placeholder whose
            // _emptyDefault text depends on the mode; TrusteeshipAdapter shows such items as a
            // message row.
            if (trusteeshipAdapter.isNullOrEmpty()) {
                trusteeshipAdapter = mutableListOf()
                val item = TrusteeshipListItemDataBean()
                if (!TextUtils.isEmpty(fromValue)) {
                    item._emptyDefault = "此账号无托管的账号"
                } else {
                    item._emptyDefault = "此账号无托管通知"
                }
                trusteeshipAdapter.add(item)
            }
            // The outer position is passed along so that accept and reject can redraw this account
            // row after changing its list.
            val adapter = TrusteeshipAdapter(trusteeshipAdapter, position)
            holder.gammDepositTrusteeshipListView.adapter = adapter
            holder.gammDepositTrusteeshipListView.adapter!!.notifyDataSetChanged()
        }

        inner class AccountHolder(rootView: View) : RecyclerView.ViewHolder(rootView), View.OnClickListener {

            lateinit var gammCover: View
            lateinit var gammDepositAccount: TextView
            lateinit var gammDepositAdd: FrameLayout
            lateinit var gammDepositTrusteeshipListView: EmptyRecycleView

            init {
                // The footer view has none of these child views, so the lookups are skipped and
                // the fields stay uninitialized for it.
                if (rootView != mFooterView) {
                    gammCover = rootView.findViewById(R.id.gammCover) as View
                    gammCover.visibility = View.VISIBLE
                    gammDepositAccount = rootView.findViewById(R.id.gammDepositAccount) as TextView
                    gammDepositAdd = rootView.findViewById(R.id.gammDepositAdd) as FrameLayout
                    gammDepositTrusteeshipListView = rootView.findViewById(R.id.gammDepositTrusteeshipListView) as EmptyRecycleView
                }
            }

            override fun onClick(v: View?) {
            }
        }
    }

    /**
     * Works on the account's own list object, not a copy made here, so removals done by
     * acceptTrusteeship and rejectTrusteeship change what this adapter counts and binds.
     */
    inner class TrusteeshipAdapter(
            val trusteeships: MutableList<TrusteeshipListItemDataBean>?, val parentPosition: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount(): Int {
            return trusteeships?.size ?: 0
        }

        override fun onCreateViewHolder(group: ViewGroup, i: Int): RecyclerView.ViewHolder {
            return createItemHolder(group, i)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
            bindItem(holder as TrusteeshipHolder, i)
        }

        fun createItemHolder(parent: ViewGroup, viewType: Int): TrusteeshipHolder {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.gamm_deposit_my_trusteeship_list_item_view, parent, false)
            return TrusteeshipHolder(itemView)
        }

        fun bindItem(holder: TrusteeshipHolder, position: Int) {
            val item = trusteeships?.get(position)
            // A placeholder item shows only the style2 message layout and returns before the
            // buttons, name or icon are bound.
            if (!TextUtils.isEmpty(item?._emptyDefault)) {
                holder.style1Layout.visibility = View.GONE
                holder.style2Layout.visibility = View.VISIBLE
                holder.emptyTips.text = item?._emptyDefault
                return
            }

            // An entry whose abnormally equals abnormalValue hides both action buttons and shows
            // the checking view; a null item takes the else branch and shows the buttons.
            if (item != null && item.abnormally == abnormalValue) {
                holder.opIcon1.visibility = View.GONE
                holder.opIcon2.visibility = View.GONE
                holder.checkingView.visibility = View.VISIBLE
            } else {
                holder.opIcon1.visibility = View.VISIBLE
                holder.opIcon2.visibility = View.VISIBLE
                holder.checkingView.visibility = View.GONE
            }

            holder.style1Layout.visibility = View.VISIBLE
            holder.style2Layout.visibility = View.GONE

            // Background by position: a single entry or the first gets the corner2 drawable, the
            // last gets the corner drawable, and the rest get the plain one. With three entries
            // that gives corner2, plain and corner.
            if (trusteeships != null && trusteeships.size == 1) {
                holder.itemRoot.backgroundResource = R.drawable.gamm_c4_corner2_bg
            } else {
                if (position == 0) {
                    holder.itemRoot.backgroundResource = R.drawable.gamm_c4_corner2_bg
                } else {
                    if (position == itemCount - 1) { //最后一项
                        holder.itemRoot.backgroundResource = R.drawable.gamm_c4_corner_bg
                    } else {
                        holder.itemRoot.backgroundResource = R.drawable.gamm_c4_bg
                    }
                }
            }

            //处理托管数据
            holder.personName.text = item?.from_account

            // Notice mode shows yes/no icons for accept/reject; hosted mode shows QR-code and
            // password icons, matching the two click handlers below.
            if (TextUtils.isEmpty(fromValue)) {
                holder.opIcon1.imageResource = R.drawable.gamm_deposit_my_yes
                holder.opIcon2.imageResource = R.drawable.gamm_deposit_my_no
            } else {
                holder.opIcon2.imageResource = R.drawable.gamm_deposit_my_passwd
                holder.opIcon1.imageResource = R.drawable.gamm_deposit_my_qrcode
            }

            // The position and item are captured when the row is bound, and the confirmation
            // dialog shows the sender's account cut to 12 characters by ClipboardHelper.ellipsize.
            holder.opIcon1.onClick {
                if (TextUtils.isEmpty(fromValue)) {
                    CommonTipsDialog(activity!!, "确定同意${ClipboardHelper.ellipsize(item?.from_account, 12)}的托管吗？", object : CommonTipsDialog.DialogCallback {
                        override fun confirm() {
                            acceptTrusteeship(trusteeships, parentPosition, position, this@TrusteeshipAdapter)
                        }
                    }).show()
                } else {
                    // Stored before routing so that onActivityResult can attach this entry once
                    // the QR page returns RESULT_OK.
                    selectedBean = item
                    XRouter.Builder().from(this@AccountDepositMyListFragment)
                            .build().to("gamm://newqrcode?" + QrCodeFragment.accountInfoKey + "=" + Gson().toJson(selectedBean))
                            .startForResult(49374)
                }
            }

            // The second button also depends on fromValue. With no source mark it rejects the
            // trusteeship after a confirmation. With a source mark it shows the dynamic password
            // built from the row's dorratec serial and token.
            holder.opIcon2.onClick {
                if (TextUtils.isEmpty(fromValue)) {
                    CommonTipsDialog(activity!!, "确定拒绝${ClipboardHelper.ellipsize(item?.from_account, 12)}的托管吗？", object : CommonTipsDialog.DialogCallback {
                        override fun confirm() {
                            rejectTrusteeship(trusteeships, parentPosition, position, this@TrusteeshipAdapter)
                        }
                    }).show()
                } else {
                    // The code is computed on the device from the entry's dorratec_sn and
                    // dorratec_token, with no network call, and is shown in
                    // ExceptionPasswordDialog.
                    val passwd = ZTAppUtil.generateDorratecCode(activity, item?.dorratec_sn, item?.dorratec_token)
                    ExceptionPasswordDialog(activity!!, passwd).show()
                }
            }

            // The same default person drawable is used while loading and when the load fails.
            Picasso.get().load(item?.icon).placeholder(R.drawable.gamm_deposit_person).error(R.drawable.gamm_deposit_person).into(holder.personIcon)
        }

        /**
         * Finds all child views once per holder; unlike AccountHolder, it has no footer case,
         * since this adapter has only one view type.
         */
        inner class TrusteeshipHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {

            val itemRoot: View = rootView
            val personIcon: ImageView = rootView.findViewById(R.id.gammDepositMyPersonIcon) as ImageView
            val personName: TextView = rootView.findViewById(R.id.gammDepositMyPersonName) as TextView
            val opIcon1: ImageView = rootView.findViewById(R.id.gammDepositMyOp1) as ImageView
            val opIcon2: ImageView = rootView.findViewById(R.id.gammDepositMyOp2) as ImageView
            val checkingView: View = rootView.findViewById(R.id.gammDepositAccountChecking) as View
            //样式1和2
            val style1Layout: LinearLayout = rootView.findViewById(R.id.gammDepositStyle1) as LinearLayout
            val style2Layout: LinearLayout = rootView.findViewById(R.id.gammDepositStyle2) as LinearLayout
            val emptyTips: TextView = rootView.findViewById(R.id.gammDepositEmptyTips) as TextView
        }
    }

    /**
     * Compared with each entry's abnormally field in TrusteeshipAdapter.bindItem to switch the row
     * to its checking state.
     */
    val abnormalValue:Int = 1 //数据异常状态值
}
