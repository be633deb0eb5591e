/*
 * Shows a camera QR scanner and can also decode a QR code from an image the user picks. The
 * zxing-android-embedded CaptureManager drives the DecoratedBarcodeView: it is built and started
 * in onCreateView, and the fragment forwards lifecycle, permission and state-saving calls to it.
 * The image path runs ensureStoragePermission, then pickImageFromGallery, then onActivityResult,
 * which starts ImageDecodeTask. The task finishes the activity and hands the decoded text and the
 * account read in onCreate to QrCodeScannerResultService.
 */
package com.dorsara.mobile.ui.account

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.dorsara.mobile.R
import com.dorsara.mobile.ResourceIds
import com.dorsara.mobile.base.BaseFragment
import com.dorsara.mobile.base.QrCodeScannerResultService
import com.dorsara.mobile.ui.common.CommonTipsDialog
import com.journeyapps.barcodescanner.CaptureManager
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.mobile.zxing.BitmapUtil
import com.mobile.zxing.ScanCodeManager
import com.quadania.mobileappsdk.common.ResourceUtil

import java.lang.ref.WeakReference

class QrCodeFragment : BaseFragment() {

    /**
     * Null until onCreateView runs, so the forwarded lifecycle calls use safe calls and do nothing
     * before then.
     */
    private var captureManager : CaptureManager? = null

    private var barcodeScannerView : DecoratedBarcodeView? = null

    /**
     * The result callbacks branch on these two codes to tell the image pick apart from the
     * permission request.
     */
    private val requestPickImage = 20012

    private val requestPermission = 20011

    /**
     * Kept in the companion so the nested ImageDecodeTask, which holds no fragment reference, can
     * read the account when it reports a result.
     */
    companion object {

        var accountInfoKey = "accountInfo"
            private set

        var account = ""
            private set

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing key gives an empty account rather than null.
        account = bundle.getString(QrCodeScannerResultService.getAccountExtraKey(), "")

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.gamm_new_qrcode_view, null)

        view?.findViewById<Toolbar>(ResourceIds.Id.gammToolbarQrcode)?.setNavigationOnClickListener {
            onNavigationClick()
        }

        val pickView = view.findViewById<View>(ResourceUtil.getId(activity!!, "id_zxing_iv_photo"))
        (pickView as ImageView).setOnClickListener {
            ensureStoragePermission()
        }

        // Context.getDrawable exists from API 21; older versions use Resources.getDrawable.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view?.findViewById<Toolbar>(ResourceIds.Id.gammToolbarQrcode)?.navigationIcon = activity!!.getDrawable(R.drawable.gamm_toolbar_back_white)
        } else {
            view?.findViewById<Toolbar>(ResourceIds.Id.gammToolbarQrcode)?.navigationIcon = resources.getDrawable(R.drawable.gamm_toolbar_back_white)
        }

        barcodeScannerView = view?.findViewById<DecoratedBarcodeView>(ResourceIds.Id.gammQrcodeSacnner)

        val viewFinder = barcodeScannerView?.viewFinder

        // The manager needs the scanner view first; initializeFromIntent then reads the host
        // intent and any saved state, and only after that does decode() start scanning.
        captureManager = CaptureManager(activity as Activity?, barcodeScannerView)

        captureManager?.initializeFromIntent(activity!!.intent, savedInstanceState)

        captureManager?.decode()

        return view
    }

    override fun onNavigationClick() {
        hostActivity?.finish()
    }

    override fun onToolbarMenuItemClick(item: MenuItem) {
    }

    override fun initData() {

    }

    override fun onBackPressed(): Boolean {
        return super.onBackPressed()
    }

    override fun onResume() {
        super.onResume()

        // The capture manager follows the fragment's resume and pause.
        captureManager?.onResume()

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful image pick is handled; cancels, null data and other codes are ignored.
        // The Uri may still be null and is passed on as is.
        if(requestCode == requestPickImage) {
            if(resultCode == Activity.RESULT_OK) {
                data?.let {
                    // 这里开始识别图片二维码
                    val path = data.data
                    activity?.let {
                        ImageDecodeTask(it as Activity, path).execute()

                    }
                }
            }
        }
    }

    /**
     * True only when both read and write storage are granted; false when no activity is attached.
     */
    private fun hasStoragePermission(): Boolean {
        activity?.let {
            return ContextCompat.checkSelfPermission(activity as Context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(activity as Context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        }
        return false
    }

    private fun ensureStoragePermission() {
        // Runtime permissions exist from API 23; below that the picker opens at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasStoragePermission()) {
            ActivityCompat.requestPermissions(activity!!, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), requestPermission)
        } else {
            pickImageFromGallery()
        }
    }

    private fun pickImageFromGallery() {
        val photoPickerIntent = Intent(Intent.ACTION_GET_CONTENT)
        photoPickerIntent.addCategory(Intent.CATEGORY_OPENABLE)
        photoPickerIntent.type = "image/*"
        // setDataAndType sets both the image collection URI and the MIME filter; the pick comes
        // back to onActivityResult under requestPickImage.
        photoPickerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        startActivityForResult(photoPickerIntent, requestPickImage)
    }



    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Every result goes to CaptureManager first, then this fragment's own request code is
        // checked.
        captureManager!!.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if(requestCode == requestPermission) {
            // Only the first entry, READ_EXTERNAL_STORAGE as ordered in ensureStoragePermission,
            // decides; an empty array counts as denied and shows a dialog whose confirm opens the
            // app settings.
            if(grantResults.size != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickImageFromGallery()
            } else {
                val dialogCallback = (object : CommonTipsDialog.DialogCallback {
                    override fun confirm() {
                        openAppSettings(activity!!)
                    }
                })
                CommonTipsDialog(activity!!, "请在设置中开启扫码所需的文件存储权限", dialogCallback).show()
            }
        }
    }

    /**
     * Opens this app's system details page; any exception, such as no activity for the intent, is
     * swallowed.
     */
    fun openAppSettings(activity: Activity) {
        try {
            val localIntent = Intent()
            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // API 9 and above use the details action with a package URI; older versions name the
            // settings component and pass the package as an extra.
            if (Build.VERSION.SDK_INT >= 9) {
                localIntent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                localIntent.data = Uri.fromParts("package", activity.packageName, null)
            } else if (Build.VERSION.SDK_INT <= 8) {
                localIntent.action = Intent.ACTION_VIEW
                localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails")
                localIntent.putExtra("com.android.settings.ApplicationPkgName", activity.packageName)
            }
            activity.startActivity(localIntent)
        } catch (e: Exception) {
        }
    }

    override fun onPause() {
        super.onPause()

        captureManager?.onPause()

    }

    override fun onDestroy() {

        captureManager?.onDestroy()

        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Lets CaptureManager save state that initializeFromIntent restores in onCreateView.
        captureManager?.onSaveInstanceState(outState)
    }

    /**
     * Holds the activity only through a WeakReference. If it is gone, get() returns null, the cast
     * in handleResult throws, the catch prints it, and no result is delivered.
     */
    class ImageDecodeTask(activity: Activity, path : Uri?) : AsyncTask<String, Void, String>() {

        private val activityRef = WeakReference<Activity>(activity)

        private val imageUri = path

        override fun doInBackground(vararg params: String?): String {
            return decodeQrCode()
        }

        override fun onPostExecute(result: String?) {
            handleResult(result!!)
        }

        private fun decodeQrCode() : String {

            // 1920 and 1080 are passed as the target size; ScanCodeManager then parses the bitmap
            // into text.
            val bitmap = BitmapUtil.getBitmap(activityRef.get(), imageUri, 1920, 1080)
            return ScanCodeManager.parseBitmap(bitmap)
        }

        /**
         * Runs on the main thread: the activity is finished, then the text goes to
         * QrCodeScannerResultService with the account.
         */
        private fun handleResult(result : String) {
            super.onPostExecute(result)
            try {
                (activityRef.get() as Activity).finish()
                QrCodeScannerResultService.handleScanResult(account, result!!)
                Log.i("test", "onPostExecute: $result")
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

    }

}
