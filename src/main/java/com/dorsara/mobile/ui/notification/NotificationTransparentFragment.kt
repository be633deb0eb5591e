/*
 * Handles taps on the ongoing notification's buttons inside a transparent host activity. It reads
 * the flag extra the notification put on the intent, then does one of three things: it puts the QR
 * scanner behind LockDecider, opens the recharge web page, or goes to the main page. Unlock and
 * scanner results come back through onActivityResult, which hands a successful scan to
 * QrCodeScannerResultService and then closes the host.
 */
package com.dorsara.mobile.ui.notification

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import com.dorsara.assistlib.common.ActivityChecker
import com.dorsara.assistlib.common.SharedPreferencesCompat
import com.dorsara.assistlib.router.XRouter
import com.dorsara.mobile.base.BaseFragment
import com.dorsara.mobile.base.GammApplication
import com.dorsara.mobile.base.LockDecider
import com.dorsara.mobile.base.QrCodeScannerResultService
import com.dorsara.mobile.ui.RedirectNavigator
import com.dorsara.mobile.ui.common.SupportRedirectTransparentActivity

/**
 * 通知栏按钮点击转跳 UI：二维码、充值、主页面
 */
class NotificationTransparentFragment : BaseFragment() {
    /**
     * Routes passed to XRouter and LockDecider for the scanner and the main page.
     */
    companion object {
        private var qrCodeUrl = "gamm://newqrcode"
        private var mainUrl = "gamm://main"
        private const val rechargeUrl = "gamm://recharge?fromRemote=1"
    }
    /**
     * Request code for the scanner started by openQrScanner; onActivityResult matches the scan
     * result on it.
     */
    private val requestQRCodeForAnotification = 49374
    /**
     * Request code handed to LockDecider.checkUnlock for flag "0". onActivityResult treats an OK
     * result under it as unlocked and opens the scanner.
     */
    private val rechargeCodeForAnotification = 10000


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With any other host, or with no flag extra, nothing happens and the host stays open.
        if (activity is SupportRedirectTransparentActivity) {
            (activity as SupportRedirectTransparentActivity).extras
                    ?.getString(SupportRedirectTransparentActivity.flagKey)?.let { action ->
                when (action) {
                    "0" -> {
                        LockDecider.checkUnlock(this, qrCodeUrl, rechargeCodeForAnotification,
                                object : LockDecider.UnLockedCallback {
                                    override fun unlock() {
                                        // Runs when LockDecider reports the app unlocked. The scan
                                        // result then returns under the scanner request code.
                                        openQrScanner()
                                    }
                                })
                    }
                    "1" -> {
                        //充值页面 无需登录
                        RedirectNavigator.navigate(this,
                                "https://recharge.example/web/pay-v1_3_4/index?device_id=${SharedPreferencesCompat.get(GammApplication.getAppContext(), GammApplication.getDeviceIdKey(), "")}&app_version=1.3.4")
                        // The recharge page needs no lock check, and the host is closed at once
                        // because no result is awaited.
                        hostActivity.finish()

                    }
                    "2" -> {
                        //回到主页面
                        LockDecider.navigateWithLock(this, mainUrl)
                        hostActivity.finish()

                    }
                }
            }
        }
    }

    override fun initData() = Unit
    override fun onToolbarMenuItemClick(item: MenuItem) = Unit
    override fun onNavigationClick() = Unit


    /**
     * For the scanner code, the main page opens and the host closes whether the scan succeeded or
     * was cancelled. For the unlock code, only an OK result goes on to the scanner.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == requestQRCodeForAnotification) {
            if (resultCode == Activity.RESULT_OK && ActivityChecker.checkActivity(activity)) {
                // Reuses the scanner's result intent with its extras, retargeted to the service.
                data?.setClass(activity, QrCodeScannerResultService::class.java)
                activity!!.startService(data)
            }
            openMainPage()
            hostActivity?.finish()
        } else if (requestCode == rechargeCodeForAnotification) {

            if (resultCode == Activity.RESULT_OK && ActivityChecker.checkActivity(activity)) {
                openQrScanner()
            } else {
                hostActivity?.finish()
            }

        }
    }

    fun openQrScanner() {
        XRouter.Builder().from(this).build()
                .to(qrCodeUrl).startForResult(requestQRCodeForAnotification)
    }

    fun openMainPage() {
        XRouter.Builder().from(this).build()
                .to(mainUrl).go()
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }


}
