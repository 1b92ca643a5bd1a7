// Stand-in for kotlin.coroutines.CoroutineContext: m folds the context's elements into a value.
package Y;

import kotlin.jvm.functions.Function2;

public interface i_2 {
    Object m(Object initial, Function2<Object, g_2, Object> operation);
}
