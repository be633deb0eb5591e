package com.dorsara.mobile.ui

import android.app.Application
import android.content.res.Configuration

/**
 * The app's appearance: set up with the application at start, it tells whether the device shows
 * the light theme or the dark one (the drawables named with "_dark").
 */
class UiManager private constructor() {
    private var application: Application? = null

    fun init(app: Application) {
        application = app
    }

    /**
     * True unless the device is in night mode; light before init.
     */
    fun isLightMode(): Boolean {
        val uiMode = application?.resources?.configuration?.uiMode ?: return true
        return uiMode and Configuration.UI_MODE_NIGHT_MASK != Configuration.UI_MODE_NIGHT_YES
    }

    companion object {
        private val instance = UiManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
