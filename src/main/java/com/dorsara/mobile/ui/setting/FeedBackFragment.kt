/*
 * Runs a feedback screen that collects up to 250 characters of text, up to three picked images and
 * dictated speech, then sends them to the server. Picked images are compressed as they arrive and
 * kept in selectedImages, which the horizontal RecyclerView adapter reads directly. Tapping submit
 * uploads the images first. It then joins the returned ids into imgIds, and only then calls
 * submitFeedback to post the text with those ids. Holding the voice button snapshots the current
 * text into draftText and streams recognizer results into resultSegments, which onResult rebuilds
 * into the edit box. The recognizer is created in onCreate and destroyed in onDestroy.
 */
package com.dorsara.mobile.ui.setting

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.dorsara.assistlib.common.ActivityChecker
import com.dorsara.assistlib.common.ZTLog
import com.dorsara.assistlib.imgcompress.ImageCompressor
import com.dorsara.assistlib.imgcompress.OnCompressListener
import com.dorsara.assistlib.network.HttpClient
import com.dorsara.assistlib.permissionservice.Permission
import com.dorsara.assistlib.permissionservice.PermissionCallback
import com.dorsara.mobile.R
import com.dorsara.mobile.ResourceIds.Id.gammFeedbackEdit
import com.dorsara.mobile.ResourceIds.Id.gammFeedbackEditCount
import com.dorsara.mobile.ResourceIds.Id.gammFeedbackSelect
import com.dorsara.mobile.ResourceIds.Id.gammFeedbackSelectedImgs
import com.dorsara.mobile.ResourceIds.Id.gammFeedbackVoice
import com.dorsara.mobile.ResourceIds.Id.gammFeedbackWave
import com.dorsara.mobile.ResourceIds.Id.gammToolbarRight
import com.dorsara.mobile.base.BaseFragment
import com.dorsara.mobile.base.BaseNetCallback
import com.dorsara.mobile.base.GammApplication
import com.dorsara.mobile.netmodel.BaseNetBean
import com.dorsara.mobile.netmodel.UploadImgResBean
import com.dorsara.mobile.ui.common.CommonTipsDialog
import com.dorsara.mobile.widget.WaveView
import com.iflytek.cloud.ErrorCode
import com.iflytek.cloud.InitListener
import com.iflytek.cloud.RecognizerListener
import com.iflytek.cloud.RecognizerResult
import com.iflytek.cloud.SpeechConstant
import com.iflytek.cloud.SpeechError
import com.iflytek.cloud.SpeechRecognizer
import com.squareup.picasso.Picasso

import okhttp3.Request

import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.textColor
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

import java.io.File

/**
 * <p>标题：意见反馈</p>
 * <p>功能：意见反馈</p>
 */
@Deprecated("deprecated")
class FeedBackFragment : BaseFragment(), TextWatcher, RecognizerListener {
    private var viewCache: HashMap<Any?, Any?>? = null                                       // 页面内的 View 组件缓存
    var contentEdit: EditText? = null
    private var countView: TextView? = null
    var imageList: RecyclerView? = null
    var waveView: WaveView? = null

    val selectedImages = mutableListOf<SelectedImgBean>()                               // 选择的图片列表
    /**
     * Reset to empty on every submit tap and rebuilt by uploadImages as comma-joined ids, e.g. ids
     * 11 and 12 give "11,12".
     */
    var imgIds = ""                                                                     // 上传的图片的 id
    /**
     * Because this is a LinkedHashMap, a result whose key was already seen replaces its text
     * without changing its position.
     */
    private val resultSegments = linkedMapOf<String?, String>()                         // 语音转文本的结果片段
    var recognizer: SpeechRecognizer? = null                                            // 语音识别器
    /**
     * Lets every onResult rebuild the whole box as draft plus segments instead of appending to
     * text that already holds earlier dictation.
     */
    var draftText = ""                                                                  // 开始语音输入前已有的文本

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // An init failure only shows a toast with the error code; later calls still go through the
        // same recognizer reference.
        recognizer = SpeechRecognizer.createRecognizer(activity, InitListener {
            if (it != ErrorCode.SUCCESS) {
                toast.show("初始化失败（$it）")
            }
        })

        recognizer?.setParameter(SpeechConstant.PARAMS, null)
        // Results are requested as JSON because onResult reads "sn" and parseSpeechJson reads "ws"
        // and "cw" from that JSON.
        recognizer?.setParameter(SpeechConstant.ENGINE_TYPE, "cloud")
        recognizer?.setParameter(SpeechConstant.RESULT_TYPE, "json")
        recognizer?.setParameter(SpeechConstant.LANGUAGE, "zh_cn")
        recognizer?.setParameter(SpeechConstant.ACCENT, "mandarin")
        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        recognizer?.setParameter(SpeechConstant.VAD_BOS, "4000")
        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
        recognizer?.setParameter(SpeechConstant.VAD_EOS, "1000")
        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        recognizer?.setParameter(SpeechConstant.ASR_PTT, "1")

        // Asks for storage and audio up front with no callback; the picker and voice handlers
        // request their own permission again before use.
        Permission.PermissionBuilder().setContext(activity)
            .setPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO")
            .build()
            .permission(null)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v: View? = inflater.inflate(R.layout.gamm_feefback_view, null)
        setupToolbar(v, "意见反馈", R.color.c10, R.color.c7, R.drawable.gamm_toolbar_back_black)

        v?.findViewById<TextView>(gammToolbarRight)?.apply {
            visibility = View.VISIBLE
            text = "提交"
            textColor = this@FeedBackFragment.resources.getColor(R.color.c10)
            // The rules run in this order. Empty text with no images does nothing. Images without
            // text show a prompt. Images with text go through uploadImages, which calls
            // submitFeedback itself. Text alone is submitted directly.
            onClick {
                imgIds = ""
                if (selectedImages.isEmpty()) {
                    if (TextUtils.isEmpty(contentEdit?.text)) {
                        return@onClick
                    }
                }

                if (selectedImages.isNotEmpty()) {
                    if (TextUtils.isEmpty(contentEdit?.text)) {
                        toast.show("请补充些文字描述")
                        return@onClick
                    }
                }

                if (selectedImages.isNotEmpty()) {
                    uploadImages()
                    return@onClick
                }

                submitFeedback()
            }
        }

        contentEdit = v?.findViewById(gammFeedbackEdit)
        contentEdit?.addTextChangedListener(this)
        // Applies to typing, pasting and the setText in onResult alike, so dictated text is cut at
        // 250 characters too.
        contentEdit?.filters = arrayOf(LengthFilter())

        countView = v?.findViewById(gammFeedbackEditCount)
        // The layout text is used as a format template and filled with 0; after the first edit,
        // afterTextChanged replaces it with the "n/250" form.
        countView?.also {
            val content = it.text.toString()
            it.text = String.format(content, 0)
        }

        // The three-image cap is checked when the button is tapped; request code 10000 must match
        // the check in onActivityResult.
        v?.findViewById<FrameLayout>(gammFeedbackSelect)?.onClick {
            Permission.PermissionBuilder().setContext(activity)
                .setPermissions("android.permission.READ_EXTERNAL_STORAGE")
                .build()
                .permission(object : PermissionCallback {
                    override fun onGranted(vararg permissions: String?) {
                        when {
                            selectedImages.size < 3 -> {
                                val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                                intent.type = "image/*"
                                startActivityForResult(intent, 10000)
                            }
                            else -> toast.show("只能上传3张图片")
                        }
                    }

                    override fun onDenied(vararg permissions: String?) {}
                })
        }

        imageList = v?.findViewById(gammFeedbackSelectedImgs)
        imageList?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        imageList?.adapter = SelectedImageAdapter()

        waveView = v?.findViewById(gammFeedbackWave)
        v?.findViewById<ImageView>(gammFeedbackVoice)?.apply {
            // The image works as press-and-hold: ACTION_DOWN starts dictation and ACTION_UP or
            // ACTION_CANCEL stops it.
            setOnTouchListener { _, event ->
                if (event?.action == MotionEvent.ACTION_DOWN) {
                    // Taken before the permission check, so the snapshot and cleared segments are
                    // in place before any result can arrive.
                    draftText = contentEdit?.text.toString()
                    resultSegments.clear()

                    Permission.PermissionBuilder().setContext(activity)
                        .setPermissions("android.permission.RECORD_AUDIO")
                        .build()
                        .permission(object : PermissionCallback {
                            override fun onGranted(vararg permissions: String?) {
                                // A null code means there was no recognizer; any code other than
                                // SUCCESS is shown and the wave is not started.
                                val code = recognizer?.startListening(this@FeedBackFragment)

                                if (code == null || code != ErrorCode.SUCCESS) {
                                    toast.show("听写失败（$code）")
                                } else {
                                    waveView?.startWave()
                                    toast.show("请开始说话…")
                                }
                            }

                            override fun onDenied(vararg permissions: String?) {}
                        })

                } else if (event?.action == MotionEvent.ACTION_UP || event?.action == MotionEvent.ACTION_CANCEL) {

                    recognizer?.stopListening()
                    waveView?.stopWave()

                }
                // Consuming every event keeps this view as the touch target, so the matching UP or
                // CANCEL is delivered here.
                true
            }
        }

        return v
    }

    override fun initData() {
        this.backgroundRes = R.color.c7
    }

    override fun onVolumeChanged(volume: Int, data: ByteArray?) {}

    /**
     * The text is rebuilt from all stored segments in first-seen order. For example, draft "Hi"
     * with segments {"1": "你好", "2": "。"} shows "Hi你好。". The cursor is then moved to the end. If
     * the outer JSON fails to parse, sn stays null, so all such results share one null key.
     */
    override fun onResult(results: RecognizerResult?, isLast: Boolean) {
        // 这里取出 results.resultString 的最外层节点 sn，当做 key 使用
        var sn: String? = null
        try {
            val resultJson = JSONObject(results?.resultString)
            sn = resultJson.optString("sn")
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val text = parseSpeechJson(results?.resultString)
        resultSegments[sn] = text

        // 最终展示的文本
        val stringBuffer = StringBuffer()
        resultSegments.keys.forEach {
            val segment = resultSegments[it]
            stringBuffer.append(segment)
        }

        contentEdit?.setText(draftText + stringBuffer.toString())
        contentEdit?.setSelection(contentEdit?.length() ?: 0)
    }

    override fun onBeginOfSpeech() {}

    override fun onEvent(eventType: Int, arg1: Int, arg2: Int, obj: Bundle?) {}

    override fun onEndOfSpeech() {}

    override fun onError(speechError: SpeechError?) {
        // Shows the SDK's plain error text, or an empty toast when the error is null.
        toast.show(speechError?.getPlainDescription(true).orEmpty())
    }

    /**
     * <p>标题：解析语音转文本的结果</p>
     * <p>功能：解析语音转文本的结果</p>
     */
    fun parseSpeechJson(json: String?): String {
        val sb = StringBuffer()

        try {
            val tokener = JSONTokener(json)
            val ws = JSONObject(tokener).getJSONArray("ws")
            val cws = (0 until ws.length()).map { ws.getJSONObject(it).getJSONArray("cw") }
            val words = cws.map { it.getJSONObject(0) }
            words.forEach {
                sb.append(it.getString("w"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return sb.toString()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        // For example, 12 characters show "12/250"; it runs after both typing and the setText in
        // onResult.
        countView?.text = String.format("%s/250", s?.length)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the picker result with code 10000 and RESULT_OK is handled, and only while
        // ActivityChecker accepts the activity.
        if (requestCode == 10000 && resultCode == Activity.RESULT_OK) {
            if (ActivityChecker.checkActivity(activity)) {
                try {
                    val uri = data?.data
                    val path = resolveImagePath(activity!!, uri)
                    // Compression is asynchronous; the image is added only in onSuccess, and
                    // onError shows a toast without changing the list.
                    ImageCompressor.from(activity)
                            .load(path)
                            .ignoreBy(180)
                            .listener(object : OnCompressListener {
                                override fun onSuccess(file: File?) {
                                    val bean = SelectedImgBean("file://" + file?.absolutePath)
                                    selectedImages.add(bean)
                                    imageList?.adapter?.notifyItemInserted(imageList?.adapter?.itemCount ?: 0)
                                }

                                override fun onStart() {}
                                override fun onError(e: Throwable?) {
                                    toast.show("图片选择失败！")
                                }
                            })
                            .compress()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
    }

    /**
     * <p>标题：解析图片地址</p>
     * <p>功能：解析图片地址</p>
     */
    fun resolveImagePath(context: Context, uri: Uri?): String? {
        if (uri == null) {
            return null
        }

        var path: String? = null
        val scheme = uri.scheme
        if (scheme == null || ContentResolver.SCHEME_FILE == scheme) {
            path = uri.path
        } else if (ContentResolver.SCHEME_CONTENT == scheme) {
            val cursor = context.contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    val columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
                    if (columnIndex > -1) {
                        path = cursor.getString(columnIndex)
                    }
                }
                // Closed on every path once the cursor is non-null, including when there are no
                // rows.
                cursor.close()
            }
        }

        return path
    }

    /**
     * <p>标题：提交反馈意见</p>
     * <p>功能：提交反馈意见</p>
     */
    fun submitFeedback() {
        showLoading()

        val params = mutableMapOf<String, Any?>()
        params["content"] = contentEdit?.text ?: ""
        params["img_ids"] = imgIds

        HttpClient.getInstance()
                .params(params)
                .url("https://api.example/feedback/submit")
                .enqueue(object : BaseNetCallback<BaseNetBean<Any>>() {
                    override fun onSuccess(request: Request?, bean: BaseNetBean<Any>?): Boolean {
                        // The base callback decides whether the response counts as success;
                        // returning false passes that rejection on.
                        if (!super.onSuccess(request, bean)) {
                            dismissLoading()
                            return false
                        }

                        toast.show("感谢您的反馈，我们会尽快处理")
                        hostActivity.finish()

                        return true
                    }

                    override fun onFailure(request: Request?, e: Throwable?) {
                        super.onFailure(request, e)
                        dismissLoading()
                    }

                    override fun onError(request: Request?, code: Int, msg: String?) {
                        super.onError(request, code, msg)
                        dismissLoading()
                    }
                })
    }

    /**
     * <p>标题：上传图片</p>
     * <p>功能：上传图片</p>
     */
    fun uploadImages() {
        showLoading()

        val form = HttpClient.getInstance()

        selectedImages.forEachIndexed { index, bean ->
            form.addFile("feedback_img[$index]", File(bean.imgPath?.replace("file://", "")))
        }

        // The image fields are added through addFile above, so the ordinary parameter map is
        // empty.
        form.params(mutableMapOf<String, Any?>())
                .url("https://api.example/file/upload-imgs")
                .enqueue(object : BaseNetCallback<UploadImgResBean>() {
                    override fun onSuccess(request: Request?, bean: UploadImgResBean?): Boolean {
                        if (!super.onSuccess(request, bean)) {
                            dismissLoading()
                            return false
                        }

                        // Dismissed before the results are checked; submitFeedback shows the
                        // loading view again when it runs.
                        dismissLoading()

                        val list = bean?.data?.firstOrNull()?.res_lists
                        // The count must equal the number of selected images, so each image has
                        // exactly one result before any ids are joined.
                        if (list != null && list.size == selectedImages.size) {
                            list.indices.forEach {
                                val item = list[it]

                                if (item != null && item.code == 0) {
                                    // The first id is added bare and later ones get a comma
                                    // prefix, which gives "11,12" rather than ",11,12".
                                    if (imgIds == "") {
                                        imgIds += item.imgId
                                    } else {
                                        imgIds += ",${item.imgId}"
                                    }
                                } else {
                                    toast.show("图片上传失败，请重试!")
                                    // This returns from onSuccess, not just from the forEach
                                    // lambda, so submitFeedback is skipped. imgIds may keep
                                    // partial ids until the next submit tap clears it.
                                    return false
                                }
                            }

                            submitFeedback()
                        } else {
                            toast.show("图片上传失败，请重试!")
                            return false
                        }

                        return true
                    }

                    override fun onFailure(request: Request?, e: Throwable?) {
                        super.onFailure(request, e)
                        dismissLoading()
                    }

                    override fun onError(request: Request?, code: Int, msg: String?) {
                        super.onError(request, code, msg)
                        dismissLoading()
                    }

                    override fun onProgress(currentBytes: Long, totalBytes: Long, done: Boolean) {
                        ZTLog.d("currentBytes: $currentBytes, totalBytes: $totalBytes, done: $done")
                    }
                })
    }

    /**
     * The overflow is the resulting length minus 250, with the replaced range dest[dstart, dend)
     * subtracted. For example, 248 existing characters plus 5 inserted give an overflow of 3, so
     * the first 2 are kept. If the overflow is at least the source length, nothing is inserted.
     */
    inner class LengthFilter : InputFilter {
        override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence {
            // 字数超出的个数
            val overflowCount = (dest?.length ?: 0) - (dend - dstart) + source.length - 250
            return if (overflowCount > 0) {
                if (TextUtils.isEmpty(source)) {
                    ""
                } else {
                    if (source.length > overflowCount) {
                        source.toString().subSequence(0, source.length - overflowCount)
                    } else {
                        ""
                    }
                }
            } else {
                source
            }
        }
    }

    /**
     * Holds no copy of its own: it reads selectedImages on every call, so each change to that list
     * must be followed by a notify call.
     */
    inner class SelectedImageAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val holder = createItemHolder(parent, viewType)
            return holder
        }

        fun createItemHolder(parent: ViewGroup, viewType: Int): ImageHolder {
            val root = LayoutInflater.from(parent.context).inflate(R.layout.gamm_feedback_img_view, parent, false)
            return ImageHolder(root)
        }

        override fun getItemCount(): Int {
            return selectedImages.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            bindItem(holder as ImageHolder, position)
        }

        fun bindItem(holder: ImageHolder, position: Int) {
            // The placeholder and error drawables are the same, so a missing file shows the
            // default image.
            Picasso.get().load(selectedImages[position].imgPath)
                    .placeholder(R.drawable.gamm_default_img)
                    .error(R.drawable.gamm_default_img)
                    .into(holder.image)
        }

        inner class ImageHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val image: ImageView = itemView.findViewById<View>(R.id.gammFeedbackSelectImg) as ImageView
            val deleteButton: ImageView = itemView.findViewById<View>(R.id.gammFeedbackSelectImgDelete) as ImageView

            /**
             * Removes the entry at the holder's current layoutPosition from the shared list and
             * tells the adapter which position went away.
             */
            init {
                // 删除图片
                deleteButton.onClick {
                    selectedImages.removeAt(layoutPosition)
                    imageList?.adapter?.notifyItemRemoved(layoutPosition)
                }
            }
        }
    }

    /**
     * Returning false lets the host handle back as usual. With unsent text or images, a
     * confirmation dialog is shown and true consumes the press. If ActivityChecker rejects the
     * activity, false is returned and no dialog is shown.
     */
    override fun onBackPressed(): Boolean {
        if (TextUtils.isEmpty(contentEdit?.text) && selectedImages.isEmpty()) {
            return false
        } else {
            if (ActivityChecker.checkActivity(activity)) {
                CommonTipsDialog(activity!!, "您的意见反馈还未提交，确定离开吗？", object : CommonTipsDialog.DialogCallback {
                    override fun confirm() {
                        hostActivity.finish()
                    }
                }).show()
                return true
            }
        }

        return false
    }

    /**
     * This mirrors onBackPressed, but it finishes directly when no dialog can be shown.
     */
    override fun onNavigationClick() {
        if (TextUtils.isEmpty(contentEdit?.text) && selectedImages.isEmpty()) {
            hostActivity.finish()
        } else {
            if (ActivityChecker.checkActivity(activity)) {
                CommonTipsDialog(activity!!, "您的意见反馈还未提交，确定离开吗？", object : CommonTipsDialog.DialogCallback {
                    override fun confirm() {
                        hostActivity.finish()
                    }
                }).show()
            } else {
                // With no usable activity for the dialog, leaving proceeds without confirmation.
                hostActivity.finish()
            }
        }
    }

    override fun onToolbarMenuItemClick(item: MenuItem) {

    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    /**
     * The recognizer created in onCreate is destroyed here, after the compressor cancel call and
     * before super.onDestroy.
     */
    override fun onDestroy() {
        ImageCompressor.cancel(GammApplication.getAppContext(), "")
        recognizer?.destroy()
        super.onDestroy()
    }

    override fun clearCache() {
        viewCache?.clear()
    }

    data class SelectedImgBean(
            val imgPath: String?
    )
}
