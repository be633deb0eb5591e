package com.dorsara.mobile.ui.setting.newFeed

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.dorsara.mobile.R

/**
 * The feedback chat's rows: "self" rows on the right, "peer" rows on the left, each with its
 * upload spinner, and a centred time line.
 */
object FeedItemViewFactory {
    fun createTextSelfView(context: Context) = row(context, true, text(context))

    fun createImageSelfView(context: Context) = row(context, true, image(context))

    fun createTextPeerView(context: Context) = row(context, false, text(context))

    fun createImagePeerView(context: Context) = row(context, false, image(context))

    fun createTimeView(context: Context): ViewGroup = FrameLayout(context).apply {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        addView(TextView(context).apply { id = R.id.gammAnkoFeedbackItemContentSys; textSize = 12f },
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    private fun text(context: Context) = TextView(context).apply {
        id = R.id.gammAnkoFeedbackItemContent
        setPadding(24, 16, 24, 16)
        setBackgroundResource(R.color.c4)
    }

    private fun image(context: Context) = FrameLayout(context).apply {
        id = R.id.gammAnkoFeedbackItemRoot
        layoutParams = LinearLayout.LayoutParams(300, 300)
        addView(ImageView(context).apply { id = R.id.gammAnkoFeedbackItemImage; scaleType = ImageView.ScaleType.CENTER_CROP })
    }

    private fun row(context: Context, self: Boolean, content: android.view.View): ViewGroup = LinearLayout(context).apply {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        gravity = (if (self) Gravity.END else Gravity.START) or Gravity.CENTER_VERTICAL
        setPadding(24, 12, 24, 12)
        val progress = ProgressBar(context).apply { id = R.id.gammAnkoFeedbackUploading; visibility = android.view.View.GONE }
        if (self) addView(progress, 48, 48)
        addView(content)
        if (!self) addView(progress, 48, 48)
    }
}
