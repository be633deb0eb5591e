/*
 * Full-screen activity that scans QR codes from the camera through CaptureManager, or from an
 * image picked in the gallery. A picked image is decoded on a background AsyncTask. The decoded
 * text is sent to a static Flutter channel, and then the activity closes. The channel must be set
 * through setChannel before a result arrives, or the send is skipped. Lifecycle callbacks are
 * passed on to CaptureManager.
 */
package com.dorsara.mobile.ui.account

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.Toolbar

import com.dorsara.mobile.R
import com.journeyapps.barcodescanner.CaptureManager
import com.journeyapps.barcodescanner.DecoratedBarcodeView

import java.lang.ref.WeakReference

import bridge.FlutterChannel
import qrcode.BitmapUtil
import qrcode.QrDecoder

class QrCodeActivity : Activity() {

    private var captureManager: CaptureManager? = null

    private var barcodeView: DecoratedBarcodeView? = null

    /**
     * The picker is launched with this code, and onActivityResult checks for it to recognise its
     * own result.
     */
    private val requestCode = 2348

    // 打开图库选择图片
    private fun pickImage() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "image/*"
        startActivityForResult(intent, requestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick, an empty result or another request code is ignored once super has run.
        if (requestCode == this.requestCode && resultCode == RESULT_OK && data != null) {
            val imageUri: Uri? = data.data
            if (imageUri != null) {
                Log.d("QrCodeActivity", "Selected image URI: $imageUri")
                // Decoding runs off the main thread, and the task holds the activity only through
                // a weak reference.
                DecodeImageTask(this, imageUri).execute()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The title feature has to be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
        // These flags let the layout draw behind the transparent status and navigation bars.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

        super.onCreate(savedInstanceState)
        setContentView(R.layout.gamm_new_qrcode_view)

        // 获取工具栏控件
        val toolbar: Toolbar? = findViewById(R.id.gammToolbarQrcode)
        val barcodeScannerView: DecoratedBarcodeView? = findViewById(R.id.gammQrcodeSacnner)

        // 设置工具栏
        toolbar?.setNavigationOnClickListener { finish() }

        this.findViewById<ImageView>(R.id.id_zxing_iv_photo).setOnClickListener { pickImage() }

        // A setup failure is only printed, and captureManager may stay null, so later lifecycle
        // calls do nothing.
        try {

            toolbar?.navigationIcon = getDrawable(R.mipmap.gamm_toolbar_back_white)

            barcodeView = barcodeScannerView
            captureManager = CaptureManager(this, barcodeView).apply {
                initializeFromIntent(intent, savedInstanceState)
            }
            // Starts decoding frames from the camera view.
            captureManager?.decode()

        } catch(t: Throwable) {
            t.printStackTrace()
        }

    }

    override fun onDestroy() {
        captureManager?.onDestroy()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        captureManager?.onPause()
    }

    override fun onResume() {
        super.onResume()
        captureManager?.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        captureManager?.onSaveInstanceState(outState)
    }

    companion object {

        /**
         * Static so that the nested DecodeImageTask can reach it without an activity instance.
         */
        private var channel: FlutterChannel? = null

        private val TAG = "QrCodeActivity"

        fun setChannel(instance: FlutterChannel?) {
            channel = instance
        }
    }

    /**
     * A nested class rather than an inner one, so it holds no hidden reference to the activity,
     * and the activity can be collected while decoding runs.
     */
    class DecodeImageTask constructor(activity: Activity, private val imageUri: Uri?) : AsyncTask<String, Int, String>() {
        private val activityRef: WeakReference<Activity?> = WeakReference<Activity?>(activity)


        override fun doInBackground(vararg params: String): String {
            // 执行扫码识别逻辑
            val bitmap : Bitmap? = BitmapUtil.loadBitmap(activityRef.get(), imageUri, 1920, 1080)
            return QrDecoder.syncDecodeQRCode(bitmap)
        }

        override fun onPostExecute(result: String) {
            super.onPostExecute(result)
            // The outer catch also covers a collected activity, where the forced dereference
            // before finish() throws.
            try {
                Log.i("test", "onPostExecute: $result")

                try {
                    channel?.send("getQrcodeResult", result)
                    Log.d(TAG, "notifyFlutterAuthParams: sent auth params to Flutter")
                } catch (e: Exception) {
                    Log.e(TAG, "notifyFlutterAuthParams: failed to notify Flutter", e)
                }

                // 识别完成关闭 Activity
                activityRef.get()!!.finish()
            } catch (t: Throwable) {
                t.printStackTrace()
            }

        }
    }

}
