/*
 * Runs a chat-style feedback thread. It pages earlier messages from a list endpoint into feedItems
 * and adds the user's typed text, speech results and picked images as pending rows, which it then
 * uploads to a save endpoint. Every change to feedItems is followed by a matching adapter notify
 * call, and FeedAdapter reads that same list to choose one of five row layouts. lastFeedbackId
 * carries the paging cursor from one load to the next, while bindHolder records in insertPosition
 * the row that holds that cursor. When an upload ends, its pending row is found again by indexOf:
 * success clears the row's spinner and appends the first returned item, and every other outcome
 * removes the row.
 */
package com.dorsara.mobile.ui.setting.newFeed

import android.Manifest
import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView
import com.dorsara.assistlib.common.ActivityChecker
import com.dorsara.mobile.ui.ResourceManager
import com.dorsara.assistlib.container.FragmentAnimBean
import com.dorsara.assistlib.imgcompress.ImageCompressor
import com.dorsara.assistlib.imgcompress.OnCompressListener
import com.dorsara.assistlib.network.HttpClient
import com.dorsara.assistlib.permissionservice.Permission
import com.dorsara.assistlib.router.XRouter
import com.dorsara.mobile.R
import com.dorsara.mobile.base.BaseFragment
import com.dorsara.mobile.base.BaseNetCallback
import com.dorsara.mobile.base.GammApplication
import com.dorsara.mobile.netmodel.FeedbackListResBean
import com.dorsara.mobile.widget.ViewBorderBuilder
import com.squareup.picasso.Picasso
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.gamm_new_feefback_view.view.*
import okhttp3.Request
import java.io.File
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit

/**
 * 意见反馈
 */
class NewFeedBackFragment : BaseFragment(), TextWatcher, ISpeechListener {

    /**
     * Created in onCreate. The hold-to-talk touch listener registers this fragment as its listener
     * on press and calls stop on release. Results come back through the ISpeechListener overrides
     * onResult and onError.
     */
    var speechHelper: SpeechHelper? = null
        private set

    /**
     * Built once, lazily, by showSpeechPopup and reused on every later press.
     */
    var speechPopup: PopupWindow? = null
        private set
    /**
     * The image inside the popup whose drawable the interval ticker swaps to animate it.
     */
    var speechPopupImage: ImageView? = null
        private set

    /**
     * The 200 ms ticker that animates the popup. Releasing the touch disposes it and sets it to
     * null, so each press starts a fresh ticker.
     */
    var intervalDisposable: Disposable? = null
    /**
     * Written by bindHolder whenever it binds the row whose feedback_im_detail_id equals
     * lastFeedbackId. After a page is prepended, loadFeed adds the page's row count to it to find
     * the scroll target.
     */
    var insertPosition = 0
    /**
     * Set to true on every onScrolled call and reset to false at the end of every scroll-state
     * change.
     */
    var loadingMore = false

    /**
     * The only backing list for FeedAdapter, with the earliest loaded row at index 0. The first
     * load replaces it, and later loads and sends mutate it in place.
     */
    var feedItems: MutableList<FeedbackListResBean.FeedbackListItemDataBean>? = ArrayList()
    /**
     * Paging cursor sent as "last". A value of 0 makes loadFeed replace the list instead of
     * prepending to it. After each load it takes the id of the row at index 0; time rows copy
     * their message's id, so this still works when a time row comes first.
     */
    var lastFeedbackId: Int? = 0
    /**
     * Stays true only while the previous page returned at least 10 server rows. Both scroll
     * triggers check it before loading.
     */
    var hasMore = true
    /**
     * onScrolled ignores every event while this is true; onViewCreated clears it.
     */
    var initialLoad = true
        private set
    /**
     * Lower bound, in pixels, for both the width and the height of image rows in bindHolder.
     */
    val minImageSize = 300

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        speechHelper = SpeechHelper()
        // Requests storage read and audio recording together, the permissions the image picker and
        // speech input rely on.
        Permission.PermissionBuilder().setContext(activity).setPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO
        ).build().permission(null)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.gamm_new_feefback_view, null)
        setupToolbar(view, "意见反馈", R.color.c10, R.color.c7, R.drawable.gamm_toolbar_back_black)
        applyBorder(R.color.c4, view?.gammNewFeedbackInput)
        applyBorder(R.color.c6, view?.gammNewFeedbackInput2)
        // Called with the default insertPosition of -1. That marks this as the first load, so on
        // success it scrolls to the newest row instead of restoring a position.
        loadFeed()
        view?.gammNewFeedbackRecycle?.layoutManager = LinearLayoutManager(activity)
        view?.gammNewFeedbackRecycle?.adapter = FeedAdapter()
        view?.gammNewFeedbackRecycle?.addOnScrollListener(
            object : RecyclerView.OnScrollListener() {

                // Holds the most recent scroll state so onScrolled can tell that the user is
                // dragging.
                private var scrollState = 0
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    scrollState = newState
                    if (recyclerView.canScrollVertically(1)) {
                        if (hasMore && scrollState == RecyclerView.SCROLL_STATE_IDLE && !loadingMore && view.gammNewFeedbackRecycleMoreLoading.visibility == View.GONE) {
                            view.gammNewFeedbackRecycleMoreLoading.visibility = View.VISIBLE
                            loadFeed(0)
                        }
                    }
                    loadingMore = false
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    loadingMore = true
                    if (initialLoad) return
                    // Dragging past the first item loads older messages
                    if (view.gammNewFeedbackRecycleMoreLoading.visibility == View.GONE && scrollState == RecyclerView.SCROLL_STATE_DRAGGING && hasMore && (recyclerView.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition() == 0) {
                        // The spinner's visibility also serves as an in-flight flag. It is shown
                        // before loadFeed(0), and only the paging branch of loadFeed's success
                        // hides it, so another page request cannot start from this check while the
                        // spinner is visible.
                        view.gammNewFeedbackRecycleMoreLoading.visibility = View.VISIBLE
                        loadFeed(0)
                    }
                }
            }
        )
        // Borders the send button with corner colour c1. applyBorder always uses c6 instead, so
        // this button is styled inline.
        ViewBorderBuilder().setBorderColor(resources.getColor(R.color.c4)).setBorderWidth(2).setCornerColor(
            resources.getColor(
                R.color.c1
            )
        ).setCornerRadius(4f).apply(view?.gammNewFeedbackContentSend)
        view?.gammNewFeedbackContentSend?.setOnClickListener{
            // The text is cleared before the row is added. Clearing it fires afterTextChanged,
            // which hides the send button and shows the image button again.
            val content = view.gammNewFeedbackInput?.text.toString()
            view.gammNewFeedbackInput?.setText("")
            addTextItem(content)
        }
        view?.gammNewFeedbackImage?.setOnClickListener {
            // The result comes back in onActivityResult, which checks for this same request code.
            val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            intent.type = "image/*"
            startActivityForResult(intent, 10000)
        }
        view?.gammNewFeedbackVoice?.setOnClickListener {
            // The tag is compared with the string "0", which means keyboard mode. Any other value,
            // including an unset tag, is treated as voice mode and switched back to keyboard mode.
            if (view.gammNewFeedbackVoice?.tag == "0") {
                view.gammNewFeedbackVoice?.tag = "1"
                view.gammNewFeedbackVoice?.setImageResource(R.drawable.gamm_feedback_keyboard_input)
                view.gammNewFeedbackInput2.visibility = View.VISIBLE
                view.gammNewFeedbackInput.visibility = View.GONE
            } else {
                view.gammNewFeedbackVoice?.tag = "0"
                view.gammNewFeedbackVoice?.setImageResource(R.drawable.gamm_feedback_voice_inpiut)
                view.gammNewFeedbackInput.visibility = View.VISIBLE
                view.gammNewFeedbackInput2.visibility = View.GONE
            }
        }
        view?.gammNewFeedbackInput2?.setOnTouchListener(object :View.OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                // In keyboard mode the touch is not consumed, so the field behaves normally.
                if(view.gammNewFeedbackVoice?.tag == "0"){
                    return false
                }
                // Pressing registers the listener and shows the popup. Releasing or cancelling
                // stops the helper, dismisses the popup and ends the ticker. Returning true claims
                // the whole gesture, so the up event reaches this listener.
                if(event.action == MotionEvent.ACTION_DOWN){
                    speechHelper?.setListener(this@NewFeedBackFragment)
                    showSpeechPopup(view.gammNewFeedbackInputRoot)
                }else if(event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL){
                    speechHelper?.stop()
                    speechPopup?.dismiss()
                    intervalDisposable?.dispose()
                    intervalDisposable = null
                }
                return true
            }

        })
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The text watcher is added here, after onCreateView has finished its setup.
        view.gammNewFeedbackInput?.addTextChangedListener(this)
        initialLoad = false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Continues only for a successful pick with this request code while the activity passes
        // ActivityChecker. The URI is resolved to a path, compressed, and then added as a pending
        // image row.
        if(requestCode == 10000 && resultCode == Activity.RESULT_OK && ActivityChecker.checkActivity(activity)){
            try {
                val uri: Uri? = data?.data
                val path:String? = resolveImagePath(activity!!,uri)
                ImageCompressor.from(activity).load(path).ignoreBy(200).listener(object : OnCompressListener {
                    override fun onStart() {

                    }

                    override fun onSuccess(file: File?) {
                        val count = feedItems?.size
                        val feedbackItemBean = FeedbackListResBean.FeedbackListItemDataBean()
                        feedbackItemBean.img_url = "file://" + file?.absolutePath
                        // creator 0 sends the row through the branch of getItemViewType that
                        // returns the Peer view types.
                        feedbackItemBean.creator = 0
                        feedbackItemBean._showProgress = true
                        // _id stores the list index the new row was inserted at.
                        feedbackItemBean._id = count ?: 0
                        val options = BitmapFactory.Options()
                        // With inJustDecodeBounds set, decodeFile reads only the image header into
                        // options and returns no bitmap. That gives the size bindHolder needs
                        // without decoding any pixels.
                        options.inJustDecodeBounds = true
                        BitmapFactory.decodeFile(file?.absolutePath,options)
                        feedbackItemBean.width = options.outWidth
                        feedbackItemBean.height = options.outHeight
                        feedItems?.add(feedbackItemBean)
                        scrollToBottom(contentView?.gammNewFeedbackRecycle)
                        contentView?.gammNewFeedbackRecycle?.adapter?.notifyItemInserted(count ?: 0)
                        // The upload runs after the row is shown, so the spinner stays visible
                        // until the save request returns.
                        uploadFeedback(imagePath = file?.absolutePath, bean = feedbackItemBean)
                    }

                    override fun onError(e: Throwable?) {
                        toast.show("图片选择失败！")
                    }

                }).compress()
            }catch (ex: Exception){
                ex.printStackTrace()
                toast.show("图片选择失败！")
            }

        }
    }

    /**
     * A null scheme or a file scheme returns the URI's own path. A content scheme returns the DATA
     * column of the first cursor row. Any other scheme, a null or empty cursor, or a missing
     * column gives null.
     */
    fun resolveImagePath(context: Context, uri: Uri?): String? {
        if (uri == null)
            return null
        val scheme = uri!!.scheme
        var path: String? = null
        if (scheme == null || ContentResolver.SCHEME_FILE == scheme) {
            path = uri!!.path
        } else if (ContentResolver.SCHEME_CONTENT == scheme) {
            val cursor = context.contentResolver.query(
                uri,
                arrayOf(MediaStore.Images.ImageColumns.DATA),
                null,
                null,
                null
            )
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    val index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
                    if (index > -1) {
                        path = cursor.getString(index)
                    }
                }
                // The cursor is closed only after its value has been read, and only when the query
                // returned one.
                cursor.close()
            }
        }
        return path
    }


    override fun onResult(results: String?) {
        // Blank recognition results are dropped; any other result takes the same path as typed
        // text.
        if (TextUtils.isEmpty(results)) return
        addTextItem(results ?: "")
    }

    private fun addTextItem(text: String){
        // Read before the add, so it equals the index of the new row that notifyItemInserted
        // reports.
        val count = feedItems?.size
        val feedbackItemBean = FeedbackListResBean.FeedbackListItemDataBean()
        feedbackItemBean.content = text
        feedbackItemBean.creator = 0
        feedbackItemBean._showProgress = true
        feedbackItemBean._id = count ?: 0
        feedItems?.add(feedbackItemBean)
        scrollToBottom(contentView?.gammNewFeedbackRecycle)
        contentView?.gammNewFeedbackRecycle?.adapter?.notifyItemInserted(count ?: 0)
        // The bean itself goes along with the upload because the callbacks find the row again with
        // indexOf. A stored index would go stale if a page were prepended in the meantime.
        uploadFeedback(content = text, bean = feedbackItemBean)
    }

    override fun onError(error: String?) {
        toast.show(error?:"")
    }

    override fun onToolbarMenuItemClick(item: MenuItem) {


    }

    override fun initData() {

        backgroundRes = R.color.c7
    }

    /**
     * Both ways of leaving the screen first pass null to setLastActivityRef. Navigation then
     * finishes the host activity directly, while back defers to the base class.
     */
    override fun onNavigationClick() {
        GammApplication.setLastActivityRef(null)
        hostActivity.finish()
    }

    override fun onBackPressed(): Boolean {
        GammApplication.setLastActivityRef(null)
        return super.onBackPressed()
    }

    override fun onDestroy() {
        GammApplication.setDebugFlag(false)
        super.onDestroy()

    }

    override fun afterTextChanged(s: Editable?) {
        // Text that is only whitespace counts as empty. In that case the image button shows and
        // send hides; otherwise it is the reverse, so only one of the two is ever visible.
        val text = s.toString()
        if(TextUtils.isEmpty(text.trim())){
            contentView?.gammNewFeedbackImage?.visibility = View.VISIBLE
            contentView?.gammNewFeedbackContentSend?.visibility = View.GONE
        }else{
            contentView?.gammNewFeedbackContentSend?.visibility = View.VISIBLE
            contentView?.gammNewFeedbackImage?.visibility = View.GONE
        }

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    /**
     * Asks for 10 rows after the cursor. For each row flagged is_show_time, a time row is inserted
     * before it. That time row carries the created_at value and a copy of the row's id, so 10 rows
     * with 3 flags become 13 beans.
     */
    private fun loadFeed(insertPosition: Int = -1) {
        val params: MutableMap<String, Any> = LinkedHashMap()
        params["last"] = lastFeedbackId ?: 0
        params["size"] = 10
        HttpClient.getInstance().params(params).url("https://service.example/feedback-im/list").enqueue(object : BaseNetCallback<FeedbackListResBean>() {
            override fun onSuccess(request: Request?, response: FeedbackListResBean?): Boolean {
                if (!super.onSuccess(request, response)) return false
                val beans: MutableList<FeedbackListResBean.FeedbackListItemDataBean> = ArrayList()
                val dataList: List<FeedbackListResBean.FeedbackListItemDataBean>? = response?.data?.firstOrNull()?.list
                dataList?.forEach{
                    if (it.is_show_time == 1) {
                        val bean = FeedbackListResBean.FeedbackListItemDataBean()
                        bean._createTime = it.created_at
                        bean.feedback_im_detail_id = it.feedback_im_detail_id
                        beans.add(bean)
                    }
                    beans.add(it)

                }
                // Counts server rows, not beans. In the example above, 10 rows (13 beans) still
                // count as a full page, while 7 rows end paging.
                hasMore = (dataList?.size ?: 0) >= 10
                // With a cursor of 0 the whole list is replaced. Any other cursor puts the new
                // beans in front of the existing rows.
                if (lastFeedbackId == 0) {
                    feedItems = beans
                    contentView?.gammNewFeedbackRecycle?.adapter?.notifyDataSetChanged()
                } else {
                    if (beans.isNotEmpty()) {
                        feedItems?.addAll(0, beans)
                    }
                    // The range is reported at 0, where the rows were added.
                    contentView?.gammNewFeedbackRecycle?.adapter?.notifyItemRangeInserted(0, beans.size
                    )
                }
                if (feedItems?.isNotEmpty() == true) {
                    lastFeedbackId = feedItems?.get(0)?.feedback_im_detail_id

                }
                // The parameter insertPosition (default -1) separates the first load, which jumps
                // to the newest message, from paging, which hides the spinner and scrolls to the
                // row the field of the same name pointed at, shifted by the rows prepended.
                if (insertPosition == -1) {
                    scrollToBottom(contentView?.gammNewFeedbackRecycle)
                } else {
                    contentView?.gammNewFeedbackRecycleMoreLoading?.visibility= View.GONE
                    // Example: if the previous top row was last bound at position 0 and 13 beans
                    // were prepended, the scroll goes to 13, where that row now sits.
                    contentView?.gammNewFeedbackRecycle?.smoothScrollToPosition(this@NewFeedBackFragment.insertPosition + beans.size)
                }
                // Hidden on both branches of a successful load.
                contentView?.gammNewFeedbackRecycleLoading?.visibility= View.GONE
                return true
            }
        })
    }


    /**
     * Non-empty content is sent as the "content" parameter. Otherwise the file at imagePath is
     * attached as "img[]", so a call that passes only imagePath uploads the image.
     */
    private fun uploadFeedback(content: String? = "",imagePath: String? = "" ,bean: FeedbackListResBean.FeedbackListItemDataBean) {
        val httpBuilder = HttpClient.getInstance()
        val params: MutableMap<String, Any> = LinkedHashMap()
        if (!TextUtils.isEmpty(content)) {
            params["content"] = content!!
        } else {
            httpBuilder.addFile("img[]",File(imagePath))
        }
        httpBuilder.params(params).url("https://service.example/feedback-im/save").enqueue(object : BaseNetCallback<FeedbackListResBean>() {
            override fun onProgress(current: Long, total: Long, done: Boolean) {

            }

            override fun onFailure(request: Request?, e: Throwable?) {
                super.onFailure(request, e)
                // Network failure, an error response and a rejected success (below) all remove the
                // pending row, so it stays only after an accepted save.
                removePendingItem(bean)
            }

            override fun onError(request: Request?, code: Int, message: String?) {
                super.onError(request, code, message)
                removePendingItem(bean)
            }

            override fun onSuccess(request: Request?, response: FeedbackListResBean?): Boolean {
                val superr = super.onSuccess(request, response)
                if (!superr) {
                    removePendingItem(bean)
                    return false
                }
                // Clears the spinner flag and redraws only that row, if it is still in the list.
                bean._showProgress = false
                val index = feedItems?.indexOf(bean) ?: -1
                if (index >= 0) contentView?.gammNewFeedbackRecycle?.adapter?.notifyItemChanged(index)
                if (response?.data?.firstOrNull()?.list != null) {
                    if (response.data?.firstOrNull()?.list != null && response.data?.firstOrNull()?.list?.isNotEmpty()!!) {
                        // Only the first item of the first data entry is used. It is appended at
                        // the end of the list, not next to the row that was sent.
                        val item: FeedbackListResBean.FeedbackListItemDataBean? = response.data?.firstOrNull()?.list?.get(0)
                        if (item != null) {
                            val count = feedItems?.size
                            feedItems?.add(item)
                            scrollToBottom(contentView?.gammNewFeedbackRecycle)
                            contentView?.gammNewFeedbackRecycle?.adapter?.notifyItemInserted(count ?: 0)
                        }
                    }
                }
                return true
            }
        })
    }

    private fun scrollToBottom(view:RecyclerView?){
        // Targets the position equal to feedItems' current size. Callers invoke this after adding
        // to the list.
        view?.smoothScrollToPosition(feedItems?.size ?:0)
    }

    private fun removePendingItem(bean: FeedbackListResBean.FeedbackListItemDataBean) {
        val index = feedItems?.indexOf(bean) ?: -1
        // Does nothing if the row is already gone, so a later callback for the same bean cannot
        // remove a different row.
        if (index < 0) return
        feedItems?.removeAt(index)
        contentView?.gammNewFeedbackRecycle?.adapter?.notifyItemRemoved(index)
    }

    /**
     * Reads feedItems directly on every call and keeps no copy, which is why each change to the
     * list is followed by a notify call.
     */
    inner class FeedAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        var viewTypeTextSelf = 0
            private set
        val viewTypeImageSelf = 1
        val viewTypeTextPeer = 2
        val viewTypeImagePeer = 3
        val viewTypeTime = 4

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return createHolder(parent, viewType)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            bindHolder(holder as ItemViewHolder, position)
        }

        override fun getItemCount(): Int {
            return feedItems?.size ?: 0
        }

        fun createHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            val context: Context = this@NewFeedBackFragment.context!!
            // Each of the five types returned by getItemViewType gets its own view. Any other
            // value falls back to the image layout built for viewTypeImageSelf.
            return when (viewType) {
                viewTypeTextSelf -> ItemViewHolder(viewTypeTextSelf, FeedItemViewFactory.createTextSelfView(context))
                viewTypeImageSelf -> ItemViewHolder(viewTypeImageSelf, FeedItemViewFactory.createImageSelfView(context))
                viewTypeTextPeer -> ItemViewHolder(viewTypeTextPeer, FeedItemViewFactory.createTextPeerView(context))
                viewTypeImagePeer -> ItemViewHolder(viewTypeImagePeer, FeedItemViewFactory.createImagePeerView(context))
                viewTypeTime -> ItemViewHolder(viewTypeTime, FeedItemViewFactory.createTimeView(context))
                else -> ItemViewHolder(viewTypeImageSelf, FeedItemViewFactory.createImageSelfView(context))
            }
        }

        fun bindHolder(holder: ItemViewHolder, position: Int) {
            val item = feedItems?.get(position)
            if (item?._showProgress == true) {
                holder.uploadProgress?.visibility = View.VISIBLE
            } else {
                holder.uploadProgress?.visibility = View.GONE
            }
            // A side effect of binding: it records where the cursor row currently sits, for
            // loadFeed's restore scroll.
            if (lastFeedbackId == item?.feedback_im_detail_id) {
                insertPosition = position
            }
            when (holder.viewType) {
                viewTypeTextSelf, viewTypeTextPeer -> holder.contentText?.text = item?.content ?: ""
                viewTypeImageSelf, viewTypeImagePeer -> {
                    // A zero dimension becomes 300. Any other dimension is divided by 3 and raised
                    // to at least 300. For example, 1200×600 becomes 400×300, and 600×0 becomes
                    // 300×300.
                    var width = if(item?.width == 0)minImageSize else item?.width!! / 3
                    if(width < minImageSize){
                        width = minImageSize
                    }
                    var height = if(item?.height == 0)minImageSize else item?.height!! /3
                    if(height < minImageSize){
                        height = minImageSize
                    }
                    val layoutParams = holder.imageRoot?.layoutParams
                    if (layoutParams != null) {
                        layoutParams.width = width
                        layoutParams.height = height
                    }
                    holder.imageRoot?.layoutParams = layoutParams
                    // The image is resized to the same box given to imageRoot, and the placeholder
                    // and the error image use the same drawable.
                    Picasso.get().load(item?.img_url).resize(width, height).placeholder(R.drawable.gamm_default_img).error(R.drawable.gamm_default_img).into(holder.imageView)
                    holder.imageView?.setOnClickListener {
                        // Pushes the full-image screen with the animation pair, adding the row's
                        // img_url to the route as its image query value.
                        XRouter.Builder().from(this@NewFeedBackFragment).push()
                            .setAnim(FragmentAnimBean(R.anim.gamm_feedback_bigimage_in, R.anim.gamm_feedback_bigimage_out, R.anim.gamm_feedback_bigimage_in, R.anim.gamm_feedback_bigimage_out))
                            .to("gamm://feedbackimage?image=" + item?.img_url).go()
                    }
                }
                viewTypeTime -> holder.systemText?.text = item?._createTime ?: ""
            }
        }

        override fun getItemViewType(position: Int): Int {
            // A non-empty _createTime makes a row a time row whatever its creator. Otherwise a
            // non-empty img_url picks the image type and anything else picks text. creator 1
            // selects the Self types, and any other value selects the Peer types.
            val item = feedItems?.get(position)
            if (item?.creator == 1) {
                if (!TextUtils.isEmpty(item._createTime)) return viewTypeTime
                return if (!TextUtils.isEmpty(item.img_url)) viewTypeImageSelf else viewTypeTextSelf
            } else {
                if (!TextUtils.isEmpty(item?._createTime)) return viewTypeTime
                return if (!TextUtils.isEmpty(item?.img_url)) viewTypeImagePeer else viewTypeTextPeer
            }
        }

        /**
         * Looks up only the views its type uses and leaves the others null, which is why
         * bindHolder reaches them through safe calls. Time rows have no uploadProgress, so the
         * spinner flag has no effect on them.
         */
        inner class ItemViewHolder(val viewType: Int, root: ViewGroup) :  RecyclerView.ViewHolder(root) {
            var uploadProgress: ProgressBar? = null
                private set
            var contentText: TextView? = null
                private set
            var imageView: ImageView? = null
                private set
            var imageRoot: FrameLayout? = null
                private set
            var systemText: TextView? = null
                private set

            init {
                when (viewType) {
                    viewTypeTextSelf, viewTypeTextPeer ->{
                        uploadProgress = root.findViewById(R.id.gammAnkoFeedbackUploading)
                        contentText = root.findViewById(R.id.gammAnkoFeedbackItemContent)
                    }
                    viewTypeImageSelf, viewTypeImagePeer -> {
                        uploadProgress =  root.findViewById(R.id.gammAnkoFeedbackUploading)
                        imageView =  root.findViewById(R.id.gammAnkoFeedbackItemImage)
                        imageRoot =  root.findViewById(R.id.gammAnkoFeedbackItemRoot)
                    }
                    viewTypeTime -> systemText = root.findViewById(R.id.gammAnkoFeedbackItemContentSys)
                }
            }
        }
    }




    /**
     * Draws a 2-wide border in the given colour with radius 4 and corner colour c6.
     */
    private fun applyBorder(color: Int, view: View?) {
        ViewBorderBuilder().setBorderColor(resources.getColor(color)).setBorderWidth(2).setCornerColor(
            resources.getColor(
                R.color.c6
            )
        ).setCornerRadius(4f).apply(view)
    }

    /**
     * Builds the popup on first use. After that each call toggles it: when the popup is already
     * showing it is only dismissed, and no ticker starts.
     */
    private fun showSpeechPopup(view: View?) {
        if (speechPopup == null) {
            val inflater: LayoutInflater = activity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val popupView: View = inflater.inflate(R.layout.gamm_feedback_speech_popup_view, null)
            speechPopupImage = popupView.findViewById(R.id.gammFeedbackPopupImg)
            speechPopup = PopupWindow(popupView)
            // The popup is a square with side screen width / 5.5; a width of 1080 px gives 196.36,
            // truncated to 196.
            val popupSize: Double = resources.displayMetrics.widthPixels.toDouble() / 5.5
            speechPopup?.width = popupSize.toInt()
            speechPopup?.height = popupSize.toInt()
            speechPopup?.setBackgroundDrawable(BitmapDrawable())
            speechPopup?.isOutsideTouchable = true
            speechPopup?.isFocusable = false
        }
        if (speechPopup != null && speechPopup!!.isShowing) {
            speechPopup?.dismiss()
        } else {
            speechPopup?.showAtLocation(view, Gravity.BOTTOM, 0, 350)
            var step = 1
            // interval emits on a background scheduler, so observeOn moves each tick to the main
            // thread before an image view is touched. The first tick arrives at once because the
            // initial delay is 0.
            intervalDisposable = Observable.interval(0, 200, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(object :
                Consumer<Long> {
                override fun accept(tick: Long?) {
                    speechPopupImage?.setImageResource(ResourceManager.getInstance().getDrawableId("gamm_feedback_speech_$step"))
                    // Cycles through drawables 1, 2, 3 and back to 1. step lives inside this call,
                    // so every new showing starts again from 1.
                    step = if (step >= 3) 1 else (step + 1)
                }
            })
        }
    }
}
