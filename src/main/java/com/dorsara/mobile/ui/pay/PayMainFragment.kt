package com.dorsara.mobile.ui.pay

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.dorsara.assistlib.router.XRouter
import com.dorsara.mobile.R
import com.dorsara.mobile.base.BaseActivity
import com.dorsara.mobile.base.BaseFragment
import com.dorsara.mobile.base.GammApplication
import com.dorsara.mobile.netmodel.AccountInfoResBean
import com.dorsara.mobile.netmodel.GameListResBean
import com.dorsara.mobile.netmodel.GameRoleResBean
import com.dorsara.mobile.netmodel.GameZoneResBean
import com.dorsara.mobile.ui.game.GameListFragment
import kotlinx.android.synthetic.main.gamm_game_recharge_view.view.*

class PayMainFragment : BaseFragment(), TabLayout.OnTabSelectedListener, ViewPager.OnPageChangeListener {
    // Holds a single title; getPageTitle returns it for every position.
    val titles: Array<String> = arrayOf("示例点充")
    var directFragment: BaseFragment? = null
    private var tabLayout: TabLayout? = null
    private var viewPager: ViewPager? = null
    private var gameListFragment: BaseFragment? =  null
    // Readable from outside but written only here. Empty means no selection, and that picks the
    // shorter payconfirm route.
    var selectedUid = ""
        private set
    // Read and reset only in onTabSelected. While it is non-zero, the next tab selection sets
    // selectedUid to "0" instead of clearing the selections.
    private var tabTimestamp:Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Any non-empty "fromRemote" value enables the debug flag; when it is absent, the default
        // "" leaves the flag unchanged.
        if (!TextUtils.isEmpty(bundle.getString("fromRemote", ""))) {
            GammApplication.setDebugFlag(true)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The local name shadows the inflater parameter and holds the root view, which is returned
        // at the end.
        val inflater = inflater.inflate(R.layout.gamm_game_recharge_view, null)

        viewPager = inflater?.gammRechargeViewPager
        // Pages use this fragment's child fragment manager, so the fragment must be attached when
        // the view is created.
        viewPager?.adapter = object : FragmentPagerAdapter(childFragmentManager) {
            override fun getItem(position: Int): Fragment {
                        // The page is created once and cached, so repeated getItem calls return
                        // the same instance with the same payStep.
                        if(directFragment==null) {
                            directFragment = PayGiantDirectFragment()
                            (directFragment as PayGiantDirectFragment).payStep = object:PayGiantDirectFragment.GotoPayStep{
                                override fun pay(account: AccountInfoResBean.AccountInfoDataBean?, money: String) {
                                    // Both routes join their key=value pairs with "&991&". The
                                    // short route passes only the account id, amount, uid and
                                    // name. Null fields are interpolated as the text "null".
                                    if(TextUtils.isEmpty(selectedUid)) {
                                        XRouter.Builder().from(this@PayMainFragment)
                                            .build()
                                            .to("gamm://payconfirm?${PayConfirmFragment.accountIdKey}=${selectedUid}&991&${PayConfirmFragment.amountKey}=${money}&991&${PayConfirmFragment.accountUidKey}=${account?.uid}&991&${PayConfirmFragment.accountNameKey}=${account?.show_name}")
                                            .go()
                                    }else{
                                        XRouter.Builder().from(this@PayMainFragment)
                                            .build()
                                            .to("gamm://payconfirm?${PayConfirmFragment.accountIdKey}=${selectedUid}&991&${PayConfirmFragment.amountKey}=${money}&991&${PayConfirmFragment.accountUidKey}=${account?.uid}&991&${PayConfirmFragment.accountNameKey}=${account?.show_name}&991&${PayConfirmFragment.gameIdKey}=${selectedGame?.id}&991&${PayConfirmFragment.gameNameKey}=${selectedGame?.name}&991&${PayConfirmFragment.zoneIdKey}=${selectedZone?.zid}&991&${PayConfirmFragment.zoneNameKey}=${selectedZone?.zone}&991&${PayConfirmFragment.roleIdKey}=${selectedRole?.charid}&991&${PayConfirmFragment.roleNameKey}=${selectedRole?.charname}")
                                            .go()
                                    }
                                }
                            }
                        }
                        return directFragment as BaseFragment
            }

            override fun getPageTitle(position: Int): CharSequence {
                return titles[0]
            }

            override fun getCount(): Int {
                return 1
            }
        }
        tabLayout = inflater?.gammRechargeTabLayout
        // The tabs are pushed down by 1.4 status-bar heights, for example 24 px gives 33.6, which
        // toInt truncates to 33.
        tabLayout?.setPadding(0, (getStatusBarHeight() * 1.40).toInt(), 0, 0)
        tabLayout?.addOnTabSelectedListener(this)
        // Runs after the listener is added, so this fragment's onTabSelected also sees selections
        // made through the pager.
        tabLayout?.setupWithViewPager(viewPager)
        return inflater
    }

    override fun onToolbarMenuItemClick(item: MenuItem) {}
    override fun onNavigationClick() {}

    override fun onTabReselected(tab: TabLayout.Tab?) {
     }

    override fun onTabUnselected(tab: TabLayout.Tab?) {}
    override fun onTabSelected(tab: TabLayout.Tab?) {
        // Normally this clears the uid and all static selections, so each tab switch starts a
        // fresh game/zone/role choice.
        if(tabTimestamp !=0L){
            tabTimestamp = 0
            selectedUid = "0"
        }else {
            selectedUid = ""
            selectedGame = null
            selectedZone = null
            selectedRole = null
        }
        // This cast requires gameListFragment to be a GameListFragment whenever it is non-null.
        if (gameListFragment != null) {
            (gameListFragment as GameListFragment).resetRechargeButton()
        }
        // A null tab falls back to page 0.
        viewPager?.currentItem = tab?.position ?: 0
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
    // Keeps the tab strip in step when the user swipes; with one page, the position is always 0.
    override fun onPageSelected(position: Int) {
        tabLayout?.getTabAt(position)?.select()
    }

    override fun onPageScrollStateChanged(state: Int) {}
    override fun initData() {
        backgroundRes = R.color.c2
    }

    public override fun onBackPressed(): Boolean {
        // Registers the host activity with the application each time the back key reaches this
        // page.
        (hostActivity as? BaseActivity)?.let { (it.application as? GammApplication)?.trackActivity(it) }
        return super.onBackPressed()
    }
    // Clears the static selections so they do not carry into the next instance, and disables the
    // debug flag whether or not onCreate set it.
    override fun onDestroy() {
        selectedGame = null
        selectedZone = null
        selectedRole = null
        GammApplication.setDebugFlag(false)
        super.onDestroy()
    }
    // Static storage shared by every PayMainFragment instance; payStep reads it when building the
    // full route.
    companion object {
        var selectedGame: GameListResBean.GameListItemDataBean? = null
        var selectedZone: GameZoneResBean.GameZoneItemDataBean? = null
        var selectedRole: GameRoleResBean.GameRoleItemDataBean? = null
     }
}
