/*
 * Base fragment that hosted screens extend. On creation it runs initData, then builds a message
 * toast and a loading dialog for the host activity; once the view exists it either makes the
 * status bar transparent or tints it from backgroundRes or backgroundColor. The setupToolbar
 * overloads connect the shared toolbar ids to onNavigationClick and onToolbarMenuItemClick.
 * onResume reads a "closeLayer" counter to close host activities one at a time, and subscriptions
 * added to disposables are cleared on stop and on destroy.
 */
package com.dorsara.mobile.base

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.annotation.ColorInt
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import com.dorsara.assistlib.common.ActivityChecker
import com.dorsara.assistlib.container.ContainerActivity
import com.dorsara.assistlib.container.RootFragment
import com.dorsara.mobile.R
import com.dorsara.mobile.ResourceIds
import com.dorsara.mobile.widget.MessageToast
import io.reactivex.disposables.CompositeDisposable
import org.jetbrains.anko.textColor

abstract class BaseFragment : RootFragment() {

    /**
     * Set in onViewCreated, so it stays null until the view has been created.
     */
    var contentView: View? = null

    open fun isSwipeBackEnabled():Boolean = true

    private var backgroundColor: Int = 0
    /**
     * Read only in onViewCreated, so it must be set before then; a nonzero resource takes priority
     * over backgroundColor, and when both are 0 the status bar is made transparent instead of
     * tinted.
     */
    var backgroundRes: Int = 0

    /**
     * 初始化数据
     */
    abstract fun initData()

    /**
     * toolbar 导航按钮点击事件处理
     */
    abstract fun onNavigationClick(): Unit

    /**
     * 子 Fragment 回调处理
     */
    open fun onActivityResultOk(): Unit{

    }

    /**
     * 返回键：已处理时返回 true
     */
    override fun onBackPressed():Boolean{
        // The default does not consume the back press.
        return false
    }

    /**
     * toolbar 菜单点击事件
     */
    abstract fun onToolbarMenuItemClick(item: MenuItem)

    /**
     * Both are assigned in onCreate; using them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var toast: MessageToast
    lateinit var loading: LoadingDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initData runs before toast and loading are assigned and before any view exists, so it
        // must use neither.
        initData()
        toast = MessageToast(activity!!)
        loading = LoadingDialog(activity!!)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        contentView = view

        // Below KitKat the status bar is left unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {

        } else {
            if (backgroundRes == 0 && backgroundColor == 0) {
                if (Build.VERSION.SDK_INT >= 21) {
                    val window = activity!!.window
                    window.statusBarColor = Color.TRANSPARENT
                    val decorView = activity!!.window.decorView
                    // LAYOUT_FULLSCREEN with LAYOUT_STABLE lets the content draw under the now
                    // transparent status bar while the reported insets stay fixed.
                    var option = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
                    decorView.systemUiVisibility = option
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // On API 19 and 20 the translucent status flag gives the same draw-under
                    // effect.
                    activity!!.window
                            .setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                }
            } else {
                if (Build.VERSION.SDK_INT >= 21) {
                    // On API 21 and up the translucent flag is cleared so that statusBarColor
                    // takes effect.
                    activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                    var realColor = backgroundColor
                    if (backgroundRes != 0) {
                        realColor = resources.getColor(backgroundRes)
                    }
                    // With alpha 0, blendColor returns the color unchanged.
                    activity?.window?.statusBarColor = blendColor(realColor, 0)
                } else {
                    activity!!.window
                            .addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                    // Before API 21 the status bar cannot be colored directly, so a view of status
                    // bar height is inserted at index 0 of the content view to sit behind the
                    // translucent bar.
                    var statusBarView = LinearLayout(view.context)
                    if (backgroundRes != 0) {
                        statusBarView.setBackgroundResource(backgroundRes);
                    } else {
                        statusBarView.setBackgroundColor(backgroundColor);
                    }
                    val params = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight())

                    val decorView = (activity?.findViewById(android.R.id.content) as ViewGroup)
                    decorView.addView(statusBarView, 0, params)
                }
            }
        }
    }

    // 按 alpha 压暗颜色，结果始终不透明
    private fun blendColor(@ColorInt color: Int, alpha: Int): Int {
        if (alpha == 0) {
            return color
        }
        // Example: alpha 51 gives factor 0.8, so a red channel of 200 becomes (int)(200 * 0.8 +
        // 0.5) = 160; the alpha byte is always forced to 0xFF.
        val factor = 1 - alpha / 255.0f
        val a = 0xFF shl 24
        val r = ((color shr 16 and 0xFF) * factor + 0.5).toInt() shl 16
        val g = ((color shr 8 and 0xFF) * factor + 0.5).toInt() shl 8
        val b = (((color shr 0) and 0xFF) * factor + 0.5).toInt()
        return a or r or g or b
    }

    /**
     * Subscriptions added here are cleared on every onStop, so one made in onCreate does not
     * survive a stop and restart; clear leaves the container usable for later additions.
     */
    val disposables:CompositeDisposable = CompositeDisposable()

    override fun onResume() {
        super.onResume()

        // Each resume decrements the counter once and finishes its host. Example: with closeLayer
        // at 2, the first fragment resumed sets it to 1 and finishes its host, and the next sets
        // it to 0 and finishes its own.
        val needBackCnt = EventBus.getInt("closeLayer",0)
        if (needBackCnt > 0){
            EventBus.putInt("closeLayer",needBackCnt-1)
            val contentActivity:ContainerActivity? = getHostActivity()
            if (contentActivity != null){
                contentActivity.finish()
            }
        }
    }

    override fun onStop() {
        disposables.clear()
        super.onStop()
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }

    /**
     * 设置 Toolbar
     */
    fun setupToolbar(view: View?, title: String) {
        // Every lookup uses safe calls, so a null view, or one lacking these ids, makes the whole
        // setup a no-op; this overload uses title color c4, background c2 and the white back icon.
        view?.findViewById<TextView>(ResourceIds.Id.gammToolbarTitle)?.text = title
        view?.findViewById<TextView>(ResourceIds.Id.gammToolbarTitle)?.textColor = resources.getColor(R.color.c4)
        view?.findViewById<Toolbar>(ResourceIds.Id.gammToolbar)?.setNavigationOnClickListener { _ ->
            run {
                onNavigationClick()
            }
        }
        view?.findViewById<Toolbar>(ResourceIds.Id.gammToolbar)?.setBackgroundColor(resources.getColor(R.color.c2))

        // activity.getDrawable is used on API 21 and up, with resources.getDrawable on older
        // versions.
        if (Build.VERSION.SDK_INT >= 21) {
            view?.findViewById<Toolbar>(ResourceIds.Id.gammToolbar)?.navigationIcon = activity?.getDrawable(R.drawable.gamm_toolbar_back_white)
        } else {
            view?.findViewById<Toolbar>(ResourceIds.Id.gammToolbar)?.navigationIcon = resources.getDrawable(R.drawable.gamm_toolbar_back_white)
        }
    }

    /**
     * 设置 Toolbar
     */
    fun setupToolbar(view: View?, title: String, menuRes: Int) {
        // Like the two-argument overload, but it also inflates a menu; each item click goes to
        // onToolbarMenuItemClick and returning true marks the click as handled.
        view?.findViewById<TextView>(ResourceIds.Id.gammToolbarTitle)?.text = title
        view?.findViewById<TextView>(ResourceIds.Id.gammToolbarTitle)?.textColor = resources.getColor(R.color.c4)
        view?.findViewById<Toolbar>(ResourceIds.Id.gammToolbar)?.setNavigationOnClickListener { _ ->
            run {
                onNavigationClick()
            }
        }
        // inflateMenu adds to the items already present, so calling this again on the same toolbar
        // adds the items a second time.
        view?.findViewById<Toolbar>(ResourceIds.Id.gammToolbar)?.inflateMenu(menuRes)
        view?.findViewById<Toolbar>(ResourceIds.Id.gammToolbar)?.setOnMenuItemClickListener { item ->
            run {
                onToolbarMenuItemClick(item)
                true
            }
        }
        view?.findViewById<Toolbar>(ResourceIds.Id.gammToolbar)?.setBackgroundColor(resources.getColor(R.color.c2))

        if (Build.VERSION.SDK_INT >= 21) {
            view?.findViewById<Toolbar>(ResourceIds.Id.gammToolbar)?.navigationIcon = activity?.getDrawable(R.drawable.gamm_toolbar_back_white)
        } else {
            view?.findViewById<Toolbar>(ResourceIds.Id.gammToolbar)?.navigationIcon = resources.getDrawable(R.drawable.gamm_toolbar_back_white)
        }
    }

    /**
     * Same as the menu overload, except the navigation icon comes from iconRes.
     */
    fun setupToolbar(view: View?, title: String, iconRes: Int, menuRes: Int) {
        view?.findViewById<TextView>(ResourceIds.Id.gammToolbarTitle)?.text = title
        view?.findViewById<TextView>(ResourceIds.Id.gammToolbarTitle)?.textColor = resources.getColor(R.color.c4)
        view?.findViewById<Toolbar>(ResourceIds.Id.gammToolbar)?.setNavigationOnClickListener { _ ->
            run {
                onNavigationClick()
            }
        }
        view?.findViewById<Toolbar>(ResourceIds.Id.gammToolbar)?.inflateMenu(menuRes)
        view?.findViewById<Toolbar>(ResourceIds.Id.gammToolbar)?.setOnMenuItemClickListener { item ->
            run {
                onToolbarMenuItemClick(item)
                true
            }
        }
        view?.findViewById<Toolbar>(ResourceIds.Id.gammToolbar)?.setBackgroundColor(resources.getColor(R.color.c2))

        if (Build.VERSION.SDK_INT >= 21) {
            view?.findViewById<Toolbar>(ResourceIds.Id.gammToolbar)?.navigationIcon = activity?.getDrawable(iconRes)
        } else {
            view?.findViewById<Toolbar>(ResourceIds.Id.gammToolbar)?.navigationIcon = resources.getDrawable(iconRes)
        }
    }

    /**
     * 设置 Toolbar
     */
    fun setupToolbar(view: View?, title: String, titleColorRes: Int, backgroundColorRes: Int, iconRes: Int) {
        // Title and background colors come from the caller's resources; no menu is inflated here.
        view?.findViewById<TextView>(ResourceIds.Id.gammToolbarTitle)?.text = title
        view?.findViewById<TextView>(ResourceIds.Id.gammToolbarTitle)?.textColor = resources.getColor(titleColorRes)
        view?.findViewById<Toolbar>(ResourceIds.Id.gammToolbar)?.setNavigationOnClickListener { _ ->
            run {
                onNavigationClick()
            }
        }
        view?.findViewById<Toolbar>(ResourceIds.Id.gammToolbar)?.setBackgroundColor(resources.getColor(backgroundColorRes))

        if (Build.VERSION.SDK_INT >= 21) {
            view?.findViewById<Toolbar>(ResourceIds.Id.gammToolbar)?.navigationIcon = activity?.getDrawable(iconRes)
        } else {
            view?.findViewById<Toolbar>(ResourceIds.Id.gammToolbar)?.navigationIcon = resources.getDrawable(iconRes)
        }
    }

    /// ------------------------- 自定义状态栏 ---------------------------

    fun getStatusBarHeight(): Int {
        // The platform's internal status_bar_height dimen id is read by reflection and resolved to
        // pixels; if reflection fails, the exception propagates out of this method.
        val c: Class<*> = Class.forName("com.android.internal.R\$dimen")
        val o = c.newInstance()
        val field = c.getField("status_bar_height")
        val x = field.get(o).toString().toInt()
        return resources.getDimensionPixelSize(x)
    }

    //// ---------------------------------- dialog -----------------------------------

    fun showLoading(){
        // Shown only when ActivityChecker.checkActivity accepts the current activity.
        if (ActivityChecker.checkActivity(activity))
        loading.show()
    }

    fun cancelLoading(){
        if (ActivityChecker.checkActivity(activity))
        loading.cancelLoading()
    }

    fun dismissLoading(){
        // Dismissal is guarded by isAdded instead of the activity check.
        if (isAdded)
        loading.dismiss()
    }

    /**
     * Null until setLoadingLayout finds a view, and until then show and hide do nothing.
     */
    private var loadingLayout: LinearLayout? = null


    fun hideLoadingLayout() {
        if (loadingLayout != null) {
            loadingLayout!!.visibility = View.GONE
        }
    }

    fun showLoadingLayout() {
        if (loadingLayout != null) {
            loadingLayout!!.visibility = View.VISIBLE
        }
    }

    fun setLoadingLayout(view: View?) {
        // A null view or a missing id leaves this null, which makes show and hide no-ops.
        loadingLayout = view?.findViewById<LinearLayout>(ResourceIds.Id.gammLoading)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 1078 with RESULT_OK reaches onActivityResultOk; every other code and
        // result is ignored here.
        if (requestCode == 1078 && resultCode == Activity.RESULT_OK) {
            onActivityResultOk()
        }
    }

    //// ---------------------------------- dialog -----------------------------------
}
