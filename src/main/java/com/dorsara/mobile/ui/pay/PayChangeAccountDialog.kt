/*
 * Shows a dimmed dialog that fetches the user's accounts from the server, lists them, reports the
 * one tapped through SelectedCallback and then closes. onCreate attaches the adapter and click
 * handler, then starts loadAccounts. On success the shared `accounts` list is replaced and the
 * adapter is told to redraw. The adapter reads `accounts`, `selectedPosition` and `currentUid`
 * from the dialog to decide which row shows the check mark.
 */
package com.dorsara.mobile.ui.pay

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.dorsara.assistlib.network.HttpClient
import com.dorsara.mobile.R
import com.dorsara.mobile.base.BaseNetCallback
import com.dorsara.mobile.netmodel.AccountListResBean
import com.dorsara.mobile.netmodel.AccountListResBean.AccountListItemDataBean
import kotlinx.android.synthetic.main.gamm_pay_account_select_view.*
import okhttp3.Request
import java.util.LinkedHashMap

class PayChangeAccountDialog(val activity: Activity, val currentUid: String, val callback :SelectedCallback?) :
    Dialog(activity, R.style.GammDialogDimTheme) {

    /**
     * Assigned in onCreate before loadAccounts runs, so the network callback always has an adapter
     * to notify.
     */
    lateinit var adapter: AccountAdapter
    /**
     * Starts empty so the list shows zero rows until the response arrives; it may become null
     * later, which getCount also treats as zero rows.
     */
    var accounts: List<AccountListItemDataBean>? = ArrayList()
    /**
     * -1 means no row has been tapped yet, so getView falls back to matching rows against
     * currentUid.
     */
    var selectedPosition = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.gamm_pay_account_select_view)
        setCanceledOnTouchOutside(true)
        setCancelable(true)

        adapter = AccountAdapter()
        gammPaySelectAccount.adapter = adapter
        gammPaySelectAccount.choiceMode = ListView.CHOICE_MODE_SINGLE
        // The click position indexes `accounts` directly, because the adapter maps rows one-to-one
        // to list entries (getItemId is the position).
        gammPaySelectAccount.setOnItemClickListener { adapterView, view, i, l ->
            selectedPosition = i
            // hide the check mark on every visible row, then show it on the clicked one
            for (j in 0 until gammPaySelectAccount.childCount) {
                val v = gammPaySelectAccount.getChildAt(j)
                v?.let {
                    (it.findViewById<View>(R.id.gammPayAccountImg) as ImageView).visibility = View.GONE
                }
            }
            (view.findViewById<View>(R.id.gammPayAccountImg) as ImageView).visibility = View.VISIBLE
             callback?.selected(accounts?.get(i))
            dismiss()
        }

        // Runs only after the adapter is set, because the success handler refreshes it.
        loadAccounts()
    }

    fun loadAccounts() {
        // The request is sent with an empty parameter map.
        val params = LinkedHashMap<String, String>()
        HttpClient.getInstance().params(params).url("https://api.example/account/lists")
            .enqueue(object : BaseNetCallback<AccountListResBean>() {
                override fun onSuccess(t: Request?, bean: AccountListResBean?): Boolean {
                    // The base callback decides whether the response counts as success; when it
                    // returns false, the list and the loading indicator stay as they were.
                    if (!super.onSuccess(t, bean)) {
                        return false
                    }
                    // Only the first data entry's lists are shown. A null bean or null data leaves
                    // `accounts` null.
                    accounts = bean?.data?.firstOrNull()?.lists
                    gammLoading?.visibility = View.GONE
                    adapter.notifyDataSetChanged()
                    return true
                }
            })
    }

    inner class AccountAdapter : BaseAdapter() {
        override fun getCount(): Int {
            return accounts?.size ?: 0
        }

        override fun getItem(position: Int): Any? {
            return getAccount(position)
        }

        fun getAccount(index: Int): AccountListItemDataBean? {
            return accounts?.get(index)
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?,parent: ViewGroup?): View? {
            var holder: ViewHolder
            var view: View? = convertView
            // View-holder reuse: a new row inflates its layout and stores the holder in its tag,
            // and a recycled row reads the holder back, so each row view runs findViewById only
            // once.
            if (view == null) {
                holder = ViewHolder()
                view = LayoutInflater.from(activity)
                    .inflate(R.layout.gamm_pay_change_account_item_view, null)
                holder.selectedIcon = view
                    .findViewById<View>(R.id.gammPayAccountImg) as ImageView?
                holder.titleView = view.findViewById<View>(R.id.gammPayAccountTitle) as TextView?
                view?.tag = holder
            } else {
                holder = view.tag as ViewHolder
            }

            // The tapped row always shows the icon. Any other row shows it only when its uid,
            // converted to text, equals currentUid. With nothing tapped and currentUid "42", only
            // the row whose uid prints as "42" is checked. After a tap on row 2, row 2 is checked,
            // and so is the "42" row.
            holder.selectedIcon?.let {
               if(selectedPosition!=position){
                   if(accounts?.get(position)?.uid.toString() != currentUid) {
                       it.visibility = View.GONE
                   }else{
                       it.visibility = View.VISIBLE
                   }
               }else{
                   it.visibility = View.VISIBLE
               }
            }
            holder.titleView?.let {
                it.text = accounts?.get(position)?.show_name
            }

            return view
        }

        inner class ViewHolder {
            var selectedIcon: ImageView? = null
            var titleView: TextView? = null
        }
    }

    /**
     * Receives the tapped account, or null when `accounts` is null.
     */
    interface SelectedCallback{
        fun selected(bean:AccountListResBean.AccountListItemDataBean?)
    }

}
