/*
 * Stand-in for the synthetic view properties that Kotlin Android Extensions would generate for
 * gamm_game_recharge_view.xml (its compiler plugin does not run under kotlin-maven-plugin).
 */
package kotlinx.android.synthetic.main.gamm_game_recharge_view.view

import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.view.View
import com.dorsara.mobile.R

val View.gammRechargeViewPager: ViewPager get() = findViewById(R.id.gammRechargeViewPager)
val View.gammRechargeTabLayout: TabLayout get() = findViewById(R.id.gammRechargeTabLayout)
