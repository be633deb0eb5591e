package com.dorsara.mobile.util

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.net.Uri
import com.dorsara.mobile.netmodel.BaseNetBean
import app.dorratec.DorratecGenerator
import com.dorsara.assistlib.common.SharedPreferencesCompat

/**
 * The dynamic password of this device's token, from the serial, token and server-time offset the
 * app stores (under GammApplication's keys DORRATEC_SN, DORRATEC_TOKEN and MIBAO_TIME_DIFF).
 */
object ZTAppUtil {

    /**
     * The 8-digit code of this minute, or "" while no token is stored.
     */
    @JvmStatic
    fun generateNewDorratec(context: Context?): String = generateDorratecCode(
            context,
            SharedPreferencesCompat[context, "DORRATEC_SN", ""],
            SharedPreferencesCompat[context, "DORRATEC_TOKEN", ""])

    /**
     * The code of this minute for another serial and token, on the same server time.
     */
    @JvmStatic
    fun generateDorratecCode(context: Context?, sn: String?, token: String?): String =
            DorratecGenerator.generateDorratec(sn ?: "", token ?: "",
                    SharedPreferencesCompat.getLong(context, "MIBAO_TIME_DIFF", 0))

    /**
     * Whether this app's process is the one in front of the user.
     */
    @JvmStatic
    fun isForeground(activity: Activity): Boolean {
        val manager = activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return manager.runningAppProcesses?.any {
            it.processName == activity.packageName
                    && it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        } == true
    }

    /**
     * The query parameters of an address, decoded; a name without "=" maps to "".
     */
    @JvmStatic
    fun parseParams(url: String?): HashMap<String, String> {
        val params = HashMap<String, String>()
        val query = url?.substringAfter('?', "") ?: ""
        for (pair in query.split('&')) {
            if (pair.isEmpty()) continue
            val name = pair.substringBefore('=')
            params[Uri.decode(name)] = Uri.decode(pair.substringAfter('=', ""))
        }
        return params
    }

    /**
     * Whether a server answer was accepted (code 0) and carries its data.
     */
    @JvmStatic
    fun isValidResponse(response: BaseNetBean<*>?): Boolean =
            response != null && response.code == 0 && !response.data.isNullOrEmpty()
}
