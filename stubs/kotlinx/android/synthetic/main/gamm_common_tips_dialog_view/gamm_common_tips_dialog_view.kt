/*
 * Stand-in for the synthetic view properties that Kotlin Android Extensions would generate for
 * gamm_common_tips_dialog_view.xml (its compiler plugin does not run under kotlin-maven-plugin).
 */
package kotlinx.android.synthetic.main.gamm_common_tips_dialog_view

import android.app.Dialog
import android.widget.TextView
import com.dorsara.mobile.R

val Dialog.gammCommonTitle: TextView get() = findViewById(R.id.gammCommonTitle)
val Dialog.gammCommonConfirm: TextView get() = findViewById(R.id.gammCommonConfirm)
val Dialog.gammCommonCancel: TextView get() = findViewById(R.id.gammCommonCancel)
