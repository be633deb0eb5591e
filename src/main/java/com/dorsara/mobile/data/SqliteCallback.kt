package com.dorsara.mobile.data

import android.arch.persistence.db.SupportSQLiteDatabase
import android.arch.persistence.db.SupportSQLiteOpenHelper
import com.dorsara.mobile.db.AccountKeys

/**
 * Schema of the SqlBrite database (gamm-sqlbrite.db): the skin table.
 */
class SqliteCallback : SupportSQLiteOpenHelper.Callback(VERSION) {

    override fun onCreate(db: SupportSQLiteDatabase) {
        db.execSQL("CREATE TABLE ${AccountKeys.TABLE} (" +
                "${AccountKeys.KEY_COLUMN} TEXT PRIMARY KEY NOT NULL, " +
                "${AccountKeys.URL_COLUMN} TEXT, " +
                "${AccountKeys.LOCAL_PATH_COLUMN} TEXT)")
    }

    override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS ${AccountKeys.TABLE}")
        onCreate(db)
    }

    companion object {
        const val VERSION = 1
    }
}
