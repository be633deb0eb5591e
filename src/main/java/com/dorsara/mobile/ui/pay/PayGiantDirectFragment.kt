/*
 * Lets the user pick a preset top-up amount from a grid or type one, shows the current account's
 * name and point balance, previews bonus points, and passes the account and amount to `payStep`.
 * `onCreate` starts two requests before any view exists: one fills `accountInfo` and the account
 * labels, the other fills `discountMap`. `onCreateView` wires up the grid, the amount field, the
 * account-switch dialog, the pay button and a keyboard listener. The grid choice is kept in
 * `amount`, while typed text is read directly from the field and takes precedence at payment.
 * `gridInitialized` links the keyboard listener and the text watcher, and `updateDiscount` relies
 * on `discountMap` being sorted in descending order.
 */
package com.dorsara.mobile.ui.pay

import android.animation.Animator
import android.animation.ObjectAnimator
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.dorsara.assistlib.network.HttpClient
import com.dorsara.mobile.R
import com.dorsara.mobile.ResourceIds
import com.dorsara.mobile.base.BaseFragment
import com.dorsara.mobile.base.BaseNetCallback
import com.dorsara.mobile.base.GammApplication
import com.dorsara.mobile.netmodel.AccountInfoResBean
import com.dorsara.mobile.netmodel.AccountListResBean
import com.dorsara.mobile.netmodel.PayRadioResBean
import com.dorsara.mobile.util.ClipboardHelper
import com.dorsara.mobile.widget.RippleLinearView

import okhttp3.Request

import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.textColor

class PayGiantDirectFragment : BaseFragment(), TextWatcher {

    /**
     * 巨人点余额
     */
    var accountLeftView: TextView? = null
        private set

    /**
     * 当前账号
     */
    var curAccountView: TextView? = null
        private set
    /**
     * Set by the account-info response or by picking an account in the switch dialog. Its `uid` is
     * passed to that dialog, and the whole object is passed to `payStep`.
     */
    var accountInfo: AccountInfoResBean.AccountInfoDataBean? = null

    private var itemAmountGrid: GridView? = null
    private var randomAmountEdit: EditText? = null

    /**
     * Receives the chosen account and amount when the pay button is pressed. If it is null,
     * pressing pay does nothing after the amount check.
     */
    var payStep: GotoPayStep? = null

    interface GotoPayStep {
        fun pay(accountInfo: AccountInfoResBean.AccountInfoDataBean?, amount: String)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both requests start before `onCreateView`, so a fast response can arrive while the label
        // views are still null. In that case the null-checked updates skip filling the labels.
        loadAccountInfo("")
        loadPayRatio()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Reset to false by the keyboard listener each time a layout pass sees the keyboard hidden.
     * The next text change then clears the grid selection and `amount` once, and sets this back to
     * true.
     */
    var gridInitialized: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.gamm_pay_giant_view, null)
        itemAmountGrid = root?.findViewById<GridView>(ResourceIds.Id.gammPayItemAmountGrid)
        accountLeftView = root?.findViewById<TextView>(ResourceIds.Id.gammPayAccountLeft)
        curAccountView = root?.findViewById<TextView>(ResourceIds.Id.gammPayCurAccount)
        randomAmountEdit = root?.findViewById<EditText>(ResourceIds.Id.gammPayRandomAmount)

        // 固定列表
        root?.findViewById<GridView>(ResourceIds.Id.gammPayItemAmountGrid)?.let { view ->
            val defaultAmounts = resources.getStringArray(R.array.gamm_pay_amount)
            // Each grid cell shows one string from `gamm_pay_amount`. These strings carry a "元"
            // suffix, which is stripped before parsing at the `updateDiscount` call below.
            view.adapter = ArrayAdapter<String>(activity, R.layout.gamm_pay_grid_item_view, defaultAmounts)
            // Clears the typed amount, restores the normal colour and background on every visible
            // cell, then highlights the tapped cell. The field is cleared before `amount` is set,
            // because clearing fires `onTextChanged`, which can reset `amount` to empty while
            // `gridInitialized` is false.
            view.setOnItemClickListener { parent, view, position, _id ->
                root.findViewById<EditText>(ResourceIds.Id.gammPayRandomAmount).setText("")
                val gridView = root.findViewById<GridView>(ResourceIds.Id.gammPayItemAmountGrid)!!
                repeat(gridView.childCount) { index ->
                    root.findViewById<GridView>(ResourceIds.Id.gammPayItemAmountGrid)?.getChildAt(index)?.let { child ->
                        val itemAmount = child.findViewById<View>(R.id.gammPayItemAmount) as TextView
                        itemAmount?.let { itemAmount.textColor = resources.getColor(R.color.c11) }
                        child.setBackgroundResource(R.drawable.gamm_game_item_bg)
                    }
                }

                val itemAmount = view.findViewById<TextView>(R.id.gammPayItemAmount)
                itemAmount.textColor = resources.getColor(R.color.c1)
                view.setBackgroundResource(R.drawable.gamm_game_item_bg2)

                val defaultAmounts = resources.getStringArray(R.array.gamm_pay_amount)
                val defaultAmount = defaultAmounts.get(position)
                // Stored with its suffix, so the pay button hands this exact string to `payStep`
                // when no amount is typed.
                amount = defaultAmount
                updateDiscount(amount.replace("元", "").toInt())
            }
        }

        // 切换账号
        root?.findViewById<RelativeLayout>(ResourceIds.Id.gammPayRLChangeAccount)?.apply {
            onClick {
                val selectedCallback: PayChangeAccountDialog.SelectedCallback = object :
                    PayChangeAccountDialog.SelectedCallback {
                    override fun selected(data: AccountListResBean.AccountListItemDataBean?) {
                        root.findViewById<TextView>(ResourceIds.Id.gammPayCurAccount).text = data?.show_name ?: ""
                        // The list item is converted into an `AccountInfoDataBean` so the balance
                        // label and the pay call use the selected account. Clearing the typed
                        // amount afterwards drops any value entered for the previous account.
                        accountInfo = AccountListResBean.toAccountInfo(data)
                        curAccountView?.let{ curAccountView!!.text = accountInfo?.show_name}
                        accountLeftView?.let{
                            accountLeftView!!.text = String.format("巨人点余额：%s点", accountInfo?.point)}
                        root.findViewById<EditText>(ResourceIds.Id.gammPayRandomAmount).setText("")
                    }
                }
                // The dialog receives the current uid as a string, which reads "null" when no
                // account info has loaded yet.
                PayChangeAccountDialog(activity!!, "${accountInfo?.uid}", selectedCallback).show()
            }
        }

        // 支付
        root?.findViewById<RippleLinearView>(ResourceIds.Id.gammPayNext)?.apply {
            onClick {
                val edit = root.findViewById<EditText>(ResourceIds.Id.gammPayRandomAmount)
                // A typed amount wins over a grid choice; the grid choice is used only when the
                // field is blank. A toast is shown only when both are empty.
                var amount = edit.text.toString().trim()
                if (TextUtils.isEmpty(amount) && TextUtils.isEmpty(this@PayGiantDirectFragment.amount)) {
                    GammApplication.showToast("请选择或输入金额")
                } else {
                    if (amount == "") {
                        amount = this@PayGiantDirectFragment.amount
                    }
                    payStep?.pay(accountInfo, amount)
                }
            }
        }

        // 随机金额监听器
        root?.findViewById<EditText>(ResourceIds.Id.gammPayRandomAmount)?.addTextChangedListener(this)

        // 监听键盘打开或关闭
        val listener = ViewTreeObserver.OnGlobalLayoutListener {
            // Runs on every global layout pass. While the soft keyboard is shown, the grid fades
            // from opaque to transparent over 150 ms and is set to `GONE` when the fade ends. When
            // the keyboard is hidden and the grid is `GONE`, it is made visible as the fade-in
            // starts. When the keyboard is hidden and the grid is already showing, no animation
            // runs.
            var animator: ObjectAnimator? = null
            var isNeedAnimator = true
            val isClipboardMgr = ClipboardHelper.isSoftInputShown(activity!!)
            if (isClipboardMgr) {
                animator = ObjectAnimator.ofFloat(
                    root.findViewById<GridView>(ResourceIds.Id.gammPayItemAmountGrid),
                    "alpha", 1.0f, 0.0f)
            } else {
                gridInitialized = false
                val visible =
                    root.findViewById<GridView>(ResourceIds.Id.gammPayItemAmountGrid).visibility == View.GONE
                if (visible) {
                    animator = ObjectAnimator.ofFloat(
                        root.findViewById<GridView>(ResourceIds.Id.gammPayItemAmountGrid), "alpha", 0.0f, 1.0f)
                } else
                    isNeedAnimator = false
            }
            if (isNeedAnimator) {
                animator?.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator?) {
                    }

                    override fun onAnimationEnd(animation: Animator?) {
                        if (isClipboardMgr) {
                            root.findViewById<GridView>(ResourceIds.Id.gammPayItemAmountGrid).visibility = View.GONE
                        }
                    }

                    override fun onAnimationCancel(animation: Animator?) {
                    }

                    override fun onAnimationStart(animation: Animator?) {
                        if (!isClipboardMgr) {
                            root.findViewById<GridView>(ResourceIds.Id.gammPayItemAmountGrid).visibility = View.VISIBLE
                        }
                    }
                })
                animator?.duration = 150.toLong()
                animator?.start()
            }
        }
        root?.viewTreeObserver?.addOnGlobalLayoutListener(listener)

        // 优惠说明
        root?.findViewById<TextView>(ResourceIds.Id.gammPayDiscountBrief)?.apply {
            onClick {
                // Opens the dialog with whatever tiers have loaded so far, which is an empty map
                // before the ratio response arrives.
                PayDiscountBriefDialog(activity!!, discountMap).show()
            }
        }
        return root
    }

    /**
     * Maps a point threshold to a value that is divided by 100 to give the multiplier on base
     * points. `loadPayRatio` replaces it with a descending copy, and `updateDiscount` depends on
     * that order.
     */
    var discountMap = sortedMapOf<Int,Int>()
    /**
     * Three placeholders: base points charged, bonus points, and the minimum discount figure. The
     * numbers are highlighted through `Html.fromHtml`.
     */
    private val discountBriefFormat = "充值%s巨人点数赠送<font color=\"#0c9ded\">%s</font>巨人点数，最低<font color=\"#0c9ded\">%s</font>折"
    /**
     * Takes a top-up amount in currency units; each unit gives 100 base points. Amounts below 500
     * hide the discount section, and amounts of 500 or more show it with totals worked out from
     * the first matching tier.
     */
    fun updateDiscount(point: Int) {
        if (point >= 500) {
            // 显示优惠
            contentView?.findViewById<LinearLayout>(ResourceIds.Id.gammPayDiscountRoot)?.apply { visibility = View.VISIBLE }
            // discountMap 按点数降序排列，取第一个不超过金额的档位比例，未命中时为 1.0
            var x = 1.0
            for (entry in discountMap) {
                val key = entry.key
                val value = entry.value
                if (point >= key){
                    x = (value.toDouble() / 100.0)
                    break
                }
            }
            // Example: with point 1000 and tiers {2000:110, 1000:105, 500:102}, 2000 is skipped
            // and 1000 matches, so x = 1.05. Then val1 = 100000, y = 105000 total points, and the
            // bonus is 100000 × 0.05 = 5000.
            val val1 = (point * 100).toDouble()
            val y = (val1 * x).toInt()
            contentView?.findViewById<TextView>(ResourceIds.Id.gammPayDiscountAll)?.let {
                it.text = String.format(resources.getString(R.string.gamm_pay_discount), y)
            }

            // With x = 1.05, 1/1.05 × 100 ≈ 95.24, plus one and truncated gives 96. When no tier
            // matches, x stays 1.0 and z is 101.
            val z = (1.0 / x * 100 + 1.0).toInt()
            contentView?.findViewById<TextView>(ResourceIds.Id.gammPayDiscountBrief)
                ?.let { it.text = Html.fromHtml(String.format(discountBriefFormat,point*100,(val1*(x-1.0)).toInt(),z)) }
        } else {
            // 隐藏优惠
            contentView?.findViewById<LinearLayout>(ResourceIds.Id.gammPayDiscountRoot)?.apply { visibility = View.GONE }
        }
    }

    fun loadPayRatio() {
        HttpClient.getInstance().params(mutableMapOf<String, Any>())
            .url("https://pay-api.example/pay/fill-continuously-ratio").enqueue(object : BaseNetCallback<PayRadioResBean>() {
                override fun onSuccess(request: Request?, t: PayRadioResBean?): Boolean {
                    if (!super.onSuccess(request, t))
                        return false
                    // Only the first element of `data` is read. A repeated `point` value
                    // overwrites the earlier one.
                    t?.data?.firstOrNull()?.list?.let {
                        for (bean in it) {
                            this@PayGiantDirectFragment.discountMap.put(bean.point,bean.`fee`)
                        }
                    }

                    // 排序
                    this@PayGiantDirectFragment.discountMap = this@PayGiantDirectFragment.discountMap.toSortedMap(
                        DescendingComparator)
                    return true
                }
            })
    }

    /**
     * Called from `onCreate` with an empty uid. The loading indicator is dismissed on success,
     * rejected success, failure and error alike, so it never stays up after a response.
     */
    fun loadAccountInfo(uid: String) {
        val params = mutableMapOf<String, Any>()
        params.put("uid", uid)
        HttpClient.getInstance().params(params).url("https://pay-api.example/account/info")
            .enqueue(object : BaseNetCallback<AccountInfoResBean>() {
                override fun onSuccess(request: Request?, t: AccountInfoResBean?): Boolean {
                    if (!super.onSuccess(request, t)) {
                        dismissLoading()
                        return false
                    }
                    // Only the first entry of `data` is kept. An empty list leaves `accountInfo`
                    // null, so the labels show null values.
                    accountInfo = t?.data?.firstOrNull()
                    dismissLoading()
                    curAccountView?.let{ curAccountView!!.text = accountInfo?.show_name }
                    accountLeftView?.let{
                        accountLeftView!!.text = String.format("巨人点余额：%s点", accountInfo?.point)
                    }
                    return true
                }
                override fun onFailure(request: Request?, e: Throwable?) {
                    super.onFailure(request, e)
                    dismissLoading()
                }

                override fun onError(request: Request?, code: Int, errMsg: String?) {
                    super.onError(request, code, errMsg)
                    dismissLoading()
                }
            })
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Values of 100000 or more are replaced with "99999". That `setText` fires this method
        // again with the capped value before the rest of this call runs.
        if (s != null && s.toString() != "" && s.toString().toInt() >= 100000)
            randomAmountEdit?.setText("99999")
        // The field is read again rather than using `s`, so after capping the discount is computed
        // from 99999.
        if (!TextUtils.isEmpty("${randomAmountEdit?.text}")) {
            updateDiscount("${randomAmountEdit?.text}".toInt())
        }
        // Clearing `amount` here means a grid choice is dropped once typing begins. After a tap,
        // the tap handler sets it again after its own field clear.
        if (!gridInitialized) {
            gridInitialized = true
            amount = ""
            repeat(itemAmountGrid!!.childCount) {
                itemAmountGrid?.getChildAt(it)?.let { child ->
                    val itemAmount = child.findViewById<View>(R.id.gammPayItemAmount) as TextView
                    itemAmount?.let { itemAmount.textColor = resources.getColor(R.color.c11) }
                    child.setBackgroundResource(R.drawable.gamm_game_item_bg)
                }
            }
        }
    }

    /**
     * Sorts keys from largest to smallest by subtracting `a` from `b`. For example, `compare(500,
     * 1000)` returns 500, so 1000 is ordered first.
     */
    internal object DescendingComparator : Comparator<Int> {
        override fun compare(a: Int, b: Int): Int = b - a
    }

    override fun afterTextChanged(s: Editable?) {}

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onToolbarMenuItemClick(item: MenuItem) {}
    override fun onNavigationClick() {}
    override fun initData() {

    }
    /**
     * Holds the grid selection with its "元" suffix, or is empty. It is cleared by `onTextChanged`
     * and read by the pay button.
     */
    var amount: String = ""
}
