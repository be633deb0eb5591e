/*
 * Shows a titled list screen whose RecyclerView adapter adds one footer row after the message
 * rows. After the activity is created, loadHistory resets messages to an empty list, shows loading
 * and queries the server. Its callbacks refresh the adapter when a response is accepted and
 * dismiss loading on every outcome. The inner adapter reads the fragment's messages property
 * directly, so its row count follows whichever list that property currently holds. Back and the
 * navigation icon both finish the host activity with RESULT_OK.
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
import android.widget.TextView
import com.dorsara.assistlib.network.HttpClient
import com.dorsara.mobile.R
import com.dorsara.mobile.ResourceIds
import com.dorsara.mobile.base.BaseFragment
import com.dorsara.mobile.base.BaseNetCallback
import com.dorsara.mobile.base.GammApplication
import com.dorsara.mobile.netmodel.AccountDepositSendResBean
import com.dorsara.mobile.netmodel.MessageListResBean
import com.dorsara.mobile.widget.EmptyRecycleView
import okhttp3.Request
import java.util.ArrayList

class GammTempListviewFragment : BaseFragment() {

    private var historyAdapter: HistoryAdapter? = null
    /**
     * Only this fragment can replace the list; the adapter reads its size on each count.
     */
    var messages: List<MessageListResBean.MessageItemDataBean>? = ArrayList()
        private set

    var recyclerView: EmptyRecycleView? = null
        private set

    override fun initData() {
        backgroundRes = R.color.c2
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.gamm_account_history_list_view, null)
        setupToolbar(view, "登录记录")

        // This stays null if the layout lacks the id, and every later use goes through a null-safe
        // call.
        recyclerView = view?.findViewById(ResourceIds.Id.gammAccountHistoryRecycleView)
        if (recyclerView != null) {
            recyclerView?.layoutManager = LinearLayoutManager(context)
        }

        // The footer must be set before the adapter is attached, because footerView is lateinit
        // and any view holder creation reads it.
        historyAdapter = HistoryAdapter()
        if (historyAdapter != null) {
            val footerView = inflater.inflate(R.layout.gamm_account_history_list_view_footer_view, null)
            historyAdapter?.setFooterView(footerView!!)
        }
        recyclerView?.adapter = historyAdapter
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        loadHistory()
    }

    fun loadHistory() {
        showLoading()
        // After this empty list is assigned, getItemCount returns 0, so neither rows nor the
        // footer appear until another list is assigned.
        messages = ArrayList()
        val requestBody = mutableMapOf<String, Any>()
        HttpClient
                .getInstance()
                .params(requestBody)
                .url("https://api.example/trusteeship/query-from")
                .enqueue(object : BaseNetCallback<AccountDepositSendResBean>() {
                    override fun onSuccess(request: Request?, bean: AccountDepositSendResBean?): Boolean {
                        // A rejected response also dismisses the loading state.
                        if (!super.onSuccess(request, bean)) {
                            dismissLoading()
                            return false
                        }
                        recyclerView?.apply {
                            // notifyDataSetChanged makes the RecyclerView ask getItemCount and
                            // getItemViewType again for the current messages.
                            adapter?.notifyDataSetChanged()
                        }
                        dismissLoading()
                        return true
                    }

                    override fun onFailure(request: Request?, e: Throwable?) {
                        super.onFailure(request, e)
                        dismissLoading()
                    }

                    override fun onError(request: Request?, i: Int, s: String?) {
                        super.onError(request, i, s)
                        dismissLoading()
                    }
                })
    }


    override fun onToolbarMenuItemClick(item: MenuItem) {
    }

    /**
     * The back key finishes the host activity with RESULT_OK.
     */
    override fun onBackPressed(): Boolean {
        // RESULT_OK lets the caller know the screen was left normally, the same result the
        // navigation icon sets.
        hostActivity.setResult(Activity.RESULT_OK)
        hostActivity.finish()
        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onNavigationClick() {
        hostActivity.setResult(Activity.RESULT_OK)
        hostActivity.finish()
    }

    override fun onDestroy() {
        // Clears the application debug flag before the base class tears the fragment down.
        GammApplication.setDebugFlag(false)
        super.onDestroy()
    }

    inner class HistoryAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * View type 0 marks message rows, while type 1 below marks the footer.
         */
        private var normalViewType: Int = 0
        private lateinit var footerView: View
        /**
         * The footer sits after the last message row; getItemCount keeps this position current.
         */
        private var footerPosition: Int = 0
        private val footerViewType: Int = 1

        override fun onCreateViewHolder(group: ViewGroup, i: Int): RecyclerView.ViewHolder {
            return createItemViewHolder(group, i)
        }

        fun getFooterView(): View {
            return footerView
        }

        fun setFooterView(footerView: View) {
            this.footerView = footerView
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
            // The cast holds because createItemViewHolder only returns HistoryViewHolder
            // instances.
            val viewHolder = holder as HistoryViewHolder
            bindItem(viewHolder, i)
        }

        fun bindItem(holder: HistoryViewHolder, i: Int) {
            // The footer row has no data to bind.
            if (i == footerPosition) {
                return
            }
        }

        fun createItemViewHolder(parent: ViewGroup, i: Int): HistoryViewHolder {
            // The footer type wraps the single shared footerView. Other types inflate the item
            // layout with attachToRoot false, so the RecyclerView adds the view itself.
            if (i == footerViewType) {
                return HistoryViewHolder(footerView)
            }
            val view = LayoutInflater.from(parent.context).inflate(R.layout.gamm_account_history_list_view_item, parent, false)
            return HistoryViewHolder(view)
        }

        override fun getItemCount(): Int {

            // With 3 messages, footerPosition becomes 3 and the count is 4: positions 0 to 2 are
            // messages and 3 is the footer. With an empty or null list the count is 0, so the
            // footer is hidden too.
            val ds = messages?.size ?: 0
            if (ds == 0) {
                return 0
            }
            footerPosition = ds
            return 1 + ds
        }

        override fun getItemViewType(position: Int): Int {
            // This relies on getItemCount having already run for the current list, since
            // footerPosition starts at 0 and only changes there.
            return if (position == footerPosition) {
                footerViewType
            } else {
                normalViewType
            }
        }

        inner class HistoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

            lateinit var firstText: TextView
            lateinit var secondText: TextView

            init {
                // The footer view has no item text views, so the lookups are skipped; in a footer
                // holder firstText and secondText stay uninitialized, and reading them would
                // throw.
                if (itemView != getFooterView()) {
                    firstText = itemView.findViewById<View>(R.id.gammAccountHistoryItemTxt1) as TextView
                    secondText = itemView.findViewById<View>(R.id.gammAccountHistoryItemTxt2) as TextView
                    // A tap on the second text routes to this holder's onClick.
                    secondText.setOnClickListener(this)
                }
            }

            override fun onClick(v: View?) {
            }
        }
    }

}
