/*
 * Lists the user's accounts, each with a nested list of the friends it is entrusted to, and
 * refetches them from the trusteeship query endpoint every time the fragment resumes.
 * AccountListAdapter draws one row per entry in accounts plus a trailing footer row. Each account
 * row builds a TrusteeshipAdapter over that account's own trusteeship list. A row's add control
 * routes to the add screen with request code 1000, and an OK result reloads the list. Cancelling a
 * trusteeship asks for confirmation, then calls dropTrusteeship, which on success removes the item
 * from the shared list and refreshes both the nested row and the outer row.
 */
package com.dorsara.mobile.ui.deposit

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.dorsara.assistlib.network.HttpClient
import com.dorsara.assistlib.router.XRouter
import com.dorsara.mobile.R
import com.dorsara.mobile.ResourceIds
import com.dorsara.mobile.base.BaseFragment
import com.dorsara.mobile.base.BaseNetCallback
import com.dorsara.mobile.base.GammApplication
import com.dorsara.mobile.netmodel.AccountDepositSendResBean
import com.dorsara.mobile.netmodel.AccountDepositSendResBean.TrusteeshipListItemDataBean
import com.dorsara.mobile.netmodel.BaseNetBean
import com.dorsara.mobile.util.ClipboardHelper
import com.dorsara.mobile.ui.common.CommonTipsDialog
import com.dorsara.mobile.widget.EmptyRecycleView
import com.squareup.picasso.Picasso

import okhttp3.Request

import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.textColor

class AccountDepositListFragment : BaseFragment() {

    var recyclerView: EmptyRecycleView? = null
    var adapter: AccountListAdapter? = null
    /**
     * Replaced as a whole by loadAccounts; it becomes null after a response without lists, and
     * getItemCount treats null as zero accounts.
     */
    var accounts: List<AccountDepositSendResBean.AccountDepositSendItemDataBean>? = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // Because the reload runs on every resume, returning from any screen refetches the whole
        // list.
        loadAccounts()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.gamm_deposit_list_view, null)
        setLoadingLayout(view)
        // The tips text is HTML, so Html.fromHtml turns the font tag into a colored span and the
        // br tag into a line break.
        view?.findViewById<TextView>(ResourceIds.Id.gammDepositListTips)?.apply {
            val text = String.format(tipsHtml, "123")
            this.text = Html.fromHtml(text)
        }
        setupToolbar(view, "账号托管给好友")
        recyclerView = view?.findViewById<EmptyRecycleView>(ResourceIds.Id.gammDepositRecycleView)
        recyclerView?.apply {
            this.layoutManager = LinearLayoutManager(this@AccountDepositListFragment.context)
        }

        adapter = AccountListAdapter()
        adapter?.apply {
            // The footer must be set before the adapter is attached, because
            // createAccountViewHolder reads the lateinit mFooterView for the last row and would
            // throw if it were unset.
            setFooterView(inflater.inflate(R.layout.gamm_game_list_footer_view, null)!!)
        }
        recyclerView?.apply {
            this.adapter = this@AccountDepositListFragment.adapter
        }
        return view
    }

    fun loadAccounts() {
        // The list is cleared before the request, and the adapter is notified of the cleared list.
        accounts = ArrayList()
        recyclerView?.adapter?.notifyDataSetChanged()
        val params = mutableMapOf<String, Any?>()
        // The query is sent with an empty parameter map.
        HttpClient.getInstance().params(params).url("https://api.example/trusteeship/query-from")
                .enqueue(object : BaseNetCallback<AccountDepositSendResBean>() {

                    override fun onSuccess(request: Request?, t: AccountDepositSendResBean?): Boolean {
                        // When the base callback's check returns false, only the loading indicator
                        // is dismissed; the loading layout stays up and accounts stays the empty
                        // list set before the request.
                        if (!super.onSuccess(request, t)) {
                            dismissLoading()
                            return false
                        }
                        // Only the first data entry's list is shown; an empty or null data list
                        // or null lists leaves accounts null, which shows only the footer.
                        accounts = t?.data?.firstOrNull()?.lists
                        recyclerView?.adapter?.notifyDataSetChanged()
                        dismissLoading()
                        // The loading layout is hidden only on this success path.
                        hideLoadingLayout()
                        return true
                    }

                    override fun onFailure(request: Request?, throwable: Throwable?) {
                        super.onFailure(request, throwable)
                        // Failure and error leave accounts as the empty list set before the
                        // request, so only the footer row is shown.
                        dismissLoading()
                    }

                    override fun onError(request: Request?, code: Int, msg: String?) {
                        super.onError(request, code, msg)
                        dismissLoading()
                    }
                })

    }

    /**
     * Sends a drop request for the trusteeship at position. The list passed in is the same
     * instance the nested adapter holds, so removing from it also changes that adapter's data.
     * parentPosition is the outer account row, which is rebound so its cover visibility matches
     * the shorter list. For example, dropping position 1 of a three-item list leaves two items,
     * notifies a removal at 1, and then rebinds the outer row.
     */
    fun dropTrusteeship(trusteeships: MutableList<TrusteeshipListItemDataBean>?,
                        parentPosition: Int,
                        position: Int,
                        trusteeshipAdapter: TrusteeshipAdapter?) {
        showLoading()
        val params = mutableMapOf<String, Any?>()
        // A missing list entry or a null id sends an empty trust_id.
        val trusteeshipID = trusteeships?.get(position)?.id ?: ""
        params["trust_id"] = trusteeshipID
        HttpClient.getInstance().params(params).url("https://api.example/trusteeship/drop")
                .enqueue(object : BaseNetCallback<BaseNetBean<Any>>() {

                    override fun onSuccess(request: Request?, t: BaseNetBean<Any>?): Boolean {
                        if (!super.onSuccess(request, t)) {
                            dismissLoading()
                            return false
                        }
                        dismissLoading()
                        // The item is removed only after the server reports success, so a failed
                        // request keeps the row on screen.
                        trusteeships?.removeAt(position)
                        trusteeshipAdapter?.notifyItemRemoved(position)
                        adapter?.notifyItemChanged(parentPosition)
                        return true
                    }

                    override fun onFailure(request: Request?, throwable: Throwable?) {
                        super.onFailure(request, throwable)
                        dismissLoading()
                    }

                    override fun onError(request: Request?, code: Int, msg: String?) {
                        super.onError(request, code, msg)
                        dismissLoading()
                    }
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 1000 matches the request code used by AccountViewHolder.onClick. The loading indicator
        // is shown here because loadAccounts does not show it itself.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            showLoading()
            loadAccounts()
        }
    }

    override fun initData() {
        backgroundRes = R.color.c2
    }

    override fun onNavigationClick() {
        GammApplication.setLastActivityRef(null)
        getHostActivity().finish()
    }


    /**
     * Back press clears the same application reference as the navigation click, then returns the
     * base class's result.
     */
    override fun onBackPressed(): Boolean {
        GammApplication.setLastActivityRef(null)
        return super.onBackPressed()
    }

    override fun onDestroy() {
        // The page flag is switched off when the fragment is destroyed, as the other pages do.
        GammApplication.setDebugFlag(false)
        super.onDestroy()
    }

    override fun onToolbarMenuItemClick(item: MenuItem) {

    }

    /**
     * Rows 0 to n-1 are accounts and row n is the footer. For example, three accounts give an
     * itemCount of 4, and position 3 gets footerViewType.
     */
    inner class AccountListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Account rows use view type 0 and the footer uses 1, so RecyclerView never recycles the
         * footer holder into an account row.
         */
        private var itemViewType: Int = 0
        private val footerViewType = 1

        lateinit var mFooterView: View

        fun setFooterView(footerView: View) {
            mFooterView = footerView
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
            bindAccountViewHolder((holder as AccountViewHolder), i)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return createAccountViewHolder(parent, viewType)
        }

        fun bindAccountViewHolder(holder: AccountViewHolder, i: Int) {
            // The footer row is skipped because its holder never initialises the lateinit child
            // views, so touching them would throw.
            if (i == itemCount - 1) return
            val bean = accounts?.get(i)
            holder.gammDepositAccount.text = bean?.show_account
            // A null trusteeship list counts as empty, so the cover shows only when the account
            // has at least one trusteeship.
            if (bean?.trusteeshipList?.isNotEmpty() == true) {
                holder.gammCover.visibility = View.VISIBLE
            } else {
                holder.gammCover.visibility = View.GONE
            }
            // Each bind creates a fresh layout manager and TrusteeshipAdapter. The nested list
            // therefore reflects the bean's current list, and i is kept as the parentPosition for
            // later refreshes.
            holder.gammDepositTrusteeshipListView.layoutManager = LinearLayoutManager(context)
            holder.gammDepositTrusteeshipListView.adapter = TrusteeshipAdapter(bean?.trusteeshipList, i)
            holder.gammDepositTrusteeshipListView.adapter!!.notifyDataSetChanged()
        }

        fun createAccountViewHolder(parent: ViewGroup, viewType: Int): AccountViewHolder {
            // The same footer View instance is handed to the footer holder.
            if (viewType == footerViewType) return AccountViewHolder(mFooterView)
            return AccountViewHolder(LayoutInflater.from(parent.context)
                    .inflate(R.layout.gamm_deposit_list_item_view, parent, false))
        }

        // One extra row for the footer view
        override fun getItemCount(): Int {
            return (accounts?.let { it.size } ?: 0) + 1
        }

        override fun getItemViewType(position: Int): Int {
            if (position == itemCount - 1) {
                return footerViewType
            }
            return itemViewType
        }

        inner class AccountViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
            lateinit var gammDepositTrusteeshipListView: EmptyRecycleView
            lateinit var gammDepositAdd: FrameLayout
            lateinit var gammDepositAccount: TextView
            lateinit var gammCover: View

            /**
             * The footer holder is told apart by reference comparison with mFooterView; only item
             * rows look up their children and get the click listener.
             */
            init {
                // The footer holder has no child views to bind
                if (itemView != mFooterView) {
                    gammCover = itemView.findViewById(R.id.gammCover) as View
                    gammDepositAccount = itemView.findViewById(R.id.gammDepositAccount) as TextView
                    gammDepositAdd = itemView.findViewById(R.id.gammDepositAdd) as FrameLayout
                    gammDepositAdd.setOnClickListener(this)
                    gammDepositTrusteeshipListView = itemView.findViewById(R.id.gammDepositTrusteeshipListView) as EmptyRecycleView
                }

            }

            override fun onClick(v: View?) {
                // layoutPosition is read when the click happens, so the uid and show_account come
                // from the account at the row's current position. They are passed under the add
                // fragment's keys, and the result comes back to onActivityResult under 1000.
                XRouter.Builder().from(this@AccountDepositListFragment).build()
                        .to("gamm://depositadd?${AccountDepositAddNewFragment.uidKey}=${accounts?.get(layoutPosition)?.uid}&991&${AccountDepositAddNewFragment.uidAccountKey}=${accounts?.get(layoutPosition)?.show_account}")
                        .startForResult(1000)
            }
        }

    }

    /**
     * Holds one account's trusteeship list, the same mutable instance that dropTrusteeship edits,
     * together with the outer row index used to rebind that account row.
     */
    inner class TrusteeshipAdapter(val trusteeships: MutableList<TrusteeshipListItemDataBean>?, val parentPosition: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return createTrusteeshipViewHolder(parent, viewType)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            bindTrusteeshipViewHolder((holder as TrusteeshipViewHolder), position)
        }

        override fun getItemCount(): Int {
            return trusteeships?.size ?: 0
        }

        fun createTrusteeshipViewHolder(parent: ViewGroup, viewType: Int): TrusteeshipViewHolder {
            return TrusteeshipViewHolder(LayoutInflater.from(parent.context)
                    .inflate(R.layout.gamm_deposit_trusteeship_list_item_view, parent, false))
        }

        fun bindTrusteeshipViewHolder(holder: TrusteeshipViewHolder, position: Int) {
            val trusteeship = trusteeships?.get(position)
            holder.personName.text = trusteeship?.to_account
            // Only the exact status "accepted" selects color c9 and the accepted label; any other
            // value, including null, selects c14.
            var statusText = if (trusteeship?.status.equals("accepted")) {
                holder.statusText.textColor = activity!!.resources.getColor(R.color.c9)
                "已同意"
            } else {
                holder.statusText.textColor = activity!!.resources.getColor(R.color.c14)
                "未同意"
            }
            holder.statusText.text = statusText
            // The background depends on the row's place in the list. A single item and the first
            // item share the corner2 background, the last of several gets the corner background,
            // and middle rows get the plain one. For example, with three items, positions 0, 1 and
            // 2 get corner2, plain and corner.
            if (trusteeships?.let { it.size } == 1) {
                holder.root.backgroundResource = R.drawable.gamm_c4_corner2_bg
            } else if (position == 0) {
                holder.root.backgroundResource = R.drawable.gamm_c4_corner2_bg
            } else if (position == itemCount - 1) {
                holder.root.backgroundResource = R.drawable.gamm_c4_corner_bg
            } else {
                holder.root.backgroundResource = R.drawable.gamm_c4_bg
            }
            // The dialog shows to_account passed through ClipboardHelper.ellipsize with a limit of
            // 12. Confirming calls dropTrusteeship with the position captured when this row was
            // bound.
            holder.cancelIcon.onClick {
                CommonTipsDialog(activity!!, "确定取消给${ClipboardHelper.ellipsize(trusteeship?.to_account, 12)}的托管吗？",
                        object : CommonTipsDialog.DialogCallback {
                            override fun confirm() {
                                dropTrusteeship(trusteeships, parentPosition, position, this@TrusteeshipAdapter)
                            }
                        }).show()
            }
            // The person drawable is shown while the icon loads and is used again if the load
            // fails.
            Picasso.get().load(trusteeship?.icon)
                    .placeholder(R.drawable.gamm_deposit_person)
                    .error(R.drawable.gamm_deposit_person)
                    .into(holder.personIcon)
        }

        /**
         * The child views are looked up once when the holder is built, and
         * bindTrusteeshipViewHolder reuses them on every rebind.
         */
        inner class TrusteeshipViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var root: View = itemView
            var personIcon = itemView.findViewById(R.id.gammDepositPersonIcon) as ImageView
            var personName = itemView.findViewById(R.id.gammDepositPersonName) as TextView
            var statusText = itemView.findViewById(R.id.gammDepositSendStatus) as TextView
            var cancelIcon = itemView.findViewById(R.id.gammDepositSendCancel) as ImageView
        }

    }

    /**
     * The visible line break comes from the br tag, not from the newline in the literal, because
     * the text is parsed as HTML.
     */
    private val tipsHtml = """被托管人可以使用您的<font color="#ff0000">账号+游戏密码+密保动态密码</font>登录游戏和网站，请私下把您的游戏密码告诉受委托人，并定期更新。<br/>
        如果您不希望某个好友继续使用您的账号，请取消好友托管。""".trimIndent()
}
