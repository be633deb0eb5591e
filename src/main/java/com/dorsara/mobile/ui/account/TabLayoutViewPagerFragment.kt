/*
 * Hosts a TabLayout over a ViewPager from one fixed layout and leaves the pages to subclasses,
 * which supply the count, the fragments and any extra view binding. The fragment listens to both
 * widgets, so a tab tap moves the pager and a swipe selects the tab. After creation, a posted task
 * reaches into each tab view by reflection and sets side margins from the space its label leaves
 * free.
 */
package com.dorsara.mobile.ui.account

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.dorsara.mobile.R
import com.dorsara.mobile.ResourceIds
import com.dorsara.mobile.base.BaseFragment

import java.lang.reflect.Field

/**
 * Tablayout Viewpager Fragment
 */
abstract class TabLayoutViewPagerFragment: BaseFragment() , TabLayout.OnTabSelectedListener, ViewPager.OnPageChangeListener {

    var tabLayout: TabLayout? = null
        private set

    var viewPager: ViewPager? = null
        private set

    /**
     * getPageTitle indexes this array by page, so it needs at least getPageCount() entries; the
     * default holds one.
     */
    var titles = arrayOf("")

    /**
     * 返回`ViewPager`页面数量
     */
    abstract fun getPageCount(): Int

    /**
     * 绑定视图
     */
    abstract fun bindViews(rootView: View?)

    /**
     * 创建 `Fragment`，为`ViewPager`提供页面。
     */
    abstract fun createFragment(position: Int): Fragment

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        // A null tab sends the pager to the first page.
        viewPager?.currentItem = tab?.position ?: 0
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        val tab: TabLayout.Tab? = tabLayout?.getTabAt(position)
        tab?.select()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.gamm_account_register_view, null)
        // bindViews runs before viewPager and tabLayout are assigned, so both properties are still
        // null inside it.
        bindViews(rootView)
        viewPager = rootView?.findViewById<ViewPager>(ResourceIds.Id.gammRegisterViewPager)
        // Pages live in childFragmentManager, nested in this fragment; FragmentPagerAdapter calls
        // getItem only for a position it has not yet created.
        viewPager?.adapter = object : FragmentPagerAdapter(childFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return createFragment(position)
            }

            override fun getCount(): Int {
                return getPageCount()
            }

            override fun getPageTitle(position: Int): CharSequence {
                return titles[position]
            }


        }
        tabLayout = rootView?.findViewById<TabLayout>(ResourceIds.Id.gammRegisterTabLayout)
        tabLayout?.addOnTabSelectedListener(this)
        // setupWithViewPager builds the tabs from the adapter's page titles.
        tabLayout?.setupWithViewPager(viewPager)
        adjustTabPadding()
        return rootView
    }

    private fun adjustTabPadding() {
        // Posted so it runs after layout, when the tab widths are known.
        tabLayout?.post(Runnable {
            try {
                val llTab: LinearLayout = tabLayout?.getChildAt(0) as LinearLayout
                val childCount: Int = llTab.getChildCount()
                for (i in 0 until childCount) {
                    val child: View = llTab.getChildAt(i)
                    // Reads the private mTextView field of each tab view; if the field is missing
                    // or any step fails, the catch leaves the tabs as laid out.
                    val textViewField: Field = child::class.java.getDeclaredField("mTextView")
                    textViewField.setAccessible(true) // allowing access to private field
                    val textView: TextView = textViewField.get(child) as TextView
                    var width: Int = textView.getWidth()
                    // A label not yet laid out is measured without constraints to get its natural
                    // width.
                    if (width == 0) {
                        textView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                        width = textView.getMeasuredWidth()
                    }
                    val childWidth: Int = child.getWidth()
                    val layoutParams: LinearLayout.LayoutParams = child.getLayoutParams() as LinearLayout.LayoutParams
                    // A third of the free width goes to each side: a 200px tab with a 110px label
                    // gets 30px left and right margins.
                    layoutParams.leftMargin = (childWidth - width) / 3
                    layoutParams.rightMargin = (childWidth - width) / 3
                    child.setLayoutParams(layoutParams)
                }
            } catch (e: Exception) {
            }
        })
    }


}
