/*
 * Builds a login screen from a layout and wires three text links, two of which open web pages
 * through an in-app router URI. It keeps references to the phone field, agreement controls,
 * confirm button and loading views. In onCreate it asks for READ_PHONE_STATE and calls
 * onPermissionReady on a grant. When a result with request code 1000 comes back, the host activity
 * passes that result on and finishes. The toolbar navigation button also finishes the host
 * activity.
 */
package com.dorsara.mobile.ui.bind

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.dorsara.assistlib.permissionservice.Permission
import com.dorsara.assistlib.permissionservice.PermissionCallback
import com.dorsara.assistlib.router.XRouter
import com.dorsara.mobile.R
import com.dorsara.mobile.ResourceIds
import com.dorsara.mobile.base.BaseFragment
import com.dorsara.mobile.base.URLConstants

import org.jetbrains.anko.sdk25.coroutines.onClick

class OneKeyLoginFragment : BaseFragment() {

    /**
     * These view fields are set only in onCreateView, so they stay null until it runs.
     */
    private var phoneInput: EditText? = null
    private var agreeImage: ImageView? = null
    private var hasReadText: TextView? = null
    private var hasAgreeText: TextView? = null
    private var confirmButton: Button? = null
    private var confirmRoot: View? = null
    private var loadingImage: ImageView? = null
    private var loadingRoot: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The request starts in onCreate, before any view exists, so nothing here makes sure the
        // grant callback runs after the view fields are set.
        Permission.PermissionBuilder()
            .setContext(activity)
            .setPermissions(Manifest.permission.READ_PHONE_STATE)
            .build()
            .permission(object : PermissionCallback {
                override fun onGranted(vararg permissions: String) {
                    onPermissionReady()
                }

                override fun onDenied(vararg permissions: String) {
                }
            })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A null parent means the root's XML layout params are not resolved against the container.
        // The fragment manager attaches the returned view itself.
        val view = inflater.inflate(R.layout.gamm_one_key_login_133, null)
        // initData assigns the same color, so the value is the same whichever of the two runs
        // last.
        backgroundRes = R.color.login133_background
        view.findViewById<TextView>(ResourceIds.Id.gamm133OneKeyLogin_txt_giant_privacy).onClick { openGiantPrivacy() }
        view.findViewById<TextView>(ResourceIds.Id.gamm133OneKeyLogin_txt_giant_protocol).onClick { onGiantProtocolClick() }
        view.findViewById<TextView>(ResourceIds.Id.gamm133OneKeyLogin_txt_telecommunication_service).onClick {
            openTelecomService()
        }
        phoneInput = view.findViewById(ResourceIds.Id.gamm133OneKeyLogin_et_Phone)
        agreeImage = view.findViewById(ResourceIds.Id.gamm133OneKeyLogin_img_agree)
        hasReadText = view.findViewById(ResourceIds.Id.gamm133OneKeyLogin_txt_has_read)
        hasAgreeText = view.findViewById(ResourceIds.Id.gamm133OneKeyLogin_txt_has_agree)
        confirmButton = view.findViewById(ResourceIds.Id.gamm133OneKeyLogin_btn_confirm)
        // This is looked up as a LinearLayout but stored as a plain View, so only View members are
        // reachable later.
        confirmRoot = view.findViewById<LinearLayout>(ResourceIds.Id.gamm133OneKeyLogin_view_confirm_root)
        loadingImage = view.findViewById(ResourceIds.Id.gamm133OneKeyLogin_img_loading)
        loadingRoot = view.findViewById<RelativeLayout>(ResourceIds.Id.gamm133OneKeyLogin_view_loading_root)
        return view
    }

    private fun onGiantProtocolClick() {
    }

    private fun openGiantPrivacy() {
        openWebPage(URLConstants.URL_Giant_Privacy)
    }

    private fun openTelecomService() {
        openWebPage(URLConstants.URL_Telecommunication_Service)
    }

    private fun openWebPage(url: String) {
        val uri = "gamm://web?website=$url"
        XRouter.Builder().from(this).build().to(uri).go()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 1000 is handled. resultCode is not checked, so the caller always gets
        // RESULT_OK together with data, which may be null.
        if (requestCode == 1000) {
            getHostActivity().setResult(Activity.RESULT_OK, data)
            getHostActivity().finish()
        }
    }

    private fun onPermissionReady() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * This finishes the host without setting a result, unlike the path in onActivityResult.
     */
    override fun onNavigationClick() {
        getHostActivity().finish()
    }

    override fun onToolbarMenuItemClick(item: MenuItem) {
    }

    /**
     * This repeats the background color set in onCreateView.
     */
    override fun initData() {
        backgroundRes = R.color.login133_background
    }
}
