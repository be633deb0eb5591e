/*
 * Stand-in for the synthetic view properties that Kotlin Android Extensions would generate for
 * gamm_set_start_lock_view.xml (its compiler plugin does not run under kotlin-maven-plugin).
 */
package kotlinx.android.synthetic.main.gamm_set_start_lock_view.view

import android.view.View
import android.widget.TextView
import com.dorsara.mobile.widget.gesture.LockView
import com.dorsara.mobile.R

val View.gammLockView: LockView get() = findViewById(R.id.gammLockView)
val View.gammLockViewTips: TextView get() = findViewById(R.id.gammLockViewTips)
