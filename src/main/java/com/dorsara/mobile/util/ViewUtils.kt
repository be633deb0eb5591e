package com.dorsara.mobile.util

import android.text.TextUtils
import android.widget.ImageView
import com.squareup.picasso.Picasso

/**
 * Image helpers of the screens.
 */
object ViewUtils {

    /**
     * Loads the image at the url into the view; the placeholder shows while it loads, and alone
     * when there is no url.
     */
    @JvmStatic
    @JvmOverloads
    fun loadImage(url: String?, view: ImageView?, placeholder: Int = 0) {
        if (view == null) return
        if (TextUtils.isEmpty(url)) {
            if (placeholder != 0) view.setImageResource(placeholder)
            return
        }
        val request = Picasso.get().load(url)
        if (placeholder != 0) request.placeholder(placeholder)
        request.into(view)
    }

    /**
     * Sets the drawable when the id names one (ids looked up by name are 0 when missing).
     */
    @JvmStatic
    fun setImageResource(resId: Int, view: ImageView?) {
        if (resId != 0) view?.setImageResource(resId)
    }
}
