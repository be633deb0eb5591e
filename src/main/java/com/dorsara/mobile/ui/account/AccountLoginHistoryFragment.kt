/*
 * Shows a paged, pull-to-refresh list of login records for one game id taken from the fragment's
 * arguments. The refresh view's listener drives loading: a refresh clears history and resets page
 * to start, a load-more increments page, and both call loadPage, which sends page and game and
 * appends the returned list to history. The inner adapter reads history directly, so history is
 * shared between the network callback and the list, and notifyDataSetChanged must follow each
 * append. Load-more is switched off once a page returns fewer than pageSize records.
 */
package com.dorsara.mobile.ui.account

import android.app.Activity
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.dorsara.assistlib.network.HttpClient
import com.dorsara.assistlib.refresh.XRefreshListener
import com.dorsara.assistlib.refresh.XRefreshView
import com.dorsara.mobile.R
import com.dorsara.mobile.ResourceIds
import com.dorsara.mobile.base.BaseFragment
import com.dorsara.mobile.base.BaseNetCallback
import com.dorsara.mobile.base.GammApplication
import com.dorsara.mobile.netmodel.AccountLoginHistoryListResBean
import com.dorsara.assistlib.refresh.DefaultFooter
import com.dorsara.assistlib.refresh.DefaultHeader
import com.dorsara.mobile.widget.EmptyRecycleView

import okhttp3.Request

class AccountLoginHistoryFragment : BaseFragment() {

    var recycleView: EmptyRecycleView? = null
    private var adapter: AccountAdapter? = null
    /**
     * Accumulates records across pages and is cleared only on refresh; the adapter indexes it
     * directly, so its size sets the row count.
     */
    val history: MutableList<AccountLoginHistoryListResBean.DataBean.ListBean>? = mutableListOf()
    val pageSize = 10
    val start = 1
    /**
     * Starts at start (1) and is pre-incremented in onLoadMore, so the first load-more requests
     * page 2.
     */
    var page = start
    private var gameId = "0"

    companion object {

        /**
         * Argument key expected to hold the game id; getGameIdKey exposes it to callers building
         * that bundle.
         */
        private var GAME_ID = "gameid"

        fun getGameIdKey(): String {
            return GAME_ID
        }
    }

    override fun initData() {
        backgroundRes = R.color.white
    }

    override fun onBackPressed(): Boolean {
        // Both exits, back press and toolbar navigation, set RESULT_OK before finishing the host
        // activity.
        hostActivity.setResult(Activity.RESULT_OK)
        hostActivity.finish()
        return false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.gamm_account_history_list_view, null)
        setupToolbar(root, "登录记录", R.color.gamm_sdk_343849, R.color.gamm_white, R.drawable.gamm_toolbar_back_black)
        // Falls back to "0" when the arguments carry no game id.
        gameId = bundle.getString(GAME_ID,"0")

        root?.findViewById<XRefreshView>(ResourceIds.Id.gammAccountHistoryXRefreshView)?.setHeaderView(DefaultHeader(activity!!))
        root?.findViewById<XRefreshView>(ResourceIds.Id.gammAccountHistoryXRefreshView)?.setFooterView(DefaultFooter(activity!!))
        root?.findViewById<XRefreshView>(ResourceIds.Id.gammAccountHistoryXRefreshView)?.setXRefreshListener(object : XRefreshListener {

            override fun onRefresh() {
                // Re-enables load-more, which an earlier short page may have turned off.
                root.findViewById<XRefreshView>(ResourceIds.Id.gammAccountHistoryXRefreshView)?.setEnableLoadMore(true)
                history?.clear()
                page = start
                loadPage(page)
            }

            override fun onLoadMore() {
                loadPage(++page)
            }
        })
        // Auto refresh runs onRefresh, so the first page loads through the same path as a manual
        // pull.
        root?.findViewById<XRefreshView>(ResourceIds.Id.gammAccountHistoryXRefreshView)?.setAutoRefresh(true)

        recycleView = root?.findViewById<EmptyRecycleView>(ResourceIds.Id.gammAccountHistoryRecycleView)
        recycleView?.setLayoutManager(LinearLayoutManager(context))
        adapter = AccountAdapter()
        adapter?.run {
            // The adapter shows this view as one extra row after the last record.
            setFooterView(inflater.inflate(R.layout.gamm_account_history_list_view_footer_view, null)!!)
        }
        recycleView?.adapter = adapter
        // The adapter reports zero rows, footer included, while history is empty.
        recycleView?.emptyView = root?.findViewById<LinearLayout>(ResourceIds.Id.gammAccountHistoryEmpty)
        return root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Resets paging so a recreated view starts again from the first page.
        page = start
    }

    fun loadPage(page: Int) {
        showLoading()
        var postParams = mutableMapOf<String, Any>()
        postParams.put("page", page)
        postParams.put("game", gameId)
        HttpClient.getInstance().params(postParams as MutableMap<String, Any>).url("https://api.example/user/login-record").enqueue(object : BaseNetCallback<AccountLoginHistoryListResBean>() {
            override fun onSuccess(request: Request?, bean: AccountLoginHistoryListResBean?): Boolean {
                // When the base callback rejects the response, the refresh ends as failed and
                // history is left unchanged.
                if (!super.onSuccess(request, bean)) {
                    dismissLoading()
                    contentView?.findViewById<XRefreshView>(ResourceIds.Id.gammAccountHistoryXRefreshView)?.finishRefresh(false)
                    return false
                }
                contentView?.findViewById<XRefreshView>(ResourceIds.Id.gammAccountHistoryXRefreshView)?.finishRefresh(true)
                // Only the list in the first element of data is read.
                var list = bean?.data?.firstOrNull()?.list
                // 加载更多
                if (list == null || list!!.isEmpty() || list!!.size < pageSize) {
                    // With pageSize 10, a page of 7 records turns load-more off while a full page
                    // of 10 leaves it on, so a total that is an exact multiple of 10 takes one
                    // more request returning an empty list.
                    contentView?.findViewById<XRefreshView>(ResourceIds.Id.gammAccountHistoryXRefreshView)?.setEnableLoadMore(false)
                }

                if (list != null) {
                    history?.addAll(list!!)
                }
                // Needed because the adapter holds no copy; without it appended rows would not
                // appear.
                recycleView?.adapter?.notifyDataSetChanged()
                dismissLoading()
                return true;
            }

            override fun onFailure(request: Request?, e: Throwable?) {
                super.onFailure(request, e)
                dismissLoading()
                // Failure and error paths end the refresh as failed without touching history or
                // page.
                contentView?.findViewById<XRefreshView>(ResourceIds.Id.gammAccountHistoryXRefreshView)?.finishRefresh(false)
            }

            override fun onError(request: Request?, status: Int, data: String?) {
                super.onError(request, status, data)
                dismissLoading()
                contentView?.findViewById<XRefreshView>(ResourceIds.Id.gammAccountHistoryXRefreshView)?.finishRefresh(false)
            }
        })
    }

    override fun onNavigationClick() {
        hostActivity.setResult(Activity.RESULT_OK)
        hostActivity.finish()
    }

    override fun onToolbarMenuItemClick(item: MenuItem) {
    }

    override fun onDestroy() {
        // Clears the application-wide debug flag when the fragment is destroyed.
        GammApplication.setDebugFlag(false)
        super.onDestroy()
    }

    inner class AccountAdapter : RecyclerView.Adapter<AccountAdapter.HistoryViewHolder>() {

        private var itemViewType = 0
        private val footerViewType = 1
        lateinit var mFooterView: View

        fun setFooterView(footerView: View) {
            mFooterView = footerView
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryViewHolder {
            if (viewType == footerViewType) {
                return HistoryViewHolder(mFooterView)
            }
            val root = LayoutInflater.from(parent.context).inflate(R.layout.gamm_account_history_list_view_item, parent, false)
            return HistoryViewHolder(root)
        }

        override fun onBindViewHolder(holder: HistoryViewHolder, position: Int) {
            // The position equal to history's size is the footer row, which has no fields to bind.
            if (position == history?.size) {
                return
            }
            var bean = history?.get(position)
            holder.txt1.text = bean?.time
            holder.txt2.text = "${bean?.ip}        ${bean?.addr}"
        }

        override fun getItemViewType(position: Int): Int {
            // Only the last row, at index history.size, uses the footer type.
            return if (position == history?.size) footerViewType else itemViewType
        }

        override fun getItemCount(): Int {
            val length = history?.size ?: 0
            // Three records give 4 rows, the last being the footer; no records give 0 rows and no
            // footer.
            return if (length == 0) 0 else length + 1
        }

        inner class HistoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

            /**
             * Left uninitialised in the footer's holder; onBindViewHolder returns early for that
             * position, so they are never read there.
             */
            lateinit var txt1: TextView
            lateinit var txt2: TextView

            override fun onClick(v: View?) {
            }

            init {
                // the footer view has no text fields to bind
                if (itemView != mFooterView) {
                    txt1 = itemView.findViewById(R.id.gammAccountHistoryItemTxt1) as TextView
                    txt2 = itemView.findViewById(R.id.gammAccountHistoryItemTxt2) as TextView
                    txt2.setOnClickListener(this)
                }
            }
        }
    }
}
