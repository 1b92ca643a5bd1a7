// Stand-in for the step that kotlin.coroutines.CoroutineContext.plus folds with: adds an element to
// the context built so far, replacing the one with its key (the stdlib's plus does that work).
package coroutines

import kotlin.coroutines.CoroutineContext

object CoroutineContextPlus {
    val addElement: (CoroutineContext, CoroutineContext.Element) -> CoroutineContext = { context, element -> context + element }
}
