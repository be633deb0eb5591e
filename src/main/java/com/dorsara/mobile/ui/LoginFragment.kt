/*
 * Shows a time-based password as a grid of single characters, three progress bars that fill over
 * each minute, and a clock shifted by a stored server offset. createView starts a 200 ms handler
 * loop that advances the bars and calls refreshPasswd once all three are full. refreshPasswd
 * resyncs the bars to the current second and installs a new PasswdAdapter only when the password
 * changes. Between onResume and onStop a Timer posts a message each second to redraw the clock,
 * whose offset requestPassportTime stores. SqlBrite queries supply the images, and a receiver
 * opens a failure page when QR login fails.
 */
package com.dorsara.mobile.ui

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.dorsara.assistlib.common.ActivityChecker
import com.dorsara.assistlib.common.SharedPreferencesCompat
import com.dorsara.assistlib.common.ZTDimen
import com.dorsara.assistlib.imgcompress.ImageCompressor
import com.dorsara.assistlib.imgcompress.OnCompressListener
import com.dorsara.assistlib.network.HttpClient
import com.dorsara.assistlib.permissionservice.Permission
import com.dorsara.assistlib.permissionservice.PermissionCallback
import com.dorsara.assistlib.router.XRouter
import com.dorsara.mobile.R
import com.dorsara.mobile.ResourceIds
import com.dorsara.mobile.base.BaseNetCallback
import com.dorsara.mobile.base.GammApplication
import com.dorsara.mobile.base.LazyLoadFragment
import com.dorsara.mobile.base.QrCodeScannerResultService
import com.dorsara.mobile.db.AccountKeys
import com.dorsara.mobile.netmodel.AccountInfoResBean
import com.dorsara.mobile.netmodel.PassportTimeResBean
import com.dorsara.mobile.ui.game.GameListFragment
import com.dorsara.mobile.util.ViewUtils
import com.dorsara.mobile.util.ZTAppUtil
import com.dorsara.mobile.widget.PasswdRotateAnimation
import com.squareup.sqlbrite3.SqlBrite
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import okhttp3.Request
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Timer
import java.util.TimerTask

class LoginFragment : LazyLoadFragment(), IQueryAccountInfoCallback {

    /**
     * The three bars form one 300-unit track for the minute: bar and bar3 run 0..barMax (60) and
     * bar2 runs 0..barMiddleMax (180). They are lateinit and assigned in createView, so
     * updateTimeProgress and the handler must not run before it.
     */
    lateinit var bar: ProgressBar
    lateinit var bar2: ProgressBar
    lateinit var bar3: ProgressBar

    /**
     * Set in onResume and cancelled and cleared in onStop, so the clock stops updating while the
     * fragment is stopped.
     */
    private var refreshTask: TimerTask? = null

    var timeView: TextView? = null
    private var passwdGrid: GridView? = null
    /**
     * Characters of the current password, one string per grid cell; refreshPasswd replaces it and
     * PasswdAdapter reads it.
     */
    var passwdList: List<String> = arrayListOf()
        private set
    /**
     * Joined form of the last shown password. It starts empty, so the first non-empty password
     * installs an adapter, and later refreshes skip rebuilding the grid while the password is
     * unchanged.
     */
    private var lastPasswd: String = ""
    private var accountView: TextView? = null
    private var accountTypeView: ImageView? = null

    private var receiver: QrFailReceiver? = null

    /**
     * Holds the SqlBrite subscriptions from loadImageByColumn. onDestroyView clears it rather than
     * disposing it, so the same container can take subscriptions for a recreated view.
     */
    private val imageQueries = CompositeDisposable()

    override fun onDestroyView() {
        // Stops the 200 ms progress loop before the views it touches go away; the loop reschedules
        // itself on every message, so without this it would keep posting.
        handler.removeMessages(1000)
        imageQueries.clear()
        super.onDestroyView()
    }

    override fun onToolbarMenuItemClick(item: MenuItem) {
    }

    override fun onNavigationClick() {
    }

    override fun createView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with a null parent, so the root's layout_* attributes are not resolved against
        // container.
        val rootView = inflater?.inflate(R.layout.gamm_main_login_view, null)
        rootView?.findViewById<ImageView>(ResourceIds.Id.gammLoginQrcode)?.let {
            it.setOnClickListener {
                // Both the granted and the denied callback open the same scanner route with
                // request code 49374; onActivityResult matches that code to forward the scan
                // result.
                Permission.PermissionBuilder()
                        .setContext(activity)
                        .setPermissions(Manifest.permission.CAMERA)
                        .build()
                        .permission(object : PermissionCallback {
                            override fun onGranted(vararg permissions: String) {
                                XRouter.Builder().from(this@LoginFragment)
                                        .build()
                                        .to("gamm://newqrcode")
                                        .startForResult(49374)
                            }

                            override fun onDenied(vararg permissions: String) {
                                XRouter.Builder().from(this@LoginFragment)
                                        .build()
                                        .to("gamm://newqrcode")
                                        .startForResult(49374)
                            }

                        })
            }
        }
        timeView = rootView?.findViewById(ResourceIds.Id.gammLoginTime)
        passwdGrid = rootView?.findViewById(ResourceIds.Id.gammLoginPasswd)

        // Tapping the clock asks the server for fresh time offsets, which the clock then uses.
        rootView?.findViewById<TextView>(ResourceIds.Id.gammLoginTime)?.setOnClickListener {
            requestPassportTime()
        }

        rootView?.findViewById<LinearLayout>(ResourceIds.Id.gammLoginOffline)?.setOnClickListener {
            navigateAfterLogin()
        }

        rootView?.findViewById<LinearLayout>(ResourceIds.Id.gammLoginDeposit)?.setOnClickListener {
            openDeposit()
        }

        // The cast requires the logo to exist with LinearLayout params, otherwise it throws. The
        // top margin grows by 1.5 status bar heights, e.g. a 72 px status bar adds 108 px.
        val layoutParams = rootView?.findViewById<ImageView>(ResourceIds.Id.gammLoginLogo)?.layoutParams as LinearLayout.LayoutParams

        layoutParams.topMargin += (getStatusBarHeight() * (1.5)).toInt()
        rootView!!.findViewById<ImageView>(ResourceIds.Id.gammLoginLogo).layoutParams = layoutParams

        rootView.findViewById<FrameLayout>(ResourceIds.Id.gammLoginUpper).let {
            val layoutParams1 = it.layoutParams

            // The upper area takes 60% of the screen height, e.g. 2400 px gives 1440 px.
            layoutParams1.height = (resources.displayMetrics.heightPixels * 0.6).toInt()

            it.layoutParams = layoutParams1
        }

        // Apply the configured background to the account manager entry.
        if(MainActivity.isValidColor(GammApplication.getAccountListBgColor()))
            // The account manager background is replaced only when the configured color passes
            // isValidColor.
            rootView?.findViewById<LinearLayout>(ResourceIds.Id.gammLoginAccountManager)?.
                    background = MainActivity.createTabBackground(context!!,GammApplication.getAccountListBgColor())

        // A null color becomes an empty string and goes through the same isValidColor check.
        // createProgressDrawable is only called when that check passes, because Color.parseColor
        // throws on text it cannot parse.
        val accountType = GammApplication.getProgressBarColor() ?: ""

        val colorAccountType = MainActivity.isValidColor(accountType)

        bar = rootView.findViewById(ResourceIds.Id.gammProgressBar1)
        if(colorAccountType) {
            bar.progressDrawable = createProgressDrawable(accountType)
        }

        bar2 = rootView.findViewById(ResourceIds.Id.gammProgressBar2)
        if(colorAccountType) {
            // The middle bar gets rounded corners of 25 dp converted to pixels; the outer bars
            // keep the default radius of 0.
            bar2.progressDrawable = createProgressDrawable(accountType,ZTDimen.dip2px(context,25f).toFloat())
        }
        bar3 = rootView.findViewById(ResourceIds.Id.gammProgressBar3)
        if(colorAccountType) {
            bar3.progressDrawable = createProgressDrawable(accountType)
        }

        // Starts the self-repeating 200 ms loop (what = 1000) that animates the bars. Five steps
        // per second match the five progress units per second that updateTimeProgress assigns.
        handler.sendMessageDelayed(handler.obtainMessage(1000), 200)

        // Sets the bars from the current second and fills the grid before the first tick arrives.
        refreshPasswd()

        rootView?.findViewById<LinearLayout>(ResourceIds.Id.gammLoginAccountManager)?.let {
            it.setOnClickListener {
                RedirectNavigator.toAccountManager(this)
            }
        }

        accountView = rootView.findViewById(ResourceIds.Id.gammLoginAccountCurrent)
        accountTypeView = rootView.findViewById(ResourceIds.Id.gamm_account_type)

        return rootView
    }

    private fun openDeposit() {
        XRouter.Builder()
                .from(this)
                .build()
                .to("gamm://deposit")
                .go()
    }

    // Go to the selected zone if one is stored, otherwise to the game list.
    fun navigateAfterLogin(){
        // zoneBean is the row count of stored selected zones. The !! throws if the DAO session or
        // its DAO is null, so this requires the database to be ready. Any stored row leads to the
        // selected-zone page; zero rows open the game list with the from-type flag set to 1.
        val zoneBean = GammApplication.getDaoSession()?.selectedZoneBeanDao?.count()
        if(zoneBean!! > 0){
            XRouter.Builder()
                    .from(this)
                    .build()
                    .to("gamm://selectedzone")
                    .go()
        }else{
            XRouter.Builder()
                    .from(this)
                    .build()
                    .to("gamm://gamelist?${GameListFragment.getFromTypeKey()}=1")
                    .go()
        }

    }

    /**
     * Builds a two-layer drawable. Layer 0 is a solid track in the fixed init color, and layer 1
     * is a ClipDrawable around a solid fill in accountType, clipped horizontally from the left so
     * that its level reveals the fill. accountType must be a string Color.parseColor accepts.
     */
    private fun createProgressDrawable(accountType:String, cornerRadius : Float = 0f) : LayerDrawable {

        // Initialize the two array elements.
        val orig = Array<Drawable?>(2) { _ -> GradientDrawable()}

        // This drawable describes the progress bar's background.
        orig[0] = GradientDrawable().apply {
            this.cornerRadius = cornerRadius
            this.setColor(resources.getColor(R.color.gamm_login_progress_init_color))
        }

        // This drawable is the progress layer.
        orig[1] = GradientDrawable().apply {
            this.cornerRadius = cornerRadius
            this.setColor(Color.parseColor(accountType))
            //ClipDrawable will gradually enlarge the bar when the progress bar value
            //is updated.
        }.let { d ->
            ClipDrawable(d, Gravity.LEFT, ClipDrawable.HORIZONTAL)
        }

        return LayerDrawable(orig)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Subscribes both images to the account table; each subscription is kept in imageQueries.
        loadImageByColumn(view.findViewById(ResourceIds.Id.gammLoginUpperBg), AccountKeys.upperBgColumn())
        loadImageByColumn(view.findViewById(ResourceIds.Id.gammLoginQrcode), AccountKeys.qrcodeColumn())
    }

    fun requestPassportTime() {
        // Sends app_version and, on success, stores three values: the passport time, its offset
        // from local time and the server time offset. Missing fields fall back to local time,
        // which stores an offset of 0. Example: local 1000 s and server_time 1030 s store a diff
        // of 30, so the handler's clock runs 30 s ahead. Nothing is stored when super.onSuccess
        // rejects the response.
        HttpClient.getInstance()
                .params(mutableMapOf<String, Any?>().apply {
                    this["app_version"] = GammApplication.versionName()
                })
                .url("https://service.example/common/dorratec-time")
                .enqueue(object : BaseNetCallback<PassportTimeResBean>() {
                    override fun onSuccess(request: Request?, response: PassportTimeResBean?): Boolean {
                        if (!super.onSuccess(request, response)) return false
                        val localTime = System.currentTimeMillis() / 1000
                        val passportTime = response?.data?.firstOrNull()?.dorratec_time
                                ?: localTime
                        SharedPreferencesCompat.newBuilder(activity)
                                .put(GammApplication.getMibaoTimeKey(), passportTime)
                                .apply()
                        SharedPreferencesCompat.newBuilder(activity)
                                .put(GammApplication.getMibaoTimeDiffKey(), passportTime - localTime)
                                .apply()
                        val serverTime = response?.data?.firstOrNull()?.server_time
                                ?: localTime
                        SharedPreferencesCompat.newBuilder(activity)
                                .put(GammApplication.getServerTimeDiffKey(), serverTime - localTime)
                                .apply()
                        toast.show(response?.msg.toString())
                        return true
                    }
                })


    }

    /**
     * Runs the account query with column as its argument; SqlBrite emits once on subscribe and
     * again when the table changes. Each emission skips empty results, reads the local path from
     * the first row, compresses that image, and sets it as an ImageView drawable or as any other
     * view's background. Compression errors are ignored.
     */
    fun loadImageByColumn(target: View?, column: String) {
        GammApplication.getBriteDatabase()?.run {
            createQuery(AccountKeys.tableName(), AccountKeys.selectSql(), column)?.subscribe(object : Consumer<SqlBrite.Query> {
                @SuppressLint("CheckResult")
                override fun accept(t: SqlBrite.Query?) {
                    // use closes the cursor after the block; the path string is read while the
                    // cursor is still open.
                    t?.run()?.use { it.run {
                        if (this.count < 1) return
                        this.moveToFirst()
                        ImageCompressor
                                .from(activity)
                                .load(getString(getColumnIndex(AccountKeys.localPathColumn())))
                                .ignoreBy(600)
                                .listener(object : OnCompressListener {
                                    override fun onStart() {

                                    }

                                    override fun onSuccess(file: File?) {
                                        // target may be null; the safe call then skips the
                                        // background assignment.
                                        if (target is ImageView) {
                                            target.setImageDrawable(BitmapDrawable.createFromPath(file?.absolutePath))
                                        } else {
                                            target?.background = BitmapDrawable.createFromPath(file?.absolutePath)
                                        }

                                    }

                                    override fun onError(e: Throwable?) {
                                    }

                                }).compress()
                    } }
                }

            })?.let { imageQueries.add(it) }
        }
    }

    override fun accountLoadSuccess(data: AccountInfoResBean.AccountInfoDataBean?) {
        // Returns early when the fragment has no context, i.e. it is not attached to an activity.
        if (context == null) return
        // A null show_name clears the label.
        accountView?.setText(data?.show_name)
        val iconUrl = data?.show_icon
        // The icon loads only for a non-empty URL and an existing view.
        if (null != iconUrl && 0 < iconUrl.length && null != accountTypeView) {
            ViewUtils.loadImage(data?.show_icon, accountTypeView as ImageView);
        }
    }

    override fun accountLoadFailed() {
        if (context == null) return
        // On failure the account label shows a fixed placeholder string.
        accountView?.setText("无账号")
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val filter = IntentFilter()
        filter.addAction("QrCodeScannerLoginQRFail")
        // Any receiver from an earlier onActivityCreated is unregistered first, so a recreated
        // activity does not leave two registrations for the QR-fail action.
        receiver?.let { old -> activity?.unregisterReceiver(old) }
        receiver = QrFailReceiver()
        activity?.let {
            it.registerReceiver(receiver, filter)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Timer.cancel is final: no task can be scheduled on this timer afterwards, which fits the
        // end of the fragment's life. The receiver is unregistered only while an activity is
        // attached.
        timer.cancel()
        if (activity != null) {
            activity?.unregisterReceiver(receiver)
        }
    }

    override fun onResume() {
        super.onResume()
        // Resyncs the bars and the password after the fragment was in the background.
        refreshPasswd()

        // The task only posts message 0. The handler runs on the main looper and updates the clock
        // text there, because the timer thread must not touch views.
        refreshTask = object : TimerTask() {
            override fun run() {
                handler.sendEmptyMessage(0)
            }
        }
        // Runs immediately and then every 1000 ms.
        timer.schedule(refreshTask, 0, 1000)
    }

    /**
     * One Timer serves the fragment's whole life; onDestroy cancels it.
     */
    private val timer = Timer()

    override fun onStop() {
        // Cancelling the task stops further clock messages; the timer itself lives on until
        // onDestroy.
        refreshTask?.cancel()
        refreshTask = null
        super.onStop()
    }

    /**
     * Handles two kinds of message on the main thread. what = 1000 drives the progress loop and
     * reschedules itself 200 ms later; any other what redraws the clock.
     */
    val handler = @SuppressLint("HandlerLeak")
    object : Handler(Looper.getMainLooper()) {
        @SuppressLint("CheckResult")
        override fun handleMessage(msg: Message?) {
            if (msg?.what == 1000) {
                sendMessageDelayed(obtainMessage(1000), 200)
                // Fills bar, then bar2, then bar3, one unit per 200 ms tick. Once all three are
                // full (60, 180, 60), each tick calls refreshPasswd, which resets the bars from
                // the current second and picks up the current password.
                if (bar.progress < barMaxValue) {
                    bar.progress += 1
                } else if (bar.progress == barMaxValue && bar2.progress < barMiddleMaxValue) {
                    bar2.progress += 1
                } else if (bar.progress == barMaxValue && bar2.progress == barMiddleMaxValue && bar3.progress < barMaxValue) {
                    bar3.progress += 1
                } else {
                    refreshPasswd()
                }
                return
            }
            val format = SimpleDateFormat("HH:mm:ss")
            activity?.let {
                // Local epoch seconds plus the stored server offset, which defaults to 0 before
                // any calibration. E.g. local 1000 s with offset 30 shows second 1030, formatted
                // HH:mm:ss in the default time zone and followed by a fixed label.
                val time = System.currentTimeMillis() / 1000 +
                        SharedPreferencesCompat.getLong(it, GammApplication.getServerTimeDiffKey(), 0)
                timeView?.text = format.format(Date(time * 1000)) + "   校准"
            }
        }
    }

    /**
     * Set to passwdList by getView before each cell is filled.
     */
    var passwdChars: List<String> = arrayListOf()
    /**
     * Must run after createView, because updateTimeProgress uses the lateinit bars.
     */
    fun refreshPasswd() {
        updateTimeProgress()

        passwdList = generatePasswd()

        val passwd = joinPasswd(passwdList)
        // Replacing the adapter redraws every cell and replays the rotation animation, so this
        // happens only when the joined password differs from the last one.
        if (lastPasswd != passwd) {
            lastPasswd = passwd
            passwdGrid?.adapter = PasswdAdapter()
        }

    }

    /**
     * Concatenates the cells back into one string, e.g. ["4","8","3"] becomes "483"; it is used
     * for the change check.
     */
    fun joinPasswd(list: List<String>): String {
        var passwd = ""
        for (char in list) {
            passwd += char
        }
        return passwd
    }

    fun updateTimeProgress() {
        // Maps the current second onto the 300-unit track at 5 units per second. Second 10 gives
        // 50 on bar. Second 20 gives 100: bar is full at 60 and bar2 is at 40. Second 50 gives
        // 250: bar and bar2 are full and bar3 is at 10. Second 59 gives bar3 55.
        bar.max = barMax
        bar2.max = barMiddleMax
        bar3.max = barMax
        val timeFormat = SimpleDateFormat("HH:mm:ss")
        val nowDate = Date()
        // The seconds are taken as the two-digit text after the last colon, e.g. "12:34:05" gives
        // "05".
        val second = timeFormat.format(nowDate).split(":")[2]
        if (second.startsWith("0")) {
            //说明从0到9秒
            val change = second.removePrefix("0").toInt() * 5
            bar.progress = change
            bar2.progress = 0
            bar3.progress = 0
        } else {
            // Seconds 10..59 give 50..295, which fall into the three ranges below: up to 60,
            // 61..240 and 241..300.
            val change = second.toInt() * 5
            if (change <= barMax) {
                bar.progress = change
                bar2.progress = 0
                bar3.progress = 0
            } else if (change > barMax && change <= barMax + barMiddleMax) {
                bar.progress = barMax
                bar2.progress = change - barMax
                bar3.progress = 0
            } else if (change > barMax + barMiddleMax && change <= barMax * 2 + barMiddleMax) {
                bar.progress = barMax
                bar2.progress = barMiddleMax
                bar3.progress = change - (barMax + barMiddleMax)
            }
        }

    }

    fun generatePasswd(): List<String> {
        val chars = arrayListOf<String>()
        // Splits the generated password into one-character strings, e.g. "4839" gives
        // ["4","8","3","9"]; an empty result leaves the grid with no cells.
        val psd = ZTAppUtil.generateNewDorratec(GammApplication.getAppContext())
        val charArray = psd.toCharArray()
        for (i in charArray.indices) {
            chars.add(charArray[i].toString())
        }
        return chars
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only successful results for request code 49374 are handled, and only when
        // ActivityChecker accepts the activity. The result intent keeps its extras, is re-targeted
        // at QrCodeScannerResultService and is started as a service.
        if (requestCode == 49374 && Activity.RESULT_OK == resultCode && ActivityChecker.checkActivity(activity)) {
            data?.setClass(activity, QrCodeScannerResultService::class.java)
            activity!!.startService(data)

        }
    }

    /**
     * Opens the web route with the failure page URL as its website parameter; QrFailReceiver
     * triggers it.
     */
    private fun openQrFailPage() {
        val url = "gamm://web?website=" + "https://service.example/web/public/qr-fail"
        XRouter.Builder()
                .from(this)
                .build()
                .to(url)
                .go()
    }

    /**
     * As an inner class it reads the fragment's current passwdList on each call, so getCount and
     * getPasswd follow whatever list refreshPasswd last stored.
     */
    inner class PasswdAdapter : BaseAdapter() {
        override fun getItem(position: Int): Any? {
            return getPasswd(position)
        }

        fun getPasswd(position: Int): String {
            return passwdList[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getCount(): Int {
            return passwdList.size
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
            passwdChars = passwdList

            val viewHolder: ViewHolder
            var view = convertView
            // View holder reuse: a cell is inflated only when no recycled view is passed in, and
            // its holder is kept on the view tag.
            if (view == null) {
                viewHolder = ViewHolder()
                view = LayoutInflater.from(activity).inflate(R.layout.gamm_login_passwd_view, null)
                val textView = view!!.findViewById<TextView>(R.id.gammSinglePasswd)
                viewHolder.textView = textView
                view.tag = viewHolder
            } else {
                viewHolder = view.tag as ViewHolder
            }
            // Falls back to "0" when the list is empty.
            if (passwdChars.isNotEmpty()) {
                viewHolder.textView?.text = passwdChars[position]
            } else {
                viewHolder.textView?.text = "0"
            }

            // Each cell is an eighth of 60% of the screen width, minus 1 px, e.g. 1080 px gives 81
            // and then 80 px; the height of -1 is MATCH_PARENT.
            val parentWidth = ((activity!!.resources.displayMetrics.widthPixels * 0.6 / 8).toInt()-1)
            view?.layoutParams = ViewGroup.LayoutParams(parentWidth,-1)

            // Rotate around the center of the text view.
            viewHolder.textView?.measure(0,0)
            // measure(0,0) passes UNSPECIFIED specs, which gives the text's natural size. Half of
            // each dimension is the pivot, or 0 when the view is missing.
            val x = (viewHolder.textView?.measuredWidth)?.div(2f) ?: 0f
            val y = (viewHolder.textView?.measuredHeight)?.div(2f) ?: 0f
            val animation = PasswdRotateAnimation(x, y, true).apply {
                setInterpolatedTimeListener(object : PasswdRotateAnimation.InterpolatedTimeListener {
                    override fun interpolatedTime(interpolatedTime: Float) {
                        // From the halfway point of the rotation the text is set to the current
                        // character, so the value is shown as the cell turns past its edge.
                        if (interpolatedTime >= 0.5) {
                            viewHolder.textView?.text = getPasswd(position)
                        }
                    }
                })
                setAnimationListener(object : Animation.AnimationListener{
                    override fun onAnimationStart(animation: Animation?) {

                    }

                    // Clearing the animation at the end drops the transform kept by fillAfter,
                    // returning the view to its normal pose.
                    override fun onAnimationEnd(animation: Animation?) {
                        viewHolder.textView?.clearAnimation()
                    }

                    override fun onAnimationRepeat(animation: Animation?) {

                    }

                })
                fillAfter = true
            }
            viewHolder.textView?.startAnimation(animation)
            return view
        }

        inner class ViewHolder {
            var textView: TextView? = null
        }
    }

    /**
     * Registered in onActivityCreated for the action "QrCodeScannerLoginQRFail"; each matching
     * broadcast opens the QR failure page.
     */
    inner class QrFailReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            openQrFailPage()
        }

    }

    override fun initData() {

    }

    override fun lazyLoad() {

    }

    companion object {
        /**
         * Base span of 60 units for bar and bar3. bar2 is three times that (180), so the full
         * track is 300 units, which updateTimeProgress covers at 5 units per second over 60
         * seconds.
         */
        private var barBaseMax = 60

        private var barMax = barBaseMax
        private var barMiddleMax = barMax * 3
        /**
         * Read-only access to the maxima that the handler loop compares against.
         */
        val barMaxValue: Int
            get() = barMax
        val barMiddleMaxValue: Int
            get() = barMiddleMax
    }
}
