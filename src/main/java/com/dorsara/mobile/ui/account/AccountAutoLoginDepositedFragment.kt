/*
 * Shows accounts and the trustee accounts under them as one flat RecyclerView list. Each account
 * that has trustees becomes a header row, followed by one row per trustee. setAccountList stores
 * the data, flattens it into items through buildItems and refreshes the adapter. The adapter reads
 * items directly and adds a footer row after them. Tapping a trustee row passes its uid to
 * listener. If setAccountList runs before onCreateView, adapter is still null, so only items is
 * rebuilt; the adapter created later reads that list.
 */
package com.dorsara.mobile.ui.account

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.dorsara.mobile.R
import com.dorsara.mobile.base.BaseFragment
import com.dorsara.mobile.netmodel.AccountAutoLoginResBean
import com.dorsara.mobile.ResourceIds
import com.dorsara.mobile.widget.EmptyRecycleView
import com.squareup.picasso.Picasso

import org.jetbrains.anko.sdk25.coroutines.onClick

class AccountAutoLoginDepositedFragment : BaseFragment() {
    var listener: IAccountAutoLogin? = null
    private var recyclerView: EmptyRecycleView? = null
    private var adapter: AccountListAdapter? = null
    /**
     * Raw data as handed to setAccountList. It may be null, in which case buildItems treats it as
     * empty.
     */
    private var accountList: MutableList<AccountAutoLoginResBean.DataBean.ListsBean>? = mutableListOf()
    var items: MutableList<AccountItem>? = mutableListOf()
    /**
     * Row view type codes, also stored in AccountItem.type. They must stay distinct, because
     * getItemViewType and onCreateViewHolder pick a branch by comparing against them. itemType is
     * 0, which matches AccountItem's default type.
     */
    val footerType = 1
    val headerType = 2
    var itemType = 0

    /**
     * Rebuilds the flattened rows before notifying, so the adapter never counts a stale items
     * list.
     */
    fun setAccountList(accountList: MutableList<AccountAutoLoginResBean.DataBean.ListsBean>?) {
        this.accountList = accountList
        buildItems()
        adapter?.notifyDataSetChanged()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val contentView = inflater.inflate(R.layout.gamm_account_auto_login_binded_view, null)
        recyclerView = contentView?.findViewById(ResourceIds.Id.gammAccountAutoLoginBindedRecycleView)
        recyclerView?.layoutManager = LinearLayoutManager(context)
        // footerView is lateinit and must be set here before any holder is created. Both holder
        // classes compare itemView against it when they initialise.
        adapter = AccountListAdapter().apply { footerView = inflater.inflate(R.layout.gamm_account_auto_list_view_footer_view, null) }
        recyclerView?.adapter = adapter
        recyclerView?.emptyView = contentView?.findViewById<LinearLayout>(ResourceIds.Id.gammAccountAutoLoginBindedEmpty)
        return contentView
    }

    /**
     * Flattens accountList into items. For example, account A with two trustees and account B with
     * none gives [header A, trustee 1, trustee 2]. B is skipped, and getItemCount then reports 4
     * rows.
     */
    fun buildItems() {
        items?.clear()
        // Assigning a fresh list means items is never null after this runs, even if it was set to
        // null from outside.
        items = mutableListOf()
        val accountSize = accountList?.size ?: 0
        if (accountSize == 0) {
            return
        }
        for (index in 0 until accountSize) {
            val account = accountList?.get(index)
            val trusteeshipListSize = account?.trusteeshipList?.size ?: 0
            // An account with no trustees adds no header at all, so a header row never appears
            // without child rows.
            if (trusteeshipListSize > 0) {
                AccountItem().apply {
                    type = headerType
                    uid = account?.uid
                    icon = account?.show_icon
                    this.account = account?.show_account
                }.run {
                    items?.add(this)
                    for (index1 in 0 until trusteeshipListSize) {
                        val trustee = account?.trusteeshipList?.get(index1)
                        AccountItem().apply {
                            type = itemType
                            // A trustee row takes its uid from from_uid, and that value is what a
                            // click hands to the listener.
                            uid = trustee?.from_uid
                            icon = trustee?.icon
                            this.account = trustee?.show_account
                        }.run {
                            items?.add(this)
                        }
                    }
                }
            }
        }
    }

    override fun initData() {
        backgroundRes = R.color.c2
    }

    override fun onToolbarMenuItemClick(item: MenuItem) {}

    override fun onNavigationClick() {}

    inner class AccountListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        lateinit var footerView: View
        /**
         * The footer has nothing to bind. Every other position indexes items directly, since the
         * footer always sits after the last item.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val itemViewType = getItemViewType(position)
            if (itemViewType == footerType) {
                return
            }
            val item = items?.get(position)
            if (itemViewType == itemType) {
                (holder as ItemViewHolder).apply {
                    this.title.text = item?.account
                    Picasso.get().load(item?.icon).placeholder(R.drawable.gamm_phone_icon).error(R.drawable.gamm_phone_icon).into(icon)
                    root.onClick {
                        // A null uid is reported as 0L.
                        listener?.onAccountClicked(item?.uid ?: 0L)
                    }
                }
                return
            }
            if (itemViewType == headerType) {
                (holder as TextItemViewHolder).apply {
                    title.text = item?.account
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            if (viewType == footerType) {
                // The footer is wrapped in an ItemViewHolder, but its init skips the view lookups,
                // so title, icon and root stay uninitialised. That is harmless only because
                // onBindViewHolder returns before touching them for footer rows.
                return ItemViewHolder(footerView)
            }
            if (viewType == itemType) {
                return ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.gamm_account_auto_list_view_item, parent, false))
            }
            if (viewType == headerType) {
                return TextItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.gamm_account_auto_list_view_item_1, parent, false))
            }
            return ItemViewHolder(footerView)
        }

        /**
         * For example, three items give 4 rows, and an empty list gives 0 rows, so no footer is
         * shown.
         */
        override fun getItemCount(): Int {
            val itemCount = items?.size ?: 0
            if (itemCount == 0) {
                return 0
            }
            // one extra row for the footer
            return itemCount + 1
        }

        override fun getItemViewType(position: Int): Int {
            // The last position is always the footer, which keeps every other position inside
            // items.
            if (position == itemCount - 1) {
                return footerType
            }
            val item = items?.get(position)
            if (item?.type == itemType) {
                return itemType
            }
            if (item?.type == headerType) {
                return headerType
            }
            // Any unrecognised type is drawn as a clickable trustee row.
            return itemType
        }

        inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
            override fun onClick(v: View?) {

            }

            lateinit var title: TextView
            lateinit var icon: ImageView
            lateinit var root: View

            init {
                // Skips the lookups for the footer view, which has none of these child ids.
                if (itemView != footerView) {
                    title = itemView.findViewById(R.id.gammAccountAutoItemTxt1)
                    icon = itemView.findViewById(R.id.gammAccountAutoItemImage1)
                    root = itemView.findViewById(R.id.gammAccountAutoItemRoot1)
                    icon.setOnClickListener(this)
                }
            }
        }

        inner class TextItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
            override fun onClick(v: View?) {

            }

            lateinit var title: TextView

            init {
                if (itemView != footerView) {
                    title = itemView.findViewById(R.id.gammAccountAutoItemTxt2)
                    title.setOnClickListener(this)
                }
            }
        }
    }

    /**
     * A single flattened row. type selects header or trustee layout, uid is what a click reports,
     * and account and icon are the text and image shown.
     */
    class AccountItem {
        var type = 0
        var uid: Long? = 0L
        var account: String? = null
        var icon: String? = null
    }
}
