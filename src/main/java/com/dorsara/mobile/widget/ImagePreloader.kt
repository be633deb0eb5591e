package com.dorsara.mobile.widget

import android.content.Context
import android.text.TextUtils
import com.squareup.picasso.Picasso

/**
 * Fetches an image into the image cache ahead of its screen, such as the next welcome page.
 */
class ImagePreloader(context: Context?, private val url: String?) {

    fun preload() {
        if (!TextUtils.isEmpty(url)) Picasso.get().load(url).fetch()
    }
}
