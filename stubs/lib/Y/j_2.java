// Stand-in for kotlin.coroutines.EmptyCoroutineContext: b is the context with no elements.
package Y;

import kotlin.jvm.functions.Function2;

public final class j_2 implements i_2 {
    public static final j_2 b = new j_2();

    public Object m(Object initial, Function2<Object, g_2, Object> operation) {
        return initial;
    }
}
