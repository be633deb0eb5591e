package com.dorsara.mobile.util

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.net.Uri
import android.graphics.Rect
import com.google.gson.JsonParser
import java.net.Inet4Address
import java.net.NetworkInterface

/**
 * Small text helpers of the account screens: the clipboard, input checks and the device address.
 */
object ClipboardHelper {
    private val MOBILE = Regex("^1[3-9]\\d{9}$")
    private val EMAIL = Regex("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$")
    private val NAME = Regex("^[\\u4e00-\\u9fa5·]+$")
    private val ID_CARD = Regex("^\\d{17}[\\dXx]$")
    private val ID_WEIGHTS = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
    private const val ID_CHECKS = "10X98765432"

    @JvmStatic
    fun copy(context: Context, text: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text))
    }

    /**
     * The text cut to at most max characters, "..." marking the cut.
     */
    @JvmStatic
    fun ellipsize(text: String?, max: Int): String {
        val value = text ?: ""
        return if (value.length <= max) value else value.substring(0, max) + "..."
    }

    /**
     * A mainland mobile number: 11 digits starting 13 to 19.
     */
    @JvmStatic
    fun isMobilePhone(phone: String): Boolean = MOBILE.matches(phone)

    @JvmStatic
    fun isEmail(email: String): Boolean = EMAIL.matches(email)

    /**
     * A real name: Chinese characters, with the middle dot of transliterated names.
     */
    @JvmStatic
    fun isValidName(name: String): Boolean = NAME.matches(name)

    @JvmStatic
    fun isIdcardDigit(text: String): Boolean = text.isNotEmpty() && text.all { it in '0'..'9' }

    /**
     * An 18-character resident ID whose last character is its ISO 7064 check character.
     */
    @JvmStatic
    fun isValidIdcard(code: String): Boolean {
        if (!ID_CARD.matches(code)) return false
        val sum = (0 until 17).sumOf { (code[it] - '0') * ID_WEIGHTS[it] }
        return ID_CHECKS[sum % 11] == code[17].uppercaseChar()
    }

    @JvmStatic
    /**
     * A login QR code of the site: an https address carrying its one-time code, such as
     * "https://service.example/qrcode/login?qrcode=ab12".
     */
    fun isAccountQr(text: String?): Boolean {
        val uri = Uri.parse(text ?: return false)
        return uri.scheme == "https" && !uri.getQueryParameter("qrcode").isNullOrEmpty()
    }

    fun isValidJson(json: String?): Boolean = try {
        json != null && JsonParser.parseString(json).isJsonObject
    } catch (e: RuntimeException) {
        false
    }

    /**
     * True while the soft keyboard covers more than a quarter of the window.
     */
    @JvmStatic
    fun isSoftInputShown(activity: Activity): Boolean {
        val decor = activity.window.decorView
        val visible = Rect()
        decor.getWindowVisibleDisplayFrame(visible)
        return decor.height - visible.bottom > decor.height / 4
    }

    /**
     * The device's first IPv4 address that is not loopback, or "" without a network.
     */
    @JvmStatic
    fun getIpAddress(): String {
        for (network in NetworkInterface.getNetworkInterfaces() ?: return "") {
            for (address in network.inetAddresses) {
                if (!address.isLoopbackAddress && address is Inet4Address) return address.hostAddress ?: ""
            }
        }
        return ""
    }
}
