/*
 * Puts the same no-binding layout the dialog uses into a login-flow fragment, and gives its host
 * window a dialog-style background. Either button ends with the host activity finishing. Declining
 * also turns off login interception and clears defaultUrlFlag. Accepting first routes to the
 * bind-account page through XRouter.
 */
package com.dorsara.mobile.ui.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dorsara.assistlib.router.BaseLoginFragment
import com.dorsara.assistlib.router.LoginInterceptorManager
import com.dorsara.assistlib.router.XRouter
import com.dorsara.mobile.R
import com.dorsara.mobile.ResourceIds
import com.dorsara.mobile.base.GammApplication
import java.util.HashMap

class NoBindAccountFragment : BaseLoginFragment() {
    private var viewCache: HashMap<*, *>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // activity!! throws if the fragment has no host activity when onCreate runs.
        activity!!.window.setBackgroundDrawableResource(R.drawable.gamm_dialog_bg)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // With a null parent, the root's XML layout params are not resolved against any container.
        val view = inflater.inflate(R.layout.gamm_nobind_view, null)
        if (view != null) {
            val un = view.findViewById<TextView>(ResourceIds.Id.gammBindUndo)
            un?.setOnClickListener {
                LoginInterceptorManager.setIntercept(false)
                GammApplication.setDefaultUrlFlag(false)
                getHostActivity().finish()
            }
        }
        if (view != null) {
            val gammBinddo = view.findViewById<TextView>(ResourceIds.Id.gammBinddo)
            gammBinddo?.setOnClickListener {
                XRouter.Builder()
                    .from(this)
                    .build()
                    .to("gamm://bindaccount")
                    .go()
                getHostActivity().finish()
            }
        }

        return view
    }


    /**
     * This has the same effect as the decline button, except that the login interception state is
     * left unchanged.
     */
    fun finishWithoutBinding() {
        GammApplication.setDefaultUrlFlag(false)
        getHostActivity().finish()
    }


    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    fun clearViewCache() {
        viewCache?.clear()
    }
}
