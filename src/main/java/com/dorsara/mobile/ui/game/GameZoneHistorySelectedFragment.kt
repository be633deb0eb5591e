/*
 * Shows stored zone records grouped by game, and lets the user open a detail dialog for a game or
 * send one request covering all of that game's zones. On resume, refreshSelectedGames reads zones
 * through the DAO and gets distinct game ids from queryGameIds. It then builds one SelectedGames
 * entry per game into the shared selectedGames list, which CustomAdapter reads by position. The
 * clear action deletes every stored zone and attaches a fresh adapter over empty lists, and
 * punishZones sends the joined zone ids and finishes the host activity on success.
 */
package com.dorsara.mobile.ui.game

import android.database.Cursor
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.dorsara.assistlib.network.HttpClient
import com.dorsara.assistlib.router.XRouter
import com.dorsara.mobile.DaoSession
import com.dorsara.mobile.R
import com.dorsara.mobile.ResourceIds.Id
import com.dorsara.mobile.SelectedZoneBeanDao
import com.dorsara.mobile.base.BaseFragment
import com.dorsara.mobile.base.BaseNetCallback
import com.dorsara.mobile.base.GammApplication
import com.dorsara.mobile.netmodel.BaseNetBean
import com.dorsara.mobile.sqlmodel.SelectedGames
import com.dorsara.mobile.sqlmodel.SelectedZoneBean
import okhttp3.Request
import org.jetbrains.anko.sdk25.coroutines.onClick

class GameZoneHistorySelectedFragment: BaseFragment() {
    private var daoSession: DaoSession? = null
    var zoneDao: SelectedZoneBeanDao? = null
        private set
    private var gameAdapter: BaseAdapter? = null
    private var cachedViews: HashMap<Any, Any>? = null
    var zones: MutableList<SelectedZoneBean> = ArrayList()
    var selectedGames: MutableList<SelectedGames> = ArrayList()
    /**
     * Returns one row per distinct gameId value in SELECTED_ZONE_BEAN, with that value in column
     * 0, which queryGameIds reads with getInt.
     */
    private val distinctZoneIdSql =
            "SELECT DISTINCT " + SelectedZoneBeanDao.Properties.gameId.columnName + " FROM SELECTED_ZONE_BEAN"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.gamm_game_zone_history_select_view, null)
        setupToolbar(view, "历史下线角色")
        // The route passes the OFFLINE list type as a query parameter, built from
        // GameListFragment's key and the enum's id.
        view?.findViewById<TextView>(Id.gammGameSelectedZoneAll)?.onClick {
            XRouter.Builder().from(this@GameZoneHistorySelectedFragment).build()
                    .to("gamm://gamelist?${GameListFragment.getFromTypeKey()}=${GameListFragment.GameListType.OFFLINE.getId()}")
                    .go()
        }
        // zoneDao must be assigned here, before the clear handler or onResume use it;
        // refreshSelectedGames cannot proceed while it is null.
        daoSession = GammApplication.getDaoSession()
        zoneDao = daoSession?.selectedZoneBeanDao
        view?.findViewById<TextView>(Id.gammGameSelectedZoneClear)?.onClick {
            zoneDao?.deleteAll()
            // Both lists are replaced with new empty instances and a new adapter is attached, so
            // the list shows zero rows at once without waiting for onResume.
            zones = ArrayList()
            selectedGames = ArrayList()
            gameAdapter = CustomAdapter()
            view.findViewById<ListView>(Id.gammGameSelectedZoneListView)?.adapter = gameAdapter
        }
        gameAdapter = CustomAdapter()
        view?.findViewById<ListView>(Id.gammGameSelectedZoneListView)?.adapter = gameAdapter
        view?.findViewById<ListView>(Id.gammGameSelectedZoneListView)?.choiceMode = ListView.CHOICE_MODE_SINGLE
        // An empty View is added as a header, so ListView positions run one ahead of the adapter
        // positions passed to getView.
        view?.findViewById<ListView>(Id.gammGameSelectedZoneListView)?.addHeaderView(View(activity))
        return view
    }

    override fun onToolbarMenuItemClick(item: MenuItem) {
    }

    override fun onNavigationClick() {
        hostActivity?.finish()
    }

    override fun initData() {
        backgroundRes = R.color.c2
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    // Groups the stored zones by game, one entry per game
    fun refreshSelectedGames() {
        selectedGames.clear()
        // The zones list is ordered newest first by timeStamp; the per-game queries below apply no
        // ordering of their own.
        zones = zoneDao?.queryBuilder()?.orderDesc(SelectedZoneBeanDao.Properties.timeStamp)?.build()!!.list()
        val games: MutableList<Int> = queryGameIds(daoSession)
        for (j in 0 until games.size) {
            // Each game id from the distinct query is converted to a string for the gameId
            // comparison.
            val selected = zoneDao?.queryBuilder()
                    ?.where(SelectedZoneBeanDao.Properties.gameId.eq(games.get(j).toString()))?.build()?.list()
            var texts = ""
            if (selected != null) {
                for (i in 0 until selected.size) {
                    // Every name is followed by four spaces, so zones A and B give the text "A
                    // B    " with a trailing separator.
                    texts += selected.get(i).zoneName + "    "
                }
            }
            val gameId = games.get(j)
            // The first zone of the group supplies the game name; the group is non-empty because
            // its id came from the same table.
            val gameName = selected!!.get(0).gameName
            val countZone = selected.size
            val zoneName = texts
            val mSelectedZoneBean = selected
            // countZone is the group size, so a game with 3 stored zones shows a count of (3) in
            // its row.
            val selectedGame = SelectedGames(gameId, gameName, countZone, zoneName, mSelectedZoneBean)
            selectedGames.add(selectedGame)
        }
    }

    inner class CustomAdapter: BaseAdapter(){
        override fun getCount(): Int {
            // The count reads the fragment's current selectedGames, so notifyDataSetChanged after
            // a refresh picks up the new size.
            return selectedGames?.size ?: 0
        }

        override fun getItem(i: Int): Any? {
            return getSelectedGame(i)
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * Ids equal positions, as getItemId returns the position itself.
         */
        override fun hasStableIds(): Boolean {
            return true
        }

        override fun getView(position: Int, convertView: View?, viewGroup: ViewGroup): View? {
            val holder: ViewHolder
            val view: View?
            if (convertView == null) {
                holder = ViewHolder()
                view = layoutInflater.inflate(R.layout.gamm_game_selected_zone_listview_item_view, null)
                holder.gameName = view?.findViewById(R.id.gameName)
                holder.zoneCount = view?.findViewById(R.id.zoneCount)
                holder.zoneName = view?.findViewById(R.id.gammGameZoneName)
                holder.publishButton = view?.findViewById(R.id.zoneBtHistoryPublish)
                holder.historyZoneLinear = view?.findViewById(R.id.gammHistoryZoneLinear)
                view?.tag = holder
            } else {
                holder = convertView.tag as ViewHolder
                view = convertView
            }
            val selectGame = getSelectedGame(position)
            holder.gameName?.text = selectGame?.gameName
            holder.zoneCount?.text = "(" + selectGame?.countZone + ")个区"
            holder.zoneName?.text = selectGame?.zoneName
            // Listeners are set again on every bind, so a recycled row acts on the game now at its
            // position rather than the one it showed before.
            holder.publishButton?.onClick {
                punishZones(selectGame?.gameId!!, selectGame?.getmSelectedZoneBean()!!)
            }
            holder.historyZoneLinear?.onClick {
                val callback = object : GameHistoryResultDialog.DialogCallback {
                    override fun selected() {}
                }
                // The dialog gets the whole SelectedGames entry; the callback's selected method
                // does nothing.
                GameHistoryResultDialog(activity!!, selectGame, callback).show()
            }
            return view
        }

        inner class ViewHolder {
            var gameName: TextView? = null
            var zoneCount: TextView? = null
            var zoneName: TextView? = null
            var historyZoneLinear: LinearLayout? = null
            var publishButton: TextView? = null

        }

        fun getSelectedGame(i: Int): SelectedGames? {
            return selectedGames?.get(i)
        }
    }

    fun punishZones(gameId: Int, selectList: MutableList<SelectedZoneBean>) {
        var zoneIds = ""
        for (i in 0 until selectList.size) {
            // Zone ids are joined with commas, for example ids 4 and 7 give "4,7,", and the
            // trailing comma is removed before sending.
            zoneIds += selectList[i]?.zoneId.toString() + ","
        }
        // Each callback path below calls dismissLoading, so the loading indicator shown here is
        // hidden whatever the outcome.
        showLoading()
        var params = mutableMapOf<String, Any>()
        params["game_id"] = gameId
        // Drop the trailing comma
        params["zone_id"] = zoneIds.substring(0, zoneIds.length - 1) + ""
        val request = HttpClient.getInstance().params(params).url("https://service.example/game/punish")
        request.enqueue(object : BaseNetCallback<BaseNetBean<Any>>() {
            override fun onSuccess(request: Request?, bean: BaseNetBean<Any>?): Boolean {
                // The base callback decides whether the response counts as success; only then are
                // the toast shown and the host activity finished, otherwise the method returns
                // false.
                if (super.onSuccess(request, bean)) {
                    dismissLoading()
                    toast.show("踢下线操作成功")
                    hostActivity?.finish()
                    return true
                }
                dismissLoading()
                return false
            }

            override fun onFailure(request: Request?, e: Throwable?) {
                super.onFailure(request, e)
                dismissLoading()
            }

            override fun onError(request: Request?, code: Int, msg: String?) {
                super.onError(request, code, msg)
                dismissLoading()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // The data is rebuilt from the database each time the fragment resumes, so stored zones
        // added while the screen was hidden appear on return.
        refreshSelectedGames()
        gameAdapter?.notifyDataSetChanged()
    }

    // Reads the distinct game ids of all stored zones
    fun queryGameIds(session: DaoSession?): MutableList<Int> {
        val result = mutableListOf<Int>()

        var cursor: Cursor? = null

        try {
            cursor = session?.database?.rawQuery(distinctZoneIdSql, null)
            // On an empty table moveToFirst returns false, and an empty list is returned.
            if (cursor!!.moveToFirst()) {
                do {
                    val temp = cursor.getInt(0)
                    result.add(temp)
                } while (cursor.moveToNext())
            }
        } finally {
            // The cursor is closed in finally, so it is released even when reading a row throws.
            cursor?.close()
        }

        return result
    }

    override fun clearCache() {
        // Called from onDestroyView, this empties the cachedViews map.
        cachedViews?.clear()
    }
}
