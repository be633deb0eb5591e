package com.dorsara.mobile.widget.fingerprint

import android.annotation.TargetApi
import android.content.Context
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.os.CancellationSignal

/** The device's fingerprint reader (FingerprintManager, Android 6 and later). */
@TargetApi(Build.VERSION_CODES.M)
class FingerprintHelper(context: Context) {
    private val manager = context.getSystemService(FingerprintManager::class.java)
    private var cancel: CancellationSignal? = null

    fun isSupported() = manager?.isHardwareDetected == true

    fun isEnrolled() = isSupported() && manager?.hasEnrolledFingerprints() == true

    fun isAvailable() = isEnrolled()

    fun authenticate(listener: FingerprintResultListener) {
        if (!isSupported()) return listener.onHardwareNotSupport()
        if (!isEnrolled()) return listener.onNotFingerDecode()
        val signal = CancellationSignal()
        cancel = signal
        try {
            manager!!.authenticate(null, signal, 0, object : FingerprintManager.AuthenticationCallback() {
                override fun onAuthenticationSucceeded(result: FingerprintManager.AuthenticationResult?) {
                    listener.onAuthenticateSuccess()
                }

                override fun onAuthenticationFailed() {
                    listener.onAuthenticateFailed()
                }

                override fun onAuthenticationError(errorCode: Int, errString: CharSequence?) {
                    listener.onAuthenticateFailed(true, errorCode, errString?.toString() ?: "finger failed")
                }
            }, null)
            listener.onStartAuthenticateResult(true)
        } catch (e: SecurityException) {
            listener.onStartAuthenticateResult(false)
        }
    }

    fun stopListening() {
        cancel?.cancel()
        cancel = null
    }
}
