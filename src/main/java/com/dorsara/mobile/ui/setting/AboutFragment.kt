/*
 * Builds the settings About screen. The version line is formatted from its layout text, and links
 * open the protocol and help pages through RedirectNavigator. Tapping the service hotline first
 * requests the CALL_PHONE permission; only onGranted leads on to a confirmation dialog that places
 * the call, and a denial does nothing. Toolbar navigation finishes the host activity.
 */
package com.dorsara.mobile.ui.setting

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dorsara.assistlib.permissionservice.Permission
import com.dorsara.assistlib.permissionservice.PermissionCallback
import com.dorsara.mobile.R
import com.dorsara.mobile.ResourceIds.Id
import com.dorsara.mobile.base.BaseFragment
import com.dorsara.mobile.base.ErrorCodes
import com.dorsara.mobile.base.GammApplication
import com.dorsara.mobile.ui.RedirectNavigator
import com.dorsara.mobile.widget.RippleLinearView
import org.jetbrains.anko.sdk25.coroutines.onClick

class AboutFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.gamm_setting_about_view, null)

        setupToolbar(view, "关于")

        // The view's layout text is the format pattern, and GammApplication.versionName() fills
        // its placeholder.
        view?.findViewById<TextView>(Id.gammAboutVersion)?.let { it.text = String.format(view.findViewById<TextView>(Id.gammAboutVersion)?.text.toString(), GammApplication.versionName()) }

        view?.findViewById<RippleLinearView>(Id.gammAboutProtol)?.onClick { openWebsite(ErrorCodes.protocolUrl()) }

        view?.findViewById<TextView>(Id.gammMorePhone)?.text = Html.fromHtml("全国24小时服务热线: <b><font color=\"#0c9ded\">012-34567890</font></b><br />")
        // Only the help page is opened with refresh set to true; the protocol page uses the
        // default of false.
        view?.findViewById<RippleLinearView>(Id.gammAboutHelp)?.onClick { openWebsite(ErrorCodes.helpUrl(), true) }

        view?.findViewById<TextView>(Id.gammMorePhone)?.onClick {

            // The permission is requested on every tap, so the call dialog never opens without
            // CALL_PHONE granted, and the ACTION_CALL intent needs that permission.
            Permission.PermissionBuilder().setContext(activity).setPermissions(Manifest.permission.CALL_PHONE).build().permission(object : PermissionCallback {
                override fun onGranted(vararg permissions: String) {
                    showCallConfirm()
                }

                override fun onDenied(vararg permissions: String) {

                }
            })
        }

        return view
    }

    override fun onToolbarMenuItemClick(item: MenuItem) {

    }

    override fun initData() {
        backgroundRes = R.color.c2
    }

    override fun onNavigationClick() {
        getHostActivity().finish()
    }

    fun openWebsite(website: String, refresh: Boolean = false) {
        RedirectNavigator.navigate(this, website, refresh)
    }

    fun showCallConfirm() {
        // The dialog is not cancelable, so the user must pick a button. Negative only closes it,
        // while positive starts ACTION_CALL, which dials without any further prompt.
        AlertDialog.Builder(activity)
                .setMessage("确定拨打电话:012-34567890吗？")
                .setCancelable(false)
                .setNegativeButton("取消", { dialog, which -> }).setPositiveButton("确认", { dialog, which ->
            val intent = Intent("android.intent.action.CALL", Uri.parse("tel:012-34567890"))
            startActivity(intent)
        }).show()
    }

}
