/*
 * Shows the device serial number and the bound phone number from shared preferences, and copies
 * the serial to the clipboard on tap. Both values fall back to "0" when nothing is stored.
 */
package com.dorsara.mobile.ui.setting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dorsara.assistlib.common.SharedPreferencesCompat
import com.dorsara.mobile.R
import com.dorsara.mobile.base.BaseFragment
import com.dorsara.mobile.base.GammApplication
import com.dorsara.mobile.util.ClipboardHelper
import com.dorsara.mobile.widget.RippleLinearView

import org.jetbrains.anko.sdk25.coroutines.onClick

class SerialFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.gamm_setting_serial_view, null)
        setupToolbar(view, "查看序列号")
        // The stored value is cast to CharSequence?, so the default "0" is shown when no serial is
        // saved.
        view?.findViewById<TextView>(R.id.gammSerialNum)?.text = SharedPreferencesCompat[activity, GammApplication.getDorratecSnKey(), "0"] as CharSequence?
        // the phone view's own text is the format pattern
        view?.findViewById<TextView>(R.id.gammSerialPhone)?.text = String.format(view.findViewById<TextView>(R.id.gammSerialPhone)?.text.toString(), SharedPreferencesCompat[activity, GammApplication.getBindPhoneKey(), "0"])

        view?.findViewById<RippleLinearView>(R.id.gammSerialCopy)?.onClick {
            // Copies the text currently shown, so the fallback "0" is copied when no serial is
            // stored.
            ClipboardHelper.copy(context!!, view.findViewById<TextView>(R.id.gammSerialNum).text.toString())
            toast.show("复制成功")
        }
        return view
    }

    override fun onToolbarMenuItemClick(item: MenuItem) {
    }

    override fun onNavigationClick() {
        // Back navigation finishes the host activity.
        getHostActivity().finish()
    }

    override fun initData() {
        backgroundRes = R.color.c2
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
