/*
 * Finds Throwable's addSuppressed method by reflection once, when the object is first used, and
 * exposes it as a static field for Java callers.
 */
package throwable

import java.lang.reflect.Method

object ThrowableHelper {
    @JvmField
    val addSuppressedMethod: Method?

    init {
        val throwableMethods = Throwable::class.java.methods
        addSuppressedMethod = throwableMethods.firstOrNull {
            // Requiring exactly one Throwable parameter rules out any other overload; if nothing
            // matches, the field stays null.
            it.name == "addSuppressed" && it.parameterTypes.singleOrNull() == Throwable::class.java
        }
        throwableMethods.firstOrNull { it.name == "getSuppressed" }
    }
}
