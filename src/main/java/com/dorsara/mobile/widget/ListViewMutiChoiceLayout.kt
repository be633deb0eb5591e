/*
 * A RelativeLayout list row that implements Checkable. It keeps its own checked flag and adds
 * state_checked to its drawable state while checked, so state-based drawables can follow the row's
 * selection in multi-choice lists.
 */
package com.dorsara.mobile.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Checkable
import android.widget.RelativeLayout

class ListViewMutiChoiceLayout(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs), Checkable {
    private var checked: Boolean = false

    override fun isChecked(): Boolean {
        return checked
    }

    override fun toggle() {
        setChecked(!checked)
    }

    override fun setChecked(checked: Boolean) {
        // The drawable state is rebuilt only when the value changes, so repeated calls with the
        // same value do nothing.
        if (checked != this.checked) {
            this.checked = checked
            refreshDrawableState()
        }
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // One extra slot is reserved so that state_checked can be merged into the array.
        val drawableState = super.onCreateDrawableState(extraSpace + 1)
        if (isChecked) {
            View.mergeDrawableStates(drawableState, CHECKED_STATE_SET)
        }
        return drawableState
    }

    companion object {
        private val CHECKED_STATE_SET = intArrayOf(android.R.attr.state_checked)
    }
}
