/*
 * Stand-in for the synthetic view properties that Kotlin Android Extensions would generate for
 * gamm_game_zone_select_view.xml (its compiler plugin does not run under kotlin-maven-plugin).
 */
package kotlinx.android.synthetic.main.gamm_game_zone_select_view

import android.app.Dialog
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import com.dorsara.mobile.R

val Dialog.gammBottomZoneAll: View get() = findViewById(R.id.gammBottomZoneAll)
val Dialog.gammGameZoneAll: ImageView get() = findViewById(R.id.gammGameZoneAll)
val Dialog.gammGameZoneCancel: View get() = findViewById(R.id.gammGameZoneCancel)
val Dialog.gammGameZoneConfirm: View get() = findViewById(R.id.gammGameZoneConfirm)
val Dialog.gammGameZoneListView: ListView get() = findViewById(R.id.gammGameZoneListView)
val Dialog.gammLoading: View get() = findViewById(R.id.gammLoading)
