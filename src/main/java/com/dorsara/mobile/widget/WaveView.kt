package com.dorsara.mobile.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** Expanding rings while the voice lock records. */
class WaveView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 4f; color = 0xFFFFFFFF.toInt() }
    private var startTime = 0L

    fun startWave() {
        startTime = System.currentTimeMillis()
        invalidate()
    }

    fun stopWave() {
        startTime = 0L
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        if (startTime == 0L) return
        val max = Math.min(width, height) / 2f
        val phase = (System.currentTimeMillis() - startTime) % 1500 / 1500f
        for (i in 0..2) {
            val f = (phase + i / 3f) % 1f
            paint.alpha = ((1 - f) * 255).toInt()
            canvas.drawCircle(width / 2f, height / 2f, max * f, paint)
        }
        postInvalidateOnAnimation()
    }
}
