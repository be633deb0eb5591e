/*
 * Adds one throwable to another as a suppressed exception by calling Throwable's method through
 * reflection. The method is looked up only once, when the private holder object is first used. If
 * no matching method is found, addSuppressed does nothing.
 */
package app.suppress

import java.lang.reflect.Method

import app.util.ArrayUtils
import strategy.DefaultStrategy
import strategy.Strategy

class ThrowableSuppressor {
    fun addSuppressed(cause: Throwable, exception: Throwable) {
        val m = SuppressMethods.addSuppressedMethod
        // When the lookup found nothing, the invocation is skipped and the exception is not
        // attached.
        m?.invoke(cause, exception)
    }

    val strategy: Strategy
        get() = DefaultStrategy()

    private object SuppressMethods {
        @JvmField
        val addSuppressedMethod: Method?
        @JvmField
        val getSuppressedMethod: Method?

        init {
            val throwableMethods: Array<Method> = Throwable::class.java.methods
            this.addSuppressedMethod = throwableMethods.firstOrNull {
                it.name == "addSuppressed"
                        && ArrayUtils.singleOrNull<Class<*>?>(it.parameterTypes) == Throwable::class.java
            }
            this.getSuppressedMethod = throwableMethods.firstOrNull { it.name == "getSuppressed" }
        }
    }
}
