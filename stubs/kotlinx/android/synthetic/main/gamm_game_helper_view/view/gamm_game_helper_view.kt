/*
 * Stand-in for the synthetic view properties that Kotlin Android Extensions would generate for
 * gamm_game_helper_view.xml (its compiler plugin does not run under kotlin-maven-plugin).
 */
package kotlinx.android.synthetic.main.gamm_game_helper_view.view

import android.view.View
import com.dorsara.mobile.R

val View.gammGameTitle: View get() = findViewById(R.id.gammGameTitle)
val View.gammGameUpper: View get() = findViewById(R.id.gammGameUpper)
val View.linearLayout: View get() = findViewById(R.id.linearLayout)
val View.gammGameCallKefu: View get() = findViewById(R.id.gammGameCallKefu)
val View.gammGameSelect: View get() = findViewById(R.id.gammGameSelect)
val View.gammGameOffline: View get() = findViewById(R.id.gammGameOffline)
val View.gammAccountDeposit: View get() = findViewById(R.id.gammAccountDeposit)
val View.gammGameNet: View get() = findViewById(R.id.gammGameNet)
val View.gammGameRecharge: View get() = findViewById(R.id.gammGameRecharge)
