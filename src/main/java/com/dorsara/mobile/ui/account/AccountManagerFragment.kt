/*
 * Shows the user's linked accounts in a list and lets them switch to one, unbind it or open its
 * auth details, while keeping the app's stored uid and phone number in step. loadAccounts fetches
 * the list into accountList, which the inner adapter reads directly, so each change to that list
 * is followed by a notify call on the adapter. Tapping a row first records selectedIndex and
 * selectedAccount; the row body then calls switchAccount, while the ops button opens a popup built
 * once, whose actions read that same selection. The bind and auth screens are both started with
 * request code 1000, and an OK result from either triggers a fresh load.
 */
package com.dorsara.mobile.ui.account

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import com.dorsara.assistlib.common.SharedPreferencesCompat
import com.dorsara.assistlib.common.ZTDimen
import com.dorsara.assistlib.network.HttpClient
import com.dorsara.assistlib.router.LoginInterceptorManager
import com.dorsara.assistlib.router.XRouter
import com.dorsara.mobile.R
import com.dorsara.mobile.ResourceIds
import com.dorsara.mobile.base.BaseFragment
import com.dorsara.mobile.base.BaseNetCallback
import com.dorsara.mobile.base.GammApplication
import com.dorsara.mobile.netmodel.AccountListResBean
import com.dorsara.mobile.netmodel.BaseNetBean
import com.dorsara.mobile.netmodel.BindAccountResBean
import com.dorsara.mobile.widget.EmptyRecycleView
import com.dorsara.mobile.widget.RippleLinearView
import com.google.gson.Gson
import com.squareup.picasso.Picasso
import okhttp3.Request
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * Closing this screen means finishing hostActivity, which happens after a successful switch, on
 * back and on navigation click.
 */
class AccountManagerFragment : BaseFragment() {
    var listView: EmptyRecycleView? = null
        private set
    var popupWindow: PopupWindow? = null
        private set
    /**
     * selectedAccount and selectedIndex are set together in the row click handler and read later
     * by switchAccount and both popup actions, so they describe the last tapped row, not
     * necessarily the current account.
     */
    var selectedAccount: AccountListResBean.AccountListItemDataBean? = null
    var selectedIndex: Int = 0

    /**
     * Replaced as a whole on each load; the adapter reads it on every bind and count, so the item
     * count is its size plus one footer row.
     */
    var accountList: MutableList<AccountListResBean.AccountListItemDataBean>? = mutableListOf<AccountListResBean.AccountListItemDataBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume without forcing a new current account, so returning from the
        // bind or auth screens shows fresh data.
        loadAccounts(false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.gamm_account_list_view, null)
        contentView = rootView

        setupToolbar(rootView, "账号管理", R.menu.gamm_toolbar_account_addnew_menu)
        // Auth mode stays on for the life of this fragment; onDestroy switches it off again.
        GammApplication.setAuthMode(true)
        listView = rootView?.findViewById<EmptyRecycleView>(ResourceIds.Id.gammAccountListRecycleView)
        listView?.layoutManager = LinearLayoutManager(context)
        val adapter = AccountListAdapter()
        // The footer must be set before the adapter is attached, because createItemViewHolder
        // hands this lateinit view to the last row.
        adapter.footerView = inflater.inflate(R.layout.gamm_game_list_footer_view, null)!!
        listView?.adapter = adapter
        rootView?.findViewById<RippleLinearView>(ResourceIds.Id.gammAccountRegister)?.visibility = View.VISIBLE
        rootView?.findViewById<RippleLinearView>(ResourceIds.Id.gammAccountRegister)?.onClick {
            XRouter.Builder().from(this@AccountManagerFragment).build().to("gamm://register").go()
        }

        return rootView
    }


    /**
     * Fetches the account list; isClearAccounts true makes the first returned account current,
     * which the unbind flow uses after removing the current account.
     */
    fun loadAccounts(isClearAccounts: Boolean) {
        val params = mutableMapOf<String, Any>()
        showLoadingLayout()
        HttpClient.getInstance()
                .params(params)
                .url("https://api.example/account/lists")
                .enqueue(object : BaseNetCallback<AccountListResBean>() {
                    override fun onSuccess(request: Request?, responseBean: AccountListResBean?): Boolean {
                        // The base callback decides whether the response counts as success; when
                        // it rejects it, only the loading dialog is dismissed and accountList
                        // keeps its previous contents.
                        if (!super.onSuccess(request, responseBean)) {
                            dismissLoading()
                            return false
                        }
                        // Only the lists of the first data entry are used; missing data, an empty
                        // data array or null lists all leave accountList null, which the next step
                        // turns into an empty list.
                        accountList = responseBean?.data?.firstOrNull()?.lists?.toMutableList()

                        if (accountList == null) {
                            accountList = mutableListOf()
                        }

                        // With isClearAccounts the first account in the fresh list always replaces
                        // the stored identity. On an empty list uid becomes the empty string.
                        if (isClearAccounts) {
                            GammApplication.setLoginState(accountList?.getOrNull(0)?.uid?.toString()?:"")
                            GammApplication.setLoginPhone(accountList?.getOrNull(0)?.phone_num?:"")
                        }

                        // Without clearing, the first account is adopted only when no uid is
                        // stored yet. That value is the empty string when the list is empty.
                        if (TextUtils.isEmpty(GammApplication.getUid())) {
                            GammApplication.setLoginState(accountList?.getOrNull(0)?.uid?.toString()?:"")
                            GammApplication.setLoginPhone(accountList?.getOrNull(0)?.phone_num?:"")
                        }
                        listView?.adapter?.notifyDataSetChanged()
                        hideLoadingLayout()
                        return true
                    }

                    // An empty response clears the list and refreshes the adapter, so only the
                    // footer row remains.
                    override fun onEmpty(): Boolean {
                        accountList = mutableListOf()
                        listView?.adapter?.notifyDataSetChanged()
                        return false
                    }
                })
    }

    /**
     * Asks the server to switch to selectedAccount; a missing uid is sent as an empty string.
     */
    fun switchAccount() {
        showLoading()
        val params = mutableMapOf<String, Any>()
        params.put("to_uid", selectedAccount?.uid?:"")

        HttpClient.getInstance()
                .params(params)
                .url("https://api.example/account/switch")
                .enqueue(object : BaseNetCallback<BindAccountResBean>() {
                    override fun onSuccess(request: Request?, responseBean: BindAccountResBean?): Boolean {
                        if (!super.onSuccess(request, responseBean)) {
                            dismissLoading()
                            return false
                        }
                        dismissLoading()
                        // Writes 0 under the uid preference key before setLoginState is called
                        // with the uid returned by the server.
                        SharedPreferencesCompat.newBuilder(activity)
                                .put(GammApplication.getUidKey(), 0)
                                .apply()
                        // The new uid comes from the response's first data entry, not from
                        // selectedAccount; with no entry it becomes the empty string.
                        GammApplication.setLoginState(responseBean?.data?.firstOrNull()?.uid?.toString() ?: "")
                        // The phone number is taken from the switched-to account.
                        GammApplication.setLoginPhone(selectedAccount?.phone_num?:"")
                        // RESULT_OK reports the change to whoever started the host activity, and
                        // then the screen closes.
                        hostActivity?.setResult(Activity.RESULT_OK)
                        hostActivity?.finish()
                        return true
                    }
                    override fun onError(request: Request?, code: Int, ext: String?) {
                        super.onError(request, code, ext)
                        dismissLoading()
                    }
                    override fun onFailure(request: Request?, t: Throwable?) {
                        super.onFailure(request, t)
                        dismissLoading()
                    }
                })
    }

    inner class AccountListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * The last position is always the footer; every other position is a normal account row.
         */
        private val normalViewType: Int = 0
        private val footerViewType: Int = 1
        lateinit var footerView: View

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            bindItem(holder as AccountViewHolder, position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return createItemViewHolder(parent, viewType)
        }

        // One extra row for the footer view
        override fun getItemCount(): Int {
            val localCount = (accountList?.size ?: 0) + 1
            return localCount
        }

        fun createItemViewHolder(parent: ViewGroup, viewType: Int): AccountViewHolder {
            if (viewType == footerViewType) {
                // The single footerView instance is returned for the footer type, which works
                // because only one position ever has that type.
                return AccountViewHolder(footerView)
            }
            val view = LayoutInflater.from(parent.context).inflate(R.layout.gamm_account_list_item_view, parent, false)

            return AccountViewHolder(view)
        }

        fun bindItem(holder: AccountViewHolder, position: Int) {
            val len = getItemCount()
            // The footer row has nothing to bind; with 3 accounts the count is 4, so position 3
            // returns here.
            if (position == len - 1) {
                return
            }

            val currentId = GammApplication.getUid() ?: ""
            // The row whose uid matches the stored uid, compared as strings, gets the taller,
            // inset selected look.
            if (currentId == accountList?.get(position)?.uid?.toString()) {
                var layoutParam = holder.rootView.layoutParams as RecyclerView.LayoutParams
                layoutParam.height = resources.getDimensionPixelSize(R.dimen.game_list_item_height_selected)
                layoutParam.leftMargin = resources.getDimensionPixelSize(R.dimen.game_list_item_margin_selected)
                layoutParam.rightMargin = layoutParam.leftMargin
                holder.rootView.layoutParams = layoutParam
                holder.rootView.backgroundResource = R.drawable.gamm_game_item_bg2
            }
            else {
                // Every other row is reset explicitly, because a recycled holder may still carry
                // the selected size and background.
                var layoutParam = holder.rootView.layoutParams as RecyclerView.LayoutParams
                layoutParam.height = resources.getDimensionPixelSize(R.dimen.game_list_item_height_normal)
                layoutParam.leftMargin = resources.getDimensionPixelSize(R.dimen.game_list_item_margin_normal)
                layoutParam.rightMargin = layoutParam.leftMargin
                holder.rootView.layoutParams = layoutParam
                holder.rootView.backgroundResource = R.drawable.gamm_game_item_bg
            }

            val game = accountList?.get(position)
            holder.nameView.text = game?.show_name

            val url = game?.show_icon
            // Rows without an icon URL skip the Picasso load, so the icon view keeps whatever it
            // already shows.
            if (url.isNullOrEmpty()) {
                return
            }

            // The same drawable serves as both placeholder and error image.
            Picasso.get().load(game?.show_icon).placeholder(R.drawable.gamm_account_giant).error(R.drawable.gamm_account_giant).into(holder.iconView)
        }

        override fun getItemViewType(position: Int): Int {
            if (position == getItemCount() - 1) {
                return footerViewType
            }
            return normalViewType
        }

        inner class AccountViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView), View.OnClickListener {
            lateinit var nameView: TextView
            lateinit var opsView: FrameLayout
            lateinit var iconView: ImageView

            init {
                // Only account rows get child views and listeners; for the footer the lateinit
                // fields stay unset and must not be read.
                if (rootView != footerView) {
                    rootView.setOnClickListener(this)
                    nameView = rootView.findViewById<View>(R.id.gammAccountName) as TextView
                    opsView = rootView.findViewById<View>(R.id.gammAccountOps) as FrameLayout
                    iconView = rootView.findViewById<View>(R.id.gammAccountIcon) as ImageView
                    opsView.setOnClickListener(this)
                }
            }

            override fun onClick(v: View?) {
                // The selection is recorded before branching, so the popup actions and
                // switchAccount both see this row.
                selectedIndex = layoutPosition
                selectedAccount = accountList?.get(selectedIndex)

                // The ops button only opens the popup anchored at the row; no switch happens on
                // this path.
                if (v?.id == R.id.gammAccountOps) {
                    showPopupMenu(rootView)
                    return
                }

                // Reset every item except the footer to the normal look
                val childCount = (listView?.childCount?.minus(1))!!
                for (i in 0..childCount) {
                    if (listView?.getChildAt(i) == footerView) continue
                    var layoutParam = listView?.getChildAt(i)?.getLayoutParams() as RecyclerView.LayoutParams
                    layoutParam.height = resources.getDimensionPixelSize(R.dimen.game_list_item_height_normal)
                    layoutParam.leftMargin = resources.getDimensionPixelSize(R.dimen.game_list_item_margin_normal)
                    layoutParam.rightMargin = layoutParam.leftMargin
                    listView?.getChildAt(i)?.layoutParams = layoutParam
                    listView?.getChildAt(i)?.backgroundResource = R.drawable.gamm_game_item_bg
                }

                // v is the row root here, since the ops button returned above; the highlight is
                // applied at once, before the server confirms the switch.
                var layoutParam = v?.getLayoutParams() as RecyclerView.LayoutParams
                layoutParam.height = resources.getDimensionPixelSize(R.dimen.game_list_item_height_selected)
                layoutParam.leftMargin = resources.getDimensionPixelSize(R.dimen.game_list_item_margin_selected)
                layoutParam.rightMargin = layoutParam.leftMargin
                v?.layoutParams = layoutParam

                v?.backgroundResource = R.drawable.gamm_game_item_bg2

                switchAccount()
            }
        }
    }

    fun showPopupMenu(v: View) {
        // The popup is 60% of the screen width; on a 1080-pixel screen that is 648 pixels.
        val menuWith = resources.displayMetrics.widthPixels * 0.6

        // Built once and reused; both actions read selectedAccount when clicked, so they act on
        // whichever row opened the popup last.
        if (popupWindow == null) {
            val contentView = activity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
            val m_popupWindow = (contentView as LayoutInflater).inflate(R.layout.gamm_account_manager_popup, null)

            m_popupWindow.findViewById<RippleLinearView>(ResourceIds.Id.gammAccountUnbind).onClick{
                showLoading()
                val params = mutableMapOf<String, Any>()
                // Sends uid 0 when no account is selected, whereas switchAccount sends an empty
                // string in that case.
                params.put("uid", selectedAccount?.uid?:0)
                HttpClient.getInstance()
                        .params(params)
                        .url("https://api.example/account/unbind")
                        .enqueue(object : BaseNetCallback<BaseNetBean<Any>>() {
                            override fun onSuccess(request: Request?, responseBean: BaseNetBean<Any>?): Boolean {
                                if (!super.onSuccess(request, responseBean)) {
                                    dismissLoading()
                                    return false
                                }
                                dismissLoading()
                                toast.show("账号${selectedAccount?.uid}解绑成功")
                                // The current account is found by uid. Unbinding it clears
                                // uid and phone number and reloads with isClearAccounts=true, so
                                // the first remaining account becomes current. Other accounts are
                                // removed locally without a reload.
                                if (selectedAccount?.uid?.toString() == GammApplication.getUid()) {
                                    GammApplication.setLoginState("")
                                    GammApplication.setLoginPhone("")
                                    loadAccounts(true)
                                } else {
                                    // The removal uses the selectedIndex recorded by the click
                                    // that opened the popup.
                                    accountList?.removeAt(selectedIndex)
                                    listView?.adapter?.notifyItemRemoved(selectedIndex)
                                }
                                return true
                            }

                            override fun onFailure(request: Request?, t: Throwable?) {
                                super.onFailure(request, t)
                                dismissLoading()
                            }

                            override fun onError(request: Request?, code: Int, ext: String?) {
                                super.onError(request, code, ext)
                                dismissLoading()
                            }
                        })
                // The popup closes as soon as the request is queued, without waiting for the
                // response.
                popupWindow?.dismiss()
            }

            m_popupWindow.findViewById<RippleLinearView>(ResourceIds.Id.gammAccountAuth).onClick {
                // The selected account is converted, serialized to JSON and placed in the route
                // query under accountInfoKey; request code 1000 matches the check in
                // onActivityResult.
                XRouter.Builder().from(this@AccountManagerFragment).build().to("gamm://authinfo?" + AccountAuthFragment.accountInfoKey + "=" + Gson().toJson(AccountListResBean.toAccountInfo(selectedAccount))).startForResult(1000)
                popupWindow?.dismiss()
            }

            popupWindow = PopupWindow(m_popupWindow)
            popupWindow?.isFocusable = true
            popupWindow?.width = menuWith.toInt()
            popupWindow?.height = ZTDimen.dip2px(context, 130f)
            // A background drawable is set together with isOutsideTouchable so that touches
            // outside can dismiss the popup.
            popupWindow?.setBackgroundDrawable(BitmapDrawable())
            popupWindow?.isOutsideTouchable = true

        }

        // A second tap on the ops button while the popup is open closes it instead of showing it
        // again.
        if (popupWindow != null && popupWindow!!.isShowing) {
            popupWindow?.dismiss()
        } else {
            // The horizontal offset is 16% of the screen width, 172 pixels on a 1080-pixel screen
            // after truncation, and the popup sits 4 pixels higher than a plain drop-down.
            popupWindow?.showAsDropDown(v, (resources.displayMetrics.widthPixels * 0.16).toInt(), -4)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 1000 with RESULT_OK reloads; cancelled results from the bind or auth
        // screens leave the list as it is.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            loadAccounts(false)
        }
    }

    override fun onActivityResultOk() {
        loadAccounts(false)
    }

    /**
     * The back key stops the login interception and closes the container.
     */
    override fun onBackPressed(): Boolean {
        LoginInterceptorManager.setIntercept(false)
        hostActivity?.finish()
        return false
    }

    override fun initData() {
        backgroundRes = R.color.c2
    }

    override fun onNavigationClick() {
        // Does the same as the back key: login interception is switched off before the host
        // activity finishes.
        LoginInterceptorManager.setIntercept(false)
        hostActivity?.finish()
    }

    override fun onDestroy() {
        // Switches off the auth mode that onCreateView switched on.
        GammApplication.setAuthMode(false)
        super.onDestroy()
    }

    override fun onToolbarMenuItemClick(item: MenuItem) {
        // Every toolbar menu item opens the bind-account screen; request code 1000 sends its
        // result to onActivityResult, which reloads on RESULT_OK.
        XRouter.Builder().from(this).build().to("gamm://bindaccount").startForResult(1000)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
