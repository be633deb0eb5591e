/*
 * Receives gesture results: the finished number string, input errors, and each node as it
 * connects.
 */
package com.dorsara.mobile.widget.gesture

interface LockGestureCallback {
    /**
     * 手势完成
     */
    fun onGestureFinished(numbers: String)

    /**
     * 手势输入出错
     */
    fun onGestureError(error: GestureError)

    /**
     * 某一手势连线结束
     */
    fun onNodeConnected(number: Int)

}
