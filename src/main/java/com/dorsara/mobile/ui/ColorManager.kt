package com.dorsara.mobile.ui

import android.view.View
import android.widget.TextView
import com.dorsara.mobile.R

/**
 * The colours of the re-themed account screens, light or dark as UiManager tells; each getter
 * gives a colour resource id.
 */
class ColorManager private constructor() {
    private var light = true

    /** Reads the theme again, after the system's night mode may have changed. */
    fun refresh() {
        light = UiManager.getInstance().isLightMode()
    }

    fun getBackgroundRes() = if (light) R.color.gamm_light_background else R.color.gamm_dark_background

    fun getTextColor() = if (light) R.color.gamm_light_text else R.color.gamm_dark_text

    fun getHintColor() = if (light) R.color.gamm_light_hint else R.color.gamm_dark_hint

    private fun panelColor() = if (light) R.color.gamm_light_panel else R.color.gamm_dark_panel

    fun applyBackground(view: View?) {
        view?.setBackgroundResource(getBackgroundRes())
    }

    fun applyPanelColor(view: View?) {
        view?.setBackgroundResource(panelColor())
    }

    fun applyAccentColor(view: View?) {
        view?.setBackgroundResource(R.color.c2)
    }

    fun applyTextColor(view: TextView?) {
        view?.setTextColor(view.resources.getColor(getTextColor()))
    }

    fun applyTipColor(view: TextView?) {
        view?.setTextColor(view.resources.getColor(getHintColor()))
    }

    fun applyToolbarButton(view: TextView?) {
        view?.setTextColor(view.resources.getColor(R.color.c2))
    }

    companion object {
        private val instance = ColorManager().apply { refresh() }

        fun getInstance() = instance
    }
}
