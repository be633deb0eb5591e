/*
 * Fetches the game list from the server, shows it in a RecyclerView that always ends with one
 * footer row, and lets the user pick a game. onCreate reads fromType from the fragment's bundle,
 * starts the network load and restores the previously saved selection. onCreateView then builds
 * either the toolbar or the recharge "next" button, depending on fromType, and attaches the
 * adapter. gameList, selectedGame and the button's tag are shared between the network callback,
 * the row binder and the row click handler. What a click does depends on fromType: NORMAL saves
 * the pick and finishes with RESULT_OK, OFFLINE opens a zone dialog, and PAY opens a role dialog
 * that enables the next button.
 */
package com.dorsara.mobile.ui.game

import android.app.Activity
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dorsara.assistlib.common.ActivityChecker
import com.dorsara.assistlib.common.SharedPreferencesCompat
import com.dorsara.assistlib.network.HttpClient
import com.dorsara.mobile.R
import com.dorsara.mobile.ResourceIds
import com.dorsara.mobile.base.BaseFragment
import com.dorsara.mobile.base.BaseNetCallback
import com.dorsara.mobile.base.GammApplication
import com.dorsara.mobile.netmodel.GameListResBean
import com.dorsara.mobile.util.ViewUtils
import com.dorsara.mobile.ui.GameHelperFragment
import com.dorsara.mobile.ui.pay.PayGameRoleSelectedDialog
import com.dorsara.mobile.widget.EmptyRecycleView
import com.dorsara.mobile.widget.RippleLinearView
import com.google.gson.Gson
import okhttp3.Request
import java.util.ArrayList
import java.util.Date
import java.util.LinkedHashMap

class GameListFragment: BaseFragment() {
    /**
     * Null is allowed and is counted as zero games by getItemCount, so the adapter then shows only
     * the footer.
     */
    var gameList: List<GameListResBean.GameListItemDataBean>? = ArrayList()
    var gameListView: EmptyRecycleView? = null
    /**
     * Read by the binder to highlight the matching row by id, and overwritten by every row click.
     */
    var selectedGame: GameListResBean.GameListItemDataBean? = null
    /**
     * Set by the host and called only from the PAY-mode next button, and only once that button is
     * marked enabled; if it is left null, the click does nothing.
     */
    var nextStep: GotoNextStep? = null
    var rechargeNextButton: RippleLinearView? = null

    /**
     * Holds one of the GameListType ids as a string and is compared with getId() in onCreateView
     * and onClick; it stays NORMAL when there is no bundle or the key is missing.
     */
    var fromType = GameListType.NORMAL.getId()

    companion object {
        // Exposes the private bundle key so callers can put the fromType string under the same
        // name this fragment reads.
        fun getFromTypeKey(): String {
            return fromTypeKey
        }
        private var fromTypeKey = "fromType"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bundle?.let {
            fromType = it.getString(fromTypeKey, GameListType.NORMAL.getId())
        }
        // The request starts before onCreateView has run, so the success callback may find
        // gameListView still null; the adapter created later reads gameList directly in that case.
        loadGameList()
        // Restores the game saved as JSON by a NORMAL-mode click under gameSelectedKey, so the
        // binder can draw that row as selected.
        selectedGame = Gson().fromJson(SharedPreferencesCompat.get(activity, GameHelperFragment.gameSelectedKey, ""), GameListResBean.GameListItemDataBean::class.java)
    }


    override fun onActivityResultOk() {
        // Reloads the list whenever a result comes back as OK.
        loadGameList()
    }

    fun loadGameList() {
        val params = LinkedHashMap<String, String>()
        HttpClient.getInstance().params(params).url("https://games-service.example/game/list")
                .enqueue(object : BaseNetCallback<GameListResBean>() {

                    override fun onSuccess(request: Request?, bean: GameListResBean?): Boolean {
                        // When the base callback reports failure, the list and the loading layout
                        // are left as they are.
                        if(!super.onSuccess(request, bean)){
                            return false
                        }

                        // Only the first entry of data is used as the game list. If bean or data
                        // is null or empty, the list becomes null and only the footer row remains.
                        gameList = bean?.data?.firstOrNull()?.lists // 首个就是游戏列表
                        // Also stores the same first list application-wide, including null when
                        // the response has no data.
                        GammApplication.setGameList(bean?.data?.firstOrNull()?.lists)

                        // A full refresh is used because the whole list object is replaced, not
                        // edited.
                        gameListView?.adapter?.notifyDataSetChanged()
                        hideLoadingLayout()
                        return true
                    }
                })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.gamm_game_list_view, null)
        setLoadingLayout(view)
        // In PAY mode the toolbar is hidden and the recharge next button is shown in its place.
        if (fromType==GameListType.PAY.getId()) {
            view?.findViewById<Toolbar>(ResourceIds.Id.gammToolbar)?.visibility = View.GONE
            rechargeNextButton = view?.findViewById(ResourceIds.Id.gammRechageNext)
            rechargeNextButton?.visibility = View.VISIBLE
            rechargeNextButton?.setOnClickListener {
                // The button's tag works as its enabled flag. It is set to gamm_c2_bg only by the
                // role dialog callback in onClick, and resetRechargeButton sets it back to grey.
                // Until the first selection the tag is unset, so the click shows the toast.
                if(rechargeNextButton?.tag == R.drawable.gamm_c2_bg) {
                    nextStep?.next(Date().time)
                } else {
                    toast.show("请先选择游戏区和角色")
                }
            }
        } else {
            setupToolbar(view, "选择游戏")
        }
        gameListView = view?.findViewById(ResourceIds.Id.gammGameListRecycleView)
        gameListView?.layoutManager = LinearLayoutManager(activity)
        val adapter = GameListAdapter()
        // The single footer view is handed to the adapter before it is attached, because the
        // holders compare against footerView when they are created.
        val view2 = inflater.inflate(R.layout.gamm_game_list_footer_view, null)
        adapter.setFooterView(view2!!)
        gameListView?.adapter = adapter
        return view
    }

    override fun onNavigationClick() {
        hostActivity.finish()
    }

    override fun onToolbarMenuItemClick(item: MenuItem) {

    }

    override fun initData() {
        backgroundRes = R.color.c2
    }

    interface GotoNextStep {
        fun next(timeStamp: Long)
    }

    /**
     * Sets the tag and the background back together, so the next button again asks the user to
     * choose a zone and role until the role dialog succeeds.
     */
    fun resetRechargeButton() {
        rechargeNextButton?.tag = R.drawable.gamm_c2_grey_bg
        rechargeNextButton?.setBackgroundResource(R.drawable.gamm_c2_grey_bg)
    }


    /**
     * The ids are strings because fromType is read from the bundle with getString.
     */
    enum class GameListType(private val id: String) {
        NORMAL("0"),
        OFFLINE("1"),
        PAY("2"),
        ;

        fun getId(): String {
            return id
        }
    }

    inner class GameListAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>(){
        private val normalViewType = 0
        private val footerViewType = 1
        /**
         * This must be set through setFooterView before any holder is created, because
         * GameListViewHolder's init reads it.
         */
        private lateinit var footerView: View

        fun setFooterView(footerView: View) {
            this.footerView = footerView
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The cast always holds, because createItemViewHolder returns GameListViewHolder for
            // both view types.
            bindItemViewHolder(holder as GameListViewHolder , position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return createItemViewHolder(parent, viewType)
        }

        /**
         * For example, with 3 games the count is 4, positions 0 to 2 are games and position 3 is
         * the footer.
         */
        override fun getItemCount(): Int {
            // 末尾总有一个footerView
            return (gameList?.size ?: 0) + 1
        }
        fun createItemViewHolder(parent: ViewGroup, viewType: Int): GameListViewHolder {

            if (viewType == footerViewType) {
                // The same footer instance is reused; its holder skips the findViewById calls and
                // the click listener in init.
                return GameListViewHolder(footerView)
            } else {
                val view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gamm_game_list_item_view, parent, false)
                return GameListViewHolder(view)

            }
        }

        fun bindItemViewHolder(holder: GameListViewHolder, position: Int) {
            // This early return must come before any use of nameView or iconView, which stay
            // uninitialized for the footer holder.
            if (position == itemCount-1) {
                // 最后一个，是footerView
                return
            }

            // 更新状态
            if (null != selectedGame && selectedGame?.id == gameList?.get(position)?.id) {
                // 更新样式到选中大小
                val layoutParams: RecyclerView.LayoutParams = holder.itemRootView.layoutParams as RecyclerView.LayoutParams
                // Both branches rewrite the height, the margins and the background, because
                // holders are recycled; a reused row would otherwise keep the selected style of
                // the game it showed before.
                layoutParams.height = resources.getDimensionPixelSize(R.dimen.game_list_item_height_selected)
                val margin = resources.getDimensionPixelSize(R.dimen.game_list_item_margin_selected)
                layoutParams.rightMargin = margin
                layoutParams.leftMargin = margin
                holder.itemRootView.layoutParams = layoutParams
                holder.itemRootView.setBackgroundResource(R.drawable.gamm_game_item_bg2)
            } else {
                // 更新样式到未选大小
                val layoutParams: RecyclerView.LayoutParams = holder.itemRootView.layoutParams as RecyclerView.LayoutParams
                layoutParams.height = resources.getDimensionPixelSize(R.dimen.game_list_item_height_normal)
                val margin = resources.getDimensionPixelSize(R.dimen.game_list_item_margin_normal)
                layoutParams.rightMargin = margin
                layoutParams.leftMargin = margin
                holder.itemRootView.layoutParams = layoutParams
                holder.itemRootView.setBackgroundResource(R.drawable.gamm_game_item_bg)
            }
            val game = gameList?.get(position)
            // Falls back to gamm_default_img for the icon.
            ViewUtils.loadImage(game?.icon, holder.iconView, R.drawable.gamm_default_img)
            holder.nameView.text = game?.name
        }

        override fun getItemViewType(position: Int): Int {
            // Uses the same last-position rule as bindItemViewHolder, so the footer is both
            // created and bound at position itemCount-1.
            return if (position == itemCount-1) {
                footerViewType
            } else {
                normalViewType
            }
        }


        inner class GameListViewHolder(itemView: View): RecyclerView.ViewHolder(itemView), View.OnClickListener {
            lateinit var nameView: TextView
            lateinit var iconView: ImageView
            var itemRootView: View = itemView

            init {
                // The footer gets no click listener, so onClick only ever runs for game rows.
                if (itemView != footerView) {
                    iconView = itemView.findViewById(R.id.gammGameIcon) as ImageView
                    nameView = itemView.findViewById(R.id.gammGameName) as TextView
                    itemView.setOnClickListener(this)
                }
            }

            override fun onClick(v: View?) {
                // Every attached child is reset except the footer, which is skipped wherever it
                // sits, so the last visible game row is reset even when the footer is off screen.
                val size = gameListView!!.childCount - 1 // footerView不是普通的ItemView
                // With no attached children, size is -1 and the reset loop is skipped.
                if (size >= 0) {
                    for (i in 0..size) {
                        val child = gameListView?.getChildAt(i)
                        if (child == footerView) continue
                        val layoutParams: RecyclerView.LayoutParams = child?.layoutParams as RecyclerView.LayoutParams
                        layoutParams.height = resources.getDimensionPixelSize(R.dimen.game_list_item_height_normal)
                        val margin = resources.getDimensionPixelSize(R.dimen.game_list_item_margin_normal)
                        layoutParams.rightMargin = margin
                        layoutParams.leftMargin = margin
                        child?.layoutParams = layoutParams
                        child?.setBackgroundResource(R.drawable.gamm_game_item_bg)
                    }
                }

                // The clicked row is restyled directly rather than through notifyDataSetChanged,
                // and selectedGame is updated so that later rebinding keeps the same highlight.
                val layoutParams: RecyclerView.LayoutParams = v?.layoutParams as RecyclerView.LayoutParams
                layoutParams.height = resources.getDimensionPixelSize(R.dimen.game_list_item_height_selected)
                val margin = resources.getDimensionPixelSize(R.dimen.game_list_item_margin_selected)
                layoutParams.rightMargin = margin
                layoutParams.leftMargin = margin
                v?.layoutParams = layoutParams
                v?.setBackgroundResource(R.drawable.gamm_game_item_bg2)

                // layoutPosition is the row's index in gameList, because the footer is always last
                // and never clickable.
                selectedGame = gameList?.get(layoutPosition)
                // In OFFLINE and PAY modes the pick is not written to shared preferences and the
                // host is not given a result here.
                if (fromType == GameListType.OFFLINE.getId()) { // 踢下线进入的游戏列表，选择游戏之后要加载对应的区服列表
                    if (null != selectedGame) {
                        val activityChecker = ActivityChecker.checkActivity(activity)
                        // The dialog is shown only when ActivityChecker.checkActivity returns
                        // true; otherwise the click ends after the restyle.
                        if (activityChecker) {
                            val callbak = object : GameZoneSelectDialog.SelectedCallbak {
                                override fun selected() {
                                    toast.show("踢下线操作成功")
                                    hostActivity.finish()
                                }
                            }
                            // On selection the dialog's callback shows a toast and finishes the
                            // host activity.
                            GameZoneSelectDialog(this@GameListFragment.activity!!, selectedGame!!, callbak).show()
                        } else {
                            return
                        }
                    }
                }
                else if (fromType == GameListType.PAY.getId()) {
                    // 如果是充值页面进入的游戏列表，则在选择区、角色之后，按钮会更新成已选
                    if (null != selectedGame) {
                        val activityChecker = ActivityChecker.checkActivity(activity)
                        if (activityChecker) {
                            val callback = object : PayGameRoleSelectedDialog.SelectedCallback{
                                override fun selected() {
                                    // Setting the tag to the same drawable id that the next button
                                    // checks is what enables that button.
                                    rechargeNextButton?.tag = R.drawable.gamm_c2_bg
                                    rechargeNextButton?.setBackgroundResource(R.drawable.gamm_c2_bg)
                                }
                            }
                            PayGameRoleSelectedDialog(this@GameListFragment.activity!!, selectedGame!!, callback).show()
                        } else {
                            return
                        }
                    }
                }
                else {

                    // Only NORMAL mode persists the pick; onCreate reads it back with this same
                    // key.
                    SharedPreferencesCompat.newBuilder(activity).put(GameHelperFragment.gameSelectedKey, Gson().toJson(selectedGame)).apply()
                    // RESULT_OK tells the caller that a new game was chosen.
                    hostActivity.setResult(Activity.RESULT_OK)
                    hostActivity.finish()
                }
            }
        }

    }
}
