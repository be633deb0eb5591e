/*
 * Stand-in for the synthetic view properties that Kotlin Android Extensions would generate for
 * gamm_start_lock_view.xml (its compiler plugin does not run under kotlin-maven-plugin).
 */
package kotlinx.android.synthetic.main.gamm_start_lock_view.view

import android.view.View
import android.widget.TextView
import com.dorsara.mobile.widget.gesture.LockView
import com.dorsara.mobile.R

val View.gammForgetLockCode: TextView get() = findViewById(R.id.gammForgetLockCode)
val View.gammLockViewConfirm: LockView get() = findViewById(R.id.gammLockViewConfirm)
val View.gammLockViewTips2: TextView get() = findViewById(R.id.gammLockViewTips2)
