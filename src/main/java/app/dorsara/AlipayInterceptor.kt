/*
 * Hands an H5 payment address to the Alipay SDK for interception and reports what the SDK returns
 * to a PayCallback as a small JSON-style string. interceptUrl creates a PayTask and passes it a
 * lambda. The SDK's result object, carrying a url and a code, flows into notifyInterceptorResult,
 * which formats and delivers it. PayHandler is a separate path that turns raw result strings
 * posted with what == 1 into PayResult objects.
 */
package app.dorsara

import android.app.Activity
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import app.pay.PayCallback
import app.pay.PayInterceptResult
import com.alipay.sdk.app.PayTask
import java.lang.ref.WeakReference

/**
 * description : 支付宝 h5 支付地址拦截器
 */
class AlipayInterceptor(activity: Activity?, orderInfo: String?) {
    // 支付消息标识，值为1
    private val payFlag = 1
    // 另一个消息标识，值为2
    private val checkFlag = 2
    // 当前的 Activity
    private var activity: Activity? = activity
    // 订单信息字符串
    private var orderInfo: String?= orderInfo
    // 用于接收支付结果消息的 Handler
    private var handler = PayHandler(this)

    companion object {
        // Both fields are put into a two-key object exactly as they are, so a code of 1 and a url
        // of u become {"code":"1","url":"u"}. Any throw, including one from onResult itself, is
        // logged and answered with onResult(null).
        private fun notifyInterceptorResult(resultF: PayCallback, interceptResult: PayInterceptResult) {
            val url = interceptResult.url // 拦截的 h5 地址
            val code = interceptResult.code
            try {
                // 以下内容为获取到的地址
                Log.d("alipay", "payInterceptorWithUrl: url = $url")
                val msg = """
                {
                    "code":"$code",
                    "url":"$url"
                }
            """.trimIndent()
                resultF.onResult(msg)
            } catch (e: Throwable) {
                Log.e("alipay", "payInterceptorWithUrl: ", e)
                resultF.onResult(null)
            }
        }
    }

    // 处理支付结果消息的 Handler，以弱引用持有拦截器
    class PayHandler(activity: AlipayInterceptor) : Handler() {
        /**
         * Held weakly so that a queued message does not keep the interceptor reachable after its
         * owner is gone.
         */
        private var activityRef: WeakReference<AlipayInterceptor> = WeakReference(activity)
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val interceptor = activityRef.get()
            when (msg.what) {
                1 -> {
                    try {
                        // msg.obj must be the raw result string; any other type fails the cast and
                        // is caught below together with parse errors.
                        val payResult = PayResult(msg.obj as String)

                        // 获取交易状态码
                        val resultStatus = payResult.resultStatus

                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            // 支付成功，此处不做处理
                        } else {
                            // 其他状态，此处不做处理
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Works on the activity argument, not the one stored by the constructor. With a null activity
     * the callback gets null and false is returned without calling the SDK; otherwise the Boolean
     * comes straight from payInterceptorWithUrl.
     */
    fun interceptUrl(activity: Activity?, url: String?, resultF: PayCallback): Boolean {
        // activity 为空时直接回调空结果
        if (activity == null) {
            Log.e("alipay", "payInterceptorWithUrl: activity is null")
            resultF.onResult(null)
            return false
        }
        // 创建支付任务 PayTask 对象并调用payInterceptorWithUrl方法
        val task = PayTask(activity)
        return task.payInterceptorWithUrl(url, true) { po -> notifyInterceptorResult(resultF, po) }
    }
}
