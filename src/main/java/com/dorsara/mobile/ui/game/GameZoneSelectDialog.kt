/*
 * Shows a dialog that loads one game's zone list, lets the user check several zones, and submits
 * the chosen zone ids to the server. onCreate wires the views and then requests the zones. When
 * they arrive, a ZoneAdapter over the shared zones list fills the multi-choice ListView. Confirm
 * builds a comma-joined zid string from the checked positions and posts it. On success it rewrites
 * this game's stored SelectedZoneBean rows, then calls the callback and closes. The all-zones
 * toggle and row clicks share the allChecked flag and the list's checked state to keep the all
 * icon in step.
 */
package com.dorsara.mobile.ui.game

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.dorsara.assistlib.network.HttpClient
import com.dorsara.mobile.DaoSession
import com.dorsara.mobile.R
import com.dorsara.mobile.SelectedZoneBeanDao
import com.dorsara.mobile.base.BaseNetCallback
import com.dorsara.mobile.base.GammApplication
import com.dorsara.mobile.base.LoadingDialog
import com.dorsara.mobile.netmodel.BaseNetBean
import com.dorsara.mobile.netmodel.GameListResBean
import com.dorsara.mobile.netmodel.GameZoneResBean
import com.dorsara.mobile.sqlmodel.SelectedZoneBean
import java.util.ArrayList
import java.util.Date
import java.util.LinkedHashMap
import kotlinx.android.synthetic.main.gamm_game_zone_select_view.*
import okhttp3.Request
import org.jetbrains.anko.sdk25.coroutines.onClick

class GameZoneSelectDialog(context: Activity, game: GameListResBean.GameListItemDataBean
                          ,callback: SelectedCallbak?) : Dialog(context, R.style.GammDialogDimTheme) {

    /**
     * Notified only after a successful submission.
     */
    public val callback: SelectedCallbak?

    var allChecked = false
    /**
     * Created in onCreate; shown during submission and dismissed on every outcome of it.
     */
    var loadingDialog: LoadingDialog? = null
        private set
    var daoSession: DaoSession? = null
        private set
    /**
     * Taken from the application's DaoSession in onCreate; the null-safe calls leave the store
     * untouched if either is null.
     */
    var zoneDao: SelectedZoneBeanDao? = null
        private set
    val activity = context
    val game: GameListResBean.GameListItemDataBean
    /**
     * Starts empty, so the all-toggle loops run zero times before the zone request returns. It is
     * then replaced by the server's list, whose positions serve as the ListView item ids.
     */
    var zones: List<GameZoneResBean.GameZoneItemDataBean>? = ArrayList();

    var adapter: BaseAdapter? = null;

    init {
        this.callback = callback;
        this.game = game;
    }

    /**
     * Yields one row per distinct stored game id, read at column 0 by queryGameIds.
     */
    private val zoneQuery: String = "SELECT DISTINCT " + SelectedZoneBeanDao.Properties.gameId.columnName +
            " FROM SELECTED_ZONE_BEAN"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.gamm_game_zone_select_view)
        setCanceledOnTouchOutside(true)
        setCancelable(true)

        loadingDialog = LoadingDialog(activity)
        daoSession = GammApplication.getDaoSession()
        zoneDao = daoSession?.selectedZoneBeanDao;

        gammGameZoneListView.choiceMode = ListView.CHOICE_MODE_MULTIPLE
        gammBottomZoneAll.onClick {
            val ids = gammGameZoneListView?.checkedItemIds
            // When every row is already checked, the flag is forced true so the flip below clears
            // all rows; otherwise it is set false so the flip below checks all rows. Example: 3 zones with 3
            // checked gives allChecked true, then false, so all rows are unchecked.
            allChecked = ids != null && ids.size == zones!!.size

            allChecked = !allChecked;
            if (allChecked) {
                for (i in 0 until zones?.size!!) gammGameZoneListView.setItemChecked(i, true);
                gammGameZoneAll.setImageResource(R.drawable.gamm_agree_register_protocal)
            } else {
                for (i in 0 until zones?.size!!) gammGameZoneListView.setItemChecked(i, false);
                gammGameZoneAll.setImageResource(R.drawable.gamm_disagree_register_protocal)
            }
        };
        // Refreshes the all icon after any row tap: fewer checked ids than zones shows the
        // unchecked icon, otherwise the checked one.
        gammGameZoneListView.setOnItemClickListener { _, _, _, _ ->
            val ids = gammGameZoneListView?.checkedItemIds
            if (ids != null) {
                if (ids.size < zones!!.size) {
                    gammGameZoneAll.setImageResource(R.drawable.gamm_disagree_register_protocal)
                } else {
                    gammGameZoneAll.setImageResource(R.drawable.gamm_agree_register_protocal)
                }
            } else {
                gammGameZoneAll.setImageResource(R.drawable.gamm_agree_register_protocal)
            }
            adapter?.notifyDataSetChanged()
        }

        gammGameZoneConfirm.onClick {
            val ids = gammGameZoneListView?.checkedItemIds
            if (ids != null && ids.size > 0) {
                var zidStr = "";
                // Item ids equal positions (see ZoneAdapter), so each id indexes zones directly;
                // zids 12 and 15 give "12,15,".
                for (i in ids.indices) { zidStr += zones?.get(ids[i].toInt())?.zid + "," }

                loadingDialog?.show()
                val params = LinkedHashMap<String, Any>()
                params["game_id"] = game.id
                // Drops the trailing comma, so "12,15," is sent as "12,15"; ids is non-empty here,
                // so the string always has at least one zid.
                params["zone_id"] = zidStr.substring(0, (zidStr.length - 1)) + ""

                HttpClient.getInstance().params(params).url("https://game-api.example/game/punish").enqueue(object : BaseNetCallback<BaseNetBean<Any>>() {
                    override fun onSuccess(request: Request?, bean: BaseNetBean<Any>?): Boolean {
                        // When the base callback rejects the response, only the loading dialog
                        // closes and the selection dialog stays open.
                        if (!super.onSuccess(request, bean)) {
                            loadingDialog?.dismiss()
                            return false
                        }
                        try {
                            var gameIds = queryGameIds(daoSession)
                            Log.i("savedb", "gameid size--> " + gameIds.size)
                            // Keep at most a few games: drop the zones of the oldest stored game
                            if (gameIds.size > 4) {
                                // With five or more distinct games stored, every row sharing the
                                // game id of the first row returned by loadAll is deleted.
                                val beans: List<SelectedZoneBean>? = zoneDao?.queryBuilder()?.where(
                                    SelectedZoneBeanDao.Properties.gameId.eq(zoneDao?.loadAll()?.get(0)?.gameId))?.build()?.list()
                                if (beans != null) {
                                    for (i in beans.indices) zoneDao?.delete(beans[i])
                                }
                            }
                            // Replaces rather than merges: all earlier rows for this game are
                            // removed before the checked zones are inserted, each stamped with the
                            // current time.
                            val beans: List<SelectedZoneBean>? = zoneDao?.queryBuilder()?.where(
                                SelectedZoneBeanDao.Properties.gameId.eq(game.id))?.build()?.list()
                            if (beans != null) {
                                for (i in beans.indices) zoneDao?.delete(beans[i])
                            }


                            for (i in ids.indices) {
                                val bean = SelectedZoneBean(game.id,game.name, zones?.get(ids[i].toInt())?.zid
                                ,zones?.get(ids[i].toInt())?.zone, Date().getTime())
                                zoneDao?.insert(bean)
                            }
                        }catch (e: Throwable) {
                            e.printStackTrace()
                        }

                        loadingDialog?.dismiss()
                        callback?.selected()
                        dismiss()
                        return true
                    }
                    // Failure and error leave the dialog open with its checks intact, so the user
                    // can confirm again.
                    override fun onFailure(request: Request?, e: Throwable?) {
                        super.onFailure(request, e)
                        loadingDialog?.dismiss()
                    }
                    override fun onError(request: Request?, i: Int, s: String?) {
                        super.onError(request, i, s)
                        loadingDialog?.dismiss()
                    }
                })
            } else {
                GammApplication.showToast("请先选择一个游戏区")
            }
        }

        gammGameZoneCancel.onClick {
            dismiss()
        }


        val params = LinkedHashMap<String, Any>()
        params["game_id"] = game.id
        // Runs once per onCreate. The adapter is attached only here, after zones holds the first
        // data entry's lists, and the loading view is then hidden.
        HttpClient.getInstance().params(params).url("https://game-api.example/game/zone").enqueue(object : BaseNetCallback<GameZoneResBean>() {
            override fun onSuccess(request: Request?, bean: GameZoneResBean?): Boolean {
                if (!super.onSuccess(request, bean)) return false
                zones = bean?.data?.firstOrNull()?.lists;
                adapter = ZoneAdapter()
                gammGameZoneListView.adapter = adapter
                gammLoading?.visibility = View.GONE
                return true
            }
        })
    }

    /**
     * Reads the distinct game ids through a raw query on the session's database; use closes the
     * cursor after the loop.
     */
    fun queryGameIds(daoSession: DaoSession?): List<Int> {
        val gameids = mutableListOf<Int>()
        val db = daoSession?.database
        val cursor = db?.rawQuery(zoneQuery, null)
        cursor.use {
            if (it?.moveToFirst()!!) {
                do {
                    val dataColumn = 0
                    val gameid = it?.getInt(dataColumn)!!
                    gameids.add(gameid)
                } while (it?.moveToNext()!!)
            }
        }
        return gameids;
    }

    override fun dismiss() {
        super.dismiss()
    }

    /**
     * Implemented by the opener to react once the zones are submitted and saved.
     */
    interface SelectedCallbak {
        fun selected()
    }

    /**
     * Reads the dialog's zones field live, so getCount returns 0 while zones is null.
     */
    inner class ZoneAdapter : BaseAdapter() {

        override fun getCount(): Int {
            return zones?.size ?: 0;
        }

        override fun getItem(position: Int): Any? {
            return getZoneName(position)
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * Stable ids let ListView report checkedItemIds, which the confirm, toggle and row-click
         * code rely on.
         */
        override fun hasStableIds(): Boolean {
            return true
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
            var convertView = convertView
            val holder: ViewHolder
            // Rows are inflated once and their views cached in a ViewHolder tag; recycled rows
            // only get a new name.
            if (convertView == null) {
                holder = ViewHolder()
                convertView = LayoutInflater.from(activity).inflate(R.layout.gamm_game_zone_listview_item_view, null)
                holder.nameView = convertView?.findViewById(R.id.gammGameZoneName)
                holder.checkView = convertView?.findViewById(R.id.gammGameZoneNameCheck)
                convertView?.tag = holder
            } else {
                holder = convertView.tag as ViewHolder
            }
            holder.nameView?.text = getZoneName(position)
            return convertView
        }


        fun getZoneName(i: Int): String? { return zones?.get(i)?.zone }


        inner class ViewHolder {
            var nameView: TextView? = null
            var checkView: ImageView? = null
        }
    }
}
