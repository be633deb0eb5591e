/*
 * Holds the three fields of an Alipay pay result: resultStatus, result and memo. They are either
 * given directly or parsed by the secondary constructor from a semicolon-separated string.
 * Equality, hashing and toString all use the same three fields.
 */
package app.dorsara

import kotlin.text.contains
import kotlin.text.substringAfter
import kotlin.text.substringBefore

/**
 * description : 支付结果
 */
class PayResult(resultStatus: String? = null, result: String? = null, memo: String? = null) {
    /**
     * 结果内容
     */
    private var result: String? = result
    private var memo : String? = memo

    /**
     * 交易状态码
     */
    var resultStatus: String? = resultStatus
        private set

    /**
     * @param rawResult 来自alipay的未处理的结果。
     */
    constructor(rawResult: String) : this() {
        try {
            val resultParams = rawResult.split(";")
            for (resultParam in resultParams) {
                // The resultStatus test must come first, because that segment also contains the
                // text result and would otherwise be stored under result. Segments matching no key
                // are skipped, and a later duplicate key overwrites an earlier one.
                if (resultParam.contains("resultStatus")) {
                    resultStatus = extractField(resultParam, "resultStatus")
                } else if (resultParam.contains("result")) {
                    result = extractField(resultParam, "result")
                } else if (resultParam.contains("memo")) {
                    memo = extractField(resultParam, "memo")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 通过key提取支付宝返回的结果中对应的值。
     */
    private fun extractField(resultParam: String, key: String): String {
        // Takes the text between key={ and the first closing brace, so resultStatus={9000} yields
        // 9000; a value that itself contains } is cut off at that brace.
        return resultParam.substringAfter("$key={").substringBefore("}")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PayResult) return false

        if (resultStatus != other.resultStatus) return false
        if (result != other.result) return false
        if (memo != other.memo) return false

        return true
    }

    override fun hashCode(): Int {
        var result1 = resultStatus?.hashCode() ?: 0
        result1 = 31 * result1 + (result?.hashCode() ?: 0)
        result1 = 31 * result1 + (memo?.hashCode() ?: 0)
        return result1
    }

    override fun toString(): String {
        // Writes the fields back in the same key={value} form the parser reads.
        return "resultStatus={$resultStatus};memo={$memo};result={$result}"
    }
}
