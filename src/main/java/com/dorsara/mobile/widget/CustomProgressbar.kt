/*
 * Draws a horizontal progress graphic made of a leading line, a rounded frame and a trailing line,
 * and traces the progress color over that background shape. A CountTimer started after inflation
 * pushes a rising step count into setProgress, which stores it and asks for a redraw. onDraw turns
 * that step into a pixel offset and picks which parts to paint. All drawing shares one Paint and
 * the RectF fields, so the helpers set the paint style they need and onDraw sets the progress
 * color after the background pass. The counters d and d2 keep state across redraws and are cleared
 * by reset, which the timer calls when a pass ends before it optionally starts again.
 */
package com.dorsara.mobile.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.Build
import android.os.CountDownTimer
import android.os.Looper
import android.util.AttributeSet
import android.widget.ProgressBar

class CustomProgressbar : ProgressBar {

    /**
     * One Paint serves every draw call and its color and style are changed in place, so the order
     * of calls in onDraw decides what color each shape gets.
     */
    private var paint: Paint? = Paint()
    private var width = 0
    /**
     * Inset of the white fill from the frame outline on each side.
     */
    private val padding: Int = 0
    private var backgroundColor: Int = 0
    private var height: Int = 0
    private var radius: Int = 0
    private var progressColor: Int = 0
    private var repeat: Boolean = false
    private var progress: Int = 0
    val TOTAL_SPLIT = 0f
    val MAIN_SPLIT_PART = 0f
    /**
     * X position where the leading line ends and the frame begins; the frame's right edge is
     * partWidth * MAIN_SPLIT_PART.
     */
    private var partWidth: Float = 0.toFloat()
    /**
     * Y position shared by the leading and trailing lines.
     */
    private var lineY: Float = 0.toFloat()
    val TIME: Long = 0 // ms
    lateinit var mCountTimer: CountTimer
    /**
     * Pixels covered per progress step; progress * splitCount gives the current x offset.
     */
    private var splitCount: Int = 0
    var progressFinishedCallback: ProgressFinishedCallback? = null
    private var roundRect: RectF? = null
    private var arcRect: RectF? = null
    /**
     * d counts redraws spent in the growing-edges stage and d2 counts whole steps past the frame;
     * reset clears both.
     */
    var d = 0
    var d2 = 0

    protected constructor() : super(null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onDraw(canvas: Canvas?) {
        val save = canvas?.save()
        // The background is drawn first so the progress strokes land on top of it.
        drawProgressBackground(canvas)
        if (progress > 0) {
            paint?.color = progressColor
            // Example: progress 5 with splitCount 4 gives 20 px; if partWidth is 30, only a 20 px
            // line from x 0 is drawn.
            val mainProgress = progress * splitCount
            if (mainProgress <= partWidth) { // still on the leading line
                canvas?.drawLine(0f, lineY, mainProgress.toFloat(), lineY, paint)
            } else if (mainProgress <= splitCount + partWidth) { // left arc of the frame
                drawLeftArc(canvas)
                canvas?.drawLine(0f, lineY, partWidth, lineY, paint)
            } else if (mainProgress <= partWidth * MAIN_SPLIT_PART - radius) { // left arc plus growing top and bottom edges
                drawLeftArc(canvas)
                drawSegment(canvas)
                canvas?.drawLine(0f, lineY, partWidth, lineY, paint)
            } else if (mainProgress <= partWidth * MAIN_SPLIT_PART - splitCount) { // left arc, full edges and right arc
                drawLeftArc(canvas)
                drawTicks(canvas)
                canvas?.drawLine(0f, lineY, partWidth, lineY, paint)
                drawRightArc(canvas)
            } else { // frame complete, trailing line grows
                drawLeftArc(canvas)
                canvas?.drawLine(0f, lineY, partWidth, lineY, paint)
                drawRightArc(canvas)
                drawTicks(canvas)
                // d2 is the number of whole steps progress has passed the frame, so the trailing
                // line grows with progress and not with redraws.
                d2 = ((mainProgress - partWidth * MAIN_SPLIT_PART) / splitCount).toInt()
                canvas?.drawLine(partWidth * MAIN_SPLIT_PART, lineY, partWidth * MAIN_SPLIT_PART + splitCount * d2, lineY,
                        paint)
            }
        }
        if (save != null) {
            canvas?.restoreToCount(save)
        }
    }


    override fun onFinishInflate() {
        super.onFinishInflate()
        // The guard keeps both divisions below from dividing by zero; when it fails, no timer
        // starts and progress changes only through outside calls to setProgress.
        if (splitCount != 0 && width / splitCount != 0) {
            // The tick interval spreads TIME over width / splitCount steps, so 100 steps give
            // ticks of TIME / 100 ms, with integer division on both sides.
            var time = TIME / (width / splitCount)

            mCountTimer = CountTimer(TIME, time)
            mCountTimer.start()
        }
    }

    /**
     * Draws the full top and bottom edges of the frame.
     */
    fun drawTicks(canvas: Canvas?) {
        paint?.style = Paint.Style.FILL
        // The edges start one radius after the left arc's start and end one radius before the
        // frame's right edge, so they run between the two arcs.
        val start = partWidth + radius
        canvas?.drawLine(start, 0f, partWidth * MAIN_SPLIT_PART - radius, 0f, paint)
        canvas?.drawLine(start, height.toFloat(), partWidth * MAIN_SPLIT_PART - radius, height.toFloat(), paint)
    }

    /**
     * Draws the top and bottom edges up to the current segment count.
     */
    fun drawSegment(canvas: Canvas?) {
        // d grows per redraw rather than per progress unit, so extra invalidations
        // lengthen the edges.
        d++
        paint?.style = Paint.Style.FILL
        val start = partWidth + radius.toFloat()
        // Example: splitCount 4 and d 3 draw 12 px of each edge from start.
        canvas?.drawLine(start, 0f, start + splitCount * d, 0f, paint)
        canvas?.drawLine(start, height.toFloat(), start + splitCount * d, height.toFloat(), paint)
    }

    fun drawLeftArc(canvas: Canvas?) {
        paint?.style = Paint.Style.STROKE
        arcRect?.left = partWidth
        arcRect?.top = 0f
        arcRect?.right = partWidth + radius * 2
        arcRect?.bottom = height.toFloat()
        // Two quarter arcs from 180 degrees, one sweeping to 270 and one back to 90, together form
        // the left half of the oval in a box 2 * radius wide.
        canvas?.drawArc(arcRect, 180f, 90f, false, paint)
        canvas?.drawArc(arcRect, 180f, -90f, false, paint)
    }

    fun drawRightArc(canvas: Canvas?) {
        paint?.style = Paint.Style.STROKE
        arcRect?.left = partWidth * MAIN_SPLIT_PART - radius * 2
        arcRect?.top = 0f
        arcRect?.right = partWidth * MAIN_SPLIT_PART
        arcRect?.bottom = height.toFloat()
        // The first arc runs from the top (-90) for 140 degrees and the second covers 0 to 90, so
        // together they trace the right side from top to bottom.
        canvas?.drawArc(arcRect, -90f, 140f, false, paint)
        canvas?.drawArc(arcRect, 0f, 90f, false, paint)
    }

    /**
     * Draws the background line and the rounded frame.
     */
    fun drawProgressBackground(canvas: Canvas?) {
        // The frame fill switches the paint to white, so the background color is set again
        // before the trailing line at the end.
        paint?.color = backgroundColor
        canvas?.drawLine(0f, lineY, partWidth, lineY, paint)


        // The drawRoundRect overload that takes float coordinates needs API 21, so older versions
        // fill a RectF and use the RectF overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            paint?.style = Paint.Style.STROKE
            canvas?.drawRoundRect(partWidth, 0f, partWidth * MAIN_SPLIT_PART, height.toFloat(), radius.toFloat(), radius.toFloat(), paint)
            // The white fill, inset by padding, covers the area inside the outline, so the outline
            // stands out in the background color.
            paint?.color = Color.WHITE
            paint?.style = Paint.Style.FILL
            canvas?.drawRoundRect(partWidth + padding, 0 + padding.toFloat(), partWidth * MAIN_SPLIT_PART - padding, height - padding.toFloat(), radius.toFloat(), radius.toFloat(), paint)
        } else {
            paint?.style = Paint.Style.STROKE
            roundRect?.left = partWidth
            roundRect?.top = 0f
            roundRect?.right = partWidth * MAIN_SPLIT_PART
            roundRect?.bottom = height.toFloat()
            canvas?.drawRoundRect(roundRect, radius.toFloat(), radius.toFloat(), paint)
            paint?.color = Color.WHITE
            paint?.style = Paint.Style.FILL
            roundRect?.left = partWidth + padding
            roundRect?.top = 0 + padding.toFloat()
            roundRect?.right = partWidth * MAIN_SPLIT_PART - padding
            roundRect?.bottom = height - padding.toFloat()
            canvas?.drawRoundRect(roundRect, radius.toFloat(), radius.toFloat(), paint)
        }
        paint?.style = Paint.Style.FILL
        paint?.color = backgroundColor
        // Trailing line from the frame's right edge to the view's width.
        canvas?.drawLine(partWidth * MAIN_SPLIT_PART, lineY, width.toFloat(), lineY, paint)


    }

    /**
     * Clears the stage counters as well as progress, so the next pass draws from the start.
     */
    fun reset() {
        d = 0
        d2 = 0
        setProgress(0)
    }

    /**
     * Stores progress in this class's own field, which onDraw reads, without calling the
     * superclass.
     */
    override fun setProgress(progress: Int) {
        this.progress = progress
        // invalidate must run on the main thread; from any other thread, postInvalidate queues the
        // redraw instead.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            invalidate()
        } else {
            postInvalidate()
        }
    }


    /**
     * Returns the height field used as the frame's bottom when drawing.
     */
    fun getProgressHeight(): Int {
        return this.height
    }


    /**
     * Advances progress by one step on each tick until millisInFuture runs out.
     */
    inner class CountTimer(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
        private var tickProgress: Int = 1

        /**
         * A finished pass notifies the callback and clears progress and counters; when repeat is
         * set, it then replaces mCountTimer with a new timer using the same interval.
         */
        override fun onFinish() {
            if (progressFinishedCallback != null) {
                progressFinishedCallback?.finished()
            }
            // This timer ends here; a repeat uses a new CountTimer, whose count starts again at 1.
            tickProgress = 0
            reset()
            if (repeat) {
                val time = TIME / (width / splitCount)
                mCountTimer = CountTimer(TIME, time)
                mCountTimer.start()
            }
        }

        override fun onTick(millisUntilFinished: Long) {
            // Progress is set before the increment, so the ticks report 1, 2, 3 and so on.
            setProgress(tickProgress)
            tickProgress++
        }
    }

    /**
     * Implemented by callers to hear when a timed pass ends; onFinish calls it before reset.
     */
    interface ProgressFinishedCallback {
        fun finished()
    }


}
