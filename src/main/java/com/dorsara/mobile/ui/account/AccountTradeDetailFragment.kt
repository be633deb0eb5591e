/*
 * Shows a paged, pull-to-refresh list of account trade records, with filters in a drawer on the
 * right edge. The refresh view's refresh and load-more callbacks both call loadTradePage. That
 * method sends the current type, time range and page to the server, then fills the shared items
 * list that the inner adapter reads. The drawer's Confirm button turns the checked radio buttons
 * into timeRange and type codes, closes the drawer, scrolls to the top and starts a refresh that
 * reloads the list. Back presses close the open drawer before anything else handles them.
 */
package com.dorsara.mobile.ui.account

import android.os.Bundle
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView

import com.dorsara.assistlib.network.HttpClient
import com.dorsara.assistlib.refresh.XRefreshListener
import com.dorsara.assistlib.refresh.XRefreshView
import com.dorsara.mobile.R
import com.dorsara.mobile.ResourceIds
import com.dorsara.mobile.base.BaseFragment
import com.dorsara.mobile.base.BaseNetCallback
import com.dorsara.mobile.netmodel.TradeDetailResBean
import com.dorsara.assistlib.refresh.DefaultFooter
import com.dorsara.assistlib.refresh.DefaultHeader
import com.dorsara.mobile.widget.EmptyRecycleView

import okhttp3.Request

import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.textColor

import java.util.ArrayList
import java.util.LinkedHashMap

class AccountTradeDetailFragment : BaseFragment(), DrawerLayout.DrawerListener {


    var drawerLayout: DrawerLayout? = null
        private set
    var recycleView: EmptyRecycleView? = null
        private set
    var refreshView: XRefreshView? = null
        private set
    /**
     * Zero-based index of the next page to request. A refresh resets it to 0, and each successful
     * response raises it by one, so load-more asks for the page after the last one received.
     */
    var page = 0
    /**
     * Type filter code, set when Confirm is pressed: 0 for the All button, 1 Deposit, 2 Consume, 3
     * Direct.
     */
    var type: Int = 0


    /**
     * Copy of timeRange as it stood when the drawer last closed. Only onDrawerClosed updates it.
     */
    private var appliedTimeRange = 1

    /**
     * Time filter code: 0 Day, 1 Week (the default), 2 Month, 3 Year.
     */
    var timeRange = 1

    /**
     * Shared by loadTradePage, which replaces or extends it, and TradeDetailAdapter, which reads
     * it for the row count and each row's data.
     */
    var items: MutableList<TradeDetailResBean.TradeDetailItemDataBean>? = ArrayList()
    private var cache: HashMap<*, *>? = null





    /**
     * Copy of type as it stood when the drawer last closed. It is updated together with
     * appliedTimeRange.
     */
    private var appliedType: Int = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var mView = inflater.inflate(R.layout.gamm_account_trade_detail_view, null)
        contentView = mView
        setupToolbar(mView, "交易明细", R.menu.gamm_toolbar_account_trade_detail_select_menu)
        refreshView = mView?.findViewById<XRefreshView>(ResourceIds.Id.gammTradeDetailRefresh)
        refreshView?.setHeaderView(DefaultHeader(activity!!))
        refreshView?.setFooterView(DefaultFooter(activity!!))
        // A refresh sets page to 0 before loading, so the response replaces the list. Load-more
        // keeps page as it is, so the response is appended.
        refreshView?.setXRefreshListener(object : XRefreshListener {
            override fun onRefresh() {
                page = 0
                loadTradePage(type, timeRange)
            }

            override fun onLoadMore() {
                loadTradePage(type, timeRange)
            }
        })
        refreshView?.setAutoRefresh(true)
        drawerLayout = mView?.findViewById<DrawerLayout>(ResourceIds.Id.gammTradeDetailDrawer)
        drawerLayout?.addDrawerListener(this)
        // The filter drawer sits on the right edge
        drawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED,Gravity.RIGHT)


        // Clear only resets the radio selections to Week and All. type and timeRange keep their
        // values until Confirm is pressed.
        mView?.findViewById<TextView>(ResourceIds.Id.gammTradeDetailClear)?.onClick {
            mView.findViewById<RadioGroup>(ResourceIds.Id.gammTradeDetailTimeGroup).check(R.id.gammTradeDetailTimeWeek)
            mView.findViewById<RadioGroup>(ResourceIds.Id.gammTradeDetailTypeGroup).check(R.id.gammTradeDetailTypeAll)
        }
        mView?.findViewById<TextView>(ResourceIds.Id.gammTradeDetailConfirm)?.onClick {
            var timerGroup = mView.findViewById<RadioGroup>(ResourceIds.Id.gammTradeDetailTimeGroup)
            // A checked id that matches none of the four branches leaves timeRange unchanged. For
            // example, when no button is checked the id is -1. The type group below works the same
            // way.
            when (timerGroup.checkedRadioButtonId) {
                R.id.gammTradeDetailTimeWeek -> {
                    timeRange = 1
                }
                R.id.gammTradeDetailTimeMonth -> {
                    timeRange = 2
                }
                R.id.gammTradeDetailTimeYear -> {
                    timeRange = 3
                }
                R.id.gammTradeDetailTimeDay -> {
                    timeRange = 0
                }
            }
            var typeGroup = mView.findViewById<RadioGroup>(ResourceIds.Id.gammTradeDetailTypeGroup)
            when (typeGroup.checkedRadioButtonId) {
                R.id.gammTradeDetailTypeAll -> {
                    type = 0
                }
                R.id.gammTradeDetailTypeDeposit -> {
                    type = 1
                }
                R.id.gammTradeDetailTypeConsume -> {
                    type = 2
                }
                R.id.gammTradeDetailTypeDirect -> {
                    type = 3
                }
            }

            // The refresh runs last, after the new type and timeRange are set, so it reloads with
            // the chosen filters.
            drawerLayout?.closeDrawers()
            recycleView?.smoothScrollToPosition(0)
            refreshView?.startRefresh()
        }
        recycleView = mView?.findViewById<EmptyRecycleView>(ResourceIds.Id.gammTradeDetailRecycleView)
        recycleView?.layoutManager = LinearLayoutManager(activity)
        recycleView?.setEmptyView(mView?.findViewById<LinearLayout>(ResourceIds.Id.gammTradeDetailEmpty))
        var adapter = TradeDetailAdapter()
        recycleView?.adapter = adapter
        return mView

    }

    /**
     * The page value comes from the field, not from a parameter, so callers set page first.
     * Example: after two successful loads page is 2, and load-more sends page=2.
     */
    fun loadTradePage(type: Int, range: Int) {
        var query = LinkedHashMap<String,Any>()
        query["type"] = type
        query["time_range"] = range
        query["page"] = page
        HttpClient.getInstance()
                .params(query)
                .url("https://api.example/pay/log")
                .enqueue(object : BaseNetCallback<TradeDetailResBean>() {
                    override fun onSuccess(request: Request?, res: TradeDetailResBean?): Boolean {
                        // If the base callback rejects the response, the refresh ends as failed
                        // and both items and page stay unchanged.
                        if (!super.onSuccess(request, res)) {
                            refreshView?.finishRefresh(false)
                            return false
                        }
                        // is_end == 1 marks the last page
                        var isEnd = res?.data?.firstOrNull()?.is_end ?: 0;
                        // Only the first element of data is read. A missing element or is_end
                        // counts as 0, so load-more stays enabled.
                        var isLast = isEnd == 1
                        refreshView?.finishRefresh(true)
                        refreshView?.setEnableLoadMore(!isLast)
                        // Page 0 means this response answers a refresh, so a new list replaces the
                        // old one. Any later page is appended.
                        if (page == 0) {
                            items = ArrayList()
                        }
                        items?.addAll(res?.data?.firstOrNull()?.lists ?: ArrayList<TradeDetailResBean.TradeDetailItemDataBean>())
                        // page only advances here, on success, so a failed load-more asks for the
                        // same page again.
                        page++
                        recycleView?.adapter?.notifyDataSetChanged()
                        return true
                    }

                    // Network failure ends the refresh as failed and leaves page and items as they
                    // were.
                    override fun onFailure(request: Request?, exception: Throwable?) {
                        super.onFailure(request, exception)
                        refreshView?.finishRefresh(false)
                    }

                    // A server-reported error is handled like a failure: the refresh ends as
                    // failed and page does not advance.
                    override fun onError(request: Request?, errorCode: Int, errorMsg: String?) {
                        super.onError(request, errorCode, errorMsg)
                        refreshView?.finishRefresh(false)
                    }
                })
    }

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
    }

    override fun onDrawerStateChanged(newState: Int) {
    }

    /**
     * Saves the filter values that were in effect when the drawer closed. The fields are only
     * written when a value has changed.
     */
    override fun onDrawerClosed(drawerView: View) {
        if (appliedTimeRange != timeRange || appliedType != type) {
            appliedTimeRange = timeRange
            appliedType = type
        }
    }

    override fun onDrawerOpened(drawerView: View) {
    }

    override fun onNavigationClick() {
        hostActivity.finish()
    }

    /**
     * Any toolbar menu item opens the filter drawer.
     */
    override fun onToolbarMenuItemClick(item: MenuItem) {
        drawerLayout?.openDrawer(Gravity.RIGHT)

    }

    override fun initData() {
        backgroundRes = R.color.c2
    }

    /**
     * Returns true to consume the back press when it only closed the drawer. Otherwise it returns
     * false and leaves the press to other handlers.
     */
    override fun onBackPressed(): Boolean {
        if (drawerLayout?.isDrawerOpen(Gravity.RIGHT) == true) {
            drawerLayout?.closeDrawers()
            return true;
        }
        return false
    }

    /**
     * getItemViewType returns itemViewType, which stays 0 in this class. createItemView therefore
     * never matches headerType and inflates the list-item layout for every row.
     */
    inner class TradeDetailAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private var itemViewType: Int = 0
        private val headerType = 1
        lateinit var mHeaderView: View
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            bindItem(holder as TradeDetailViewHolder, position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return createItemView(parent, viewType)
        }

        override fun getItemCount(): Int {
            // Reads the shared items list, so notifyDataSetChanged after a load shows the replaced
            // or extended list.
            return items?.size ?: 0
        }

        fun createItemView(parent: ViewGroup, viewType: Int): TradeDetailViewHolder {
            return if (viewType === headerType)
                TradeDetailViewHolder(mHeaderView)
            else
                TradeDetailViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.gamm_trade_detail_list_item_view, parent, false))
        }

        /**
         * Type 1 shows fillpoint with a plus sign, type 2 shows consumepoint with a minus sign,
         * and type 3 shows fixed text with no amount. Any other type leaves countText unchanged.
         */
        fun bindItem(holder: TradeDetailViewHolder, position: Int) {
            var item = items?.get(position)
            holder.idText.text = String.format("交易ID：%s", item?.tid)
            if (item?.type == 1) {
                holder.countText.textColor = resources.getColor(R.color.c16)
                holder.countText.text = "充值点数    +" + item?.fillpoint
            } else if (item?.type == 2) {
                holder.countText.textColor = resources.getColor(R.color.c1)
                holder.countText.text = "消耗点数    -" + item?.consumepoint
            } else if (item?.type == 3) {
                holder.countText.textColor = resources.getColor(R.color.c10)
                holder.countText.text = "直充"
            }
            holder.leftText.text = String.format("剩余点数    %s", item?.thispoint)
            holder.timeText.text = item?.opertime

        }

        override fun getItemViewType(position: Int): Int {
            return itemViewType
        }

        /**
         * Looks up the four text views once, when the holder is created, so binding a row does no
         * view searches.
         */
        inner class TradeDetailViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val idText: TextView = itemView.findViewById(ResourceIds.Id.gammTradeDetailId)
            val countText: TextView = itemView.findViewById(ResourceIds.Id.gammTradeDetailCount)
            val leftText: TextView = itemView.findViewById(ResourceIds.Id.gammTradeDetailLeft)
            val timeText: TextView = itemView.findViewById(ResourceIds.Id.gammTradeDetailTimeStamp)
        }
    }

    /**
     * Empties the cache map if one exists. onDestroyView calls this after super.onDestroyView.
     */
    override fun clearCache() {
        cache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }
}
