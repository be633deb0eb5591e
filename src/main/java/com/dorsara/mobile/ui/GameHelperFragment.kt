/*
 * Shows a game-assistant web page under a native header for the currently selected game. onCreate
 * fetches a game list, takes its first entry and stores it as JSON in shared preferences under
 * gameSelectedKey. createView and onActivityResult read that entry back into selectedGame and
 * redraw the header. createView also builds the AssistWebView, and onResume loads the assistant
 * page with the device id, game id and app version. Links the page tries to open pass through
 * shouldOverrideUrlLoading into handleUrl, which turns URL patterns into native screens, calls or
 * closing the activity; onDestroyView detaches and destroys the WebView.
 */
package com.dorsara.mobile.ui

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.dorsara.assistlib.common.ActivityChecker
import com.dorsara.assistlib.common.SharedPreferencesCompat
import com.dorsara.assistlib.common.ZTLog
import com.dorsara.assistlib.permissionservice.Permission
import com.dorsara.assistlib.permissionservice.PermissionCallback
import com.dorsara.assistlib.router.XRouter
import com.dorsara.assistlib.webview.AssistWebView
import com.dorsara.assistlib.webview.OverrideUrlLoadingCallBack
import com.dorsara.assistlib.webview.PageStartCallback
import com.dorsara.assistlib.webview.ReceivedTitleCallback
import com.dorsara.mobile.util.CircleTransform
import com.dorsara.mobile.R
import com.dorsara.mobile.base.BaseNetCallback
import com.dorsara.mobile.base.GammApplication
import com.dorsara.mobile.base.LazyLoadFragment
import com.dorsara.mobile.netmodel.GameListResBean
import com.dorsara.mobile.netmodel.GameListResBean.GameListItemDataBean
import com.dorsara.mobile.ui.common.WebSiteFragment
import com.dorsara.mobile.ui.game.GameListFragment
import com.google.gson.Gson
import com.squareup.picasso.Picasso
import com.dorsara.assistlib.network.HttpClient

import kotlinx.android.synthetic.main.gamm_game_helper_view.view.*

import okhttp3.Request

import org.jetbrains.anko.sdk25.coroutines.onClick

class GameHelperFragment : LazyLoadFragment(), OverrideUrlLoadingCallBack, PageStartCallback, ReceivedTitleCallback {
    /**
     * Page-title callback from AssistWebView; it only logs the title.
     */
    override fun title(title: String) {
        ZTLog.d(title)
    }

    /**
     * Page-start callback; it only logs the URL being loaded.
     */
    override fun start(url: String) {
        ZTLog.d(url)
    }

    /**
     * These header views are assigned in createView, so loadDataIntoView must not run before
     * createView or the lateinit access throws.
     */
    lateinit var gammGameSelectImg: ImageView
    lateinit var gammGameSelectBannerImg: ImageView
    lateinit var gammGameName: TextView
    /**
     * Null until the network reply or the saved preference supplies a game; callers then fall back
     * to the id "0".
     */
    var selectedGame: GameListItemDataBean? = null
    /**
     * Created in createView and set back to null in onDestroyView, so every use goes through safe
     * calls.
     */
    private var webView: AssistWebView? = null

    companion object {
        /**
         * The setter is private, so other code can read this preference key but not change it.
         */
        var gameSelectedKey: String = "GAME_SELECTED"
            private set
    }

    /**
     * 回调用于由在WebView中加载的URL覆盖加载。如果为true，则WebView将不会加载该URL并返回true
     * @param view: WebView
     * @param url: 地址
     * *
     * @return Boolean
     */
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        // A null url becomes the text "null", which matches no pattern in handleUrl and reaches
        // the final branch that returns true.
        ZTLog.d(url)

        return handleUrl(url.toString())
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        ZTLog.d(request?.url.toString())

        // A missing request or URL returns false, so the WebView handles the load itself.
        if (request != null && request.url != null) {
            val url = request.url.toString()

            return handleUrl(url = url)
        }

        return false
    }


    /**
     * Checks run top to bottom and the first match wins, so the pay check must stay above the
     * general openWindowAction check. Only an empty URL returns false; every other URL returns
     * true, so the WebView never follows a link on its own.
     */
    fun handleUrl(url: String): Boolean {

        if (TextUtils.isEmpty(url)) {
            return false

        } else if (url.startsWith("ztga://closeAction")) {
            val layer = Uri.parse(url).getQueryParameter("layer")

            if (!TextUtils.isEmpty(layer)) {
            }

            // If no host activity is attached, nothing closes, but the URL is still consumed.
            hostActivity?.finish()

            return true

        } else if (url.contains("https://portal-alt.example/web/pay-v1_3_4/index")) {
            val parts = url.split("openWindowAction?url=")

            if (parts.size < 2) {
                return true
            }

            val fullScreenUrl = parts[1]


            RedirectNavigator.openPay(this, fullScreenUrl)
            return true

        } else if (url.contains("route=ztga://login_record_list")) {
            // The login-record screen gets the selected game's id, or "0" when no game is chosen.
            RedirectNavigator.openLoginRecords(this, (selectedGame?.id ?: "0").toString())
            return true
        } else if (url.contains("callAction?phone")) {
            // The number is everything after "phone=", so "callAction?phone=123&x=1" yields
            // "123&x=1". This branch then falls through to the final return true.
            val list = url.split("phone=")

            if (list.size < 2) {
                return true
            }

            callPhone(list[1])

        } else if (url.contains("openWindowAction?url")) {
            // Splitting on "url=" breaks at every occurrence, so list[1] holds only the text up to
            // a second "url=", if there is one.
            val list = url.split("url=")

            if (list.size < 2) {
                return true
            }

            val innerUrl = list[1]

            // Trading-system pages open without a login check; any other inner URL asks
            // RedirectNavigator to check login first.
            if (innerUrl.contains("game-trading-system")) {

                RedirectNavigator.openWindow(this, innerUrl)
            } else {

                RedirectNavigator.openWindow(this, innerUrl, isNeedLoginCheck = true)
            }
            return true
        } else if (url.contains("ztga://Recharge")) {
            return true
        } else {
            return true
        }
        return true
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The WebView exists here because onCreateView runs before onActivityCreated in the
        // fragment lifecycle.
        webView?.initSettings()

    }

    override fun onResume() {
        super.onResume()


        // The page is reloaded on every resume, so it picks up a game chosen on another screen.
        loadAssistantPage()
    }

    fun loadAssistantPage() {
        // The device id comes from preferences and defaults to an empty string.
        val devId = SharedPreferencesCompat[GammApplication.getAppContext(), GammApplication.getDeviceIdKey(), ""] as String
        val gameId = selectedGame?.id ?: "0"

        ColorManager.getInstance().refresh()

        val appver = GammApplication.versionName()
        // The query string carries the device id, the game id ("0" when none is chosen) and the
        // version name.
        val url = "https://portal.example/web/entry/assistant-v1_3_4?device_id=$devId&game_id=$gameId&app_version=$appver"

        webView?.loadUrl(url)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val bundle = linkedMapOf<String, Any>()
        bundle["scenario"] = "init"

        HttpClient.getInstance().params(bundle).url("https://portal.example/game/list").enqueue(object : BaseNetCallback<GameListResBean>() {
            override fun onSuccess(request: Request?, bean: GameListResBean?): Boolean {
                // When the base callback rejects the reply, the selection and preference stay
                // unchanged and false is passed on.
                if (!super.onSuccess(request, bean)) {
                    return false
                }
                // Takes the first item of the first group; it is null if either list is missing or
                // empty.
                selectedGame = bean?.data?.getOrNull(0)?.lists?.getOrNull(0)

                loadDataIntoView(selectedGame)

                // Stored so createView and onActivityResult can restore it. createView may already
                // have read an older value, which this reply then replaces in both the header and
                // the preference.
                SharedPreferencesCompat.newBuilder(activity).put(gameSelectedKey, Gson().toJson(selectedGame)).apply()

                return true
            }
        })
    }

    /**
     * Hotline button flow: after CALL_PHONE is granted it shows the fixed-number dialog; a denial
     * does nothing.
     */
    fun requestCallPermission() {
        Permission.PermissionBuilder()
                .setContext(activity)
                .setPermissions(Manifest.permission.CALL_PHONE)
                .build().permission(object : PermissionCallback {
            override fun onGranted(vararg permissions: String) {
                showHotlineDialog()
            }

            override fun onDenied(vararg permissions: String) {
            }

        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }


    /**
     * The icon is cropped with CircleTransform and falls back to the logo. A null or empty banner
     * is skipped, leaving the previous image in place, while the name is always set, so a null
     * game clears it.
     */
    fun loadDataIntoView(selectedGame: GameListItemDataBean?){
        ZTLog.d("loadDataIntoView "+ selectedGame?.icon + "  " + selectedGame?.banner)

        if (selectedGame?.icon != null) {
            Picasso.get().load(selectedGame.icon)
                    .placeholder(R.drawable.gamm_icon_logo)
                    .error(R.drawable.gamm_icon_logo)
                    .transform(CircleTransform(activity))
                    .into(gammGameSelectImg)
        }

        if (selectedGame?.banner != null && !TextUtils.isEmpty(selectedGame.banner)) {
            Picasso.get().load(selectedGame.banner)
                    .placeholder(R.drawable.gamm_banner_other_game)
                    .error(R.drawable.gamm_banner_other_game)
                    .into(gammGameSelectBannerImg)
        }

        gammGameName.text = selectedGame?.name
    }

    override fun createView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without a parent, so the layout params read below come from the XML attributes.
        val view = inflater?.inflate(R.layout.gamm_game_helper_view, null)

        //  画布的高度为手机宽度的0.55 的屏幕尺寸，
        val params = view?.gammGameTitle?.layoutParams as RelativeLayout.LayoutParams
        // Moves the title down by the status bar height.
        params.topMargin = params.topMargin + (getStatusBarHeight() * 1)
        view!!.gammGameTitle.layoutParams = params

        val layoutParams = view.gammGameUpper.layoutParams
        // The upper block is 0.55 of the screen width tall, e.g. 1080 px wide gives 594 px.
        layoutParams.height = (resources.displayMetrics.widthPixels * 0.55).toInt()
        view.gammGameUpper.layoutParams = layoutParams

        // The background color is applied only when isValidColor accepts the configured string;
        // otherwise the layout's own background stays.
        if (MainActivity.isValidColor(GammApplication.getTrusteeshipBgColor())) {
            view.linearLayout.setBackgroundColor(Color.parseColor(GammApplication.getTrusteeshipBgColor()))
        }

        view.gammGameCallKefu.onClick {
                requestCallPermission()
        }

        // Request code 1000 is the one onActivityResult waits for to reload the selected game.
        view.gammGameSelect.onClick {
            // goto game list page
            XRouter.Builder().from(this@GameHelperFragment).build()
                    .to("gamm://gamelist").startForResult(1000);
        }

        view.gammGameOffline.onClick {
            val selectedZoneBeanDao = GammApplication.getDaoSession()?.selectedZoneBeanDao
            val count = selectedZoneBeanDao?.count()

            // With saved zones the button opens the selected-zone screen; otherwise it opens the
            // game list with from-type 1.
            if (count!! > 0) {
                XRouter.Builder().from(this@GameHelperFragment).build()
                        .to("gamm://selectedzone").go()
                return@onClick
            }

            XRouter.Builder().from(this@GameHelperFragment).build()
                    .to("gamm://gamelist?${GameListFragment.getFromTypeKey()}=1").go()
        }

        view.gammAccountDeposit.onClick {
            XRouter.Builder().from(this@GameHelperFragment).build()
                    .to("gamm://deposit").go()
        }

        // With no game selected, the website parameter becomes the text "null".
        view.gammGameNet.onClick {
            XRouter.Builder().from(this@GameHelperFragment).build()
                    .to("gamm://web?website=" + selectedGame?.website + "&991&" +
                            WebSiteFragment.nativeKey + "=1")
                    .go()
        }

        view.gammGameRecharge.onClick {
            RedirectNavigator.openRecharge(this@GameHelperFragment)
        }

        gammGameSelectImg = view.findViewById(R.id.gammGameSelectImg) as ImageView
        gammGameSelectBannerImg = view.findViewById(R.id.gammGameSelectBanner) as ImageView
        gammGameName = view.findViewById(R.id.gammGameName) as TextView


        // Restores the last saved game; an empty preference makes Gson return null, which leaves
        // the header blank.
        selectedGame = Gson().fromJson<GameListItemDataBean>(SharedPreferencesCompat[activity, gameSelectedKey, ""] as String, GameListItemDataBean::class.java)
        loadDataIntoView(selectedGame)

        webView = AssistWebView(activity, this)

        webView?.setStartCallback(this)
        webView?.setOverrideUrlLoadingCallBack(this)

        val container = view.findViewById(R.id.gamm_sdk_WebContainer) as FrameLayout
        // Index 0 puts the WebView beneath the container's other children, and -1 means
        // MATCH_PARENT for both width and height.
        container.addView(webView, 0, FrameLayout.LayoutParams(-1, -1))

        // Exposes the @JavascriptInterface methods of this fragment to page scripts under this
        // name; only postMessage is annotated.
        webView?.addJavascriptInterface(this, "window.webkit.messageHandlers.openWindowAction")
        return view
    }

    @JavascriptInterface
    fun postMessage(msg:String){
        ZTLog.d("addJavascriptInterface "+msg)
    }

    /**
     * Used for numbers taken from page URLs: confirmCall runs only after CALL_PHONE is granted,
     * and a denial does nothing.
     */
    fun callPhone(phone: String) {
        Permission.PermissionBuilder()
                .setContext(activity)
                .setPermissions(Manifest.permission.CALL_PHONE)
                .build().permission(object : PermissionCallback {
            override fun onGranted(vararg permissions: String) {
                confirmCall(phone)
            }

            override fun onDenied(vararg permissions: String) {
            }

        })
    }

    fun confirmCall(phone: String) {
        // No dialog is shown when ActivityChecker rejects the current activity.
        if (!ActivityChecker.checkActivity(activity)) {
            return
        }

        AlertDialog.Builder(activity)
                .setMessage("确定拨打电话:" + phone + "吗？")
                .setCancelable(false)
                .setNegativeButton("取消") { dialog, which -> }
                .setPositiveButton("确认") { dialog, which ->
                    val intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:$phone"))
                    startActivity(intent)

                }.show()
    }

    fun showHotlineDialog() {
        if (!ActivityChecker.checkActivity(activity)) {
            return
        }

        AlertDialog.Builder(activity)
                .setMessage("确定拨打电话:000-00000000吗？")
                .setCancelable(false)
                .setNegativeButton("取消") { dialog, which -> }
                .setPositiveButton("确认") { dialog, which ->
                    val intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:000-00000000"))
                    startActivity(intent)

                }.show()

    }

    override fun initData() {
    }

    override fun onNavigationClick() {

    }

    override fun onToolbarMenuItemClick(item: MenuItem) {

    }

    /**
     * Reads the game back from preferences instead of from the result intent, so the header shows
     * whatever was last stored under gameSelectedKey.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 来自选择游戏的界面.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {

            selectedGame = Gson().fromJson<GameListItemDataBean>(SharedPreferencesCompat[activity, gameSelectedKey, ""] as String, GameListItemDataBean::class.java)

            loadDataIntoView(selectedGame)

        }
    }

    override fun onDestroyView() {
        // The WebView is detached from its parent before destroy, and the field is cleared so a
        // later createView builds a fresh one.
        webView?.let {
            (it.parent as? ViewGroup)?.removeView(it)
            it.destroy()
        }
        webView = null
        super.onDestroyView()

    }
}
