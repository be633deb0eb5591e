package com.dorsara.mobile.db

import com.dorsara.mobile.data.SkinKeys

/**
 * The skin table of the SqlBrite database: one row per skin image, its key, its url and the local
 * file it was saved to; and the keys the screens read.
 */
object AccountKeys {
    const val TABLE = "skin"
    const val KEY_COLUMN = "skin_key"
    const val URL_COLUMN = "url"
    const val LOCAL_PATH_COLUMN = "local_path"

    @JvmStatic
    fun tableName() = TABLE

    /**
     * The row of one key, given as the query's one argument.
     */
    @JvmStatic
    fun selectSql() = "SELECT * FROM $TABLE WHERE $KEY_COLUMN = ?"

    @JvmStatic
    fun localPathColumn() = LOCAL_PATH_COLUMN

    // the tab icons of the main screen, plain and selected
    @JvmStatic
    fun loginIconKey() = SkinKeys.navIcon1

    @JvmStatic
    fun selectedLoginKey() = SkinKeys.navIcon1Active

    @JvmStatic
    fun gameIconKey() = SkinKeys.navIcon2

    @JvmStatic
    fun selectedGameKey() = SkinKeys.navIcon2Active

    @JvmStatic
    fun accountIconKey() = SkinKeys.navIcon3

    @JvmStatic
    fun selectedAccountKey() = SkinKeys.navIcon3Active

    // the backgrounds of the password page, its QR button and the account page
    @JvmStatic
    fun upperBgColumn() = SkinKeys.indexBg

    @JvmStatic
    fun qrcodeColumn() = SkinKeys.qrloginBtn

    @JvmStatic
    fun uidArg() = SkinKeys.safetyBg
}
