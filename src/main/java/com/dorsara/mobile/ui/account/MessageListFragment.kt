/*
 * Shows a paged list of system messages with pull-to-refresh and load-more, fetching ten at a
 * time. onCreateView wires up the refresh view. A refresh resets lastMsgId to 0 and re-enables
 * load-more, while load-more passes the current lastMsgId as the cursor. Auto-refresh triggers the
 * first load. loadMessages merges each page into the shared messageList, moves lastMsgId to the
 * last item and notifies the adapter. MessageAdapter reads messageList directly, and clicking a
 * row turns its jump_target into an internal route.
 */
package com.dorsara.mobile.ui.account

import android.app.Activity
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.dorsara.assistlib.common.SharedPreferencesCompat
import com.dorsara.assistlib.network.HttpClient
import com.dorsara.assistlib.refresh.XRefreshListener
import com.dorsara.assistlib.refresh.XRefreshView
import com.dorsara.assistlib.router.XRouter
import com.dorsara.mobile.R
import com.dorsara.mobile.ResourceIds
import com.dorsara.mobile.base.BaseFragment
import com.dorsara.mobile.base.BaseNetCallback
import com.dorsara.mobile.base.GammApplication
import com.dorsara.mobile.base.SchemeUrlConverter
import com.dorsara.assistlib.refresh.DefaultFooter
import com.dorsara.assistlib.refresh.DefaultHeader
import com.dorsara.mobile.netmodel.MessageListResBean
import com.dorsara.mobile.widget.EmptyRecycleView
import com.squareup.picasso.Picasso

import okhttp3.Request

import java.net.URLEncoder
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap

class MessageListFragment : BaseFragment() {
  private var cache24: HashMap<*, *>? = null
  /**
   * Shared by loadMessages and MessageAdapter, which reads it on every bind, so each change must
   * be followed by notifyDataSetChanged, as loadMessages does.
   */
  var messageList: MutableList<MessageListResBean.MessageItemDataBean>? = ArrayList()
  /**
   * Paging cursor holding the system_msg_id of the last loaded item, where 0 means start from the
   * first page; onRefresh resets it to 0.
   */
  var lastMsgId = 0

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    val rootView = inflater.inflate(R.layout.gamm_message_list_view, null)
    setupToolbar(rootView, "消息列表")
    rootView?.findViewById<XRefreshView>(ResourceIds.Id.gammMessageRefresh)?.setHeaderView(DefaultHeader(activity!!))
    rootView?.findViewById<XRefreshView>(ResourceIds.Id.gammMessageRefresh)?.setFooterView(DefaultFooter(activity!!))
    rootView?.findViewById<XRefreshView>(ResourceIds.Id.gammMessageRefresh)?.setXRefreshListener(object : XRefreshListener {
      override fun onRefresh() {
        lastMsgId = 0
        // A short page may have turned load-more off earlier, and a refresh starts over, so it is
        // switched back on before loading.
        rootView.findViewById<XRefreshView>(ResourceIds.Id.gammMessageRefresh)?.setEnableLoadMore(true)
        loadMessages()
      }

      override fun onLoadMore() {
        // Sends the id of the last shown message so the next request continues after it.
        loadMessages(lastMsgId)
      }
    })
    // Starts a refresh right away, which runs onRefresh and so performs the initial
    // loadMessages().
    rootView?.findViewById<XRefreshView>(ResourceIds.Id.gammMessageRefresh)?.setAutoRefresh(true)
    rootView?.findViewById<EmptyRecycleView>(ResourceIds.Id.gammMessageRecycleView)?.layoutManager = LinearLayoutManager(activity)
    rootView?.findViewById<EmptyRecycleView>(ResourceIds.Id.gammMessageRecycleView)?.setEmptyView(rootView.findViewById<LinearLayout>(ResourceIds.Id.gammMessageEmpty))
    val messageAdapter = MessageAdapter()
    rootView?.findViewById<EmptyRecycleView>(ResourceIds.Id.gammMessageRecycleView)?.adapter = messageAdapter
    return rootView
  }

  /**
   * Requests up to 10 messages after cursor last and merges them into messageList in the callback;
   * the default of 0 lets onRefresh call it without an argument.
   */
  fun loadMessages(last: Int = 0) {
    val param = LinkedHashMap<String, Any>()
    param["last"] = last
    param["size"] = 10
    HttpClient.getInstance().params(param).url("https://api.example/system-msg/list").enqueue(object : BaseNetCallback<MessageListResBean>() {
      override fun onSuccess(request: Request?, data: MessageListResBean?): Boolean {
        // When the base callback rejects the response, only the refresh indicator is stopped as
        // failed, and messageList and lastMsgId stay as they were.
        if (!super.onSuccess(request, data)) {
          contentView?.findViewById<XRefreshView>(ResourceIds.Id.gammMessageRefresh)?.finishRefresh(false)
          return false
        }
        contentView?.findViewById<XRefreshView>(ResourceIds.Id.gammMessageRefresh)?.finishRefresh(true)
        // A cursor of 0 means a fresh load, so earlier pages are dropped instead of appended to.
        if (last == 0) {
          messageList = ArrayList()
        }
        val fetchList = data?.data?.firstOrNull()?.lists
        // A page shorter than the requested 10 marks the end. For example, 7 items disable
        // load-more, while exactly 10 keep it on even if the following page then comes back empty.
        if (fetchList.isNullOrEmpty() || fetchList!!.size < 10) {
          contentView?.findViewById<XRefreshView>(ResourceIds.Id.gammMessageRefresh)?.setEnableLoadMore(false)
        }
        // A null page adds nothing, but the adapter is still notified below.
        messageList?.addAll(fetchList ?: ArrayList())
        if (messageList != null && !messageList!!.isEmpty()) {
          // The next cursor is the id of the last item, so a list ending in id 41 makes the next
          // load-more send last=41; a null id falls back to 0, which would reload from the start.
          lastMsgId = messageList!!.last()?.system_msg_id ?: 0
          // remember the newest message id
          SharedPreferencesCompat.newBuilder(GammApplication.getAppContext()).put(GammApplication.getMaxReadMessageIdKey(), messageList!![0]?.system_msg_id ?: 0).apply()
        }
        contentView?.findViewById<EmptyRecycleView>(ResourceIds.Id.gammMessageRecycleView)?.adapter?.notifyDataSetChanged()
        return true
      }

      override fun onFailure(request: Request?, throwable: Throwable?) {
        super.onFailure(request, throwable)
        // Errors and failure codes only stop the indicator, keeping the list and cursor unchanged,
        // so a retry requests the same page.
        contentView?.findViewById<XRefreshView>(ResourceIds.Id.gammMessageRefresh)?.finishRefresh(false)
      }

      override fun onError(request: Request?, code: Int, error: String?) {
        super.onError(request, code, error)
        contentView?.findViewById<XRefreshView>(ResourceIds.Id.gammMessageRefresh)?.finishRefresh(false)
      }
    })

  }

  /**
   * Pops this fragment, gives the host activity result code -1 and finishes it, the same sequence
   * onBackPressed runs.
   */
  override fun onNavigationClick() {
    GammApplication.setLastActivityRef(null)
    hostActivity.setResult(Activity.RESULT_OK)
    hostActivity.finish()
  }

  /**
   * Returns false after popping and finishing, in the same order as onNavigationClick.
   */
  override fun onBackPressed(): Boolean {
    GammApplication.setLastActivityRef(null)
    hostActivity.setResult(Activity.RESULT_OK)
    hostActivity.finish()
    return false
  }

  override fun onDestroy() {
    // Clears the application-wide isDebugFlag every time this fragment is destroyed.
    GammApplication.setDebugFlag(false)
    super.onDestroy()
  }

  override fun initData() {
    backgroundRes = R.color.c2
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // Empties cache24 when the view is torn down; nothing happens while it is null.
    clearCache()
  }

  override fun onToolbarMenuItemClick(menuItem: MenuItem) {
  }

  override fun clearCache() {
    cache24?.clear()
  }

  /**
   * Binds rows straight from messageList, so it shows whatever loadMessages last stored, and
   * getItemCount treats a null list as empty.
   */
  inner class MessageAdapter : RecyclerView.Adapter<MessageAdapter.MessageViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder {
      return MessageViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.gamm_message_list_item_view, parent, false))
    }

    override fun getItemCount(): Int {
      return messageList?.size ?: 0
    }

    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
      holder.title?.text = messageList?.get(position)?.title
      holder.content?.text = messageList?.get(position)?.content
      holder.time?.text = messageList?.get(position)?.created_at
      // Rows without a thumb get the default icon set explicitly, so a recycled ImageView does not
      // keep another row's picture; Picasso also shows that icon while loading and on error.
      if (!TextUtils.isEmpty(messageList?.get(position)?.thumb)) {
        Picasso.get().load(messageList?.get(position)?.thumb).placeholder(R.drawable.gamm_message_default_icon).error(R.drawable.gamm_message_default_icon).into(holder.icon)
      } else {
        holder.icon?.setImageResource(R.drawable.gamm_message_default_icon)
      }
    }

    inner class MessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
      val icon: ImageView?
      val title: TextView?
      val content: TextView?
      val time: TextView?

      init {
        icon = itemView.findViewById(ResourceIds.Id.gammMessageItemIcon)
        title = itemView.findViewById(ResourceIds.Id.gammMessageItemTitle)
        content = itemView.findViewById(ResourceIds.Id.gammMessageItemContent)
        time = itemView.findViewById(ResourceIds.Id.gammMessageItemTime)
        itemView.setOnClickListener(this)
      }

      override fun onClick(v: View?) {
        var forwardUrl = ""
        // layoutPosition is the row's current position in the laid-out list and is used as the
        // index into messageList.
        val data = messageList?.get(layoutPosition)
        if ((data?.jump_target?.startsWith("http://") == true) or (data?.jump_target?.startsWith("https://") == true)) {
          forwardUrl = "gamm://web?website=" + URLEncoder.encode(messageList?.get(layoutPosition)?.jump_target)
        } else {
          if (data?.jump_target?.startsWith("ztga://") == true) {
            forwardUrl = SchemeUrlConverter.convert(messageList?.get(layoutPosition)?.jump_target)
          }
        }
        if (!TextUtils.isEmpty(forwardUrl)) {
          XRouter.Builder().from(this@MessageListFragment).build().to(forwardUrl)
            .go()
        }
      }
    }
  }

}
