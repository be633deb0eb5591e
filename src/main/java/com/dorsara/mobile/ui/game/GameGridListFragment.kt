/*
 * Shows a four-column grid of games fetched from the server and handles a tap according to the
 * mode passed in the fragment arguments. onCreate reads the mode, starts the request and restores
 * the last chosen game from shared preferences. onCreateView then builds either the toolbar or the
 * recharge button, plus the grid. The request callback stores the first data block's list and
 * refreshes the adapter. A tap opens a zone dialog in offline mode or a role dialog in pay mode;
 * otherwise the choice is saved as JSON and the host activity finishes with RESULT_OK.
 */
package com.dorsara.mobile.ui.game

import android.app.Activity
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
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
import com.dorsara.mobile.netmodel.GameListResBean
import com.dorsara.mobile.util.CircleTransform
import com.dorsara.mobile.ui.GameHelperFragment
import com.dorsara.mobile.ui.pay.PayGameRoleSelectedDialog
import com.dorsara.mobile.widget.EmptyRecycleView
import com.dorsara.mobile.widget.RippleLinearView
import com.google.gson.Gson
import com.squareup.picasso.Picasso
import java.util.Date
import java.util.LinkedHashMap
import okhttp3.Request
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.sdk25.coroutines.onClick

class GameGridListFragment : BaseFragment() {
    private var gameList: List<GameListResBean.GameListItemDataBean>? = arrayListOf()
    private var recycleView: EmptyRecycleView? = null
    private var selectedItem: GameListResBean.GameListItemDataBean? = null
    /**
     * Holds a GameListType id; it stays NORMAL unless the arguments carry a "fromType" string.
     */
    private var fromType: String = GameListType.NORMAL.id
    fun getGameList(): List<GameListResBean.GameListItemDataBean>? {
        return gameList
    }

    fun setGameList(gameList: List<GameListResBean.GameListItemDataBean>?) {
        this.gameList = gameList
    }


    fun getRecycleView(): EmptyRecycleView? {
        return recycleView
    }

    fun setSelectedItem(selectedItem: GameListResBean.GameListItemDataBean?) {
        this.selectedItem = selectedItem
    }

    fun getFromType(): String {
        return fromType
    }

    /**
     * Ids are strings because they are compared with the string read from the arguments and with
     * fromType in the click handler.
     */
    enum class GameListType(val id: String) {
//      普通、下线、充值页面使用
        NORMAL("0"), OFFLINE("1"), PAY("2");
    }

    companion object {
        private const val FROM_TYPE = "fromType"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // fromType must be set here, before onCreateView, because the layout branch for pay mode
        // depends on it.
        bundle?.let {
            fromType = it.getString(FROM_TYPE, GameListType.NORMAL.id)
        }
        // The request starts before the view exists, so recycleView may still be null when it
        // answers; the safe call then skips the refresh, and the adapter built later reads
        // gameList directly.
        loadGameList()
        selectedItem = Gson().fromJson(SharedPreferencesCompat.get(activity, GameHelperFragment.gameSelectedKey, ""), GameListResBean.GameListItemDataBean::class.java)
    }

    /**
     * Reloads the list whenever a launched screen returns an OK result.
     */
    override fun onActivityResultOk() {
        loadGameList()
    }

    fun loadGameList() {
        HttpClient.getInstance().params(LinkedHashMap<String, Any>())
                .url("https://api.example/game/list")
                .enqueue(object : BaseNetCallback<GameListResBean>() {
            override fun onSuccess(request: Request?, bean: GameListResBean?): Boolean {
                // If the base callback rejects the response, the list and loading layout are left
                // untouched.
                if (!super.onSuccess(request, bean)) return false
                // Only the first data block's list is used; a missing block sets the list to null,
                // leaving only the footer in the grid.
                setGameList(bean?.data?.firstOrNull()?.lists)
                recycleView?.adapter?.notifyDataSetChanged()
                hideLoadingLayout()
                return true
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.gamm_game_list_view, null)
        setLoadingLayout(view)
        // In pay mode the toolbar is hidden and the next-step button is shown instead.
        if (fromType == GameListType.PAY.id){
//          充值游戏列表
            view?.findViewById<Toolbar>(ResourceIds.Id.gammToolbar)?.visibility = View.GONE
            rechargeNextView = view?.findViewById(ResourceIds.Id.gammRechageNext)
            rechargeNextView?.visibility = View.VISIBLE
            rechargeNextView?.onClick {
                // The tag equals this drawable id only after the role dialog's callback has run,
                // so it acts as a "role chosen" flag.
                if (rechargeNextView?.tag == R.drawable.gamm_c2_bg) {
                    // Passes the current time in milliseconds to the host's callback; with no
                    // callback set nothing happens.
                    nextStepCallback?.next(Date().time)
                }else{
                    toast.show( "请先选择游戏区和角色")
                }
            }
        }else {
            setupToolbar(view, "选择游戏")
        }
        recycleView = view?.findViewById(ResourceIds.Id.gammGameListRecycleView)
        // Four columns per row.
        recycleView?.layoutManager = GridLayoutManager(activity, 4)
        recycleView?.adapter = GameListAdapter().apply {
            // The footer must be set here, before the first layout, because footerView is lateinit
            // and reading it earlier throws.
            setFooterView(inflater.inflate(R.layout.gamm_game_list_footer_view, null)!!)
        }
        return view
    }

    override fun onNavigationClick() {
        hostActivity.finish()
    }


    override fun initData() {
        backgroundRes = R.color.c2
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    inner class GameListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private lateinit var footerView: View
        private val footerViewType = 1
        private var itemViewType = 0

        fun getFooterView(): View {
            return footerView
        }

        fun setFooterView(footerView: View) {
            this.footerView = footerView
        }

        override fun getItemCount(): Int {
            // One extra slot for the footer: 8 games give 9 items, positions 0–7 are games and 8
            // is the footer; a null list gives just the footer.
            return (gameList?.size ?: 0) + 1
        }

        override fun onCreateViewHolder(group: ViewGroup, i: Int): RecyclerView.ViewHolder {
            return createItemViewHolder(group, i)
        }

        private fun createItemViewHolder(parent: ViewGroup, i: Int): ItemViewHolder {
            // The single footer view instance is wrapped directly rather than inflated per holder.
            return if (i == footerViewType) ItemViewHolder(footerView) else ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.gamm_game_list_grid_item_view, parent, false))
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
            bindItemViewHolder(holder as ItemViewHolder, i)
        }

        private fun bindItemViewHolder(holder: ItemViewHolder, i: Int) {
            // The last position is the footer, whose holder has no icon or name views to fill.
            if (i == itemCount - 1) return
            val bean = gameList?.get(i)

            // Loads the icon cropped to a circle, showing the logo while loading and on failure.
            Picasso.get().load(bean?.icon).placeholder(R.drawable.gamm_icon_logo).error(R.drawable.gamm_icon_logo).transform(CircleTransform(activity)).into(holder.iconView)
            holder.nameView.text = bean?.name

        }

        override fun getItemViewType(position: Int): Int {
            if (position == itemCount - 1) return footerViewType
            return itemViewType
        }

        internal inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
            lateinit var iconView: ImageView
            lateinit var nameView: TextView

            init {
                // The footer holder leaves the lateinit views unset and gets no click listener, so
                // onClick only fires for game rows.
                if (itemView != footerView) {
                    iconView = itemView.findViewById<View>(R.id.gammGameIcon) as ImageView
                    nameView = itemView.findViewById<View>(R.id.gammGameName) as TextView
                    itemView.setOnClickListener(this)
                }
            }

            override fun onClick(v: View?) {
                // layoutPosition indexes gameList directly because the footer sits after every
                // game.
                val bean = gameList?.get(layoutPosition)
                selectedItem = bean
                when (fromType) {
                    GameListType.OFFLINE.id -> {
                        if (bean != null && ActivityChecker.checkActivity(activity)) {
                            GameZoneSelectDialog(activity!!, bean, object : GameZoneSelectDialog.SelectedCallbak {
                                override fun selected() {
                                    toast.show("踢下线操作成功")
                                    hostActivity.finish()
                                }

                            }).show()
                        }
                    }
                    GameListType.PAY.id -> {
                        if (bean != null && ActivityChecker.checkActivity(activity)) {
                            PayGameRoleSelectedDialog(activity!!, bean, object : PayGameRoleSelectedDialog.SelectedCallback {
                                override fun selected() {
                                    // The tag and the background are set together; the tag is what
                                    // the next-step click checks.
                                    rechargeNextView?.tag = R.drawable.gamm_c2_bg
                                    rechargeNextView?.backgroundResource = R.drawable.gamm_c2_bg
                                }
                            }).show()
                        }
                    }
                    else -> {

                        // Saves the chosen game as JSON under the same key onCreate reads, so the
                        // choice is restored next time.
                        SharedPreferencesCompat.newBuilder(activity).put(GameHelperFragment.gameSelectedKey, Gson().toJson(bean)).apply()

                        hostActivity.setResult(Activity.RESULT_OK)
                        hostActivity.finish()
                    }
                }
            }

        }
    }

    /**
     * Set by the host to receive the pay flow's next step.
     */
    var nextStepCallback: GotoNextStep? = null

    override fun onToolbarMenuItemClick(item: MenuItem) {
    }

    var rechargeNextView: RippleLinearView? = null

    interface GotoNextStep {
        fun next(timeStamp: Long)
    }
}
