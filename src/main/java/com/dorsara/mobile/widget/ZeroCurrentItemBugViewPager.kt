/*
 * Keeps the most recently added page change listener. When item 0 is set while item 0 is already
 * current, it calls that listener's onPageSelected(0) itself.
 */
package com.dorsara.mobile.widget

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet

class ZeroCurrentItemBugViewPager(context: Context, attrs: AttributeSet) : ViewPager(context, attrs) {

    var listener : OnPageChangeListener? = null

    override fun addOnPageChangeListener(listener: OnPageChangeListener) {
        super.addOnPageChangeListener(listener)
        this.listener = listener
    }

    override fun setCurrentItem(item: Int) {
        // Read before the super call, which may change currentItem.
        val isSetZeroFromZero = currentItem == 0 && item == 0
        super.setCurrentItem(item)
        // Only the last listener added is notified here.
        if (isSetZeroFromZero && listener != null) {
            //setCurrentItem(0)からsetCurrentItem(0)の場合のみイベントをコールバック。
            listener?.let { it.onPageSelected(0) }
        }
    }
}
