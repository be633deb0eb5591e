/*
 * Stand-in for the synthetic view properties that Kotlin Android Extensions would generate for
 * gamm_pay_account_select_view.xml (its compiler plugin does not run under kotlin-maven-plugin).
 */
package kotlinx.android.synthetic.main.gamm_pay_account_select_view

import android.app.Dialog
import android.view.View
import android.widget.ListView
import com.dorsara.mobile.R

val Dialog.gammLoading: View get() = findViewById(R.id.gammLoading)
val Dialog.gammPaySelectAccount: ListView get() = findViewById(R.id.gammPaySelectAccount)
