/*
 * Draws a 3×3 gesture-lock pad: nine LockNodeView children are created once from styled
 * attributes, laid out as a square grid, and hit-tested on each touch. Touched nodes are appended
 * in order to nodeList, with the skipped middle node inserted first when autoLink is on. onDraw
 * strokes lines between the selected nodes and out to the finger. On release the ordered node
 * numbers form a string that is checked against lockMinNode and lockedCodeNumbers and reported
 * through lockGestureCallback, and the selection is cleared, after a short delay when it was too
 * short.
 */
package com.dorsara.mobile.widget.gesture

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.os.Vibrator
import android.text.TextUtils
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.dorsara.mobile.ResourceIds
import java.util.LinkedList

class LockView : ViewGroup {

    var nodeBaseSrc: Drawable? = null
    var nodePressedSrc: Drawable? = null
    var nodeErrorSrc: Drawable? = null
    var nodePressedAnim: Int? = 0
    var lineColor: Int? = 0
    var errorLineColor: Int? = 0
    var lineWidth: Float? = 0f
    var innerSpace: Float? = 0f
    var padding: Float? = 0f
    var vibrateTime: Int? = 0
    var autoLink: Boolean? = false
    var vibrator: Vibrator? = null
    var mPaint: Paint? = null

    var fingerX: Float = 0f
    var fingerY: Float = 0f

    /**
     * Selected nodes in the order they were touched; drawing, the result string and the
     * middle-node lookup all read this order.
     */
    val nodeList = LinkedList<LockNodeView>()
    val NODE_COUNT = 9
    var lockGestureCallback: LockGestureCallback? = null
    /**
     * Fewest nodes a gesture needs; with 0, any non-empty gesture passes the count check.
     */
    var lockMinNode: Int = 0
    /**
     * Expected gesture string; when null or empty, any gesture with enough nodes is reported as
     * finished.
     */
    var lockedCodeNumbers: String? = ""

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        applyAttributes(context, attrs, 0, 0)
    }

    private fun applyAttributes(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
        // The numeric indexes below read entries of this styleable array, which is recycled once
        // all reads are done.
        val lockAttrs: TypedArray? = context?.obtainStyledAttributes(attrs, ResourceIds.WidgetAttrs.LockGestureView, defStyleAttr, defStyleRes)

        nodeBaseSrc = lockAttrs?.getDrawable(5)
        nodePressedSrc = lockAttrs?.getDrawable(9)
        nodeErrorSrc = lockAttrs?.getDrawable(6)
        nodePressedAnim = lockAttrs?.getResourceId(8, 0)
        lineColor = lockAttrs?.getColor(2, Color.argb(0, 0, 0, 0))
        errorLineColor = lockAttrs?.getColor(1, Color.argb(0, 0, 0, 0))
        lineWidth = lockAttrs?.getDimension(3, 0f)
        innerSpace = lockAttrs?.getDimension(7, 0f)
        padding = lockAttrs?.getDimension(4, 0f)
        vibrateTime = lockAttrs?.getInt(10, 0)
        autoLink = lockAttrs?.getBoolean(0, false)
        lockAttrs?.recycle()

        //初始化震动
        if ((vibrateTime ?: 0) > 0) {
            vibrator = context?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        }

        //初始化画笔
        mPaint = Paint(Paint.DITHER_FLAG)
        mPaint?.style = Paint.Style.STROKE
        mPaint?.isAntiAlias = true
        mPaint?.strokeWidth = lineWidth!!
        mPaint?.color = lineColor!!

        /*--初始化9个手势按钮--*/
        for (i in 1..NODE_COUNT) {
            // Child index i holds node number i + 1; layout, hit-testing and findMiddleNode rely
            // on this mapping.
            addView(LockNodeView(getContext(), i, nodeBaseSrc, nodePressedSrc))
        }
        // ViewGroup skips onDraw by default; without this call the connecting lines would never be
        // drawn.
        setWillNotDraw(false)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Only the width spec is used and the height is forced equal, keeping the view square; an
        // UNSPECIFIED width yields a 0×0 view.
        val measureSize = measureSize(widthMeasureSpec)
        setMeasuredDimension(measureSize, measureSize)
    }


    private fun measureSize(measureSize: Int): Int {
        val mode = View.MeasureSpec.getMode(measureSize)
        val size = View.MeasureSpec.getSize(measureSize)

        var result = size

        when (mode) {
            View.MeasureSpec.AT_MOST -> result = size
            View.MeasureSpec.EXACTLY -> result = size
            View.MeasureSpec.UNSPECIFIED -> result = 0
        }
        return result
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        if (changed) {
            val childCount = NODE_COUNT / 3  //子view按3*3排列
            // Width minus both paddings and two inner gaps, split over three columns; e.g. width
            // 300, padding 10 and innerSpace 20 give (300 − 20 − 40) / 3 = 80.
            val childWidth: Float = (right - left - padding!! * 2 - innerSpace!! * 2) / childCount

            for (i in 0..8) {
                val childAt = getChildAt(i) as LockNodeView
                val childRow = i / childCount
                val childColumn = i % childCount

                // For index 4 (row 1, column 1) with the numbers above, left = top = 10 + 1 × (20
                // + 80) = 110, and right = bottom = 190.
                val childLeft: Int = (padding!! + childColumn * (innerSpace!! + childWidth)).toInt()
                val childTop: Int = (padding!! + childRow * (innerSpace!! + childWidth)).toInt()

                childAt.layout(childLeft, childTop, (childLeft + childWidth).toInt(), (childTop + childWidth).toInt())
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        when (event?.action) {
            // Down and move are handled alike, so a gesture may start on an empty spot and pick up
            // nodes as the finger enters them.
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                fingerX = event.x
                fingerY = event.y
                val currentNode = findNodeAt(fingerX, fingerY)
                // Already selected nodes are skipped, so each node appears at most once in a
                // gesture.
                if (currentNode != null && !currentNode.isNodeSelected()) {
                    if (nodeList.size > 0 && autoLink == true) {
                        val lastNode = nodeList[nodeList.size - 1]
                        // The skipped node between the last and current nodes is added before the
                        // current one, so the sequence stays in path order.
                        val midNode = findMiddleNode(lastNode, currentNode)
                        if (midNode != null && !midNode.isNodeSelected()) {
                            midNode.setState(true, true, nodePressedAnim)
                            nodeList.add(midNode)

                            lockGestureCallback?.onNodeConnected(midNode.number)
                        }
                    }

                    // Only directly touched nodes get the vibrator and vibration time; auto-linked
                    // middle nodes are selected without them.
                    currentNode.setState(true, false, nodePressedAnim, vibrator, vibrateTime)
                    nodeList.add(currentNode)
                    lockGestureCallback?.onNodeConnected(currentNode.number)
                }
                if (nodeList.size > 0) {
                    invalidate()
                }
            }
            MotionEvent.ACTION_UP -> {
                if (nodeList.size > 0) {
                    // If the gesture is too short, the lines turn to the error color and the nodes
                    // show the error drawable; after 200 ms every node is reset and the line color
                    // is restored.
                    if (nodeList.size < lockMinNode) {  //回调选择的数量不足
                        mPaint?.color = errorLineColor!!
                        lockGestureCallback?.onGestureError(GestureError.TOO_LITTLE)

                        //显示Error效果
                        val size = nodeList.size
                        for (i in 0 until size) {
                            nodeList[i].showError(nodeErrorSrc, nodePressedAnim)
                        }
                        postDelayed({
                            nodeList.clear()
                            mPaint?.color = lineColor!!
                            (0 until childCount).map { getChildAt(it) as LockNodeView }.forEach {
                                it.setState(false, false, nodePressedAnim)
                            }
                            invalidate()
                        }, 200)
                        invalidate()
                    } else {
                        val nodeNumbers = getNodeNumbers()
                        // The gesture is compared only when a locked code is set; e.g. locked
                        // "159" and drawn "157" give NOT_CONSISTENCE.
                        if (!TextUtils.isEmpty(lockedCodeNumbers) && nodeNumbers != lockedCodeNumbers) {
                            lockGestureCallback?.onGestureError(GestureError.NOT_CONSISTENCE)
                        } else {
                            lockGestureCallback?.onGestureFinished(nodeNumbers)
                        }
                        //恢复及清除
                        nodeList.clear()
                        (0 until childCount).map { getChildAt(it) as LockNodeView }.forEach {
                            it.setState(false, false, nodePressedAnim)
                        }
                    }
                }
                invalidate()
            }
        }
        // Returning true for every action keeps the view receiving the rest of the touch stream
        // after ACTION_DOWN.
        return true
    }

    override fun onDraw(canvas: Canvas?) {
        if(!nodeList.isEmpty()) {
            // Each consecutive pair of selected nodes is joined by a straight line.
            for (i in 1 until nodeList.size) {
                val start = nodeList[i - 1]
                val end = nodeList[i]
                canvas?.drawLine(start.centerX, start.centerY, end.centerX, end.centerY, mPaint)
            }
            if (nodeList.isNotEmpty()) {
                val lastNode = nodeList[nodeList.size - 1]
                // A trailing segment runs from the last selected node to the latest touch point.
                canvas?.drawLine(lastNode.centerX, lastNode.centerY, fingerX, fingerY, mPaint)
            }
        }
    }

    /**
     * Concatenates node numbers in selection order; nodes 1, 5 and 9 give "159".
     */
    private fun getNodeNumbers(): String {
        var ret = StringBuffer("")
        for (i in 0 until nodeList.size) {
            ret.append(nodeList[i].number)
        }
        return ret.toString()
    }

    //查找触点所在的节点
    private fun findNodeAt(x: Float, y: Float): LockNodeView? {
        val childCount = childCount
        repeat(childCount) {
            val childAt = getChildAt(it) as LockNodeView
            // Right and bottom edges are exclusive, so a point on a shared border hits one node
            // only, and points in the innerSpace gaps hit none.
            if (x >= childAt.left && x < childAt.right && y >= childAt.top && y < childAt.bottom) {
                return childAt
            }
        }
        return null
    }

    /**
     * Returns the node between a and b on a straight row, column or diagonal, or null when they
     * are adjacent or not aligned. Because child index equals number − 1, index min is node min +
     * 1, index min + 2 is node min + 3, and index 4 is node 5; e.g. 1 and 3 give node 2, 2 and 8
     * give node 5, and 3 and 7 give node 5.
     */
    private fun findMiddleNode(a: LockNodeView, b: LockNodeView): LockNodeView? {
        var minNode = a
        var maxNode = b
        if (minNode.number > maxNode.number) {
            val temp = maxNode
            maxNode = minNode
            minNode = temp
        }

        return when {
            // min % 3 == 1 limits row jumps to the pairs 1–3, 4–6 and 7–9.
            minNode.number % 3 == 1 && maxNode.number - minNode.number == 2 -> {
                getChildAt(minNode.number) as LockNodeView
            }
            // min ≤ 3 with a difference of 6 is a top-to-bottom column jump.
            minNode.number <= 3 && maxNode.number - minNode.number == 6 -> {
                getChildAt(minNode.number + 2) as LockNodeView
            }
            minNode.number == 1 && maxNode.number == 9 || minNode.number == 3 && maxNode.number == 7 -> {
                getChildAt(4) as LockNodeView
            }
            else -> null
        }
    }
}
