package com.dorsara.mobile.base

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils
import com.dorsara.assistlib.common.ZTLog
import com.dorsara.mobile.db.AccountKeys
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File

/**
 * Keeps the server's skin images: each is fetched into the app's files and its row (key, url,
 * local file) written to the skin table, where the screens' queries read the local path.
 */
object SkinManager {
    private val client = OkHttpClient()

    fun save(key: String, url: String?) {
        val database = GammApplication.getBriteDatabase() ?: return
        if (TextUtils.isEmpty(url)) {
            database.delete(AccountKeys.TABLE, "${AccountKeys.KEY_COLUMN} = ?", key)
            return
        }
        Schedulers.io().scheduleDirect {
            try {
                val file = File(File(GammApplication.getAppContext()!!.filesDir, "skin").apply { mkdirs() }, key)
                client.newCall(Request.Builder().url(url!!).build()).execute().use { response ->
                    if (!response.isSuccessful) return@scheduleDirect
                    file.writeBytes(response.body()!!.bytes())
                }
                val values = ContentValues()
                values.put(AccountKeys.KEY_COLUMN, key)
                values.put(AccountKeys.URL_COLUMN, url)
                values.put(AccountKeys.LOCAL_PATH_COLUMN, file.absolutePath)
                database.insert(AccountKeys.TABLE, SQLiteDatabase.CONFLICT_REPLACE, values)
            } catch (e: Exception) {
                ZTLog.e("skin $key: ${e.message}")
            }
        }
    }

    fun clear() {
        GammApplication.getBriteDatabase()?.delete(AccountKeys.TABLE, null)
    }
}
