/*
 * Shows the account-deposit menu, a screen of three tappable rows: gammDepositToOther,
 * gammDepositMyOwer and gammDepositNotice. Each row hands navigation to the matching
 * RedirectNavigator method and passes this fragment as the source. The fragment holds no state of
 * its own. The navigation button closes the host activity, and toolbar menu items do nothing.
 */
package com.dorsara.mobile.ui.deposit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.dorsara.mobile.R
import com.dorsara.mobile.ResourceIds
import com.dorsara.mobile.base.BaseFragment
import com.dorsara.mobile.ui.RedirectNavigator
import com.dorsara.mobile.widget.RippleLinearView
import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * 账号托管
 */
class AccountDepositMainFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val mView = inflater.inflate(R.layout.gamm_deposit_main_view, null)

        setupToolbar(mView, "账号托管")

        // The safe call means a row missing from the layout simply gets no click listener instead
        // of crashing.
        val toOther = mView?.findViewById<RippleLinearView>(ResourceIds.Id.gammDepositToOther)
        toOther?.onClick {
            // Inside the anko coroutine onClick block a bare this is the lambda's receiver, so the
            // fragment must be named explicitly.
            RedirectNavigator.openDepositToOther(this@AccountDepositMainFragment)
        }

        val myOwer = mView?.findViewById<RippleLinearView>(ResourceIds.Id.gammDepositMyOwer)
        myOwer?.onClick {
            RedirectNavigator.openDepositMyOwer(this@AccountDepositMainFragment)
        }

        val notice = mView?.findViewById<RippleLinearView>(ResourceIds.Id.gammDepositNotice)
        notice?.onClick {
            RedirectNavigator.openDepositNotice(this@AccountDepositMainFragment)
        }

        return mView
    }

    override fun onNavigationClick() {
        hostActivity.finish()
    }

    override fun onToolbarMenuItemClick(item: MenuItem) {

    }

    /**
     * Only sets the background colour resource; no data is loaded for this screen.
     */
    override fun initData() {
        backgroundRes = R.color.c2
    }

    /**
     * Adds nothing to the base class behaviour; there are no views or listeners kept in fields to
     * release.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
