package com.dorsara.mobile.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View

/**
 * A ring that empties over three seconds around the word "跳过"; when it is empty, or tapped,
 * it tells its listener once.
 */
class CountDownCircleProgress(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    interface OnFinishListener {
        fun onFinish()
    }

    private val duration = 3000L
    private var startTime = 0L
    private var running = false
    private var listener: OnFinishListener? = null
    private val ring = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
    }
    private val text = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
    }
    private val tick = Runnable { update() }

    init {
        setOnClickListener { finish() }
    }

    fun setOnFinishListener(listener: OnFinishListener) {
        this.listener = listener
    }

    fun start() {
        startTime = SystemClock.uptimeMillis()
        running = true
        update()
    }

    fun stop() {
        running = false
        removeCallbacks(tick)
    }

    private fun update() {
        if (!running) return
        if (SystemClock.uptimeMillis() - startTime >= duration) {
            finish()
            return
        }
        invalidate()
        postDelayed(tick, 50)
    }

    private fun finish() {
        if (!running) return
        stop()
        listener?.onFinish()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val stroke = width / 12f
        ring.strokeWidth = stroke
        val left = if (running) 1f - (SystemClock.uptimeMillis() - startTime).toFloat() / duration else 0f
        val box = RectF(stroke, stroke, width - stroke, height - stroke)
        canvas.drawArc(box, -90f, 360f * left.coerceIn(0f, 1f), false, ring)
        text.textSize = height / 4f
        canvas.drawText("跳过", width / 2f, height / 2f - (text.ascent() + text.descent()) / 2, text)
    }
}
