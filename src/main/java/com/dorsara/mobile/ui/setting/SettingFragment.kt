/*
 * Builds the settings screen and routes every row of the inflated layout to one click handler,
 * which picks an action by view id: navigation, a time-calibration request, a logout flow, an
 * update prompt or the push-message toggle. The push toggle's state lives in two places that must
 * agree: the ImageView tag, which each click reads, and whether a preference exists under
 * GammApplication.getJpushStateFlagKey(), which is read once when the view is created. Time calibration
 * and logout both go through HttpClient with BaseNetCallback subclasses and continue only when the
 * base onSuccess returns true.
 */
package com.dorsara.mobile.ui.setting

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.dorsara.assistlib.common.ActivityChecker
import com.dorsara.assistlib.common.SharedPreferencesCompat
import com.dorsara.assistlib.network.HttpClient
import com.dorsara.assistlib.router.XRouter
import com.dorsara.mobile.R
import com.dorsara.mobile.ResourceIds
import com.dorsara.mobile.base.BaseFragment
import com.dorsara.mobile.base.BaseNetCallback
import com.dorsara.mobile.base.ErrorCodes
import com.dorsara.mobile.base.GammApplication
import com.dorsara.mobile.netmodel.BaseNetBean
import com.dorsara.mobile.netmodel.PassportTimeResBean
import com.dorsara.mobile.ui.MainActivity
import com.dorsara.mobile.ui.RedirectNavigator
import com.dorsara.mobile.ui.common.CommonTipsDialog
import com.dorsara.mobile.widget.RippleLinearView
import com.dorsara.mobile.widget.update.DownloadDialog
import io.reactivex.Single
import okhttp3.Request
import java.util.concurrent.TimeUnit

/**
 * 设置
 */
class SettingFragment : BaseFragment(), View.OnClickListener {

    /**
     * Emptied by clearCache, which onDestroyView calls.
     */
    private var viewMap: HashMap<*, *>? = null
    /**
     * Kept as a field because onClick flips the toggle by reading this view's tag, not the
     * preference.
     */
    private var opsMessageView: ImageView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.gamm_setting_view, null)
        setupToolbar(view, "设置")
        // Every row shares this fragment as its listener, so onClick needs a branch for each id
        // registered here.
        view?.findViewById<RippleLinearView>(ResourceIds.Id.gammStartPassword)?.setOnClickListener(this)
        view?.findViewById<RippleLinearView>(ResourceIds.Id.gammSerialCode)?.setOnClickListener(this)
        view?.findViewById<RippleLinearView>(ResourceIds.Id.gammAdjustTime)?.setOnClickListener(this)
        view?.findViewById<RippleLinearView>(ResourceIds.Id.gammUpdate)?.setOnClickListener(this)
        view?.findViewById<RippleLinearView>(ResourceIds.Id.gammAbout)?.setOnClickListener(this)
        view?.findViewById<RippleLinearView>(ResourceIds.Id.gammLogout)?.setOnClickListener(this)
        view?.findViewById<RippleLinearView>(ResourceIds.Id.gammFeedback)?.setOnClickListener(this)
        view?.findViewById<RippleLinearView>(ResourceIds.Id.gamm_close_account)?.setOnClickListener(this)

        opsMessageView = view?.findViewById<ImageView>(ResourceIds.Id.gammOpsMessage)
        opsMessageView?.setOnClickListener(this)
        // tag "1" marks push messages as switched off
        opsMessageView?.tag = ""
        // Only whether the key exists matters here, not its stored value, so the icon starts
        // closed whenever the toggle was last switched off.
        if (SharedPreferencesCompat.contains(GammApplication.getAppContext(), GammApplication.getJpushStateFlagKey())){
            opsMessageView?.setImageResource(R.drawable.gamm_account_lock_close)
            opsMessageView?.tag = "1"
        }
        return view
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.gammAbout -> XRouter.Builder().from(this).build().to("gamm://about").go()
            R.id.gammAdjustTime -> {
                val mapParams = LinkedHashMap<String, Any>()
                mapParams["app_version"] = GammApplication.versionName()
                HttpClient.getInstance()
                        .params(mapParams)
                        .url("https://api.example/common/dorratec-time")
                        .enqueue(object : BaseNetCallback<PassportTimeResBean>() {
                            override fun onSuccess(request: Request?, bean: PassportTimeResBean?): Boolean {
                                // Stops when the base callback rejects the response, so no offset
                                // is written and no success toast appears.
                                if (!super.onSuccess(request, bean)) {
                                    return false
                                }
                                // Offsets are in whole seconds: with nowTime 1000 and a returned
                                // dorratec_time of 1030 the stored interval is 30; a missing value
                                // falls back to nowTime and gives an interval of 0.
                                val nowTime = System.currentTimeMillis() / 1000
                                val passportTime = bean?.data?.firstOrNull()?.dorratec_time ?: nowTime
                                // The raw dorratec time is stored as well as its offset from the
                                // local clock, each under its own key.
                                SharedPreferencesCompat.newBuilder(activity).put(GammApplication.getMibaoTimeKey(), passportTime).apply()
                                val passportInterval = passportTime - nowTime  //时间戳差值
                                SharedPreferencesCompat.newBuilder(activity).put(GammApplication.getMibaoTimeDiffKey(), passportInterval).apply()

                                // The server time gets the same treatment, but only its offset is
                                // stored.
                                val serverTime = bean?.data?.firstOrNull()?.server_time ?: nowTime
                                val serverInterval = serverTime - nowTime  //时间戳差值
                                SharedPreferencesCompat.newBuilder(activity).put(GammApplication.getServerTimeDiffKey(), serverInterval).apply()

                                toast.show("时间校准成功")
                                return true
                            }
                        })
            }
            R.id.gammFeedback -> RedirectNavigator.openFeedback(this)
            R.id.gammLogout ->
                if (ActivityChecker.checkActivity(activity)) {
                    // The dialog is built only after ActivityChecker accepts the activity, and the
                    // non-null assertion relies on that check.
                    CommonTipsDialog(activity!!, "退出将清空本地所有数据，\n 重新登录需要再次绑定手机，确定吗？", object : CommonTipsDialog.DialogCallback {
                        override fun confirm() {
                            // On confirm, the main tab bar goes to its first tab and the value
                            // under getDorratecSnKey() is reset to an empty string before the logout request is
                            // sent.
                            MainActivity.setLastTabIndex(0)
                            SharedPreferencesCompat.newBuilder(activity).put(GammApplication.getDorratecSnKey(), "").apply()
                            logout()
                        }
                    }).show()
                }
            R.id.gammOpsMessage -> {
                // An empty tag means pushes are on, so this click turns them off and writes the
                // key that onCreateView later checks.
                if (TextUtils.isEmpty(opsMessageView?.tag.toString())) {
                    opsMessageView?.setImageResource(R.drawable.gamm_account_lock_close)
                    opsMessageView?.tag = "1"
                    toast.show("消息推送关闭")
                    SharedPreferencesCompat.newBuilder(GammApplication.getAppContext()).put(GammApplication.getJpushStateFlagKey(), "1").apply()
                } else {
                    opsMessageView?.setImageResource(R.drawable.gamm_account_lock_open)
                    opsMessageView?.tag = ""
                    // Switching back on removes the key instead of writing a value, because
                    // onCreateView tests only whether the key exists.
                    SharedPreferencesCompat.remove(GammApplication.getAppContext(), GammApplication.getJpushStateFlagKey())
                    toast.show("消息推送开启")
                }
            }
            R.id.gammSerialCode -> XRouter.Builder().from(this).build().to("gamm://serial").go()
            R.id.gammStartPassword -> XRouter.Builder().from(this).build().to("gamm://multistartlock").go()
            // Offers an update only when getAuthToken() (the version init offered) is non-empty and differs
            // from versionName(); an empty or equal value shows the up-to-date toast.
            R.id.gammUpdate ->
                if (!TextUtils.isEmpty(GammApplication.getAuthToken())
                        && !TextUtils.equals(GammApplication.getAuthToken(), GammApplication.versionName())) {
                    CommonTipsDialog(activity!!, "有新版本是否升级？", object : CommonTipsDialog.DialogCallback {
                        override fun confirm() {
                            DownloadDialog(activity, false).show()
                        }
                    }).show()
                } else {
                    toast.show("你已经是最新版本了")
                }
            R.id.gamm_close_account -> RedirectNavigator.navigate(this, ErrorCodes.accountClosed(), true)
        }
    }

    /**
     * Sends the logout request with empty parameters while the loading indicator is shown;
     * success, failure and error each dismiss it, so any new path added here must dismiss it too.
     */
    fun logout() {
        showLoading()
        val mapParams = LinkedHashMap<String, Any>()
        HttpClient.getInstance()
                .params(mapParams)
                .url("https://api.example/device/logout")
                .enqueue(object : BaseNetCallback<BaseNetBean<Any>>() {
                    override fun onSuccess(request: Request?, bean: BaseNetBean<Any>?): Boolean {
                        if (!super.onSuccess(request, bean))
                        {
                            dismissLoading()
                            return false
                        }
                        // After resetSessionState() runs, the indicator stays up another 200 ms
                        // through an Rx timer.
                        GammApplication.resetSessionState()
                        Single.timer(200, TimeUnit.MILLISECONDS)
                                .subscribe { _ -> dismissLoading() }
                        return true
                    }

                    override fun onFailure(request: Request?, e: Throwable?) {
                        super.onFailure(request, e)
                        dismissLoading()
                    }

                    override fun onError(request: Request?, errorCode: Int, errorMessage: String?) {
                        super.onError(request, errorCode, errorMessage)
                        dismissLoading()
                    }
                })
    }

    override fun onNavigationClick() {
        // Back navigation closes the hosting activity instead of popping the fragment.
        hostActivity.finish()
    }

    override fun onToolbarMenuItemClick(item: MenuItem) {
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    override fun initData() {
        // Applied when data is initialised, separately from inflating the layout.
        backgroundRes = R.color.c2
    }

    override fun clearCache() {
        viewMap?.clear()
    }
}
