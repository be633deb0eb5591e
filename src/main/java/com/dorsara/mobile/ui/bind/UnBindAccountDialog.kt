/*
 * Shows a cancelable dialog that lists accounts in a ListView and reports the comma-joined uids of
 * the checked rows to a SelectedCallback. onCreate wires the adapter, caps how many rows may stay
 * checked, checks every row at start, and binds the cancel and confirm buttons. The adapter uses
 * each row's position as its id, so the checked ids read back on confirm are direct indexes into
 * unBindAccounts. Cancel, confirm and the back key all go through the same callback, which is held
 * for the dialog's lifetime.
 */
package com.dorsara.mobile.ui.bind

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.dorsara.mobile.R
import com.dorsara.mobile.ResourceIds
import com.dorsara.mobile.base.GammApplication
import com.dorsara.mobile.netmodel.UnBindAccountsResBean
import com.dorsara.mobile.util.ViewUtils
import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * 选择要解绑的账号
 */
class UnBindAccountDialog(
    private val context: Activity,
    private var isQueryThird: Boolean,
    val unBindAccounts: List<UnBindAccountsResBean.UnBindItemDataBean>?,
    val limitNums: Int,
    val callback: SelectedCallback?
) : Dialog(context, R.style.GammDialogDimTheme) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.gamm_unbind_accounts_list_view)
        setCanceledOnTouchOutside(true)
        setCancelable(true)

        findViewById<ListView>(ResourceIds.Id.gammUnbindListView)?.adapter = UnBindAdapter()
        findViewById<ListView>(ResourceIds.Id.gammUnbindListView).run {
            // The click has already toggled the row, so the count includes the new pick: with
            // limitNums 2 and two rows checked, tapping a third gives 3 > 2, and that row is
            // unchecked again.
            onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
                val num = this@UnBindAccountDialog.findViewById<ListView>(ResourceIds.Id.gammUnbindListView)?.checkedItemIds?.size?:0
                if(num > limitNums){
                    this@UnBindAccountDialog.findViewById<ListView>(ResourceIds.Id.gammUnbindListView).setItemChecked(position, false)
                    GammApplication.showToast("最多只能选择${limitNums}个账号")
                }
            }
        }
        // The list must be non-null here because of the !! operator. Rows start checked, up to
        // limitNums of them.
        for (i in 0 until minOf(unBindAccounts!!.size, limitNums)){
            findViewById<ListView>(ResourceIds.Id.gammUnbindListView).setItemChecked(i,true)
        }
        // The same button is labelled as a "don't remind again" action when isQueryThird is set,
        // but in both cases it only dismisses the dialog and calls cancel.
        findViewById<TextView>(ResourceIds.Id.gammUnbindCancel).text = if(isQueryThird) "不再提示" else "取消"
        findViewById<TextView>(ResourceIds.Id.gammUnbindCancel).onClick {
            this@UnBindAccountDialog.dismiss()
            callback?.cancel()
        }
        findViewById<TextView>(ResourceIds.Id.gammUnbindConfirm).onClick {
            val positions = findViewById<ListView>(ResourceIds.Id.gammUnbindListView)?.checkedItemIds
            if (positions != null && positions.isNotEmpty()){
                var uids = ""
                // Each checked id is a position, because getItemId returns the position, so it
                // indexes unBindAccounts directly.
                for (i in positions.indices){
                    uids += ( unBindAccounts?.get(positions[i].toInt())?.uid +",")
                }
                // Drops the trailing comma, for example "a,b," becomes "a,b". The non-empty check
                // above guarantees at least one entry.
                callback?.selected(uids.substring(0,uids.length -1))
                this@UnBindAccountDialog.dismiss()
            }else{
                GammApplication.showToast("至少选择一个账号哦~")
            }
        }
    }

    /**
     * Tells the callback about the cancel before the dialog's default back handling dismisses it.
     */
    override fun onBackPressed() {
        callback?.cancel()
        super.onBackPressed()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (super.onTouchEvent(event)) {
            callback?.cancel()
            return true
        }
        return false
    }

    private inner class UnBindAdapter : BaseAdapter() {
        override fun getCount(): Int {
            return unBindAccounts?.size?:0
        }

        /**
         * ListView reports checked item ids only when the adapter has stable ids. Returning the
         * position together with hasStableIds true makes those ids the row indexes.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun hasStableIds(): Boolean {
            return true
        }

        fun getItemBean(position: Int): UnBindAccountsResBean.UnBindItemDataBean? {
            return unBindAccounts?.get(position)
        }

        override fun getItem(position: Int): Any? {
            return getItemBean(position)
        }

        /**
         * Reuses recycled rows through a ViewHolder kept in the view tag, so findViewById runs
         * only when a row is first inflated.
         */
        override fun getView(position: Int, convertView: View?, container: ViewGroup): View? {
            var view = convertView
            val holder: ViewHolder
            if(view == null){
                holder = ViewHolder()
                view = layoutInflater.inflate(R.layout.gamm_unbind_account_item, null)
                holder.nameView = view?.findViewById(R.id.gammUnbindItemTxt)
                holder.iconView = view?.findViewById(R.id.gammUnbindAccountIcon)
                view?.setTag(holder)
            }else{
                holder = view.getTag() as ViewHolder
            }

            holder.nameView?.text = getItemBean(position)?.show_name
            val url = getItemBean(position)?.show_icon
            val iv = holder.iconView
            // The icon is loaded only when a URL exists and the image view was found. Otherwise
            // the row's image view is cleared.
            if (!url.isNullOrEmpty() && iv != null) {
                ViewUtils.loadImage(url, iv)
            } else {
                iv?.setImageDrawable(null)
            }
            return view
        }

        inner class ViewHolder {
            var nameView: TextView? = null
            var iconView: ImageView? = null
        }
    }

    interface SelectedCallback {
        fun selected(uids:String)
        fun cancel()
    }
}
