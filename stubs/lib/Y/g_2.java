// Stand-in for kotlin.coroutines.CoroutineContext.Element: a context holding only itself.
package Y;

import kotlin.jvm.functions.Function2;

public interface g_2 extends i_2 {
    h_2<?> getKey();

    default Object m(Object initial, Function2<Object, g_2, Object> operation) {
        return operation.invoke(initial, this);
    }
}
