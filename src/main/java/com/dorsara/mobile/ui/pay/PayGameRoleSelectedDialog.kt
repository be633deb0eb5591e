/*
 * Runs a two-step picker for choosing a game zone and then a character, sharing one ListView whose
 * adapter is swapped between ZoneAdapter and RoleAdapter while zoneStep records which step is
 * showing. onCreate sets up the zone step through applyStep and requests zones. Confirming a zone
 * requests roles, and only that response switches the list and the buttons to the role step.
 * Cancel and the back key step from roles back to zones, or dismiss the dialog on the zone step.
 * Final confirmation hands the game, zone and role to PayMainFragment, clears both selections,
 * notifies callback and dismisses.
 */
package com.dorsara.mobile.ui.pay

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.dorsara.assistlib.network.HttpClient
import com.dorsara.mobile.R
import com.dorsara.mobile.ResourceIds
import com.dorsara.mobile.base.BaseNetCallback
import com.dorsara.mobile.base.GammApplication
import com.dorsara.mobile.netmodel.GameListResBean
import com.dorsara.mobile.netmodel.GameRoleResBean
import com.dorsara.mobile.netmodel.GameZoneResBean
import okhttp3.Request

/**
 * 支付选择游戏区与角色弹窗
 */
class PayGameRoleSelectedDialog(context: Activity, val game: GameListResBean.GameListItemDataBean, val callback: SelectedCallback?) : Dialog(context, R.style.GammDialogDimTheme) {

    /**
     * Called only after the chosen game, zone and role have been handed to PayMainFragment, right
     * before the dialog closes.
     */
    interface SelectedCallback
    {
        fun selected()
    }

    val activity: Activity = context

    /**
     * Either list may be replaced by null when a response has no lists, and the adapters then
     * report zero rows.
     */
    var zoneList: List<GameZoneResBean.GameZoneItemDataBean>? = ArrayList()
    var roleList: List<GameRoleResBean.GameRoleItemDataBean>? = ArrayList()
    /**
     * The zone choice survives going back from the role step, so ZoneAdapter highlights it again
     * when the zone list is redrawn.
     */
    var selectedZone: GameZoneResBean.GameZoneItemDataBean? = null
    var selectedRole: GameRoleResBean.GameRoleItemDataBean? = null

    /**
     * True while zones are listed. Only applyStep changes it, and the cancel button, the confirm
     * button and the back key all branch on it.
     */
    var zoneStep: Boolean = true
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.gamm_game_zone_select_view)

        //设置点击屏幕外Dialog消失
        setCanceledOnTouchOutside(true)
        //设置Dialog可取消
        setCancelable(true)

        val zonelistView = findViewById(ResourceIds.Id.gammGameZoneListView) as ListView
        // Single-choice mode is set here, but the adapters draw the highlight themselves by
        // changing the row background.
        zonelistView.choiceMode = ListView.CHOICE_MODE_SINGLE

        // zone step
        applyStep(true, R.string.gamm_pay_select_zone, R.string.gamm_pay_select_cancel, R.string.gamm_pay_select_next)
        // applyStep must run after setContentView because it looks up the title and button views.
        loadZones()

        //取消按钮
        val cancelBtn = findViewById(ResourceIds.Id.gammGameZoneCancel) as TextView
        cancelBtn.setOnClickListener {
            if (zoneStep) {
                dismiss()
            } else {
                // Going back reuses the zoneList from the earlier response without reloading.
                // Clearing the adapter and then setting a new ZoneAdapter rebuilds the rows, so
                // the kept zone selection is highlighted again.
                findViewById<View>(ResourceIds.Id.gammEmptyView)!!.visibility = View.GONE
                (findViewById(ResourceIds.Id.gammGameZoneListView) as ListView).adapter = null
                (findViewById(ResourceIds.Id.gammGameZoneListView) as ListView).adapter = ZoneAdapter()
                applyStep(true, R.string.gamm_pay_select_zone, R.string.gamm_pay_select_cancel, R.string.gamm_pay_select_next)
            }
        }

        // 确认按钮
        val confirmBtn = findViewById(ResourceIds.Id.gammGameZoneConfirm) as TextView
        confirmBtn.setOnClickListener {
            if (zoneStep) {
                if (selectedZone == null) {
                    GammApplication.showToast("请先选择游戏区")
                    return@setOnClickListener
                }
                // The step does not change here. zoneStep stays true until the role response calls
                // applyStep, so tapping again before the response arrives sends another role
                // request.
                loadRoles()
            } else {
                if (selectedRole == null) {
                    GammApplication.showToast("请先选择游戏角色")
                    return@setOnClickListener
                }

                PayMainFragment.selectedGame = game
                PayMainFragment.selectedZone = selectedZone
                PayMainFragment.selectedRole = selectedRole

                // The selections are cleared once they have been handed over, so the dialog keeps
                // no choice afterwards.
                selectedZone = null
                selectedRole = null

                if (callback != null) {
                    callback.selected()
                }
                dismiss()
            }
        }
    }

    /**
     * The back key repeats the cancel logic and returns true, which consumes the key so the
     * default Dialog back handling does not run.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (zoneStep) {
                dismiss()
            } else {
                findViewById<View>(ResourceIds.Id.gammEmptyView)!!.visibility = View.GONE
                (findViewById(ResourceIds.Id.gammGameZoneListView)  as ListView).adapter = ZoneAdapter()
                applyStep(true, R.string.gamm_pay_select_zone, R.string.gamm_pay_select_cancel, R.string.gamm_pay_select_next)
            }
            return true
        }

        return super.onKeyDown(keyCode, event)
    }

    /**
     * Shows the loading view and empties zoneList until the response replaces it; the list stays
     * empty if no accepted response arrives.
     */
    fun loadZones() {
        (findViewById(ResourceIds.Id.gammLoading) as LinearLayout?)?.visibility = View.VISIBLE
        zoneList = ArrayList()

        val params = LinkedHashMap<String, Any>()
        params.put("game_id", game.id)
        HttpClient.getInstance().params(params).url("https://api.example/game/zone").enqueue(object : BaseNetCallback<GameZoneResBean>() {
            override fun onSuccess(request: Request?, bean: GameZoneResBean?): Boolean {
                // Only a response that the base callback accepts is processed further; otherwise
                // false is passed back.
                if (!super.onSuccess(request, bean)) {
                    return false
                }

                // Zones come from the first element of data. A missing data array, an empty array
                // or an empty lists field all lead to the empty view being shown.
                val zoneList = bean?.data?.getOrNull(0)?.lists
                if (zoneList != null && !zoneList.isEmpty()) {
                    (findViewById(ResourceIds.Id.gammEmptyView) as TextView).visibility = View.GONE
                } else {
                    (findViewById(ResourceIds.Id.gammEmptyView) as TextView).visibility = View.VISIBLE
                }

                // The local val shadows the field, hence the qualified assignment; a null result
                // is stored as is.
                this@PayGameRoleSelectedDialog.zoneList = zoneList
                val zonelistView = findViewById(ResourceIds.Id.gammGameZoneListView) as ListView
                zonelistView.adapter = ZoneAdapter()

                (findViewById(ResourceIds.Id.gammLoading) as LinearLayout?)?.visibility = View.GONE
                return true
            }
        })
    }

    /**
     * Mirrors loadZones for characters of the chosen zone, adding zone_id to the request.
     */
    fun loadRoles() {
        (findViewById(ResourceIds.Id.gammLoading) as LinearLayout?)?.visibility = View.VISIBLE
        roleList = ArrayList()

        val params = LinkedHashMap<String, Any>()
        params.put("game_id", game.id)
        // The confirm button calls this only when selectedZone is set, so the empty-string
        // fallback only matters for other callers.
        params.put("zone_id", selectedZone?.zid ?: "")
        HttpClient.getInstance().params(params).url("https://api.example/game/query-char").enqueue(object : BaseNetCallback<GameRoleResBean>() {
            override fun onSuccess(request: Request?, bean: GameRoleResBean?): Boolean {
                if (!super.onSuccess(request, bean)) {
                    return false
                }

                val roleList = bean?.data?.getOrNull(0)?.lists
                if (roleList != null && roleList.isNotEmpty()) {
                    (findViewById(ResourceIds.Id.gammEmptyView) as TextView).visibility = View.GONE
                } else {
                    (findViewById(ResourceIds.Id.gammEmptyView) as TextView).visibility = View.VISIBLE
                }

                this@PayGameRoleSelectedDialog.roleList = roleList
                val zonelistView = findViewById(ResourceIds.Id.gammGameZoneListView) as ListView
                zonelistView.adapter = RoleAdapter()

                (findViewById(ResourceIds.Id.gammLoading) as LinearLayout?)?.visibility = View.GONE
                // This is the only place the dialog enters the role step, and it happens after the
                // role list has been installed.
                applyStep(false, R.string.gamm_pay_select_role, R.string.gamm_pay_select_up, R.string.gamm_pay_select_confirm)
                return true
            }
        })

    }

    /**
     * step true means the zone step; the three resource ids set the title and the cancel and
     * confirm labels.
     */
    fun applyStep(step: Boolean, titleRes: Int, cancelRes: Int, confirmRes: Int) {
        zoneStep = step
        (findViewById(ResourceIds.Id.gammGameSelectTitle) as TextView).text = activity.resources.getString(titleRes);
        (findViewById(ResourceIds.Id.gammGameZoneCancel) as TextView).text = activity.resources.getString(cancelRes);
        (findViewById(ResourceIds.Id.gammGameZoneConfirm) as TextView).text = activity.resources.getString(confirmRes);
    }

    /**
     * Reads zoneList and selectedZone from the dialog each time a row is bound, so changes show up
     * on the next redraw.
     */
    inner class ZoneAdapter: BaseAdapter() {
        inner class ViewHolder {
            var nameView: TextView ?= null
        }

        override fun getItem(position: Int): Any? {
            return getZoneName(position);
        }

        override fun getItemId(position: Int): Long {
            return position.toLong();
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
            var holder: ViewHolder
            var cv: View ?= convertView

            // New rows inflate the shared item layout and store a ViewHolder in the tag; recycled
            // rows reuse the stored holder.
            if (convertView == null) {
                holder = ViewHolder()

                cv = LayoutInflater.from(activity).inflate(R.layout.gamm_game_zone_listview_item_view, null)
                holder.nameView = cv.findViewById(R.id.gammGameZoneName) as TextView?
                cv.tag = holder
            } else {
                holder = cv ?.tag as ViewHolder;
            }

            // The highlight is chosen by comparing the row's bean with selectedZone, so recycled
            // rows never keep a stale background.
            if (selectedZone != null && selectedZone == zoneList?.get(position)) {
                holder.nameView?.setBackgroundResource(R.drawable.gamm_game_zone_item_selected);
            } else {
                holder.nameView?.setBackgroundResource(0);
            }
            holder.nameView?.text = getZoneName(position);
            holder.nameView?.setOnClickListener {
                var zonelistView = findViewById(ResourceIds.Id.gammGameZoneListView) as ListView
                // Only visible rows exist as children, so clearing these is enough; rows scrolled
                // in later get the correct background from the check in getView.
                for (i in 0..zonelistView.childCount - 1) {
                    zonelistView.getChildAt(i)?.setBackgroundResource(0)
                }
                holder.nameView?.setBackgroundResource(R.drawable.gamm_game_zone_item_selected)

                // Tapping the zone that is already selected keeps the role. Picking a different
                // zone clears selectedRole, because a role belongs to its zone.
                if (selectedZone != null && selectedZone == zoneList?.get(position)) { // the same
                } else {
                    selectedZone = zoneList?.get(position)
                    selectedRole = null
                }
            }

            return cv
        }

        override fun getCount(): Int {
            return zoneList?.size ?: 0
        }

        /**
         * Returns null when zoneList is null; the text shown is the bean's zone field.
         */
        fun getZoneName(i: Int): String ?= zoneList?.get(i)?.zone
    }

    /**
     * Same pattern as ZoneAdapter, but it reads roleList and selectedRole and uses the same item
     * layout.
     */
    inner class RoleAdapter: BaseAdapter() {
        inner class ViewHolder {
            var nameView: TextView ?= null
        }

        override fun getItem(position: Int): Any? {
            return getRoleName(position);
        }

        override fun getItemId(position: Int): Long {
            return position.toLong();
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
            var holder: ViewHolder
            var cv: View ?= convertView

            if (convertView == null) {
                holder = ViewHolder()

                cv = LayoutInflater.from(activity).inflate(R.layout.gamm_game_zone_listview_item_view, null)
                holder.nameView = cv.findViewById(R.id.gammGameZoneName) as TextView?
                cv.tag = holder
            } else {
                holder = cv ?.tag as ViewHolder;
            }

            if (selectedRole != null && selectedRole == roleList?.get(position)) {
                holder.nameView?.setBackgroundResource(R.drawable.gamm_game_zone_item_selected);
            } else {
                holder.nameView?.setBackgroundResource(0);
            }
            holder.nameView?.text = getRoleName(position);
            holder.nameView?.setOnClickListener {
                var zonelistView = findViewById(ResourceIds.Id.gammGameZoneListView) as ListView
                for (i in 0..zonelistView.childCount - 1) {
                    zonelistView.getChildAt(i)?.setBackgroundResource(0)
                }
                holder.nameView?.setBackgroundResource(R.drawable.gamm_game_zone_item_selected)

                // Unlike zones, no other selection depends on the role, so every tap simply
                // overwrites it.
                selectedRole = roleList?.get(position)
            }

            return cv
        }

        override fun getCount(): Int {
            return roleList?.size ?: 0
        }

        /**
         * The row text is the bean's charname, or null when roleList is null.
         */
        fun getRoleName(i: Int): String ?= roleList?.get(i)?.charname
    }
}
