package com.dorsara.mobile.ui.common

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.PopupMenu
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import com.dorsara.assistlib.common.ZTLog
import com.dorsara.assistlib.router.XRouter
import com.dorsara.assistlib.webview.AssistWebView
import com.dorsara.assistlib.webview.PageStartCallback
import com.dorsara.assistlib.webview.ReceivedTitleCallback
import com.dorsara.mobile.R
import com.dorsara.mobile.ResourceIds
import com.dorsara.mobile.base.BaseFragment
import com.dorsara.mobile.base.EventBus
import com.dorsara.mobile.base.GammApplication
import com.dorsara.mobile.util.ClipboardHelper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class WebSiteFragment() : BaseFragment()
    , PageStartCallback
    , ReceivedTitleCallback
{
    companion object {
        /**
         * Bundle argument keys; zoom, show and native only matter by being non-empty, while
         * headers holds JSON.
         */
        val zoomKey = "zoom"
        val headersKey = "headers"
        val showKey = "show"
        val nativeKey = "native"
    }

    private var titleView: TextView? = null
    private var popupMenu: PopupMenu? = null
    var webView: AssistWebView? = null
    private var moreButton:View? = null
    // Set in onCreate and read by returnToMainIfNeeded when the page is left.
    private var fromRemote: Boolean = false

     var url: String = ""
     private var zoomValue: String = ""
     // Stays empty unless the headers argument holds a JSON object of string pairs, such as
     // {"a":"b"}.
     private var headers: HashMap<String, String> = HashMap()
    private var showValue: String = ""
       override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        url = bundle.getString("website", "")
        zoomValue = bundle.getString(zoomKey, "")
        showValue = bundle.getString(showKey, "")
        val headerValue = bundle.getString(headersKey, "")
        if (!TextUtils.isEmpty(headerValue))
            // A string that is not such a JSON object makes Gson throw here, and nothing in this
            // method catches it.
            headers = Gson().fromJson(headerValue, object : TypeToken<HashMap<String, String>>() {}.type) as HashMap<String, String>
        if (!TextUtils.isEmpty(bundle.getString("fromRemote", ""))) {
            fromRemote = true
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onCreateView has created webView, so the settings and the load apply to that
        // instance.
        webView?.initSettings()
        webView?.loadUrl(url, headers)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The bare branch has no toolbar and no zoom, and it passes no title callback, so
        // titleView stays null.
        if(!TextUtils.isEmpty(showValue)){
            val emptyLayout = inflater.inflate(R.layout.gamm_game_empty_web_view,null)
            var customViewGroup = emptyLayout as ViewGroup
            webView = AssistWebView(activity)
            webView?.setStartCallback(this)
            val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            webView?.visibility=View.GONE
            customViewGroup.addView(webView, 0, params)
            return customViewGroup
        }else{
            val layout = inflater.inflate(R.layout.gamm_game_web_view, null)
            titleView = layout?.findViewById<TextView>(ResourceIds.Id.gammToolbarTitle)
            // With native set, the toolbar has no close icon or menu, so moreButton stays null and
            // onToolbarMenuItemClick does nothing.
            if(!TextUtils.isEmpty(bundle.getString(nativeKey, ""))){
                setupToolbar(layout,"")
            }else{
                setupToolbar(layout,"",R.drawable.gamm_webview_close,R.menu.gamm_toolbar_gameweb_menu)
                // The !! throws if the menu action view is not present in the toolbar.
                moreButton = layout?.findViewById<Toolbar>(ResourceIds.Id.gammToolbar)?.findViewById<View>(R.id.gamm_game_web_more)!!
            }
            // Passing this registers the fragment as the ReceivedTitleCallback, so page titles
            // reach title().
            webView = AssistWebView(activity,this)
            webView?.setStartCallback(this)
            if (!TextUtils.isEmpty(zoomValue)) {
                webView?.enableZoom()
            }
            val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            layout?.findViewById<FrameLayout>(ResourceIds.Id.gammGameWebContainer)?.addView(webView, 0, params)
            return layout
        }
    }

    override fun title(title: String) {
        ZTLog.d("web site ,Title = $title"+titleView + " 11")
        // For example, the 15-character title "abcdefghijklmno" shows as "abcdefghij...".
        titleView?.setText(ellipsize(title))
    }

    override fun start(url: String) {
        // The intent is started from the application context, so it needs FLAG_ACTIVITY_NEW_TASK.
        // Any failure, such as having no handler, is ignored, and the activity finishes either
        // way.
        if (url.startsWith("weixin://")) {
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                GammApplication.getAppContext()?.startActivity(intent)
            } catch (e: Throwable) {
            }
            getHostActivity()?.finish()
        }else if(url.startsWith("ztga://closeAction")){
            if(!TextUtils.isEmpty(Uri.parse(url).getQueryParameter("layer"))){
                var layerId: String = Uri.parse(url).getQueryParameter("layer")
                EventBus.putInt("closeLayer", Integer.parseInt(layerId!!))
            }
            getHostActivity()?.finish()
        }
    }


    // The popup is built once and stays anchored to the first view passed in. Later calls only
    // show it again.
    fun showMenu(v: View) {
        if(popupMenu == null){
            popupMenu = PopupMenu(activity!!, v)
            popupMenu?.menuInflater?.inflate(R.menu.gamm_toolbar_menu, popupMenu?.menu)
            popupMenu?.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
                override fun onMenuItemClick(item: MenuItem?): Boolean {
                    when(item?.itemId){
                        R.id.refresh -> {
                            webView?.reload()
                            toast.show("刷新成功")
                            return true
                        }
                        R.id.copy -> {
                            copyLink(url)
                            return true
                        }
                        R.id.browser -> {
                            openInBrowser(url)
                            return true
                        }
                    }
                    // Items not handled here return false, so other listeners may handle them.
                    return false
                }
            });
        }
        popupMenu?.show()
    }


    override fun onDestroy() {
        // Drops the view reference before the base class tears down.
        webView = null
        fromRemote =  false
        super.onDestroy()
    }
     fun ellipsize(str: String): String {
        // Strings of 10 characters or fewer, and empty ones, come back unchanged. Longer ones keep
        // their first 10 characters and gain "...".
        if (!TextUtils.isEmpty(str) && str.length > 10) {
            val head = str.substring(0, 10)
            return head + "..."
        }
        return str
    }

     fun openInBrowser(url: String) {
        // Only http and https links reach the browser. Any other link, including an empty one,
        // shows a toast with the URL.
        if (!TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"))) {
            val intent = Intent()
            intent.action = "android.intent.action.VIEW"
            val content_url = Uri.parse(url)
            intent.data = content_url
            startActivity(intent)
        } else {
            toast.show(url + " 该链接无法打开。")
        }
    }

     fun copyLink(url: String) {
        ClipboardHelper.copy(context!!,url)
        toast.show("复制成功")
    }

    // The close icon routes to main if needed and then finishes the activity in every case.
    override fun onNavigationClick() {
        returnToMainIfNeeded()
        getHostActivity().finish()
    }

    override fun onBackPressed(): Boolean {
        returnToMainIfNeeded()
        // The routing happens first, and the result of the base class still decides whether the
        // back press is consumed.
        return super.onBackPressed()
    }

    override fun onToolbarMenuItemClick(item: MenuItem) {
        moreButton?.let { showMenu(it) }
    }

    // Pages opened from a remote link route back to the main screen when left.
    fun returnToMainIfNeeded() {
        if(fromRemote){
            XRouter.Builder().from(this).build().to("gamm://main").go()
        }
    }

    override fun initData() {
        // The bare "show" layout gets a transparent background, and the toolbar layout gets a
        // solid colour.
        if(!TextUtils.isEmpty(bundle.getString(showKey, ""))){
            backgroundRes = R.color.app_transparent
        }else{
            backgroundRes = R.color.c2
        }
    }

    }
