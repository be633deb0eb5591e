package com.dorsara.mobile.ui

import com.dorsara.assistlib.container.RootFragment
import com.dorsara.assistlib.router.XRouter
import com.dorsara.mobile.netmodel.AccountAutoLoginResBean
import com.dorsara.mobile.ui.common.WebSiteFragment
import com.dorsara.mobile.ui.deposit.AccountDepositMyListFragment
import com.google.gson.Gson

/**
 * The routes that several screens open, in one place. A null fragment opens the route from the
 * application, on a new task.
 */
object RedirectNavigator {

    private fun go(from: RootFragment?, url: String) {
        XRouter.Builder().from(from).build().to(url).go()
    }

    /** A web page; plain opens it with the simple toolbar (no menu). */
    fun navigate(from: RootFragment, url: String, plain: Boolean = false) {
        go(from, "gamm://web?website=$url" + if (plain) "&991&${WebSiteFragment.nativeKey}=1" else "")
    }

    /** A page of the game's own site: with the login check it opens only for a logged-in user. */
    fun openWindow(from: RootFragment, url: String, isNeedLoginCheck: Boolean = false) {
        go(from, (if (isNeedLoginCheck) "gamm://loginweb" else "gamm://tradeweb") + "?website=$url")
    }

    fun openPay(from: RootFragment, url: String) = go(from, "gamm://payweb?website=$url")

    fun openRecharge(from: RootFragment) = go(from, "gamm://recharge")

    fun openLoginRecords(from: RootFragment, gameId: String) = go(from, "gamm://loginhistory?gameid=$gameId")

    fun toAccountManager(from: RootFragment) = go(from, "gamm://accountmanager")

    fun openAccountList(from: RootFragment) = toAccountManager(from)

    fun toMessageForResult(from: RootFragment, requestCode: Int) {
        XRouter.Builder().from(from).build().to("gamm://messagelist").startForResult(requestCode)
    }

    fun openMessageList(from: RootFragment) = go(from, "gamm://messagelist")

    fun openFeedback(from: RootFragment) = go(from, "gamm://feedback")

    fun openFeedbackList(from: RootFragment) = openFeedback(from)

    /** The accounts offered for automatic login, chosen on the account select page. */
    fun openAccountSelect(bean: AccountAutoLoginResBean) {
        go(null, "gamm://autologin?loginType=1&991&jsondata=${Gson().toJson(bean)}")
    }

    fun openDepositToOther(from: RootFragment) = go(from, "gamm://depositlist")

    /** The accounts entrusted to this user: the list's "from" marks that mode. */
    fun openDepositMyOwer(from: RootFragment) = go(from, "gamm://depositmylist?${AccountDepositMyListFragment.FROM_TYPE}=1")

    /** The trusteeships offered to this user, the same list without "from". */
    fun openDepositNotice(from: RootFragment) = go(from, "gamm://depositmylist")

    fun openTrusteeshipNotice(from: RootFragment) = openDepositNotice(from)

    fun openTrusteeshipPromoter(from: RootFragment) = openDepositToOther(from)

    fun openTrusteeshipReceiver(from: RootFragment) = openDepositMyOwer(from)

    /** A route or web address that a notification names. */
    fun openTarget(from: RootFragment, target: String, plain: Boolean) {
        if (target.startsWith("gamm://")) go(from, target) else navigate(from, target, plain)
    }
}
