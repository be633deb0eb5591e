package com.dorsara.mobile.data

/**
 * The skin images the server can give (/skin/get), each kept under its field name.
 */
object SkinKeys {
    const val indexBg = "index_bg"
    const val helperBg = "helper_bg"
    const val safetyBg = "safety_bg"
    const val navIcon1 = "nav_icon1"
    const val navIcon1Active = "nav_icon1_active"
    const val navIcon2 = "nav_icon2"
    const val navIcon2Active = "nav_icon2_active"
    const val navIcon3 = "nav_icon3"
    const val navIcon3Active = "nav_icon3_active"
    const val qrloginBtn = "qrlogin_btn"
}
