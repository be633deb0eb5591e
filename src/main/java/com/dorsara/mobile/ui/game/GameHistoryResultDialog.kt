/*
 * Shows a dialog for one saved game, filling its name, zone count and zone name from a
 * SelectedGames record in onCreate. The window spans the full width and wraps its content height.
 * It closes on back or on a touch outside.
 */
package com.dorsara.mobile.ui.game

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import com.dorsara.mobile.R
import com.dorsara.mobile.ResourceIds
import com.dorsara.mobile.sqlmodel.SelectedGames

class GameHistoryResultDialog(private val context: Activity, private val game: SelectedGames?, private val callback: DialogCallback?) : Dialog(context, R.style.GammDialogDimThemeHistory) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.gamm_account_zone_history_dialog_view)
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setCanceledOnTouchOutside(true)
        setCancelable(true)

        findViewById<TextView>(ResourceIds.Id.gameName)?.text = game?.gameName
        // A countZone of 3 displays as "(3)个区".
        findViewById<TextView>(ResourceIds.Id.zoneCount)?.text = "(" + game?.countZone + ")" + "个区"
        findViewById<TextView>(ResourceIds.Id.gammGameZoneName)?.text = game?.zoneName
    }

    interface DialogCallback {
        fun selected();
    }
}
