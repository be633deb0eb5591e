/*
 * Shows a list of bound accounts in a RecyclerView, with one footer row after the entries and an
 * empty view registered on the list. The caller sets itemList, and its setter asks the adapter to
 * redraw. The caller also sets loginListener, which receives the uid of a tapped row. A list
 * assigned before onCreateView is kept, and the adapter reads it once the adapter exists. Each row
 * loads its icon with Picasso and shows the phone icon while loading or on error.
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
import com.dorsara.mobile.ResourceIds
import com.dorsara.mobile.base.BaseFragment
import com.dorsara.mobile.netmodel.AccountAutoLoginResBean
import com.dorsara.mobile.widget.EmptyRecycleView
import com.squareup.picasso.Picasso

import org.jetbrains.anko.sdk25.coroutines.onClick

class AccountAutoLoginBindedFragment : BaseFragment() {

    var loginListener: IAccountAutoLogin? = null

    /**
     * The setter only notifies the adapter after onCreateView has created it. A null list is
     * counted as empty by getItemCount.
     */
    var itemList: List<AccountAutoLoginResBean.DataBean.ListsBean>? = ArrayList()
        set(value) {
            field = value
            adapter?.notifyDataSetChanged()
        }

    private var recyclerView: EmptyRecycleView? = null
    private var adapter: AccountListAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val mView = inflater.inflate(R.layout.gamm_account_auto_login_binded_view, null)
        recyclerView = mView?.findViewById(ResourceIds.Id.gammAccountAutoLoginBindedRecycleView)
        recyclerView?.layoutManager = LinearLayoutManager(context)
        adapter = AccountListAdapter()
        // This must be assigned before any holder is created, because createItem and the
        // ItemViewHolder init both read the lateinit mFooterView.
        adapter?.mFooterView = inflater.inflate(R.layout.gamm_account_auto_list_view_footer_view, null)!!
        recyclerView?.adapter = adapter
        recyclerView?.emptyView = mView?.findViewById<LinearLayout>(ResourceIds.Id.gammAccountAutoLoginBindedEmpty)
        return mView
    }

    override fun initData() {
        backgroundRes = R.color.c2
    }

    override fun onToolbarMenuItemClick(item: MenuItem) {

    }

    override fun onNavigationClick() {

    }

    inner class AccountListAdapter : RecyclerView.Adapter<AccountListAdapter.ItemViewHolder>() {
        private val itemViewType = 0
        private val footerViewType = 1
        /**
         * The same footer view instance backs every footer holder that createItem makes.
         */
        lateinit var mFooterView: View

        inner class ItemViewHolder(itemView: View)
            : RecyclerView.ViewHolder(itemView), View.OnClickListener {
            override fun onClick(v: View?) {
            }

            lateinit var txt1: TextView
            lateinit var image1: ImageView
            lateinit var root1: View

            init {
                // A footer holder skips these lookups, so its txt1, image1 and root1 stay
                // uninitialized. bindItem returns for the footer position before touching them.
                if (itemView != mFooterView) {
                    txt1 = itemView.findViewById(R.id.gammAccountAutoItemTxt1)
                    image1 = itemView.findViewById(R.id.gammAccountAutoItemImage1)
                    root1 = itemView.findViewById(R.id.gammAccountAutoItemRoot1)
                }
            }
        }

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            bindItem(holder, position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            return createItem(parent, viewType)
        }

        private fun bindItem(holder: ItemViewHolder, position: Int) {
            // the trailing position belongs to the footer
            itemList?.let {
                // The footer sits at index size. For example, with 3 accounts, positions 0 to 2
                // are rows and position 3 is the footer.
                if (position == it.size) return
            }
            val itemData = itemList?.get(position)
            //设置账号显示
            holder.txt1.text = itemData?.show_account ?: ""
            Picasso.get()
                    .load(itemData?.show_icon)
                    .placeholder(R.drawable.gamm_phone_icon)
                    .error(R.drawable.gamm_phone_icon)
                    .into(holder.image1)

            // The click handler is replaced on every bind, so a recycled row reports the item it
            // currently shows.
            holder.root1.onClick {
                run {
                    // A missing item or uid is reported as 0.
                    loginListener?.onAccountClicked(itemData?.uid ?: 0)
                }
            }
        }

        private fun createItem(parent: ViewGroup, viewType: Int): ItemViewHolder {
            return if (viewType == footerViewType) {
                ItemViewHolder(mFooterView)
            } else {
                val root = LayoutInflater.from(parent.context)
                        .inflate(R.layout.gamm_account_auto_list_view_item, parent, false)
                ItemViewHolder(root)
            }
        }

        override fun getItemCount(): Int {
            // The extra slot for the footer is only added when there is at least one entry. For
            // example, 3 accounts give 4, while an empty or null list gives 0 and no footer.
            return if ((itemList?.size ?: 0) == 0) {
                0
            } else {
                (itemList?.size ?: 0) + 1
            }
        }

        override fun getItemViewType(position: Int): Int {
            // When itemList is null, position never equals null, so the item type is returned,
            // though the count is 0 in that case.
            return if (position == itemList?.size) {
                footerViewType
            } else {
                itemViewType
            }
        }

    }

}
