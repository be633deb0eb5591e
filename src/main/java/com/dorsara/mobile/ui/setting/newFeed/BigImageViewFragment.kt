/*
 * Shows one full-size image whose URL comes from the fragment arguments under "image". The layout
 * is inflated, Picasso loads the URL into a zoomable view, and a cover view stays on top until the
 * load succeeds. The toolbar and data hooks from the base fragment are left empty.
 */
package com.dorsara.mobile.ui.setting.newFeed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.dorsara.mobile.R
import com.dorsara.mobile.ResourceIds
import com.dorsara.mobile.base.BaseFragment
import com.dorsara.mobile.widget.ZoomImageView
import com.squareup.picasso.Callback
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso

class BigImageViewFragment : BaseFragment() {
    override fun initData() {
    }

    override fun onNavigationClick() {
    }

    override fun onToolbarMenuItemClick(item: MenuItem) {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.gamm_new_feefback_big_image_view, null)
        // Both memory policies make Picasso neither read from nor write to its memory cache, so
        // each opening loads the image again. The cover is hidden only on success; on error it
        // stays and a toast is shown.
        Picasso.get().load(bundle.getString("image"))
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(view?.findViewById<ZoomImageView>(
                        ResourceIds.Id.gammFeedbackBigImage), object : Callback.EmptyCallback() {
                    override fun onSuccess() {
                        view?.findViewById<ImageView>(ResourceIds.Id.gammFeedbackBigImageCover)?.visibility = View.GONE
                    }

                    override fun onError(e: Exception?) {
                        toast.show("图片加载失败")
                    }

                })
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
