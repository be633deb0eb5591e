/*
 * Runs the app's main screen: a three-page view pager kept in step with a tab layout, one custom
 * tab view per page. Tab icons start as bundled drawables and may be replaced by image files whose
 * local paths come from six asynchronous database queries; only after all six have answered does
 * refreshTabIcons run, and from then on updateTabStyles reads the two path maps on every tab
 * change. The activity also fetches account info and auto-login accounts over the network, passing
 * the results to the login and account fragments. It initialises the game SDK, whose push callback
 * triggers the push-token upload.
 */
package com.dorsara.mobile.ui

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Process
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import com.dorsara.assistlib.common.SharedPreferencesCompat
import com.dorsara.assistlib.common.ZTDimen
import com.dorsara.assistlib.common.ZTLog
import com.dorsara.assistlib.container.RootFragment
import com.dorsara.assistlib.imgcompress.ImageCompressor
import com.dorsara.assistlib.imgcompress.OnCompressListener
import com.dorsara.assistlib.network.HttpClient
import com.dorsara.mobile.R
import com.dorsara.mobile.base.AppUrls
import com.dorsara.mobile.base.BaseActivity
import com.dorsara.mobile.base.BaseNetCallback
import com.dorsara.mobile.base.GammApplication
import com.dorsara.mobile.db.AccountKeys
import com.dorsara.mobile.netmodel.AccountAutoLoginResBean
import com.dorsara.mobile.netmodel.AccountInfoResBean
import com.dorsara.mobile.netmodel.PushInfoResBean
import com.dorsara.mobile.ui.notification.RemoteService
import com.dorsara.mobile.websocket.ZTWebSockectApi
import com.dorsara.mobile.widget.ZeroCurrentItemBugViewPager
import com.dorsara.mobile.widget.update.DownloadDialog
import com.github.mmin18.widget.RealtimeBlurView
import com.quadania.mobileappsdk.common.IZTLibBase
import com.quadania.mobileappsdk.common.IZTListener
import io.reactivex.disposables.CompositeDisposable

import java.io.File
import java.util.Date
import java.util.concurrent.atomic.AtomicInteger

import okhttp3.Request

import org.json.JSONObject

class MainActivity : BaseActivity() {
    override fun createContentView(): View {
        return LayoutInflater.from(this).inflate(R.layout.gamm_main_view, null)
    }

    /**
     * Held in the companion, so the value outlives any single activity instance; a successful
     * account fetch sets it to 1.
     */
    companion object {
        private var lastTabIndex = 0

        fun getLastTabIndex(): Int {
            return lastTabIndex
        }

        fun setLastTabIndex(value: Int) {
            lastTabIndex = value
        }

        /**
         * Color.parseColor throws IllegalArgumentException for a null or unparsable string, so
         * callers should check the value with isValidColor first. The corner radius is 25 dp
         * converted to pixels for the current screen density.
         */
        fun createTabBackground(context: Context, colorString: String?): GradientDrawable {
            val drawable = GradientDrawable()
            drawable.setColor(Color.parseColor(colorString))
            val radius = ZTDimen.dip2px(context, 25f)
            drawable.cornerRadius = radius.toFloat()
            return drawable
        }

        /**
         * Accepts "#" followed by 6 or 8 characters, the lengths of #RRGGBB and #AARRGGBB. Only
         * the prefix and the length are checked; the characters after "#" are not inspected.
         */
        fun isValidColor(color: String?): Boolean {
            return !color.isNullOrEmpty() && color?.startsWith("#") == true && (color?.length == 7 || color?.length == 9)
        }

        /**
         * These three arrays are indexed by tab position (0 login, 1 game, 2 account). They must
         * stay the same length and order as the pager's fragmentAt mapping and its getCount of 3.
         */
        private val tabTitleResIds = arrayOf(
            R.string.gamm_tabhost_login,
            R.string.gamm_tabhost_game,
            R.string.gamm_tabhost_account
        )
        private val tabIconResIds = arrayOf(
            R.drawable.gamm_login,
            R.drawable.gamm_game,
            R.drawable.gamm_account
        )
        private val tabIconPressedResIds = arrayOf(
            R.drawable.gamm_login_pressed,
            R.drawable.gamm_game_pressed,
            R.drawable.gamm_account_pressed
        )
    }

    /**
     * The scale of the selected tab's icon. Deselected icons animate back to 1, and
     * updateTabStyles treats scaleX > 1 as meaning "currently enlarged".
     */
    private val tabScaleFactor = 1.2f
    private var blurView: RealtimeBlurView? = null

    private var tabCount = 3
    /**
     * Time in milliseconds of the back press that showed the exit toast; onBackPressed measures
     * its 2000 ms window from this value.
     */
    private var lastBackPressTime = 0L
    /**
     * Counts answered icon queries, and the tab icons refresh when it reaches exactly 6. It is
     * never reset, so only the first six answers can trigger that refresh.
     */
    private val pendingLoadCount = AtomicInteger(0)
    /**
     * Maps a database key to the local path of an unselected-state icon; accountIconPaths below
     * does the same for selected-state icons. A key is absent when its query found no row or an
     * empty path.
     */
    private val loginIconPaths: MutableMap<String, String> = LinkedHashMap()
    private val accountIconPaths: MutableMap<String, String> = LinkedHashMap()
    /**
     * Created once with the activity. The pager adapter returns these same instances, or after a
     * recreation the ones the activity restored, and the network callbacks call them directly.
     */
    var loginFragment = LoginFragment()
    var accountFragment = AccountFragment()
    var gameHelperFragment = GameHelperFragment()
    /** The icon queries' subscriptions, disposed when the activity is destroyed. */
    private val iconQueries = CompositeDisposable()
    /**
     * The uid from the last successful account fetch, reset to "" when a fetch fails.
     * onWindowFocusChanged compares it with GammApplication.getUid() to decide whether to refetch.
     */
    var currentUid: String = ""

    /**
     * No root fragment is used here; the pages come from the view pager's adapter.
     */
    override fun createRootFragment(): RootFragment? {
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE stops screenshots of this window and stops it being shown on non-secure
        // displays.
        if (AppUrls.flagSecure) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }
        // When init asked for a forced upgrade (status code 1), the current time is stored under
        // the auto-update key. The update dialog is shown only when the offered version number
        // and appVersion differ as text.
        if (GammApplication.getStatusCode() == 1) {
            SharedPreferencesCompat.newBuilder(this)
                .put(GammApplication.getAutoUpdateTimeKey(), Date().time).apply()
            if (!TextUtils.equals(
                    GammApplication.getAuthToken(),
                    GammApplication.versionName()
                )
            ) {
                val updateDialog = DownloadDialog(this, true)
                updateDialog.show()
            }

        }
        // A limit of 2 with three pages keeps every page attached, so switching tabs does not tear
        // down any fragment.
        findViewById<ZeroCurrentItemBugViewPager>(R.id.xFrameLayoutId).offscreenPageLimit = 2
        findViewById<ZeroCurrentItemBugViewPager>(R.id.xFrameLayoutId)
            .adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return fragmentAt(position)
            }

            // Any position outside 0..2 falls back to the login fragment.
            private fun fragmentAt(position: Int): RootFragment {
                return when (position) {
                    0 -> loginFragment
                    1 -> gameHelperFragment
                    2 -> accountFragment
                    else -> loginFragment
                }
            }

            override fun getCount(): Int {
                return 3
            }

            // A recreated activity gets back the pages it restored, and the fields follow them.
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val page = super.instantiateItem(container, position)
                when (page) {
                    is LoginFragment -> loginFragment = page
                    is GameHelperFragment -> gameHelperFragment = page
                    is AccountFragment -> accountFragment = page
                }
                return page
            }
        }
        // Adds one tab per title, in array order, so tab i lines up with pager page i.
        val count = tabTitleResIds.size
        for (i in 0 until count) {
            val tab: TabLayout.Tab = findViewById<TabLayout>(R.id.gammTabHost).newTab()
            val tabView = createTabView(i)
            tab.customView = tabView

            val tabHost = findViewById<TabLayout>(R.id.gammTabHost)
            tabHost.addTab(tab)
        }

        // Together with the tab listener below, this links the two views both ways: a swipe
        // selects the matching tab, and a tap moves the pager.
        findViewById<ZeroCurrentItemBugViewPager>(R.id.xFrameLayoutId)?.addOnPageChangeListener(
            object : TabLayout.TabLayoutOnPageChangeListener(findViewById<TabLayout>(R.id.gammTabHost)) {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                }
            }
        )
        findViewById<TabLayout>(R.id.gammTabHost)?.addOnTabSelectedListener(object :
            TabLayout.ViewPagerOnTabSelectedListener(findViewById<ZeroCurrentItemBugViewPager>(R.id.xFrameLayoutId)) {
            // The base class moves the pager first. The styles are then redrawn from the tab
            // layout's selected position rather than from the tab argument.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                super.onTabSelected(tab)
                val position = findViewById<TabLayout>(R.id.gammTabHost).selectedTabPosition
                updateTabStyles(position)
            }
        })

        // Only starts the queries; the tab icons change later, once the sixth query has answered.
        loadAccountIcons()
        findViewById<TabLayout>(R.id.gammTabHost).tabGravity = TabLayout.GRAVITY_FILL
        startService(Intent(this, RemoteService::class.java))
        initGameSdk()
        ZTWebSockectApi.getInstance().connect()
        blurView = findViewById(R.id.blurview)
    }

    override fun onDestroy() {
        iconQueries.clear()
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
        // The Thread object is used only as a Runnable posted to the view's handler, so the body
        // runs on the UI thread, 100 ms after each resume.
        blurView?.postDelayed(Thread(Runnable {
            blurView?.visibility = View.INVISIBLE
        }), 100)
        fetchAutoLoginAccounts()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Creates the SDK singleton only when none exists, but initQuadaNia runs on every call. Its
     * listener reacts to a single kind of event.
     */
    private fun initGameSdk() {
        if (IZTLibBase.getInstance() == null) {
            IZTLibBase.newInstance(this);
            IZTLibBase.getInstance().enableDebugMode();
        } else {
            Log.d("MainActivity", "initEVVENIA  IZTLibBase.getInstance() not null: pid = " + Process.myPid())
        }

        var zt_app_name = resources.getString(R.string.gamm_mobile_app_name)

        IZTLibBase.getInstance().initQuadaNia(
            "YOUR_GAME_ID",
            zt_app_name,
            false,
            object : IZTListener {
                override fun onFinished(what: Int, errorCode: Int, json: JSONObject?) {
                    Log.d("MainActivity", "initEVVENIA : pid = " + Process.myPid())
                    Log.d(
                        "MainActivity",
                        "initEVVENIA : IZTLibBase.getInstance = " + IZTLibBase.getInstance()
                    )
                    Log.d(
                        "MainActivity",
                        "initEVVENIA : IZTLibBase.game_id = " + IZTLibBase.getUserInfo().get("game_id")
                    )
                    Log.d(
                        "MainActivity",
                        "p0 = " + what + ",p1 = " + errorCode + ",p2 = " + json + ","
                    )
                    // Only callbacks with what == 81 are handled. Inside those, a
                    // push-initialisation type with errorCode 0 starts the token upload.
                    when {
                        what == 81 -> {
                            val type = json?.getString("type")
                            // JSONObject.getString throws JSONException when a key is missing, so
                            // a callback without "type" or "msg" throws out of onFinished. The msg
                            // value is read and discarded.
                            json?.getString("msg")
                            when (type) {
                                "XGPushInit" -> {
                                    if (errorCode == 0) {
                                        savePushToken()
                                    }
                                }
                            }
                        }
                    }
                }
            })
    }

    /**
     * Queues six lookups: three unselected-icon keys go into loginIconPaths and three
     * selected-icon keys go into accountIconPaths. Their answers may arrive in any order.
     */
    fun loadAccountIcons() {
        cacheAccountIcon(loginIconPaths, AccountKeys.loginIconKey())
        cacheAccountIcon(loginIconPaths, AccountKeys.gameIconKey())
        cacheAccountIcon(loginIconPaths, AccountKeys.accountIconKey())
        cacheAccountIcon(accountIconPaths, AccountKeys.selectedLoginKey())
        cacheAccountIcon(accountIconPaths, AccountKeys.selectedGameKey())
        cacheAccountIcon(accountIconPaths, AccountKeys.selectedAccountKey())
    }

    /**
     * Each answer, whether empty or holding a row, adds one to pendingLoadCount. So the refresh
     * runs after six answers even if every query found nothing.
     */
    fun cacheAccountIcon(target: MutableMap<String, String>, key: String) {
        val database = GammApplication.getBriteDatabase()
        val query = database?.createQuery(
            AccountKeys.tableName(), AccountKeys.selectSql(), key
        )
        query?.subscribe({
            val cursor = it.run()
            // The tab icons are refreshed once all six icon queries have answered
            if (cursor == null || cursor.count < 1) {
                if (pendingLoadCount.incrementAndGet() == 6) {
                    runOnUiThread { refreshTabIcons() }
                }
            } else {
                // Only the first row is read. getColumnIndex returns -1 when the column is
                // missing, and getString then throws.
                cursor.moveToFirst()
                val path = cursor.getString(cursor.getColumnIndex(AccountKeys.localPathColumn()))
                if (!TextUtils.isEmpty(path)) {
                    target[key] = path
                }
                if (pendingLoadCount.incrementAndGet() == 6) {
                    runOnUiThread { refreshTabIcons() }
                }
            }
            cursor?.close()
        })?.let { iconQueries.add(it) }
    }

    /**
     * Tab 0 is drawn as selected at startup. It gets its custom selected icon when one is cached;
     * otherwise it gets the bundled pressed drawable, enlarged to tabScaleFactor. Tabs 1 and 2 get
     * their unselected custom icons.
     */
    private fun refreshTabIcons() {
        if (TextUtils.isEmpty(accountIconPaths[AccountKeys.selectedLoginKey()])) {
            val tabAt = findViewById<TabLayout>(R.id.gammTabHost).getTabAt(0)
            val tabView = tabAt?.customView
            val imageView = tabView?.findViewById<ImageView>(R.id.gammTabHostIcon)
            imageView?.setImageResource(tabIconPressedResIds[0])
            val logintabAt = findViewById<TabLayout>(R.id.gammTabHost).getTabAt(0)
            val loginView = logintabAt?.customView
            playScaleAnimation(
                loginView?.findViewById(R.id.gammTabHostIcon),
                1f,
                tabScaleFactor
            )
        } else {
            loadSelectedTabIcon(
                0,
                accountIconPaths[AccountKeys.selectedLoginKey()]
            )
        }
        loadUnselectedTabIcon(
            1,
            loginIconPaths[AccountKeys.gameIconKey()]
        )
        loadUnselectedTabIcon(
            2,
            loginIconPaths[AccountKeys.accountIconKey()]
        )
    }

    /**
     * On any page but the first, Back only returns to page 0. On page 0 it needs two presses
     * within 2000 ms: a press at 10000 shows the toast, and a second at 11500 (gap 1500) exits. A
     * second press at 12500 (gap 2500) instead shows the toast again and restarts the window.
     */
    override fun onBackPressed() {
        if (findViewById<ZeroCurrentItemBugViewPager>(R.id.xFrameLayoutId).currentItem != 0) {
            findViewById<ZeroCurrentItemBugViewPager>(R.id.xFrameLayoutId).setCurrentItem(0)
        } else {
            val now = System.currentTimeMillis()
            if ((now - lastBackPressTime) > 2000) {
                GammApplication.showToast("\u518d\u6309\u4e00\u6b21\u9000\u51fa\u7a0b\u5e8f")
                lastBackPressTime = now
            } else {
                // Clears the application's stored activity reference before the activity finishes.
                GammApplication.setLastActivityRef(null)
                super.onBackPressed()
            }
        }
    }

    /**
     * Because && binds tighter than ||, firstLaunch alone is enough to trigger a refetch.
     * Otherwise the default-url flag must be set together with a missing or changed uid, or with
     * the logged-in flag.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        if (hasFocus &&
            (GammApplication.isFirstLaunch() ||
                    GammApplication.isDefaultUrlFlag() &&
                    (currentUid == "" ||
                            TextUtils.isEmpty(GammApplication.getUid()) ||
                            currentUid != GammApplication.getUid() ||
                            GammApplication.isLoggedIn()))
        ) {
            fetchAccountInfo()
            if (!GammApplication.isFirstLaunch()) {
                fetchAutoLoginAccounts()
            }
        }
        // These flags are reset on every focus change, including focus loss, so the first-launch
        // trigger fires at most once.
        GammApplication.setLoggedIn(false)
        GammApplication.setDefaultUrlFlag(true)
        GammApplication.setFirstLaunch(false)
    }

    /**
     * Sends an empty parameter map. A response the base callback rejects marks both fragments as
     * failed. Otherwise the first element of data is used, or null when the list is empty.
     */
    fun fetchAccountInfo() {
        val params = mutableMapOf<String, Any>()
        HttpClient.getInstance()
            .params(params)
            .url("https://api.example/account/info")
            .enqueue(object : BaseNetCallback<AccountInfoResBean>() {
                override fun onSuccess(request: Request?, bean: AccountInfoResBean?): Boolean {
                    if (!super.onSuccess(request, bean)) {
                        loginFragment.accountLoadFailed()
                        accountFragment.accountLoadFailed()
                        return false
                    }
                    // A missing uid gives the empty string, and currentUid takes that too.
                    GammApplication.setLoginState(bean?.data?.firstOrNull()?.uid?.toString() ?: "")
                    GammApplication.setLoginPhone(bean?.data?.firstOrNull()?.phonenum ?: "")
                    ZTLog.d("mainactivity id = " + GammApplication.getUid())
                    currentUid = bean?.data?.firstOrNull()?.uid?.toString() ?: ""
                    loginFragment.accountLoadSuccess(bean?.data?.firstOrNull())
                    accountFragment.accountLoadSuccess(bean?.data?.firstOrNull())
                    // Records tab 1 as the last tab index after a successful fetch.
                    MainActivity.setLastTabIndex(1)
                    return true
                }

                // Clearing currentUid makes the next focus gain with the default-url flag set refetch the
                // account.
                override fun onEmpty(): Boolean {
                    currentUid = ""
                    loginFragment.accountLoadFailed()
                    accountFragment.accountLoadFailed()
                    return false
                }

                // Updates the login state and both fragments in the same way, but leaves
                // currentUid and lastTabIndex unchanged.
                override fun onSuccess(bean: AccountInfoResBean?) {
                    GammApplication.setLoginState(bean?.data?.firstOrNull()?.uid?.toString() ?: "")
                    GammApplication.setLoginPhone(bean?.data?.firstOrNull()?.phonenum ?: "")
                    loginFragment.accountLoadSuccess(bean?.data?.firstOrNull())
                    accountFragment.accountLoadSuccess(bean?.data?.firstOrNull())
                }

            })
    }

    /**
     * Also runs on every resume. The result is acted on only when the first data element holds a
     * non-empty lists.
     */
    fun fetchAutoLoginAccounts() {
        val params = mutableMapOf<String, Any>()
        HttpClient.getInstance().params(params)
            .url("https://api.example/auto-login/accounts")
            .enqueue(object : BaseNetCallback<AccountAutoLoginResBean>() {
                override fun onSuccess(
                    request: Request?,
                    bean: AccountAutoLoginResBean?
                ): Boolean {
                    if (super.onSuccess(request, bean)) {
                        if ((bean?.data?.firstOrNull()?.lists?.size ?: 0) > 0) {
                            runOnUiThread {
                                // bean cannot be null here, because the size check above needed a
                                // non-null bean to pass.
                                RedirectNavigator.openAccountSelect(bean!!)
                            }
                        }
                        return true
                    } else {
                        return false
                    }
                }

                override fun onFailure(request: Request?, e: Throwable?) {
                    super.onFailure(request, e)
                }

                override fun onError(request: Request?, code: Int, msg: String?) {
                    super.onError(request, code, msg)
                }
            })
    }

    /**
     * Uploads with an empty parameter map. On an accepted response with data, the first element's
     * opend_id is bound to the SDK account if the SDK instance exists.
     */
    fun savePushToken(rid: String = "") {
        val params = mutableMapOf<String, Any>()
        HttpClient.getInstance()
            .params(params)
            .url("https://api.example/pusher/save")
            .enqueue(object : BaseNetCallback<PushInfoResBean>() {
                override fun onSuccess(request: Request?, bean: PushInfoResBean?): Boolean {
                    if (super.onSuccess(request, bean)) {

                        var result_size = bean?.data?.size ?: 0
                        if (result_size > 0) {
                            val opend_id = bean?.data?.firstOrNull()?.opend_id
                            if (IZTLibBase.getInstance() != null) {
                                IZTLibBase.getInstance().bindAccount(opend_id);
                                Log.d("MainActivity", "XG Push Token Upload success")
                            } else {
                                ZTLog.d("MainActivity IZTLibBase.getInstance() is NULL")
                            }
                        } else {
                            Log.d("MainActivity", "XG Push Token Upload failed")
                        }
                        return true
                    } else {
                        return false
                    }
                }
            })
    }

    /**
     * Inflated without a parent. Each tab starts with its unpressed bundled icon and its title.
     */
    fun createTabView(i: Int): View {
        val view = layoutInflater.inflate(R.layout.gamm_tabhost_item_view, null)
        val imageView = view?.findViewById<ImageView>(R.id.gammTabHostIcon)
        imageView?.setImageResource(tabIconResIds[i])
        val textView = view?.findViewById<TextView>(R.id.gammTabHostTxt)
        textView?.text = resources.getString(tabTitleResIds[i])
        return view
    }

    /**
     * Example, moving from tab 0 to tab 2 with no cached paths: tab 0 gets color c8 and 12sp, and
     * since its scaleX is 1.2 it shrinks to 1. Tab 1, already at 1, only gets restyled. Tab 2 gets
     * color c2, 13sp and the pressed icon, and grows from 1 to 1.2.
     */
    fun updateTabStyles(selectedIndex: Int) {
        val tabCount = findViewById<TabLayout>(R.id.gammTabHost).tabCount
        for (i in 0 until tabCount) {
            val tab = findViewById<TabLayout>(R.id.gammTabHost).getTabAt(i)
            val tabView = tab?.customView ?: continue
            val iconIdx = i
            val isSelected = selectedIndex == i
            val icon = getTabIconPath(iconIdx, isSelected)
            if (selectedIndex != iconIdx) {
                tabView?.findViewById<TextView>(R.id.gammTabHostTxt)?.setTextColor(
                    resources.getColor(
                        R.color.c8
                    )
                )
                tabView?.findViewById<TextView>(R.id.gammTabHostTxt)?.setTextSize(12f)
                // An empty path from getTabIconPath means no cached file, so the bundled drawable
                // is used instead.
                if (!TextUtils.isEmpty(icon)) {
                    loadUnselectedTabIcon(iconIdx, icon)
                } else {
                    tabView?.findViewById<ImageView>(R.id.gammTabHostIcon)
                        ?.setImageResource(tabIconResIds[iconIdx])
                    if (tabView?.findViewById<ImageView>(R.id.gammTabHostIcon)?.scaleX!! > 1) {
                        playScaleAnimation(
                            tabView?.findViewById(
                                R.id.gammTabHostIcon
                            ),
                            tabScaleFactor,
                            1f
                        )
                    }
                }
            } else {
                tabView?.findViewById<TextView>(R.id.gammTabHostTxt)?.setTextColor(
                    resources.getColor(
                        R.color.c2
                    )
                )
                tabView?.findViewById<TextView>(R.id.gammTabHostTxt)?.setTextSize(13f)
                if (!TextUtils.isEmpty(icon)) {
                    loadSelectedTabIcon(iconIdx, icon)
                } else {
                    tabView?.findViewById<ImageView>(R.id.gammTabHostIcon)
                        ?.setImageResource(tabIconPressedResIds[iconIdx])
                    playScaleAnimation(
                        tabView?.findViewById(
                            R.id.gammTabHostIcon
                        ),
                        1f,
                        tabScaleFactor
                    )
                }
            }
        }
    }

    /**
     * Scales both axes together over 100 ms. Both selected-icon paths go from 1 to tabScaleFactor,
     * and both deselection paths go back.
     */
    private fun playScaleAnimation(view: View?, fromScale: Float, toScale: Float) {
        val animatorSet = AnimatorSet()
        val scaleX = ObjectAnimator.ofFloat(view, "scaleX", fromScale, toScale)
        val scaleY = ObjectAnimator.ofFloat(view, "scaleY", fromScale, toScale)
        animatorSet.playTogether(scaleX, scaleY)
        animatorSet.duration = 100
        animatorSet.start()
    }

    /**
     * Compresses the file at quality 70 and shows the resulting file as the icon, then enlarges
     * it. onError does nothing, so a failed load leaves the previous icon in place.
     */
    private fun loadSelectedTabIcon(index: Int, path: String?) {
        ImageCompressor.from(this)
            .load(path)
            .quality(70)
            .listener(object : OnCompressListener {
                override fun onStart() {
                }

                override fun onSuccess(resultFile: File?) {
                    val tabAt = findViewById<TabLayout>(R.id.gammTabHost).getTabAt(index)
                    val tabView = tabAt?.customView
                    val imageView = tabView?.findViewById<ImageView>(R.id.gammTabHostIcon)
                    imageView?.setImageDrawable(
                        BitmapDrawable.createFromPath(
                            resultFile?.absolutePath
                        )
                    )

                    playScaleAnimation(
                        findViewById<TabLayout>(R.id.gammTabHost).getTabAt(index)?.customView?.findViewById(
                            R.id.gammTabHostIcon
                        ), 1f, tabScaleFactor
                    )
                }

                override fun onError(e: Throwable?) {
                }
            })
            .compress()
    }

    /**
     * Same loading as loadSelectedTabIcon, but the icon is shrunk back only when its scaleX is
     * above 1. This stops an icon that is already at 1 from being animated down from 1.2.
     */
    private fun loadUnselectedTabIcon(index: Int, path: String?) {
        ImageCompressor.from(this)
            .load(path)
            .quality(70)
            .listener(object : OnCompressListener {
                override fun onStart() {
                }

                override fun onSuccess(resultFile: File?) {
                    val tabAt = findViewById<TabLayout>(R.id.gammTabHost).getTabAt(index)
                    val tabView = tabAt?.customView
                    val imageView = tabView?.findViewById<ImageView>(R.id.gammTabHostIcon)
                    imageView?.setImageDrawable(
                        BitmapDrawable.createFromPath(
                            resultFile?.absolutePath
                        )
                    )

                    val tabAt2 = findViewById<TabLayout>(R.id.gammTabHost).getTabAt(index)
                    val tabView2 = tabAt2?.customView
                    val imageView2 = tabView2?.findViewById<ImageView>(R.id.gammTabHostIcon)
                    if (imageView2 != null && imageView2.scaleX > 1) {
                        playScaleAnimation(
                            findViewById<TabLayout>(R.id.gammTabHost).getTabAt(index)?.customView?.findViewById(
                                R.id.gammTabHostIcon
                            ), tabScaleFactor, 1f
                        )
                    }

                }

                override fun onError(e: Throwable?) {
                }
            })
            .compress()
    }

    /**
     * Selected state reads accountIconPaths and unselected state reads loginIconPaths. Returns ""
     * when no path is cached or when the index is outside 0..2.
     */
    private fun getTabIconPath(iconIdx: Int, isSelected: Boolean): String {
        return if (isSelected) {
            when (iconIdx) {
                0 -> accountIconPaths[AccountKeys.selectedLoginKey()] ?: ""
                1 -> accountIconPaths[AccountKeys.selectedGameKey()] ?: ""
                2 -> accountIconPaths[AccountKeys.selectedAccountKey()] ?: ""
                else -> ""
            }
        } else {
            when (iconIdx) {
                0 -> loginIconPaths[AccountKeys.loginIconKey()] ?: ""
                1 -> loginIconPaths[AccountKeys.gameIconKey()] ?: ""
                2 -> loginIconPaths[AccountKeys.accountIconKey()] ?: ""
                else -> ""
            }
        }
    }
}
