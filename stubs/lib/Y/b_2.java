// Stand-in for kotlin.coroutines.CombinedContext together with the step CoroutineContext.plus
// folds with (d): d adds an element to the context built so far, replacing one with its key.
package Y;

import java.util.ArrayList;
import java.util.List;
import kotlin.jvm.functions.Function2;

public final class b_2 implements i_2 {
    public static final Function2<Object, g_2, Object> d = (acc, element) -> {
        List<g_2> items = new ArrayList<>();
        ((i_2) acc).m(null, (unused, e) -> e.getKey().equals(element.getKey()) ? null : items.add(e));
        items.add(element);
        return items.size() == 1 ? element : new b_2(items);
    };

    private final List<g_2> items;

    private b_2(List<g_2> items) {
        this.items = items;
    }

    public Object m(Object initial, Function2<Object, g_2, Object> operation) {
        for (g_2 e : items) initial = operation.invoke(initial, e);
        return initial;
    }
}
