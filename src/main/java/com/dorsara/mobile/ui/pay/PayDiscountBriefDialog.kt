package com.dorsara.mobile.ui.pay

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import com.dorsara.mobile.R
import java.util.SortedMap

/**
 * The discount tiers of a direct recharge, one line each: from the amount (yuan) of a tier, the
 * points it buys and the bonus points its rate (percent, 105 = 5 % more) adds.
 */
class PayDiscountBriefDialog(context: Activity, private val discountMap: SortedMap<Int, Int>) :
        Dialog(context, R.style.GammDialogDimTheme) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val list = LinearLayout(context)
        list.orientation = LinearLayout.VERTICAL
        list.setBackgroundResource(R.color.c4)
        list.setPadding(48, 48, 48, 48)
        for ((amount, rate) in discountMap) {
            val line = TextView(context)
            line.text = "充值${amount * 100}巨人点数赠送${amount * (rate - 100)}巨人点数"
            list.addView(line)
        }
        setContentView(list)
        setCanceledOnTouchOutside(true)
    }
}
