/*
 * Shows the accounts available for a third-party login, lets the user pick one, and returns that
 * pick to the host activity as its result. loadAccountList fetches the list into accountList.
 * SwitchAdapter reads accountList directly for its count and rows, so each replacement of
 * accountList is followed by notifyDataSetChanged. curUid comes from the fragment arguments under
 * CUR_UID and decides which row is drawn in the larger selected style. The add-account button and
 * the bind-required server reply both open another screen with request code 1000, and a RESULT_OK
 * from either reloads the list.
 */
package com.dorsara.mobile.thirdlogin

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dorsara.assistlib.network.HttpClient
import com.dorsara.assistlib.router.XRouter
import com.dorsara.mobile.R
import com.dorsara.mobile.ResourceIds
import com.dorsara.mobile.base.BaseFragment
import com.dorsara.mobile.base.BaseNetCallback
import com.dorsara.mobile.base.ErrorCodes
import com.dorsara.mobile.base.GammApplication
import com.dorsara.mobile.netmodel.AccountListResBean
import com.dorsara.mobile.netmodel.ThirdLoginAuthResBean
import com.dorsara.mobile.ui.bind.BindPhoneFragment
import com.dorsara.mobile.widget.EmptyRecycleView
import com.squareup.picasso.Picasso
import okhttp3.Request
import org.jetbrains.anko.sdk25.coroutines.onClick
import java.io.Serializable

/**
 * 第三方登录切换账号Fragment
 *
 */

class ThirdLoginSwitchFragment : BaseFragment() {

    /**
     * Assigned in onCreateView and null until then, so the safe-call notifies in loadAccountList
     * do nothing when it runs from onCreate.
     */
    var recyclerView: EmptyRecycleView? = null
        private set
    /**
     * Compared as text against each item's uid in bindItem; stays empty when the argument is
     * missing, so no row is highlighted.
     */
    var curUid: String = ""
        private set
    /**
     * Backing data for SwitchAdapter; becomes null when the first data entry has no lists, in
     * which case getItemCount reports 0.
     */
    var accountList: List<AccountListResBean.AccountListItemDataBean?>? = ArrayList()

    companion object {
        // Argument key under which callers pass the uid of the row to highlight.
        val CUR_UID = "curUid"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Starts the request before any view exists; the adapter attached later in onCreateView
        // reads accountList directly instead of keeping a copy.
        loadAccountList()
        curUid = bundle.getString(CUR_UID, "")
    }

    // 加载列表
    fun loadAccountList() {
        showLoadingLayout()
        // Clears the old rows first, so a reload after returning from another screen does not show
        // the previous list while the request is pending.
        accountList = ArrayList()
        recyclerView?.adapter?.notifyDataSetChanged()
        val params = mutableMapOf<String, Any?>()
        // Both values are sent unchanged; fields names the item properties the rows read (uid,
        // show_name, show_icon) plus account and photo.
        params["filter_type"] = 1
        params["fields"] = "uid,account,photo,show_name,show_icon"
        HttpClient.getInstance()
            .params(params)
            .url("https://accounts.example/account/lists")
            .enqueue(object : BaseNetCallback<AccountListResBean?>() {
                override fun onSuccess(request: Request?, bean: AccountListResBean?): Boolean {
                    // A null body is reported as a network error, and false is returned as on
                    // every other non-success path below.
                    if (bean == null) {
                        GammApplication.showToast("网络异常，请稍后重试！")
                        return false
                    }
                    // The server requires a bound phone first, so the bind screen is opened
                    // flagged as a third-party login. Request code 1000 makes onActivityResult
                    // reload the list when that screen returns RESULT_OK.
                    if((bean.code) == ErrorCodes.bindRequiredCode){
                        XRouter.Builder().from(this@ThirdLoginSwitchFragment).build()
                            .to("gamm://bindphone?" + BindPhoneFragment.THIRD_LOGIN + "=1")
                            .startForResult(1000)
                        return false
                    }
                    // Two codes count as success. Only the first data entry's lists is used: data
                    // [A, B] shows A.lists and ignores B. Empty data leaves the list as it was
                    // cleared at the start of this method.
                    if ((bean.code) == 0 || (bean.code) == ErrorCodes.altSuccessCode) {
                        if (bean.data != null) {
                            val data = bean.data
                            if (data != null && data.isNotEmpty()) {
                                accountList = data[0]?.lists
                                recyclerView?.adapter?.notifyDataSetChanged()
                            }
                        }
                        hideLoadingLayout()
                        return true
                    }
                    // Any other code is shown with its message, e.g. message Expired and code 401
                    // give "Expired(401)".
                    GammApplication.showToast((bean.msg) + "(" + (bean.code) + ")")
                    return false
                }
            })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without a parent view and returned as this fragment's content.
        val contentView = inflater.inflate(R.layout.gamm_account_list_view, null)
        setLoadingLayout(contentView)
        setupToolbar(contentView,"切换账号")

        val nextBtn = contentView?.findViewById<LinearLayout>(ResourceIds.Id.gammThirdLoginAdd)
        // The add-account entry is made visible on this screen. Tapping it opens the bind-account
        // screen with the same request code 1000.
        nextBtn?.visibility = View.VISIBLE
        nextBtn?.onClick {
            XRouter.Builder().from(this@ThirdLoginSwitchFragment).build()
                .to("gamm://bindaccount")
                .startForResult(1000)
        }

        recyclerView = contentView?.findViewById(ResourceIds.Id.gammAccountListRecycleView)
        recyclerView?.layoutManager = LinearLayoutManager(context)
        // The adapter holds no data of its own and reads the fragment's accountList on every call.
        recyclerView?.adapter = SwitchAdapter()
        return contentView
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The bind-phone and bind-account screens both use code 1000, so a successful return from
        // either refetches the accounts; any other result is ignored.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            loadAccountList()
        }
    }

    override fun initData() {
        backgroundRes = R.color.c2
    }

    override fun onNavigationClick() {
        // Back navigation closes the host activity without setting a result here.
        hostActivity.finish()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onToolbarMenuItemClick(item: MenuItem) {

    }

    /**
     * Declared inner so it can read the fragment's accountList, curUid and resources.
     */
    inner class SwitchAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return createItemHolder(parent, viewType)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The cast holds because createItemHolder only creates AccountViewHolder instances.
            bindItem(holder as AccountViewHolder, position)
        }

        override fun getItemCount(): Int {
            return accountList?.size ?: 0
        }

        fun createItemHolder(parent: ViewGroup, viewType: Int): AccountViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.gamm_account_list_item_view, parent, false)
            return AccountViewHolder(view)
        }

        fun bindItem(holder: AccountViewHolder, position: Int) {
            // The item's uid is compared as text, so uid 1024 matches curUid "1024". A null uid
            // becomes "null", which the default empty curUid never matches.
            if (curUid.equals(accountList?.get(position)?.uid.toString())) {
                // Both branches set height, margins and background explicitly because holders are
                // recycled, and a reused row may still carry the other style.
                val params = holder.itemView.layoutParams as RecyclerView.LayoutParams
                params.height = resources.getDimensionPixelSize(R.dimen.game_list_item_height_selected)
                val margin = resources.getDimensionPixelSize(R.dimen.game_list_item_margin_selected)
                params.rightMargin = margin
                params.leftMargin = margin
                holder.itemView.layoutParams = params
                holder.itemView.setBackgroundResource(R.drawable.gamm_game_item_bg2)
            } else {
                val params = holder.itemView.layoutParams as RecyclerView.LayoutParams
                params.height = resources.getDimensionPixelSize(R.dimen.game_list_item_height_normal)
                val margin = resources.getDimensionPixelSize(R.dimen.game_list_item_margin_normal)
                params.rightMargin = margin
                params.leftMargin = margin
                holder.itemView.layoutParams = params
                holder.itemView.setBackgroundResource(R.drawable.gamm_game_item_bg)
            }
            val dataBean = accountList?.get(position)
            holder.nameView.text = dataBean?.show_name
            // An icon is loaded only when the URL is non-empty; otherwise the default image is shown.
            if (!dataBean?.show_icon.isNullOrEmpty() && holder.iconView != null) {
                Picasso.get().load(dataBean?.show_icon)
                    // 默认图片
                    .placeholder(R.drawable.gamm_account_giant)
                    .error(R.drawable.gamm_account_giant)
                    .into(holder.iconView)
            } else {
                // Cancelling any pending load keeps an earlier icon request for this recycled
                // holder from replacing the default image.
                Picasso.get().cancelRequest(holder.iconView)
                holder.iconView.setImageResource(R.drawable.gamm_account_giant)
            }
        }

        /**
         * Each row is clickable as a whole, and the ops area in the item layout is hidden in init.
         */
        inner class AccountViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
            val rootView = itemView
            val nameView = itemView.findViewById<View>(R.id.gammAccountName) as TextView
            val iconView = itemView.findViewById<View>(R.id.gammAccountIcon) as ImageView
            init {
                itemView.setOnClickListener(this)
                val layout = itemView.findViewById<View>(R.id.gammAccountOps) as FrameLayout
                layout.visibility = View.GONE
            }

            override fun onClick(v: View?) {
                val parent = recyclerView
                // Resets only the currently attached rows to the normal style, then gives the
                // clicked row the selected style, so one visible row looks selected.
                for (i in 0..parent!!.childCount - 1) {
                    val child = parent.getChildAt(i)
                    val params = child.layoutParams as RecyclerView.LayoutParams
                    params.height = resources.getDimensionPixelSize(R.dimen.game_list_item_height_normal)
                    val margin = resources.getDimensionPixelSize(R.dimen.game_list_item_margin_normal)
                    params.rightMargin = margin
                    params.leftMargin = margin
                    child.layoutParams = params
                    child.setBackgroundResource(R.drawable.gamm_game_item_bg)
                }
                val params = v!!.layoutParams as RecyclerView.LayoutParams
                params.height = resources.getDimensionPixelSize(R.dimen.game_list_item_height_selected)
                val margin = resources.getDimensionPixelSize(R.dimen.game_list_item_margin_selected)
                params.rightMargin = margin
                params.leftMargin = margin
                v.layoutParams = params
                v.setBackgroundResource(R.drawable.gamm_game_item_bg2)

                // Builds the result from the item at layoutPosition: show_name becomes
                // show_account, show_icon becomes photo, and uid is stored as text, with a null
                // uid becoming "null".
                val bean = Intent()
                val dataBean = ThirdLoginAuthResBean.ThirdLoginAuthDataBean()
                dataBean.show_account = accountList?.get(layoutPosition)?.show_name
                dataBean.photo = accountList?.get(layoutPosition)?.show_icon
                dataBean.uid = accountList?.get(layoutPosition)?.uid.toString()
                bean.putExtra(ThirdLoginMainFragment.accountExtraKey, dataBean as Serializable)
                // The chosen account goes back to the caller as a Serializable extra under
                // ThirdLoginMainFragment.accountExtraKey, and this screen then closes.
                hostActivity.setResult(Activity.RESULT_OK, bean)
                hostActivity.finish()
            }
        }
    }

}
