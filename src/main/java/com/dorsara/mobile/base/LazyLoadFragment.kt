/*
 * Defers a subclass's one-time loading until its view exists and the fragment is visible to the
 * user, and reports each later visibility change. onCreateView reuses the held contentView or asks
 * createView for one, and onViewCreated stores it and runs lazyLoad if the visible hint is already
 * set. setUserVisibleHint covers the other order, where the view exists first and the hint arrives
 * later. reset clears all state on create and destroy, so a recreated fragment loads again.
 */
package com.dorsara.mobile.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * viewFragment的延迟加载
 */
abstract class LazyLoadFragment : BaseFragment() {

   
    /**
     * Cleared the first time lazyLoad runs, from either path, so lazyLoad runs at most once
     * between resets.
     */
    private var firstLoad = true

    private var isVisible = false

    /**
     * @param container 可以为空
     * @param savedInstanceState 可以为空
     * 创建View(看这名字就知道了，就是要你去创建一个View返回，可以使用不同的方式来创建)
     */
    
    abstract fun createView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View?

    /**
     * 在此方法中可以做初始化的工作，这里改变了View的执行顺序，将初始化的工作放在setContentView方法之后执行
     * 懒加载的方法
     */
    open fun lazyLoad() {}

    // 可见状态改变时回调
    open fun onVisibleChanged(visible: Boolean) {

    }

    /**
     * @param savedInstanceState 可以为空
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        reset()
    }

    /**
     * @param inflater 不为空
     * @param container 可以为空
     * @param savedInstanceState 可以为null
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Returns the held view when there is one, so createView is called only while contentView
        // is null.
        val contentView = contentView
        return contentView ?: createView(inflater, container, savedInstanceState)
    }

    //获取到view后的初始化操作
    /**
     * @param savedInstanceState 可以为空
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Only the first view after a reset is stored and given the visible handling; later calls
        // just reach super.
        if (contentView == null) {
            contentView = view
            if (userVisibleHint) {
                if (firstLoad) {
                    firstLoad = false
                    lazyLoad()
                }
                onVisibleChanged(true)
                isVisible = true
            }
        }
        super.onViewCreated(view, savedInstanceState)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        // Hints that arrive before the view exists are dropped; onViewCreated reads
        // userVisibleHint itself once the view is set.
        if (contentView == null) {
            return
        }

        if (firstLoad && isVisibleToUser) {
            firstLoad = false
            lazyLoad()
        }

        // Each hint is reported even when the value has not changed.
        isVisible = isVisibleToUser
        onVisibleChanged(isVisible)
    }

    fun reset() {
        firstLoad = true
        isVisible = false
        contentView = null
    }

    override fun onDestroy() {
        reset()
        super.onDestroy()
    }
}
