package com.dorsara.assistlib.refresh

/**
 * Receives pull-to-refresh state changes and reports the sizes the refresh logic works from.
 */
interface XRefreshCallback {
    /**
     * 显示 RefreshView
     */
    fun refreshViewShow()

    /**
     * 隐藏 RefreshView
     */
    fun refreshViewHide()

    /**
     * 常规状态
     */
    fun onRefreshNormalState()

    /**
     * 释放刷新
     */
    fun onRefreshPullingState()

    /**
     * 正在刷新
     */
    fun onRefreshRefreshingState()

    /**
     * 刷新完成
     */
    fun onRefreshFinishedState(isSuccess: Boolean)

    /**
     * MoveView Y 发生变化
     */
    fun onViewChangedY(top: Int, dy: Int)

    /**
     * 获取 refreshView 的高度
     */
    fun getViewHeight(): Int

    /**
     * 允许判断根据当前 refreshView 的高度进行判断刷新
     */
    fun onCanRefreshHeight(): Int

    /**
     * 刷新时间
     */
    fun refreshTime(lastRefreshTime: Long)
}
