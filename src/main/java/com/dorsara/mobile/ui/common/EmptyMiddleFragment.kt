/*
 * Sends a single network request as soon as the fragment is created, showing a loading state over
 * a dialog-style window until the reply arrives. Every outcome (success, a response the base
 * callback rejects, error or failure) hides the loading state and finishes the container activity
 * with RESULT_OK. Only a success that passes the base check also clears
 * GammApplication.loginState, and onDestroy resets GammApplication.isPendingDialog.
 */
package com.dorsara.mobile.ui.common

import android.app.Activity
import android.os.Bundle
import android.view.MenuItem
import com.dorsara.assistlib.network.HttpClient
import com.dorsara.mobile.R
import com.dorsara.mobile.base.BaseFragment
import com.dorsara.mobile.base.BaseNetCallback
import com.dorsara.mobile.base.GammApplication
import com.dorsara.mobile.netmodel.BaseNetBean
import okhttp3.Request

class EmptyMiddleFragment: BaseFragment() {
  companion object {
    /**
     * Key under which the uid is read from bundle; a missing value is sent as an empty string.
     */
    var uidKey = "uid"
      private set
  }

  override fun onNavigationClick() {
  }

  override fun initData() {
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    with(activity!!) {
      window.setBackgroundDrawableResource(R.drawable.gamm_dialog_bg)
      showLoading()
      val requestMap = mutableMapOf<String, Any>()
      requestMap["uid"] = bundle?.getString(uidKey) ?: ""
      HttpClient.getInstance()
          .params(requestMap)
          .url("https://app.example/account/unbind")
          .enqueue(object: BaseNetCallback<BaseNetBean<Any>>() {
            override fun onSuccess(request: Request?, bean: BaseNetBean<Any>?): Boolean {
              // A false result from the base callback takes this early branch, which closes the
              // screen the same way but leaves loginState untouched.
              if (!super.onSuccess(request, bean)) {
                dismissLoading()
                hostActivity?.setResult(Activity.RESULT_OK)
                hostActivity?.finish()
                return false
              }
              dismissLoading()
              hostActivity?.setResult(Activity.RESULT_OK)
              hostActivity?.finish()
              GammApplication.setLoginState("")
              return true
            }

            override fun onFailure(request: Request?, e: Throwable?) {
              super.onFailure(request, e)
              dismissLoading()
              hostActivity?.setResult(Activity.RESULT_OK)
              hostActivity?.finish()
            }

            override fun onError(request: Request?, code: Int, message: String?) {
              super.onError(request, code, message)
              dismissLoading()
              hostActivity?.setResult(Activity.RESULT_OK)
              hostActivity?.finish()
            }
          })
      // Set right after enqueue returns and before any reply arrives, so it holds however the
      // request ends.
      GammApplication.setFirstLaunch(true)
    }
  }

  override fun onDestroy() {
    GammApplication.setFirstLaunch(false)
    super.onDestroy()
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  override fun onToolbarMenuItemClick(menuItem: MenuItem) {
  }
}
